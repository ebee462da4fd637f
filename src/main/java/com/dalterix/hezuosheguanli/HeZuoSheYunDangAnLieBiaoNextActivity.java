/*
 * Fetches and lists the files of one cloud-archive category, named by the "title" extra, and opens
 * a detail screen for the tapped file. onCreate reads the user id and server address, binds the
 * adapter to the empty dataList and datalxList, and starts httpData only if a network is
 * connected. httpData posts the request on a worker thread and reports each outcome by messaging
 * one of four Handlers, which run on the thread that created the activity. Only handler_data
 * changes the lists, so the adapter's data is touched on the UI thread alone.
 */
package com.dalterix.hezuosheguanli;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.adapter.YunDangAnLBNextBaseAdapter;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.PublicClass;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeZuoSheYunDangAnLieBiaoNextActivity extends Activity implements AdapterView.OnItemClickListener{
    private TextView biaotiText,rightText;
    private ImageView blackImage;
    private ListView mListView;
    private YunDangAnLBNextBaseAdapter mAdapter;
    private List<List<String>> dataList;
    private List<String> datalxList;
    private String chuan_title;
    private String uid,fuwuqi_url;
    private View blackView;
    private ProgressBar proBar;
    /**
     * Each Handler is created with the activity, so its messages are handled on the main looper;
     * the message code sent to each one is not read.
     */
    private Handler handler_null=new Handler(){
        public void handleMessage(Message message){
            Toast.makeText(HeZuoSheYunDangAnLieBiaoNextActivity.this, "返回数据为null", Toast.LENGTH_LONG).show();
        }
    };
    private Handler handler_ztmfail=new Handler(){
        public void handleMessage(Message message){
            Toast.makeText(HeZuoSheYunDangAnLieBiaoNextActivity.this, "返回ztm不为0", Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Empty result: hides the loading overlay and shows a notice, leaving the list empty.
     */
    private Handler handler_data0=new Handler(){
        public void handleMessage(Message message){
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(HeZuoSheYunDangAnLieBiaoNextActivity.this, "没有数据", Toast.LENGTH_LONG).show();
        }
    };
    private Handler handler_data=new Handler(){
        public void handleMessage(Message message){
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);

            // The rows were parsed on the worker thread; they are added to dataList and the adapter
            // is told about it only here, on the UI thread.
            Object[] lists=(Object[])message.obj;
            // Index 0 holds the rows and index 1 the contract types, matching the order in which
            // httpData builds the array.
            dataList.addAll((List<List<String>>)lists[0]);
            datalxList.addAll((List<String>)lists[1]);
            mAdapter.notifyDataSetChanged();
        }
    };
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yundanganliebiao);
        chuan_title=getIntent().getStringExtra("title");
        SharedPreferences sp=getSharedPreferences("hzszhlogin_success",MODE_PRIVATE);
        // Falls back to an empty string if no user id was stored; that value is still sent as the
        // "u" parameter.
        uid=sp.getString("userid2","");
        PublicClass pc=new PublicClass();
        fuwuqi_url=pc.TDFUWUQI;
        biaotiText=(TextView)findViewById(R.id.biaoti_title);
        biaotiText.setText(chuan_title);
        blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vv) {
                finish();
            }
        });
        rightText=(TextView)findViewById(R.id.biaoti_title_right);
        rightText.setText("上传");
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent ii=new Intent(HeZuoSheYunDangAnLieBiaoNextActivity.this,HeZuoSheYunDangAnShangChuanActivity.class);
                startActivity(ii);
            }
        });
        blackView=findViewById(R.id.nongjiguanlisyjl_blackview);
        proBar = (ProgressBar) findViewById(R.id.nongjiguanlisyjl_probar);
        dataList=new ArrayList<>();
        datalxList=new ArrayList<>();
        mListView=(ListView)findViewById(R.id.yundanganliebiao_listview);
        // The adapter is given these same two list objects, and handler_data later fills them in
        // place before notifying it, rather than replacing them.
        mAdapter=new YunDangAnLBNextBaseAdapter(HeZuoSheYunDangAnLieBiaoNextActivity.this,chuan_title,dataList,datalxList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Without a network no request is made and the list stays empty.
        if (!isNetConnected(HeZuoSheYunDangAnLieBiaoNextActivity.this)) {
            Toast.makeText(HeZuoSheYunDangAnLieBiaoNextActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
        } else {
            httpData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent ii=new Intent(HeZuoSheYunDangAnLieBiaoNextActivity.this,HeZuoSheYunDangAnXiangQingActivity.class);
        // Each row is [title, filepath], so get(1) is the file path handed to the detail screen.
        ii.putExtra("path",dataList.get(position).get(1));
        startActivity(ii);
    }
    private void httpData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String all_url=fuwuqi_url+"YunDangAn.do";
                List<NameValuePair> params=new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("u",uid));
                params.add(new BasicNameValuePair("m","list"));
                // Maps the category title to the server's name code: the first category sends 1,
                // the contract category sends 2, and any other title, including the third
                // category, sends 3.
                if (chuan_title.equals("主管渠道档案")){
                    params.add(new BasicNameValuePair("name","1"));
                }else if (chuan_title.equals("合同档案")){
                    params.add(new BasicNameValuePair("name","2"));
                }else {
                    params.add(new BasicNameValuePair("name","3"));
                }
                HttpPostRequest postRe=new HttpPostRequest(HeZuoSheYunDangAnLieBiaoNextActivity.this);
                String result=postRe.httpPostRequest(all_url,params);
                // A null or empty response is reported through handler_null before any parsing.
                if (result==null||result.length()==0){
                    handler_null.sendEmptyMessage(1);
                }else {
                    try {
                        JSONObject obj=new JSONObject(result);
                        // A missing ztm field, or any value other than "0", counts as failure and
                        // goes to handler_ztmfail.
                        if (obj.has("ztm")&&obj.getString("ztm").equals("0")){
                            JSONArray arr=obj.getJSONArray("data");
                            if (arr.length()==0){
                                handler_data0.sendEmptyMessage(2);
                            }else {
                                // Rows are built in local lists and handed over in one message, so
                                // the worker thread never touches the lists the adapter reads.
                                List<List<String>> newData=new ArrayList<>();
                                List<String> newLx=new ArrayList<>();
                                for (int i=0;i<arr.length();i++){
                                    JSONObject obj2=arr.getJSONObject(i);
                                    List<String> ll=new ArrayList<>();
                                    ll.add(obj2.getString("title"));
                                    ll.add(obj2.getString("filepath"));
                                    newData.add(ll);
                                    // Only contract rows carry a type, so for other categories
                                    // newLx stays empty; for contracts it has one entry per row,
                                    // at the same index.
                                    if (chuan_title.equals("合同档案")){
                                        newLx.add(obj2.getString("HeTongType"));
                                    }
                                }
                                handler_data.obtainMessage(3,new Object[]{newData,newLx}).sendToTarget();
                            }
                        }else {
                            handler_ztmfail.sendEmptyMessage(4);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    // 判断是否有网络连接
    public boolean isNetConnected(Context context) {
        // Returns true only when a non-null context has an active network that reports both
        // connected and available; a null context or no active network gives false.
        if (context != null) {
            ConnectivityManager mCnnManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
            if (mNetInfo != null && mNetInfo.isConnected()) {
                return mNetInfo.isAvailable();
            }
        }
        return false;
    }
}

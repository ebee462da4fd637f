/*
 * A list screen that loads records for one item. It reads the base URL, user id and item id from
 * intent extras and binds an initially empty list to the adapter. When a network is present,
 * httpData posts to "WeiXiuJiLu.do" on a worker thread and turns each entry of the JSON "data"
 * array into a row of two strings. The "ztm" value then routes control to one handler:
 * handler_ztmzq appends the rows and refreshes the list, while the others show toasts. Every
 * outcome hides the overlay and spinner.
 */
package com.dalterix.hezuosheguanli;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.dalterix.adapter.NongJiGuanLiWXBYBaseAdapter;
import com.dalterix.other.HttpPostRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NongJiGuanLiWXJLActivity extends Activity implements View.OnClickListener, NongJiGuanLiWXBYBaseAdapter.NongJiGuanLiWXBYListener, AdapterView.OnItemClickListener {
    private TextView biaotiText;
    private ImageView blackImage;
    private ImageView rightImage;
    private View blackView;
    private ProgressBar proBar;
    private ListView mListView;
    /**
     * Each inner list holds two strings, jzkm2Name then wxtime. It is changed only inside
     * handler_ztmzq, on the main thread.
     */
    private List<List<String>> dataList;
    private NongJiGuanLiWXBYBaseAdapter mAdapter;
    private String chuan_fuwuqiurl;
    private String chuan_uid;
    /**
     * All three extras stay null when the launching intent omits them.
     */
    private String chuan_id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nongjiguanliwxby);
        Intent intent=getIntent();
        chuan_fuwuqiurl=intent.getStringExtra("url");
        chuan_uid=intent.getStringExtra("uid");
        chuan_id=intent.getStringExtra("id");

        biaotiText=(TextView)findViewById(R.id.biaoti_title);
        biaotiText.setText("维修保养");
        blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightImage=(ImageView)findViewById(R.id.biaoti_title_right);
        // The title bar's right icon is hidden on this screen.
        rightImage.setVisibility(View.GONE);
        blackView=findViewById(R.id.nongjiguanliwxby_blackview);
        proBar=(ProgressBar)findViewById(R.id.nongjiguanliwxby_probar);

        dataList=new ArrayList<>();
        mListView=(ListView)findViewById(R.id.nongjiguanliwxby_listView);
        // dataList is passed here and later appended to before notifyDataSetChanged, so the same
        // adapter stays in use.
        mAdapter=new NongJiGuanLiWXBYBaseAdapter(NongJiGuanLiWXJLActivity.this,dataList,NongJiGuanLiWXJLActivity.this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Without a network only a toast appears and no request is made, so the list stays empty.
        if (!isNetConnected(this)){
            Toast.makeText(this,"请连接网络",Toast.LENGTH_LONG).show();
        }else{
            httpData();
        }
    }

    private void httpData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String allUrl=chuan_fuwuqiurl+"WeiXiuJiLu.do";
                List<NameValuePair> pairList=new ArrayList<>();
                pairList.add(new BasicNameValuePair("m","list"));
                pairList.add(new BasicNameValuePair("u",chuan_uid));
                pairList.add(new BasicNameValuePair("cheid",chuan_id));
                HttpPostRequest postRe = new HttpPostRequest(NongJiGuanLiWXJLActivity.this);
                String httpResult = postRe.httpPostRequest(allUrl, pairList);
                // A null or empty reply goes to handler_null, which hides the overlay and shows a
                // toast.
                if (httpResult == null || httpResult.length() == 0) {
                    handler_null.sendEmptyMessage(0);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(httpResult);
                        String ccc = jsonObject.getString("ztm");
                        // Only the exact strings "0" and "000103" get their own paths; any other
                        // value, including a number that getString turns into text, goes to
                        // handler_ztmother.
                        if (ccc.equals("0")) {
                            JSONArray jsonArrayAll=jsonObject.getJSONArray("data");
                            // Rows are collected in a local list, not in dataList, so the worker
                            // thread never touches the adapter's data. For example, a "data" array
                            // holding {"jzkm2Name":"A","wxtime":"T"} yields rows [["A","T"]].
                            List<List<String>> rows=new ArrayList<>();
                            for (int i=0;i<jsonArrayAll.length();i++){
                                JSONObject jsonObject1=jsonArrayAll.getJSONObject(i);
                                List<String> list=new ArrayList<>();
                                // getString throws if either key is missing from any entry, which
                                // abandons the whole parse; no rows reach the list, and the catch
                                // reports the failure.
                                list.add(jsonObject1.getString("jzkm2Name"));
                                list.add(jsonObject1.getString("wxtime"));
                                rows.add(list);
                            }
                            // This success path hides the overlay and spinner before
                            // refreshing the list; the failure paths also hide them.
                            handler_ztmzq.obtainMessage(1,rows).sendToTarget();

                        } else if (ccc.equals("000103")) {
                            // The what value 2 is not read by handler_ztmcanshu; the handler
                            // choice alone decides the toast.
                            handler_ztmcanshu.sendEmptyMessage(2);
                        } else {
                            Message message = new Message();
                            message.obj = ccc;
                            handler_ztmother.sendMessage(message);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // post runs this Runnable on handler_null's main looper instead of calling
                        // its handleMessage, so the parse-failure toast differs from the
                        // null-reply one.
                        handler_null.post(new Runnable() {
                            @Override
                            public void run() {
                                blackView.setVisibility(View.GONE);
                                proBar.setVisibility(View.GONE);
                                Toast.makeText(NongJiGuanLiWXJLActivity.this,"数据解析失败",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

            }
        }).start();
    }

    private Handler handler_null=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(NongJiGuanLiWXJLActivity.this,"返回数据为null,请重新查看",Toast.LENGTH_SHORT).show();
        }
    };

    private Handler handler_ztmother=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            String ztmResult=(String)msg.obj;
            Toast.makeText(NongJiGuanLiWXJLActivity.this,"ztm为"+ztmResult,Toast.LENGTH_SHORT).show();
        }
    };

    private Handler handler_ztmcanshu=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(NongJiGuanLiWXJLActivity.this,"参数错误",Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Appends rather than replaces, so any rows already in dataList stay in place.
     */
    private Handler handler_ztmzq=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            // This cast relies on obj being the rows list sent by httpData's success path.
            dataList.addAll((List<List<String>>) msg.obj);
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void clickButton(int i, int i1) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    /**
     * Returns true only when the context is non-null, an active network exists, and that network
     * reports both connected and available; in any other case it returns false.
     */
    public boolean isNetConnected(Context context) {
        if (context != null) {
            ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
            if (mNetInfo != null && mNetInfo.isConnected()) {
                return mNetInfo.isAvailable();
            }
        }
        return false;
    }
}

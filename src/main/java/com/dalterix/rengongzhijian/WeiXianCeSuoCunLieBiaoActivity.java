/*
 * Loads the villages of one township from the server, lets the user filter them by typing, and
 * opens the next screen for a tapped village. The township name, its code and a mode flag "bz"
 * arrive in the Intent, and the flag also picks which SharedPreferences file supplies the user id.
 * httpData posts on a worker thread, then the main thread fills two pairs of parallel lists:
 * cunList/cuncodeList hold every village, and dataList/datacodeList hold the ones shown. The
 * search watcher rebuilds the shown pair from the full pair, and onItemClick uses the flag to
 * choose one of three target activities.
 */
package com.dalterix.rengongzhijian;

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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.MyLog;
import com.dalterix.adapter.HanCeGaiZaoXiangCunLieBiaoBaseAdapter;
import com.dalterix.kengtangcaiji.KengTangShuJuLieBiaoActivity;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.PublicClass;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @TODO：威县厕所，村列表
 */
public class WeiXianCeSuoCunLieBiaoActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView biaotiText;
    private ImageView blackImage;
    /**
     * Both overlays are hidden by every result handler once a request ends, whether it succeeded
     * or failed.
     */
    private View blackView;
    private ProgressBar proBar;

    //服务器和数据
    private String fuwuqi_url;
    /**
     * Appended to fuwuqi_url in httpData to form the request address.
     */
    private String bufen_url="wxCgXinxi.do";
    private String uid;

    /**
     * Filled from the "xiang", "code" and "bz" extras in onCreate and passed on to the next
     * screen.
     */
    private String chuan_xiang;
    private String chuan_xcode;
    private String chuan_bz;//判断跳转到厕所、坑塘还是二维码采集

    //搜索
    private EditText edit_sousuo;
    private Button bu_sousuo;

    //listView
    private List<String>dataList;
    private List<String>datacodeList;
    private List<String>cunList;
    private List<String>cuncodeList;
    private ListView listView;
    private HanCeGaiZaoXiangCunLieBiaoBaseAdapter mAdapter;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhijianjiluliebiao);

        PublicClass pc=new PublicClass();
        fuwuqi_url=pc.TDFUWUQI;
        // A "bz" of "kengtang" selects ktcjzhlogin_success; any other value, including a missing
        // extra, selects rgzjzhlogin_success. uid becomes "" when no "userid" is stored.
        SharedPreferences sh=getSharedPreferences("kengtang".equals(getIntent().getStringExtra("bz"))?"ktcjzhlogin_success":"rgzjzhlogin_success",MODE_PRIVATE);
        uid=sh.getString("userid","");

        Intent ii=getIntent();
        chuan_xiang=ii.getStringExtra("xiang");
        chuan_xcode=ii.getStringExtra("code");
        chuan_bz=ii.getStringExtra("bz");

        biaotiText=findViewById(R.id.biaoti_title);
        biaotiText.setText("威县"+chuan_xiang);
        blackImage=findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(this);
        blackView=findViewById(R.id.zhijianjiluliebiao_blackview);
        proBar=findViewById(R.id.zhijianjiluliebiao_probar);

        edit_sousuo=findViewById(R.id.zhijianjiluliebiao_edit_sousuo);
        bu_sousuo=findViewById(R.id.zhijianjiluliebiao_button);
        // The button is hidden because filtering runs on every text change.
        bu_sousuo.setVisibility(View.GONE);

        cunList=new ArrayList<>();
        cuncodeList=new ArrayList<>();
        dataList=new ArrayList<>();
        datacodeList=new ArrayList<>();
        listView=findViewById(R.id.zhijianjiluliebiao_listview);
        // The adapter sees only names; codes are looked up in datacodeList by the same position.
        mAdapter=new HanCeGaiZaoXiangCunLieBiaoBaseAdapter(WeiXianCeSuoCunLieBiaoActivity.this,dataList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        //搜索框的实时监控
        edit_sousuo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text restores the full lists, so clearing the box shows every village
                // again.
                if (edit_sousuo.getText().toString().length()==0){
                    dataList.clear();
                    datacodeList.clear();
                    dataList.addAll(cunList);
                    datacodeList.addAll(cuncodeList);
                    // Each change installs a new adapter over the refilled dataList instead of
                    // notifying the old one.
                    mAdapter=null;
                    mAdapter=new HanCeGaiZaoXiangCunLieBiaoBaseAdapter(WeiXianCeSuoCunLieBiaoActivity.this,dataList);
                    listView.setAdapter(mAdapter);
                }else {
                    dataList.clear();
                    datacodeList.clear();
                    // String.contains does a case-sensitive substring match; for example, typing 王
                    // keeps every village whose name contains 王, and reading cuncodeList at the
                    // same i keeps the codes aligned.
                    for (int i=0;i<cunList.size();i++){
                        if (cunList.get(i).contains(edit_sousuo.getText().toString())){
                            dataList.add(cunList.get(i));
                            datacodeList.add(cuncodeList.get(i));
                        }
                    }
                    mAdapter=null;
                    mAdapter=new HanCeGaiZaoXiangCunLieBiaoBaseAdapter(WeiXianCeSuoCunLieBiaoActivity.this,dataList);
                    listView.setAdapter(mAdapter);
                }
            }
        });

        // With no connection the method returns before httpData, so the list stays empty until the
        // screen is opened again.
        if (isNetConnected(WeiXianCeSuoCunLieBiaoActivity.this) == false) {
            Toast.makeText(WeiXianCeSuoCunLieBiaoActivity.this, "请连接网络", Toast.LENGTH_LONG).show();
            return;
        } else {
            httpData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.biaoti_titleblack_image://返回键
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only "cesuo", "kengtang" and "erweimacaiji" lead anywhere; any other flag value makes a
        // tap do nothing.
        if (chuan_bz.equals("cesuo")){
            Intent ii=new Intent(WeiXianCeSuoCunLieBiaoActivity.this,WeiXianCeSuoZhiJianLieBiaoActivity.class);
            ii.putExtra("xiang",chuan_xiang);
            // position refers to the filtered dataList, so the code is read from datacodeList at
            // the same index, not from cuncodeList.
            ii.putExtra("cun",dataList.get(position));
            ii.putExtra("code",datacodeList.get(position));
            startActivity(ii);
        }else if (chuan_bz.equals("kengtang")){
            Intent ii=new Intent(WeiXianCeSuoCunLieBiaoActivity.this,KengTangShuJuLieBiaoActivity.class);
            ii.putExtra("xiang",chuan_xiang);
            ii.putExtra("cun",dataList.get(position));
            ii.putExtra("code",datacodeList.get(position));
            startActivity(ii);
        }else if (chuan_bz.equals("erweimacaiji")){
            Intent ii=new Intent(WeiXianCeSuoCunLieBiaoActivity.this,WeiXianErweiMaCaiJiLieBiaoActivity.class);
            ii.putExtra("xiang",chuan_xiang);
            ii.putExtra("cun",dataList.get(position));
            ii.putExtra("code",datacodeList.get(position));
            startActivity(ii);
        }

    }



    /**
     * 联网获取数据
     */
    public void httpData(){
        // Runs on a worker thread; the lists are filled and results reach the UI only through the
        // handlers below.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url=fuwuqi_url+bufen_url;
                List<NameValuePair>params=new ArrayList<>();
                // Posts m=getArea, the township code and the user id as form fields.
                params.add(new BasicNameValuePair("m","getArea"));
                params.add(new BasicNameValuePair("code",chuan_xcode));
                params.add(new BasicNameValuePair("u",uid));
                HttpPostRequest postRe=new HttpPostRequest(WeiXianCeSuoCunLieBiaoActivity.this);
                // This call blocks until the server answers, which is why it runs on the worker
                // thread.
                String result=postRe.httpPostRequest(url,params);
                MyLog.e("tag", "结果:" + result);
                // A null or empty response goes to handler_null, the same path as a parse failure.
                if ((null==result)||(result.length()==0)){
                    handler_null.sendEmptyMessage(0);
                }else {
                    try {
                        JSONObject json=new JSONObject(result);
                        // "ztm" equal to "0" means success; any other value shows the server's
                        // "msg". A response that fails to parse goes to handler_null.
                        if (json.has("ztm")&&json.getString("ztm").equals("0")){
                            JSONArray jar=json.getJSONArray("data");
                            // Names and codes are collected in local lists here and copied into
                            // the shared lists only inside the posted Runnable, so those lists are
                            // changed only on the main thread.
                            final List<String> names=new ArrayList<>();
                            final List<String> codes=new ArrayList<>();
                            for (int i=0;i<jar.length();i++){
                                JSONObject jber=jar.getJSONObject(i);
                                // Each entry is added to the full lists, and to the displayed lists
                                // if it matches the search text, so that an empty search box shows
                                // everything.
                                names.add(jber.getString("name"));
                                codes.add(jber.getString("code"));
                            }
                            // The Runnable is queued before the message below on the same
                            // main-thread queue, so the lists are filled before handler_suc calls
                            // notifyDataSetChanged.
                            handler_suc.post(new Runnable() {
                                @Override
                                public void run() {
                                    cunList.addAll(names);
                                    cuncodeList.addAll(codes);
                                    for (int i=0;i<names.size();i++){
                                        // Filters with the text present when the data arrives, so
                                        // anything typed while loading is applied at once.
                                        if (names.get(i).contains(edit_sousuo.getText().toString())){
                                            dataList.add(names.get(i));
                                            datacodeList.add(codes.get(i));
                                        }
                                    }
                                }
                            });
                            Message mes=new Message();
                            // getString throws when "msg" is absent; the catch below then reports
                            // it through handler_null even though "ztm" was "0".
                            mes.obj=json.getString("msg");
                            handler_suc.sendMessage(mes);
                        }else {
                            Message mes=new Message();
                            mes.obj=json.getString("msg");
                            handler_ztm.sendMessage(mes);
                        }
                    } catch (JSONException e) {
                        // Covers both malformed JSON and missing "ztm", "data", "name", "code" or
                        // "msg" keys.
                        e.printStackTrace();
                        handler_null.sendEmptyMessage(0);
                    }
                }

            }
        }).start();
    }


    /**
     * 提醒查询失败Handler
     */
    private Handler handler_null=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(WeiXianCeSuoCunLieBiaoActivity.this,"返回数据为null",Toast.LENGTH_LONG).show();
        }
    };


    /**
     * 提醒查询失败Handler
     */
    private Handler handler_ztm=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String mm=(String)msg.obj;
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(WeiXianCeSuoCunLieBiaoActivity.this,mm,Toast.LENGTH_LONG).show();
        }
    };
    /**
     * 数据请求成功Handler
     */
    private Handler handler_suc = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The server's "msg" is shown as a toast even on success.
            String mm = (String) msg.obj;
            Toast.makeText(WeiXianCeSuoCunLieBiaoActivity.this, mm, Toast.LENGTH_LONG).show();
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            // Refreshes the list right after the items were added on the main thread.
            mAdapter.notifyDataSetChanged();
        }
    };



    /**
     * 判断是否联网
     * @param context
     * @return
     */
    public boolean isNetConnected(Context context){
        // A null context returns false.
        if (context != null) {
            ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
            if (mNetInfo != null && mNetInfo.isConnected()) {
                // Both isConnected and isAvailable must be true for the method to return true.
                return mNetInfo.isAvailable();
            }
        }
        return false;
    }
}

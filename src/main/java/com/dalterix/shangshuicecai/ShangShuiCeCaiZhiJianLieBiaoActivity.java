/*
 * Shows a paged list of records for one township, village and area code handed in through the
 * launching Intent, fetched from the server 15 at a time. httpData posts the query from a worker
 * thread and parses each record into a five-string row in itemList. Then, on the UI thread,
 * handler_suc merges those rows into dataList, which backs the adapter, and appends one marker row
 * whose single value says whether more pages may exist. Tapping that marker loads the page after
 * lastid. Search, and a return from either page started with request code 2, reset the list and
 * reload from the start, while the loading flag keeps loads from overlapping.
 */
package com.dalterix.shangshuicecai;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.MyLog;
import com.dalterix.adapter.WeiXianCeSuoZhiJianLieBiaoBaseAdapter;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.PublicClass;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShangShuiCeCaiZhiJianLieBiaoActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

    private String fuwuqi_url;                //服务器的地址
    /**
     * Appended to fuwuqi_url in httpData to form the request URL.
     */
    private String bufen_url;                 //接口的后半部分

    private TextView biaotiText;           //标题栏文字
    private ImageView blackImage;          //标题栏返回键
    private ImageView rightImage;          //标题栏下拉键

    private EditText edit_sousuo;          //搜索的编辑框
    private Button bu_sousuo;              //搜索按钮

    private View blackView;                //加载时的阴影布局
    private ProgressBar proBar;            //加载时转圈圈

    private ListView listView;                            //展示质检记录列表的布局
    /**
     * Holds record rows of five strings (imei, "d"+dot, "h"+user_id, operator_time, id) and, once
     * a load succeeds, one trailing marker row holding only "有" (more may follow) or "无" (no
     * more). Change it only on the UI thread, followed by notifyDataSetChanged.
     */
    private List<List<String>> dataList;                  //用于展示在界面上的数据
    /**
     * Holds only the rows parsed from the latest response; every caller of httpData clears it
     * first or starts with it empty, so rows left by a failed parse never reach a later merge.
     */
    private List<List<String>> itemList;                  //缓存每次加载15条的数据
    private WeiXianCeSuoZhiJianLieBiaoBaseAdapter mAdapter;   //列表适配器

    private String uid;      //用户的id

    private String chuan_xiang;                   //从上一个页面传过来的乡
    private String chuan_cun;                     //从上一个页面传过来的村
    private String chuan_code;                    //从上一个页面传过来的code

    /**
     * Sent as lastID: "0" asks for the first page, and after each successful non-empty response it
     * becomes the id of the last record, so the next-page request continues from there. An empty
     * data array leaves it unchanged.
     */
    private String lastid="0";                           //加载中上一次请求的最后一个值
    /**
     * Page size sent to the server; the merge in httpData compares against the literal 15, so
     * changing this alone would break the "有"/"无" decision.
     */
    private String tiao="15";                            //隔15条加载一下
    /**
     * Set from the start of httpData until one of the three handlers runs on the UI thread; the
     * search, item and result paths return early while it is set, so a second load is not started
     * on top of a running one.
     */
    private volatile boolean loading=false;              //是否正在加载

    /**
     * Reads the server base from PublicClass and the user id from the sscjzhlogin_success
     * preferences (empty string if absent), wires the title bar, search box and list, and starts
     * the first load only when a network is connected; offline, the list stays empty until search
     * is pressed.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hancegaizaoyslxzhijianliebiao);

        PublicClass pc = new PublicClass();
        fuwuqi_url = pc.SSFUWUQI;
        bufen_url = "wxCgXinxi.do";
        SharedPreferences sp = getSharedPreferences("sscjzhlogin_success",Context.MODE_PRIVATE);
        uid = sp.getString("userid","");

        Intent ii = getIntent();
        chuan_xiang = ii.getStringExtra("xiang");
        chuan_cun = ii.getStringExtra("cun");
        chuan_code = ii.getStringExtra("code");

        biaotiText = (TextView)findViewById(R.id.biaoti_title);
        biaotiText.setText(chuan_xiang+""+chuan_cun);
        blackImage = (ImageView)findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(this);
        rightImage = (ImageView)findViewById(R.id.biaoti_title_right);

        rightImage.setImageResource(R.drawable.xialatu);
        rightImage.setOnClickListener(this);

        blackView = findViewById(R.id.hancegaizaozhijianliebiao_blackview);
        proBar = (ProgressBar)findViewById(R.id.hancegaizaozhijianliebiao_probar);

        edit_sousuo = (EditText)findViewById(R.id.hancegaizaoyslxliebiao_edit_sousuo);
        bu_sousuo = (Button)findViewById(R.id.hancegaizaoyslxliebiao_button);
        bu_sousuo.setOnClickListener(this);
        listView = (ListView)findViewById(R.id.hancegaizaozhijianliebiao_listview);
        dataList = new ArrayList<>();
        itemList = new ArrayList<>();
        mAdapter = new WeiXianCeSuoZhiJianLieBiaoBaseAdapter(this,dataList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        boolean isNetConneted = isNetConnected(this);
        if(!isNetConneted){
            Toast.makeText(this,"请连接网络",Toast.LENGTH_LONG).show();
            return;
        }
        // First load with lastid "0" and an empty itemList; unlike the other paths, this one does
        // not make the overlay visible itself.
        httpData();  //从网络获取数据

    }

    /*
    单击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.biaoti_titleblack_image:
                finish();
                break;

            case R.id.biaoti_title_right:

                // Opens the fill-in page for the same area; because it uses request code 2,
                // onActivityResult reloads the list when it returns.
                Intent iitb = new Intent(ShangShuiCeCaiZhiJianLieBiaoActivity.this,ShangShuiCeCaiTianBaoShuJuActivity.class);
                iitb.putExtra("xiang",chuan_xiang);
                iitb.putExtra("cun",chuan_cun);
                iitb.putExtra("code",chuan_code);
                startActivityForResult(iitb,2);
                break;

            case R.id.hancegaizaoyslxliebiao_button:
                boolean isNetConneted2 = isNetConnected(this);
                if(!isNetConneted2){
                    Toast.makeText(this,"请连接网络",Toast.LENGTH_LONG).show();
                    return;
                }
                // A tap during a running load is dropped, not queued.
                if(loading){
                    return;
                }
                blackView.setVisibility(View.VISIBLE);
                proBar.setVisibility(View.VISIBLE);

                // Search restarts paging: the screen is emptied, the cache cleared and lastid
                // reset to "0", so httpData fetches page one with the current search text as key.
                dataList.clear();
                mAdapter.notifyDataSetChanged();
                itemList.clear();
                lastid = "0";
                httpData();  //从网络获取数据
                break;

        }
    }



    /*
    listView的点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The last row is the marker added by the merge in httpData; "无" means the latest response
        // held a count other than 15, so nothing more is requested. The marker has a single
        // element, so get(0) is its value.
        if(i==dataList.size()-1&&dataList.get(i).get(0).equals("无")){  //无信息即为已加载全部的数据
            Toast.makeText(ShangShuiCeCaiZhiJianLieBiaoActivity.this,"已全部加载完成",Toast.LENGTH_SHORT).show();

        }else{
            // "有" means the latest page held exactly 15 rows, so another request is made after
            // lastid.
            if(i==dataList.size()-1&&dataList.get(i).get(0).equals("有")){
                boolean isNetConneted = isNetConnected(this);
                if(!isNetConneted){
                    Toast.makeText(this,"请连接网络",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(loading){
                    return;
                }
                blackView.setVisibility(View.VISIBLE);
                proBar.setVisibility(View.VISIBLE);

                // Only itemList is cleared; dataList and lastid are kept so the merge swaps the
                // "有" marker for the new rows. Example: 15 records plus "有" make 16 rows; tapping
                // row 15 fetches 7 more, the marker is removed, the 7 added and "无" appended,
                // giving 23 rows.
                itemList.clear();
                httpData();

            }else{
                // Any other row is a record, so index 4 holds its server id, passed to the detail
                // page with the area extras.
                Intent ii = new Intent(ShangShuiCeCaiZhiJianLieBiaoActivity.this,ShangShuiCeCaiTianBaoXiangQingActivity.class);
                ii.putExtra("xiang",chuan_xiang);
                ii.putExtra("cun",chuan_cun);
                ii.putExtra("code",chuan_code);
                ii.putExtra("id",dataList.get(i).get(4));

                startActivityForResult(ii,2);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is used for both the fill-in page and the detail page; whichever one
        // returns, the list is reloaded from the first page, whatever resultCode is, unless a load
        // is still running.
        switch (requestCode){
            case 2:
                if(loading) break;
                blackView.setVisibility(View.VISIBLE);
                proBar.setVisibility(View.VISIBLE);
                dataList.clear();
                mAdapter.notifyDataSetChanged();
                itemList.clear();
                lastid = "0";
                httpData();
                break;
        }
    }

    /*
    从网络获取数据的线程
     */
    private void httpData(){
        // Set on the UI thread before the thread starts, so a tap arriving while the request is in
        // flight already sees it.
        loading=true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs on a worker thread and reads the EditText; dataList, which the adapter
                // reads on the UI thread, is changed on the UI thread through handler_suc, right
                // before it calls notifyDataSetChanged.
                String url = fuwuqi_url+bufen_url;
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("m","findInfo"));
                params.add(new BasicNameValuePair("xian","商水"));
                params.add(new BasicNameValuePair("xiang",chuan_xiang));
                params.add(new BasicNameValuePair("cun",chuan_cun));
                params.add(new BasicNameValuePair("area_code",chuan_code));
                params.add(new BasicNameValuePair("lastID",lastid));
                params.add(new BasicNameValuePair("tiao",tiao));
                params.add(new BasicNameValuePair("key",edit_sousuo.getText().toString()));
                params.add(new BasicNameValuePair("u",uid));
                HttpPostRequest postRe = new HttpPostRequest(ShangShuiCeCaiZhiJianLieBiaoActivity.this);
                String result = postRe.httpPostRequest(url,params);
                MyLog.e("tag","结果:"+result);

                // A null or empty response goes to handler_null; dataList and lastid stay as they
                // were.
                if(result==null||result.length()==0){
                    handler_null.sendEmptyMessage(0);
                    return;

                }

                try {
                    JSONObject obj = new JSONObject(result);

                    // Only a response whose ztm is "0" is parsed; a missing ztm or any other value
                    // goes to handler_ztm. A missing data array makes getJSONArray throw, which
                    // the catch below handles.
                    if(obj.has("ztm")&&obj.getString("ztm").equals("0")){
                        JSONArray arr = obj.getJSONArray("data");
                        for(int i=0;i<arr.length();i++){
                            JSONObject obj2 = arr.getJSONObject(i);

                            List<String> ll = new ArrayList<String>();     //用于存储每一个item的数据
                            ll.add(obj2.getString("imei"));          //0
                            // The prefixes "d" and "h" are added to the integer dot and user_id
                            // values; a missing key or non-integer value throws JSONException and
                            // drops the whole page.
                            ll.add("d"+obj2.getInt("dot"));            //1
                            ll.add("h"+obj2.getInt("user_id"));            //2
                            ll.add(obj2.getString("operator_time")); //3
                            ll.add(obj2.getInt("id")+"");        //4

                            itemList.add(ll);
                            // lastid takes the id of the array's final element, whatever the ids
                            // of the earlier ones.
                            if(i==arr.length()-1){
                                lastid = obj2.getInt("id")+"";
                            }
                        }

                        handler_suc.post(new Runnable() { @Override public void run() {
                        // On the first page (dataList empty) rows are appended directly; on later
                        // pages the old marker is removed first. Either way exactly 15 rows end
                        // with "有", and any other count, including 0 or more than 15, ends with
                        // "无".
                        if(dataList.size()==0){  //第一次传值
                            if(itemList.size()==0){  //没有数据
                                List<String> ll = new ArrayList<String>();
                                ll.add("无");
                                dataList.add(ll);

                            }else{   //有数据

                                if(itemList.size()==15){  //可能还有数据
                                    dataList.addAll(itemList);
                                    List<String> ll = new ArrayList<String>();
                                    ll.add("有");
                                    dataList.add(ll);
                                }else{  //数据小于15条说明全部加载完成
                                    if(itemList.size()<15){
                                        dataList.addAll(itemList);
                                        List<String> ll = new ArrayList<String>();
                                        ll.add("无");
                                        dataList.add(ll);
                                    }else{
                                        dataList.addAll(itemList);
                                        List<String> ll = new ArrayList<String>();
                                        ll.add("无");
                                        dataList.add(ll);
                                    }


                                }
                            }
                        }else{

                            if(itemList.size()==0){  //没有数据
                                // dataList is not empty here, so its last row is the previous
                                // marker; removing it keeps a single marker at the end.
                                dataList.remove(dataList.size()-1);
                                List<String> ll = new ArrayList<String>();
                                ll.add("无");
                                dataList.add(ll);
                            }else{   //有数据
                                if(itemList.size()==15){  //可能还有数据
                                    dataList.remove(dataList.size()-1);
                                    dataList.addAll(itemList);

                                    List<String> ll = new ArrayList<String>();
                                    ll.add("有");
                                    dataList.add(ll);
                                }else{  //数据小于15条说明全部加载完成
                                    if(itemList.size()<15){
                                        dataList.remove(dataList.size()-1);
                                        dataList.addAll(itemList);
                                        List<String> ll = new ArrayList<String>();
                                        ll.add("无");
                                        dataList.add(ll);
                                    }else{
                                        dataList.remove(dataList.size()-1);
                                        dataList.addAll(itemList);
                                        List<String> ll = new ArrayList<String>();
                                        ll.add("无");
                                        dataList.add(ll);
                                    }


                                }
                            }
                        }
                        }});
                        // Sent after the post above on the same handler, so this message is queued
                        // behind the merge runnable and notifyDataSetChanged sees the merged list.
                        handler_suc.sendEmptyMessage(2);     //刷新适配器
                    }else{
                        handler_ztm.sendEmptyMessage(1);

                    }
                } catch (JSONException e) {
                    // dataList is left as it was; rows already added to itemList are dropped by
                    // the clear before the next load, and lastid only changes at the last element,
                    // so it stays as before.
                    e.printStackTrace();
                    handler_ztm.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    /*
    检测网络是否可用
     */
    public boolean isNetConnected(Context context) {
        // Returns false for a null context or when there is no active network; otherwise it
        // returns whether the active network is both connected and available.
        if (context != null) {
            ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
            if (mNetInfo != null && mNetInfo.isConnected()) {
                return mNetInfo.isAvailable();
            }
        }
        return false;
    }

    /*
    服务器没有返回数据
     */
    private Handler handler_null = new Handler(){
        // The three handlers are field initializers built without a Looper, so they bind to the
        // thread constructing the activity, the main thread, and may touch views. Each clears
        // loading and hides the overlay; this one reports an empty response.
        @Override
        public void handleMessage(Message msg) {
            loading=false;
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(ShangShuiCeCaiZhiJianLieBiaoActivity.this,"返回数据为null",Toast.LENGTH_LONG).show();

        }
    };

    /*
    服务器返回数据但是ztm不为0
     */
    private Handler handler_ztm = new Handler(){
        // Reached both when ztm is missing or not "0" and when the JSON cannot be parsed; the list
        // keeps its earlier rows.
        @Override
        public void handleMessage(Message msg) {
            loading=false;
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(ShangShuiCeCaiZhiJianLieBiaoActivity.this,"返回ztm不为0",Toast.LENGTH_LONG).show();

        }
    };

    /*
    服务器返回数据且ztm为0
     */
    private Handler handler_suc = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Runs after the merge runnable, so clearing loading here is what lets the next page,
            // search or reload start.
            loading=false;
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
            if(dataList.size()==0){
                Toast.makeText(ShangShuiCeCaiZhiJianLieBiaoActivity.this,"无质检记录",Toast.LENGTH_LONG).show();
            }


        }
    };

}

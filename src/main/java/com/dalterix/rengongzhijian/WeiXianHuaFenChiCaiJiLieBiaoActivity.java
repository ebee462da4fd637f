/*
 * Shows a paged, searchable list of records fetched from the server endpoint at fuwuqi_url plus
 * "hcfCode.do", and opens a detail or fill-in screen for them. httpData builds each page on a
 * worker thread into itemList. A handler_suc task then merges that page into dataList on the UI
 * thread, and dataList is the list the adapter reads. dataList always ends with a one-element
 * marker row: "有" when a tap on it should load the next page, and "无" when nothing more is
 * expected. The volatile loading flag lets only one request run at a time. Search, returning from
 * a child screen, and the first load all reset the paging state. Tapping the "有" row continues
 * from lastid.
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
import com.karics.library.zxing.android.CaptureActivity;
import com.dalterix.other.MyLog;
import com.dalterix.adapter.WeiXianHuaFenChiCaiJiLieBiaoBaseAdapter;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.PublicClass;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiXianHuaFenChiCaiJiLieBiaoActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

    private ImageView blackImage;
    private TextView biaotiText;
    private ImageView rightImage;

    private View blackView;
    private ProgressBar proBar;

    private Button bu_sousuo;
    private EditText edit_sousuo;

    private ListView listView;
    private WeiXianHuaFenChiCaiJiLieBiaoBaseAdapter mAdapter;
    /**
     * Backing list handed to the adapter; only changed on the UI thread. Each data row has five
     * strings, and the trailing marker row has one.
     */
    private List<List<String>> dataList;
    /**
     * The page most recently parsed by the worker thread. It is cleared before every request so it
     * holds exactly one page when merged.
     */
    private List<List<String>> itemList;

    private String chuan_xiang;
    private String chuan_code;
    private String fuwuqi_url;
    /**
     * Appended to fuwuqi_url to form the request URL.
     */
    private String bufen_url="hcfCode.do";

    /**
     * User id read from the login preferences; it is an empty string if no login was saved.
     */
    private String uid;

    /**
     * The id of the last row of the previous page, sent as lastID. "0" means start from the first
     * page.
     */
    private String lastid="0";
    /**
     * Page size sent as "tiao". The merge code compares itemList.size() with the literal 15, so
     * both must change together.
     */
    private String tiao="15";
    /**
     * Volatile because it is set to true on the UI thread and can be cleared on the worker thread
     * in the JSON error path.
     */
    private volatile boolean loading=false;//是否正在加载

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must run before setContentView, because window features cannot be requested after
        // content has been added.
        requestWindowFeature( Window.FEATURE_NO_TITLE); //去掉标题栏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hancegaizaoyslxzhijianliebiao);
        PublicClass pc=new PublicClass();
        fuwuqi_url= pc.TDFUWUQI;
        SharedPreferences spf = getSharedPreferences("rgzjzhlogin_success", Activity.MODE_PRIVATE);
        uid = spf.getString("userid", "");

        Intent ii=getIntent();
        // Title text and area code come from the launching Intent. The area code is forwarded to
        // every request and child screen.
        chuan_xiang= ii.getStringExtra("xiang");
        chuan_code= ii.getStringExtra("code");

        biaotiText = (TextView) findViewById(R.id.biaoti_title);
        biaotiText.setText(chuan_xiang);
        blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(this);
        rightImage = (ImageView) findViewById(R.id.biaoti_title_right);
        rightImage.setImageResource(R.drawable.xialatu);
        rightImage.setOnClickListener(this);

        blackView=findViewById(R.id.hancegaizaozhijianliebiao_blackview);
        proBar=(ProgressBar) findViewById(R.id.hancegaizaozhijianliebiao_probar);

        edit_sousuo=(EditText)findViewById(R.id.hancegaizaoyslxliebiao_edit_sousuo);
        bu_sousuo=(Button) findViewById(R.id.hancegaizaoyslxliebiao_button);
        bu_sousuo.setOnClickListener(this);

        listView=(ListView)findViewById(R.id.hancegaizaozhijianliebiao_listview);
        dataList=new ArrayList<>();
        itemList=new ArrayList<>();
        // The adapter holds this same dataList instance, so the list is only ever cleared or
        // appended and never reassigned.
        mAdapter=new WeiXianHuaFenChiCaiJiLieBiaoBaseAdapter(this,dataList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        // The first load does not show the overlay. The handlers hide it anyway, so this is
        // harmless.
        if (!isNetConnected(this)){
            Toast.makeText(this,"请连接网络",Toast.LENGTH_LONG).show();
        }else {
            httpData();
        }
    }

    @Override
    public void onClick(View view) {
        // Search and refresh reset the list in the same order: clear dataList, notify the adapter,
        // clear itemList, reset lastid to "0", then request. Notifying before the request keeps
        // the ListView from reading cleared rows while the request runs.
        switch (view.getId()){
            case R.id.hancegaizaoyslxliebiao_button://搜索

                if (!isNetConnected(this)){
                    Toast.makeText(this,"请连接网络",Toast.LENGTH_LONG).show();
                }else if (!loading){
                    blackView.setVisibility(View.VISIBLE);
                    proBar.setVisibility(View.VISIBLE);

                    dataList.clear();
                    mAdapter.notifyDataSetChanged();
                    itemList.clear();
                    // Without this reset a new search would continue from the old paging position.
                    lastid="0";
                    httpData();
                }

                break;
            case R.id.biaoti_title_right: //右上角扫描二维码

                // Request code 10 is checked in onActivityResult together with result code 10.
                Intent ii_sys=new Intent(this, CaptureActivity.class);
                ii_sys.putExtra("bz","化粪池采集");
                startActivityForResult(ii_sys,10);

                break;
            case R.id.biaoti_titleblack_image://返回键
                finish();
                break;
        }

    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // After a successful load the last position is always the marker row. Checking get(0)
        // tells apart "no more" ("无") from "load more" ("有").
        if (i==dataList.size()-1 && dataList.get(i).get(0).equals("无")){
            Toast.makeText(this,"已全部加载完成",Toast.LENGTH_SHORT).show();
        }else if (i==dataList.size()-1 && dataList.get(i).get(0).equals("有")) {
            if (!isNetConnected(this)) {
                Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            } else if (!loading) {
                blackView.setVisibility(View.VISIBLE);
                proBar.setVisibility(View.VISIBLE);
                // Only itemList is cleared here. dataList and lastid are kept, so the next page is
                // appended after the existing rows and its marker replaces the old one.
                itemList.clear();

                httpData();
            }
        }else {
            // Any other position is a data row; element 4 is the record id written by httpData.
            Intent ii = new Intent(this, WeiXianHuaFenChiCaiJiTianBaoXiangQingActivity.class);
            ii.putExtra("id", dataList.get(i).get(4));
            ii.putExtra("code", chuan_code);
            startActivityForResult(ii, 2);
        }

    }

    //跳转页面返回时的回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanned text arrives in the "jg" extra.
        if (requestCode==10 && resultCode==10){  //返回  扫码结果
            String jgstr=data.getStringExtra("jg");
            MyLog.e("tag","----"+jgstr+"---");
            // Text containing "/", "==", a space or ":" is rejected as not a valid code. Anything
            // else is passed on unchanged as "saoresult".
            if (jgstr.contains("/") || jgstr.contains("==") || jgstr.contains(" ") || jgstr.contains(":")){
                Toast.makeText(this,"请扫描正确的化粪池二维码",Toast.LENGTH_LONG).show();
                return;
            }else {
                Intent iitb=new Intent(this, WeiXianHuaFenChiCaiJiTianBaoShuJuActivity.class);
                iitb.putExtra("saoresult",jgstr);
                iitb.putExtra("code",chuan_code);
                startActivityForResult(iitb,2);
            }
        }else if (requestCode==2 && !loading){//从填报或详情页返回后，刷新列表
            blackView.setVisibility(View.VISIBLE);
            proBar.setVisibility(View.VISIBLE);
            dataList.clear();
            mAdapter.notifyDataSetChanged();
            itemList.clear();
            lastid="0";
            httpData();
        }
    }

    /**
     * Runs the request on a worker thread and reports back through the three Handlers; itemList
     * and lastid are changed on that thread, and dataList on the UI thread right before the
     * adapter is told.
     */
    private void httpData(){
        // Set before the thread starts, so a second tap cannot pass the !loading check in the gap
        // before the thread begins.
        loading=true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String urls=fuwuqi_url+bufen_url;
                List<NameValuePair> param=new ArrayList<>();
                param.add(new BasicNameValuePair("m","findInfo"));
                param.add(new BasicNameValuePair("lastID",lastid));
                param.add(new BasicNameValuePair("tiao",tiao));
                // The current search text is sent on every page. Paging through a search therefore
                // keeps the filter.
                param.add(new BasicNameValuePair("key",edit_sousuo.getText().toString()));
                param.add(new BasicNameValuePair("u",uid));
                param.add(new BasicNameValuePair("areacode",chuan_code));

                HttpPostRequest postRe=new HttpPostRequest(WeiXianHuaFenChiCaiJiLieBiaoActivity.this);
                String result=postRe.httpPostRequest(urls,param);
                MyLog.e("tag","结果:"+result);
                // A null or empty response leaves dataList untouched and only clears the overlay
                // and the flag.
                if (result==null || result.length()==0){
                    handler_null.sendEmptyMessage(0);
                    return;
                }
                try {
                    JSONObject obj=new JSONObject(result);

                    // Rows are accepted only when "ztm" is present and equals "0". Any other
                    // status goes to handler_ztm.
                    if (obj.has("ztm") && obj.getString("ztm").equals("0")){

                        JSONArray arr=obj.getJSONArray("data");
                        List<String> ll;
                        for (int i=0;i<arr.length();i++){
                            JSONObject obj2=arr.getJSONObject(i);

                            ll = new ArrayList<>();
                            // Row layout used by the adapter and onItemClick: 0 imei, 1 "t" plus
                            // tanghao, 2 hfcmc, 3 operatortime, 4 id as text.
                            ll.add(obj2.getString("imei"));  //设备唯一标识
                            ll.add("t"+obj2.getString("tanghao"));
                            ll.add(obj2.getString("hfcmc"));//得到化粪池名称
                            ll.add(obj2.getString("operatortime"));
                            ll.add(obj2.getInt("id")+"");

                            itemList.add(ll);

                            // lastid becomes the id of the final row in the array. An empty array
                            // leaves it unchanged, so the next request repeats the same lastID.
                            if (i==arr.length()-1){
                                lastid=obj2.getInt("id")+"";
                            }
                        }

                      /*根据获取的数据集大小，重新改写成最新的数据集合*/


                        handler_suc.post(new Runnable() { @Override public void run() {
                        // Both the posted task and the message below go through handler_suc in
                        // order. The merge therefore runs before handleMessage calls
                        // notifyDataSetChanged.
                        List<String> ll;
                        // An empty dataList means a fresh load, so there is no old marker to drop.
                        // Only a page of exactly 15 gets "有"; 0, fewer than 15, or more than 15
                        // get "无".
                        if (dataList.size()==0){ //如果dataList是初始空的
                            if (itemList.size()==0){//当返回数据大小是==0时，返回 无
                                ll=new ArrayList<>();
                                ll.add("无");
                                dataList.add(ll);
                            }else if (itemList.size()==15){ //返回数据==15时，说明底部有更多，添加 有
                                dataList.addAll(itemList);
                                ll=new ArrayList<>();
                                ll.add("有");
                                dataList.add(ll);
                            }else if (itemList.size()<15){ //添加全部数据 ，无
                                dataList.addAll(itemList);
                                ll=new ArrayList<>();
                                ll.add("无");
                                dataList.add(ll);
                            }else {//>15
                                dataList.addAll(itemList);
                                ll=new ArrayList<>();
                                ll.add("无");
                                dataList.add(ll);
                            }
                        }else {
                            /**
                             * 如果返回数据==0  说明是最后了  改写最后一个为无
                             另外各种情况
                             */
                            if (itemList.size()==0){
                                // On a continuation the old marker is always the last element and
                                // is removed before the new rows. Example: 15 rows plus "有" make
                                // 16 entries. A next page of 7 removes "有", adds 7 rows and then
                                // "无", giving 23 entries.
                                dataList.remove(dataList.size()-1);
                                ll=new ArrayList<>();
                                ll.add("无");
                                dataList.add(ll);
                            }else if (itemList.size()==15){ //说明底部有更多，添加 有
                                dataList.remove(dataList.size()-1);
                                dataList.addAll(itemList);
                                ll=new ArrayList<>();
                                ll.add("有");
                                dataList.add(ll);
                            }else if (itemList.size()<15){ //添加全部数据 ，无
                                dataList.remove(dataList.size()-1);
                                dataList.addAll(itemList);
                                ll=new ArrayList<>();
                                ll.add("无");
                                dataList.add(ll);
                            }else {//>15
                                dataList.remove(dataList.size()-1);
                                dataList.addAll(itemList);
                                ll=new ArrayList<>();
                                ll.add("无");
                                dataList.add(ll);
                            }
                        }
                        }});

                        // It reaches handleMessage after the merge task above, because both were
                        // queued on the same handler.
                        handler_suc.sendEmptyMessage(2);
                    }else {
                        handler_ztm.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    // Rows parsed before the failing element stay in itemList but are never
                    // merged. The next request clears itemList first.
                    loading=false;
                    e.printStackTrace();
                    handler_ztm.sendEmptyMessage(1);
                }

            }
        }).start();
    }
    //判断网络是否连接
    public boolean isNetConnected(Context context){
        // A null context, no active network, or a network that is not connected all give false.
        // Otherwise the result depends on isAvailable.
        if (context!=null){
            ConnectivityManager mCnnManager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetInfo=mCnnManager.getActiveNetworkInfo();
            if (mNetInfo!=null && mNetInfo.isConnected()){
                return mNetInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs on
     * the UI thread. The same holds for the other two handlers.
     */
    private Handler handler_null=new Handler(){ //返回数据为空
        @Override
        public void handleMessage(Message msg){
            loading=false;
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(WeiXianHuaFenChiCaiJiLieBiaoActivity.this,"返回数据为null",Toast.LENGTH_LONG).show();
        }
    };

    private Handler handler_ztm=new Handler(){//返回数据不为空 但ztm不为0
        @Override
        public void handleMessage(Message msg){
            loading=false;
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(WeiXianHuaFenChiCaiJiLieBiaoActivity.this,"返回ztm不为0",Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Clears the flag, hides the overlay, and redraws the list from dataList after the merge task
     * has run.
     */
    private Handler handler_suc=new Handler(){
        @Override
        public void handleMessage(Message msg){
            loading=false;
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
            if (dataList.size()==0){
                Toast.makeText(WeiXianHuaFenChiCaiJiLieBiaoActivity.this,"无质检记录",Toast.LENGTH_LONG).show();
            }

        }
    };




}

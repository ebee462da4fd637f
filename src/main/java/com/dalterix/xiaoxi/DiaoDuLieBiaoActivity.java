/*
 * Shows a paged list of dispatch messages fetched from the server whose base URL and user id were
 * stored in shared preferences. onCreate builds the list and starts the first load; httpData
 * fetches one page on a worker thread and parses it into itemList. It then posts a merge onto the
 * main thread that appends the page to dataList followed by a one-field marker row, "有" when more
 * pages may exist and "无" when not. Tapping the "有" row loads the next page from lastid, tapping
 * the "无" row only shows a toast, and tapping any other row opens the detail screen. The three
 * handlers each clear the loading flag and hide the overlay and progress bar.
 */
package com.dalterix.xiaoxi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.adapter.GongGaoDiaoDuBaseAdapter;
import com.dalterix.other.HttpGetRequest;
import com.dalterix.other.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调度列表
 */
public class DiaoDuLieBiaoActivity extends Activity implements AdapterView.OnItemClickListener{
    private TextView biaotiText;
    private ImageView blackImage;

    private ProgressBar proBar;
    private View blackView;

    private ListView mListView;
    private GongGaoDiaoDuBaseAdapter mAdapter;
    /**
     * Rows backing the adapter: each message row holds six strings, and the last row is always the
     * one-field marker once a load has succeeded.
     */
    private List<List<String>> dataList;
    /**
     * One page of parsed rows, filled on the worker thread and read on the main thread by the
     * posted merge; it is cleared before each next-page request.
     */
    private List<List<String>> itemList;
    /**
     * Page size sent to the server and also compared with the page count to decide whether another
     * page may exist.
     */
    private String tiao="15";//每次刷新个数
    /**
     * Id of the last row received, sent as the paging cursor; "0" requests the first page.
     */
    private String lastid="0";//数据起始位置
    private volatile boolean loading=false;//是否正在加载下一页

    private String uid;
    private String fuwuqi_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhaononghuo);

        // Both values default to empty strings when absent, so the request URL is then built from
        // an empty base.
        SharedPreferences share=getSharedPreferences("njjkzhlogin_success", Activity.MODE_PRIVATE);
        uid=share.getString("userid", "");
        fuwuqi_url=share.getString("fuwuqi_url", "");

        biaotiText = (TextView) findViewById(R.id.biaoti_title);
        biaotiText.setText("调度");
        blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        blackView = findViewById(R.id.zhaononghuo_blackview);
        proBar = (ProgressBar) findViewById(R.id.zhaononghuo_probar);

        dataList = new ArrayList<List<String>>();
        itemList = new ArrayList<List<String>>();
        mListView = (ListView) findViewById(R.id.zhaononghuo_listView);
        mAdapter = new GongGaoDiaoDuBaseAdapter(this, dataList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // When offline, the list stays empty and no request is made; there is no automatic retry.
        if(!this.isNetConnected(this)){
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return ;
        }
        httpData();
    }

    /**
     * Runs the request off the main thread; any failure path ends with a message to one of the
     * handlers, which resets loading.
     */
    private void httpData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String allUrl=fuwuqi_url+"NDiaodu.do?m=top&info_type=MANAGE&lastid="+lastid+"&tiao="+tiao+"&u="+uid;
                HttpGetRequest getRe=new HttpGetRequest(DiaoDuLieBiaoActivity.this);
                String result=getRe.httpGetRequest(allUrl);
                MyLog.e("tag", "----"+result);

                // A null or empty response is reported as the string "null" through the generic
                // status toast.
                if(result==null||result.length()==0){
                    loading=false;
                    handler_ztmother.sendMessage(handler_ztmother.obtainMessage(0, "null"));
                    return;
                }
                try {
                    JSONObject obj=new JSONObject(result);
                    String ztm=obj.getString("ztm");
                    // "0" means success; any missing key or wrong type in the JSON throws and
                    // lands in the catch below.
                    if(ztm.equals("0")){
                        JSONArray arr=obj.getJSONArray("data");
                        for(int i=0;i<arr.length();i++){
                            JSONObject obj2=arr.getJSONObject(i);

                            // Field order matters: the detail screen receives this list as-is, and
                            // the adapter reads it by position.
                            List<String> ll=new ArrayList<String>();
                            ll.add(obj2.getString("send_user"));
                            ll.add(obj2.getString("send_time"));
                            ll.add(obj2.getString("title"));
                            ll.add(obj2.getString("neirong"));
                            ll.add(obj2.getInt("id")+"");
                            ll.add(obj2.getInt("reply_num")+"");

                            itemList.add(ll);

                            // The cursor becomes the id of the last element in the array, so the
                            // next request continues after it; an empty array leaves lastid
                            // unchanged.
                            if(i==arr.length()-1){
                                lastid=obj2.getInt("id")+"";//循环到最后才是最后一个
                            }
                        }

                        // The merge runs on the main thread so dataList is only changed where the
                        // adapter reads it.
                        handler_ztmzq.post(new Runnable() { @Override public void run() {
                        // First page: nothing to remove. With tiao = 15, a page of 15 gets "有";
                        // any other count, including 0 or more than 15, gets "无".
                        if(dataList.size()==0){
                            if(itemList.size()==0){
                                List<String> ll=new ArrayList<String>();
                                ll.add("无");
                                dataList.add(ll);
                            }else if(itemList.size()==Integer.parseInt(tiao)){
                                dataList.addAll(itemList);
                                List<String> ll = new ArrayList<String>();
                                ll.add("有");
                                dataList.add(ll);
                            }else if(itemList.size()<Integer.parseInt(tiao)){
                                dataList.addAll(itemList);
                                List<String> ll=new ArrayList<String>();
                                ll.add("无");
                                dataList.add(ll);
                            }else{
                                dataList.addAll(itemList);
                                List<String> ll=new ArrayList<String>();
                                ll.add("无");
                                dataList.add(ll);
                            }
                        }else{
                            // Later pages first drop the previous marker row. Example: 15 rows
                            // plus "有", then a page of 7 gives 15 + 7 rows plus "无", 23 rows in
                            // total.
                            if(itemList.size()==0){
                                dataList.remove(dataList.size()-1);
                                List<String> ll=new ArrayList<String>();
                                ll.add("无");
                                dataList.add(ll);
                            }else if(itemList.size()==Integer.parseInt(tiao)){
                                dataList.remove(dataList.size()-1);
                                dataList.addAll(itemList);
                                List<String> ll = new ArrayList<String>();
                                ll.add("有");
                                dataList.add(ll);
                            }else if(itemList.size()<Integer.parseInt(tiao)){
                                dataList.remove(dataList.size()-1);
                                dataList.addAll(itemList);
                                List<String> ll=new ArrayList<String>();
                                ll.add("无");
                                dataList.add(ll);
                            }else{
                                dataList.remove(dataList.size()-1);
                                dataList.addAll(itemList);
                                List<String> ll=new ArrayList<String>();
                                ll.add("无");
                                dataList.add(ll);
                            }
                        }
                        }});
                        // Queued on the same handler after the posted merge, so
                        // notifyDataSetChanged runs only once the rows have been added.
                        handler_ztmzq.sendEmptyMessage(1);
                    }else if(ztm.equals("000103")){
                        handler_ztmcanshu.sendEmptyMessage(2);
                    }else{
                        //ztm不为0-其它内容
                        Message mess=new Message();
                        mess.obj=ztm;
                        handler_ztmother.sendMessage(mess);
                    }
                } catch (JSONException e) {
                    loading=false;
                    e.printStackTrace();
                    handler_ztmother.sendMessage(handler_ztmother.obtainMessage(0, "null"));
                }
            }
        }).start();
    }
    /**
     * Success handler; the message content is ignored, and it only refreshes the list after the
     * merge has run.
     */
    private Handler handler_ztmzq=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            loading=false;
            blackView.setVisibility(View.GONE);//阴影布局关闭
            proBar.setVisibility(View.GONE);

            mAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Expects msg.obj to be a String status code and shows it in a toast.
     */
    private Handler handler_ztmother=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            loading=false;
            blackView.setVisibility(View.GONE);//阴影布局关闭
            proBar.setVisibility(View.GONE);
            String ztm=(String) msg.obj;
            Toast.makeText(DiaoDuLieBiaoActivity.this, "ztm为"+ztm, Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Handles the "000103" status code; no data is changed.
     */
    private Handler handler_ztmcanshu=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            loading=false;
            blackView.setVisibility(View.GONE);//阴影布局关闭
            proBar.setVisibility(View.GONE);
            Toast.makeText(DiaoDuLieBiaoActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Only the last row can be a marker, so the position check comes before reading the marker
     * text.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if(position==dataList.size()-1&&dataList.get(position).get(0).equals("无")){
            //全部加载完成
            Toast.makeText(DiaoDuLieBiaoActivity.this, "已全部加载完成", Toast.LENGTH_SHORT).show();
        }else if(position==dataList.size()-1&&dataList.get(position).get(0).equals("有")){
            if(!this.isNetConnected(this)){
                Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
                return;
            }
            // Skips taps while a page request is still running, so only one next-page request is
            // active at a time.
            if(loading){
                return;
            }
            loading=true;

            // Clears the previous page so the merge only appends new rows; the "有" marker is
            // removed by the merge itself.
            itemList.clear();

            httpData();
        }else{
            // Passes the six-field row to the detail screen; the cast holds because every row is
            // built as an ArrayList.
            Intent ii=new Intent(this,DiaoDuXiangQingActivity.class);
            ArrayList<String> ll=(ArrayList<String>) dataList.get(position);
            ii.putStringArrayListExtra("xinxi", ll);
            startActivity(ii);
        }
    }

    /**
     * Returns true only when the context is non-null and the active network exists, is connected
     * and is available; otherwise it returns false.
     */
    public boolean isNetConnected(Context context) {
        if (context != null) {
            ConnectivityManager mCnnManager = (ConnectivityManager)context.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
            if (mNetInfo != null && mNetInfo.isConnected()) {
                return mNetInfo.isAvailable();
            }
        }
        return false;
    }

}

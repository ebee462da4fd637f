/*
 * Lists the logged-in user's records from the server's JzbJiShi.do list call, filtered by one of
 * three tabs that set the state parameter, and loads them fifteen at a time. dataList backs the
 * adapter. After each successful page it ends with a one-field marker row: "有" when another page
 * may exist, "无" when loading is complete. httpData fetches a page on a worker thread and merges
 * it on the main thread. Switching tabs, pressing refresh or returning from a launched screen
 * resets to page 1 and refetches; tapping the "有" row fetches the next page, and tapping a normal
 * row opens its detail screen.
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
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.adapter.JiShiBenBaseAdapter;
import com.dalterix.other.HttpGetRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiShiBenActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
    private TextView wjzTextView,yjzTextView,yshTextView;
    private View wjzView,yjzView,yshView;
    private ImageView blackImage,shuaxinImage,jiahaoImage;
    private View blackView;
    private ProgressBar proBar;
    private LinearLayout wjzLinear,yjzLinear,yshLinear;

    /**
     * Endpoint name appended to fuwuqi_url; the list request adds m=list plus the paging, state
     * and user parameters.
     */
    private String bufen_url="JzbJiShi.do";
    private String uid;
    /**
     * Sent as the state parameter and passed to the detail screen as "zt".
     */
    private String zhangtai="0";//"0"未记账   "1"已记账   "2"已审核
    /**
     * Sent as pageSize. The merge in httpData compares page sizes against a literal 15, so the two
     * values must stay equal for the "有" marker to appear.
     */
    private String pageSize="15";
    /**
     * 1-based page number sent with each request; every full reload resets it to 1.
     */
    private int curPage=1;
    /**
     * Incremented by every httpData call. A page is merged only if its captured id still equals
     * this value, so only the newest request's success changes the list.
     */
    private int requestId=0;
    private String fuwuqi_url,zNum="0";

    /**
     * The adapter's backing list: rows of [uname, status label, jieshouren, id], followed by a
     * single-field marker row.
     */
    private List<List<String>> dataList;
    /**
     * Holds only the most recently merged page; it is cleared before fetches and refilled on the
     * main thread.
     */
    private List<List<String>> itemList;
    private ListView mListView;
    private JiShiBenBaseAdapter mAdapter;

    /**
     * Also used when the server code is not "0"; it hides the overlay and spinner as well.
     */
    private Handler handler_fail=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
            Toast.makeText(JiShiBenActivity.this,"返回数据失败",Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Runs when the server answers ztm "0" with an empty data array. dataList is left unchanged,
     * so after a reset it stays empty with no marker row.
     */
    private Handler handler_0=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
            Toast.makeText(JiShiBenActivity.this,"没有记事数据",Toast.LENGTH_LONG).show();
        }
    };
    private Handler handler_succ=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jishiben);

        // User id saved at login; when none is stored, an empty string is sent as u.
        uid=getSharedPreferences("hzszhlogin_success",MODE_PRIVATE).getString("userid2","");
        PublicClass pc=new PublicClass();
        fuwuqi_url=pc.TDFUWUQI;

        blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
        shuaxinImage=(ImageView)findViewById(R.id.biaoti_title_right);
        jiahaoImage=(ImageView)findViewById(R.id.biaoti_title_right2);
        blackImage.setOnClickListener(this);
        shuaxinImage.setOnClickListener(this);
        jiahaoImage.setOnClickListener(this);

        wjzLinear=(LinearLayout)findViewById(R.id.jishiben_weijizhanglinear);
        yjzLinear=(LinearLayout)findViewById(R.id.jishiben_yijizhanglinear);
        yshLinear=(LinearLayout)findViewById(R.id.jishiben_yishenhelinear);
        wjzTextView=(TextView)findViewById(R.id.jishiben_weijizhangtext);
        wjzView=findViewById(R.id.jishiben_weijizhangview);
        yjzTextView=(TextView)findViewById(R.id.jishiben_yijizhangtext);
        yjzView=findViewById(R.id.jishiben_yijizhangview);
        yshTextView=(TextView)findViewById(R.id.jishiben_yishenhetext);
        yshView=findViewById(R.id.jishiben_yishenheview);
        wjzLinear.setOnClickListener(this);
        yjzLinear.setOnClickListener(this);
        yshLinear.setOnClickListener(this);

        blackView=findViewById(R.id.jishiben_blackview);
        proBar=(ProgressBar)findViewById(R.id.jishiben_probar);

        dataList=new ArrayList<>();
        itemList=new ArrayList<>();
        mListView =(ListView) findViewById(R.id.jishiben_listview);
        // The adapter is given dataList itself, so every change to that list is made on the main
        // thread and followed by notifyDataSetChanged.
        mAdapter=new JiShiBenBaseAdapter(JiShiBenActivity.this,dataList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // If offline at start, the list stays empty until refresh or a tab press retries.
        if(!isNetConnected(JiShiBenActivity.this)){
            Toast.makeText(JiShiBenActivity.this,"请连接网络",Toast.LENGTH_SHORT).show();
            return;
        }
        httpData();

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.biaoti_titleblack_image:
                finish();
                break;
            // Refresh keeps the current tab's state and restarts from page 1.
            case R.id.biaoti_title_right:
                if(!isNetConnected(JiShiBenActivity.this)){
                    Toast.makeText(JiShiBenActivity.this,"请连接网络",Toast.LENGTH_SHORT).show();
                    return;
                }
                blackView.setVisibility(View.VISIBLE);
                proBar.setVisibility(View.VISIBLE);
                dataList.clear();
                itemList.clear();
                curPage=1;
                httpData();
                break;
            // Uses request code 4, so returning from this screen reloads the list in
            // onActivityResult.
            case R.id.biaoti_title_right2://添加
                Intent ii_fbjs=new Intent(JiShiBenActivity.this,FaBuJiShiActivity.class);
                startActivityForResult(ii_fbjs,4);
                break;
            // Each tab highlights itself and greys the other two before the network check, then
            // reloads page 1 with its own state value: 0 here, and 1 and 2 for the next two tabs.
            case R.id.jishiben_weijizhanglinear:
                wjzTextView.setTextColor(getResources().getColor(R.color.heise_color));
                wjzView.setBackgroundResource(R.color.qianlanse);
                yjzTextView.setTextColor(getResources().getColor(R.color.zhongshanghuise));
                yjzView.setBackgroundResource(R.color.zhonghuise);
                yshTextView.setTextColor(getResources().getColor(R.color.zhongshanghuise));
                yshView.setBackgroundResource(R.color.zhonghuise);
                if(!isNetConnected(JiShiBenActivity.this)){
                    Toast.makeText(JiShiBenActivity.this,"请连接网络",Toast.LENGTH_SHORT).show();
                    return;
                }
                blackView.setVisibility(View.VISIBLE);
                proBar.setVisibility(View.VISIBLE);
                zhangtai="0";
                dataList.clear();
                itemList.clear();
                curPage=1;
                httpData();
                break;
            case R.id.jishiben_yijizhanglinear:
                yjzTextView.setTextColor(getResources().getColor(R.color.heise_color));
                yjzView.setBackgroundResource(R.color.qianlanse);
                wjzTextView.setTextColor(getResources().getColor(R.color.zhongshanghuise));
                wjzView.setBackgroundResource(R.color.zhonghuise);
                yshTextView.setTextColor(getResources().getColor(R.color.zhongshanghuise));
                yshView.setBackgroundResource(R.color.zhonghuise);
                if(!isNetConnected(JiShiBenActivity.this)){
                    Toast.makeText(JiShiBenActivity.this,"请连接网络",Toast.LENGTH_SHORT).show();
                    return;
                }
                blackView.setVisibility(View.VISIBLE);
                proBar.setVisibility(View.VISIBLE);
                zhangtai="1";
                dataList.clear();
                itemList.clear();
                curPage=1;
                httpData();
                break;
            case R.id.jishiben_yishenhelinear:
                yshTextView.setTextColor(getResources().getColor(R.color.heise_color));
                yshView.setBackgroundResource(R.color.qianlanse);
                yjzTextView.setTextColor(getResources().getColor(R.color.zhongshanghuise));
                yjzView.setBackgroundResource(R.color.zhonghuise);
                wjzTextView.setTextColor(getResources().getColor(R.color.zhongshanghuise));
                wjzView.setBackgroundResource(R.color.zhonghuise);
                if(!isNetConnected(JiShiBenActivity.this)){
                    Toast.makeText(JiShiBenActivity.this,"请连接网络",Toast.LENGTH_SHORT).show();
                    return;
                }
                blackView.setVisibility(View.VISIBLE);
                proBar.setVisibility(View.VISIBLE);
                zhangtai="2";
                dataList.clear();
                itemList.clear();
                curPage=1;
                httpData();
                break;
            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Marker rows are the single-field rows that httpData places last, so only the final
        // position is checked against "无" and "有".
        if(position==dataList.size()-1&&dataList.get(position).get(0).equals("无")){//如果是无数据的item
            Toast.makeText(JiShiBenActivity.this,"已全部加载完成",Toast.LENGTH_SHORT).show();
        }
        else if(position==dataList.size()-1&&dataList.get(position).get(0).equals("有")){//如果是有数据的item，点击加载数据
            if(!isNetConnected(JiShiBenActivity.this)){
                Toast.makeText(JiShiBenActivity.this,"请连接网络",Toast.LENGTH_SHORT).show();
                return;
            }
            // curPage already points at the next page, because the previous merge advanced it;
            // after page 1 it is 2.
            itemList.clear();
            httpData();
        }
        else{
            // Index 3 of a data row is the record id as text. The detail screen also receives the
            // tab state, and request code 4 reloads the list on return.
            Intent ii=new Intent(JiShiBenActivity.this,JiShiBenXiangQingActivity.class);
            ii.putExtra("zt",zhangtai);
            ii.putExtra("jsid",dataList.get(position).get(3));
            startActivityForResult(ii,4);
        }

    }

    /**
     * Fetches one page on a worker thread; the page is merged into dataList and the adapter is
     * notified together on the UI thread, and results of superseded requests are dropped.
     */
    private void httpData(){//记事
        // Captured before the thread starts; any later call bumps requestId, so this request's
        // page is then discarded.
        final int myId=++requestId;
        // Filled only by this worker and read only inside the posted merge, so the worker never
        // touches dataList.
        final List<List<String>> pageList=new ArrayList<>();
        Thread th=new Thread(new Runnable() {
            @Override
            public void run() {
                // curPage, zhangtai and uid are read on the worker when it runs, giving for
                // example ...?m=list&zNum=0&curPage=1&pageSize=15&state=0&u=<uid>.
                String all_url=fuwuqi_url+bufen_url+"?m=list&zNum="+zNum+"&curPage="+curPage+"&pageSize="+pageSize+"&state="+zhangtai
                        +"&u="+uid;
                HttpGetRequest getRe=new HttpGetRequest(JiShiBenActivity.this);
                String result= getRe.httpGetRequest(all_url);
                MyLog.e("tag","结果:"+result);
                // A null or empty body goes to handler_fail, which hides the overlay and leaves
                // dataList as it was.
                if(result==null||result.length()==0){
                    handler_fail.sendEmptyMessage(0);
                    return;
                }
                try{
                    JSONObject obj=new JSONObject(result);
                    // ztm "0" marks success; any other code is handled like a failed request.
                    if(obj.getString("ztm").equals("0")) {
                        JSONArray arr = obj.getJSONArray("data");
                        if(arr.length()==0){//没有数据
                            handler_0.sendEmptyMessage(1);
                        }
                        else{
                            for(int i=0;i<arr.length();i++){
                                JSONObject obj2=arr.getJSONObject(i);
                                List<String> ll=new ArrayList<>();
                                ll.add(obj2.getString("uname"));
                                // Maps jstype 0 to 3 onto the status labels shown as field 1 of
                                // the row.
                                int jstype=obj2.getInt("jstype");
                                if(jstype==0){
                                    ll.add("未记账");
                                }
                                else if(jstype==1){
                                    ll.add("已记账");
                                }
                                else if(jstype==2){
                                    ll.add("审核通过");
                                }
                                else if(jstype==3){
                                    ll.add("审核不通过");
                                }

                                ll.add(obj2.getString("jieshouren"));
                                // The id is stored as text at index 3, where onItemClick reads it
                                // back.
                                ll.add(obj2.getInt("id")+"");
                                pageList.add(ll);
                            }

                            // Posting to handler_succ runs the merge on the main thread, so the
                            // dataList changes and notifyDataSetChanged happen together there.
                            handler_succ.post(new Runnable() {
                            @Override
                            public void run() {
                            if(myId!=requestId){
                                return;
                            }
                            itemList.clear();
                            itemList.addAll(pageList);
                            // The page counter advances once per non-empty page.
                            curPage=curPage+1;
                            // A first page has no marker to remove: a full page of 15 gets "有" and
                            // a shorter one gets "无". For example, pages of 15 and then 4 rows
                            // give 15 rows plus "有", and after the second merge 19 rows plus "无".
                            if(dataList.size()==0){
                                if(itemList.size()==0){
                                    List<String> ll=new ArrayList<>();
                                    ll.add("无");
                                    dataList.add(ll);
                                }
                                else if(itemList.size()==15){
                                    dataList.addAll(itemList);
                                    List<String> ll=new ArrayList<>();
                                    ll.add("有");
                                    dataList.add(ll);
                                }
                                else if(itemList.size()<15){
                                    dataList.addAll(itemList);
                                    List<String> ll=new ArrayList<>();
                                    ll.add("无");
                                    dataList.add(ll);
                                }
                                else{
                                    dataList.addAll(itemList);
                                    List<String> ll=new ArrayList<>();
                                    ll.add("无");
                                    dataList.add(ll);
                                }
                            }
                            else{
                                // Later pages replace the trailing marker: remove it, append the
                                // page, then add a fresh marker by the same 15-row rule.
                                if(itemList.size()==0){
                                    dataList.remove(dataList.size()-1);
                                    List<String> ll=new ArrayList<>();
                                    ll.add("无");
                                    dataList.add(ll);
                                }
                                else if(itemList.size()==15){
                                    dataList.remove(dataList.size()-1);
                                    dataList.addAll(itemList);
                                    List<String> ll=new ArrayList<>();
                                    ll.add("有");
                                    dataList.add(ll);
                                }
                                else if(itemList.size()<15){
                                    dataList.remove(dataList.size()-1);
                                    dataList.addAll(itemList);
                                    List<String> ll=new ArrayList<>();
                                    ll.add("无");
                                    dataList.add(ll);
                                }
                                else{
                                    dataList.remove(dataList.size()-1);
                                    dataList.addAll(itemList);
                                    List<String> ll=new ArrayList<>();
                                    ll.add("无");
                                    dataList.add(ll);
                                }
                            }
                            blackView.setVisibility(View.GONE);
                            proBar.setVisibility(View.GONE);
                            mAdapter.notifyDataSetChanged();
                            }
                            });
                        }
                    }
                    else{
                        handler_fail.sendEmptyMessage(0);
                    }
                }
                catch(JSONException e){
                    e.printStackTrace();
                }
            }
        });
        th.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return from either launched screen (both use code 4) triggers a full reload from page
        // 1, whatever the resultCode.
        if(requestCode==4){
            blackView.setVisibility(View.VISIBLE);
            proBar.setVisibility(View.VISIBLE);
            dataList.clear();
            itemList.clear();
            curPage=1;
            httpData();
        }
    }

    /**
     * Returns true only for a non-null context whose active network exists, is connected and
     * reports itself available; otherwise it returns false.
     */
    public boolean isNetConnected(Context context) {//判断是不是有网络
        if (context != null)
        {
            ConnectivityManager mCnnManager = (ConnectivityManager)context.getSystemService(CONNECTIVITY_SERVICE);

            NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
            if (mNetInfo != null && mNetInfo.isConnected())
            {
                return mNetInfo.isAvailable();
            }
        }
        return false;
    }
}

/*
 * Lists recruitment posts fetched from the server in pages of 15 and opens a detail screen for a
 * tapped post. httpData runs the POST on a worker thread, parses each record into a ten-string row
 * in itemList and advances lastid to the last record's id. On the UI thread, dataList, which backs
 * the adapter, then gets those rows plus one trailing marker row: "有" when a full page came back
 * and "无" otherwise. Tapping the "有" marker fetches the next page, guarded by the loading flag;
 * each of the four handlers hides the progress views and clears that flag.
 */
package com.dalterix.chagongxu;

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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.adapter.CGXZhaoPinJiShouBaseAdapter;
import com.dalterix.other.CloseActivityClass;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 招聘机手
 *
 */
public class ZhaoPinJiShouActivity extends Activity implements AdapterView.OnItemClickListener{

    private TextView biaotiText;
    private ImageView blackImage;
    private View blackView;
    private ProgressBar proBar;

    /**
     * itemList holds only the page being fetched and is cleared before each next-page request;
     * dataList holds every row shown plus the marker row at its end.
     */
    private List<List<String>> itemList;
    private List<List<String>> dataList;

    private ListView mListView;
    private CGXZhaoPinJiShouBaseAdapter mAdapter;

    private String fuwuqi_url;
    /**
     * Page size sent to the server; the merge step and the "有" marker compare against the literal
     * 15, so both must change together.
     */
    private String tiao="15";
    /**
     * Id of the last record received, sent as lastID so the server can continue after it; it
     * starts at "0" for the first request.
     */
    private String lastid="0";
    // 是否正在加载下一页
    private volatile boolean loading=false;

    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhaononghuo);
        CloseActivityClass.activityList.add(this);

        // The server base URL from PublicClass; httpData appends the request path to it.
        PublicClass pc = new PublicClass();
        fuwuqi_url = pc.TDFUWUQI;

        //页面初始化
        biaotiText = (TextView)findViewById(R.id.biaoti_title);
        biaotiText.setText("招聘机手");
        blackImage = (ImageView)findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                ZhaoPinJiShouActivity.this.finish();
            }
        });
        blackView = findViewById(R.id.zhaononghuo_blackview);
        proBar = (ProgressBar)findViewById(R.id.zhaononghuo_probar);

        dataList = new ArrayList<List<String>>();
        itemList = new ArrayList<List<String>>();
        mListView = (ListView)findViewById(R.id.zhaononghuo_listView);
        mAdapter = new CGXZhaoPinJiShouBaseAdapter(ZhaoPinJiShouActivity.this, dataList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        //判断网络链接
        if (!isNetConnected(ZhaoPinJiShouActivity.this)) {
            // Without a network nothing is requested and the list stays empty with no marker row,
            // so there is no row to tap to retry.
            Toast.makeText(ZhaoPinJiShouActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
        }else{
            httpData();
        }

    }

    //分页加载数据
    private void httpData(){
        // The request runs on a worker thread. itemList is also changed here; dataList is changed
        // on the UI thread through a handler, right before the adapter is notified.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String allUrl = fuwuqi_url+"ZhaoPinJiShou.do";
                //获取参数
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("m", "list"));
                param.add(new BasicNameValuePair("tiao", tiao));
                param.add(new BasicNameValuePair("lastID", lastid));
                param.add(new BasicNameValuePair("key", ""));

                HttpPostRequest postRe = new HttpPostRequest(ZhaoPinJiShouActivity.this);
                String result = postRe.httpPostRequest(allUrl, param);
                MyLog.e("tag","----"+result);
                // A null or empty reply goes to handler_null, which shows a toast and leaves
                // dataList as it was.
                if (result==null||result.length()==0) {
                    handler_null.sendEmptyMessage(0);
                }else{
                    try {
                        JSONObject obj = new JSONObject(result);
                        String ztm = obj.getString("ztm");
                        // "0" is the success code; "000103" is reported as a parameter error, and
                        // any other code is shown in a toast as received.
                        if (ztm.equals("0")) {
                            JSONArray arr = obj.getJSONArray("data");
                            for(int i=0;i<arr.length();i++){
                                JSONObject obj2 = arr.getJSONObject(i);
                                // Row layout: 0 username, 1 contact, 2 pay, 3 clms, 4 zyqy, 5
                                // remark, 6 publish date, 7 longitude, 8 latitude, 9 id, all
                                // strings; the detail activity receives this row as is.
                                List<String> ll = new ArrayList<String>();
                                ll.add(obj2.getString("username"));
                                ll.add(obj2.getString("lxfs"));
                                ll.add(obj2.getString("baochou"));
                                ll.add(obj2.getString("clms"));
                                ll.add(obj2.getString("zyqy"));
                                ll.add(obj2.getString("remark"));
                                ll.add(obj2.getString("fbdate"));
                                // Doubles and the int id are turned into strings such as "120.5".
                                // A missing or non-numeric field throws JSONException and abandons
                                // the page before anything is merged into dataList.
                                ll.add(""+obj2.getDouble("lng"));
                                ll.add(""+obj2.getDouble("lat"));
                                ll.add(""+obj2.getInt("id"));

                                itemList.add(ll);
                                // Only the last record sets lastid, so the next page starts after
                                // it; an empty data array leaves lastid unchanged.
                                if (i==(arr.length()-1)) {
                                    lastid = ""+obj2.getInt("id");
                                }
                            }
                            // The merge is posted to handler_ztmzq before message 1 is sent to the
                            // same handler, so the UI thread runs it first and
                            // notifyDataSetChanged then sees the merged list.
                            handler_ztmzq.post(new Runnable() { @Override public void run() {
                            // On the first page dataList is empty: 0 records give just a "无" row,
                            // 15 records give 15 rows plus "有", and any other count gives the rows
                            // plus "无".
                            if (dataList.size()==0) {
                                if (itemList.size()==0) {
                                    List<String> ll = new ArrayList<String>();
                                    ll.add("无");
                                    dataList.add(ll);
                                } else if (itemList.size()==15) {
                                    dataList.addAll(itemList);
                                    List<String> ll = new ArrayList<String>();
                                    ll.add("有");
                                    dataList.add(ll);
                                }else{
                                    if (itemList.size()<15) {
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
                            }else{
                                // Later pages first remove the old trailing marker. Example: 16
                                // rows (15 plus "有"), then a page of 7, gives 15 + 7 + "无" = 23
                                // rows.
                                if (itemList.size()==0) {
                                    dataList.remove((dataList.size()-1));
                                    List<String> ll = new ArrayList<String>();
                                    ll.add("无");
                                    dataList.add(ll);
                                } else if (itemList.size()==15) {
                                    dataList.remove((dataList.size()-1));
                                    dataList.addAll(itemList);
                                    List<String> ll = new ArrayList<String>();
                                    ll.add("有");
                                    dataList.add(ll);
                                }else{
                                    if (itemList.size()<15) {
                                        dataList.remove((dataList.size()-1));
                                        dataList.addAll(itemList);
                                        List<String> ll = new ArrayList<String>();
                                        ll.add("无");
                                        dataList.add(ll);
                                    }else{
                                        dataList.remove((dataList.size()-1));
                                        dataList.addAll(itemList);
                                        List<String> ll = new ArrayList<String>();
                                        ll.add("无");
                                        dataList.add(ll);
                                    }
                                }
                            }
                            }});

                            handler_ztmzq.sendEmptyMessage(1);
                        } else
                        if (ztm.equals("000103")) {
                            handler_ztmcanshu.sendEmptyMessage(2);
                        } else {
                            // The raw status string travels in Message.obj so that
                            // handler_ztmother can show it.
                            Message mess = new Message();
                            mess.obj = ztm;
                            handler_ztmother.sendMessage(mess);
                        }
                    } catch (JSONException e) {
                        // A malformed reply is reported the same way as an empty one.
                        loading = false;
                        e.printStackTrace();
                        handler_null.sendEmptyMessage(0);
                    }
                }
            }
        }).start();
    }

    //返回数据为空的消息处理
    private Handler handler_null = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Each handler is created with the activity on the main thread, so these steps touch
            // views on the UI thread; clearing loading here enables the "有" row again.
            loading = false;
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(ZhaoPinJiShouActivity.this, "返回数据为null,请重新查看", Toast.LENGTH_SHORT).show();
        }
    };
    //ZTM为除了0和000103的消息处理
    private Handler handler_ztmother = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            loading = false;
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            String ztm = (String)msg.obj;
            Toast.makeText(ZhaoPinJiShouActivity.this, "ztm为"+ztm, Toast.LENGTH_SHORT).show();
        }
    };
    //参数错误
    private Handler handler_ztmcanshu = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            loading = false;
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(ZhaoPinJiShouActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
        }
    };
    //ztm为0时获得查询信息成功
    private Handler handler_ztmzq = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Runs after the posted merge has rebuilt dataList; clearing loading lets the next "有"
            // tap fetch another page.
            loading = false;
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
        }
    };

    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Only the last row can be a marker, and a marker row holds a single string, so the
        // position and its first entry together identify it.
        if ((position==(dataList.size()-1))&&(dataList.get(position).get(0).equals("无"))) {
            Toast.makeText(ZhaoPinJiShouActivity.this, "已全部加载完成", Toast.LENGTH_SHORT).show();
        }else if ((position==(dataList.size()-1))&&(dataList.get(position).get(0).equals("有"))) {
            if (!isNetConnected(ZhaoPinJiShouActivity.this)) {
                Toast.makeText(ZhaoPinJiShouActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
            }else if (!loading) {
                // Set before starting the request so that repeated taps on "有" while a page is
                // loading do nothing; the first load in onCreate does not set it.
                loading = true;
                // Empties the previous page so the merge adds only the new records; httpData then
                // fills it on its worker thread.
                itemList.clear();
                httpData();
            }
        } else{
            Intent ii = new Intent(ZhaoPinJiShouActivity.this,ZhaoPinJiShouXiangQingActivity.class);
            // httpData builds every data row as an ArrayList, so this cast holds for any data row.
            ArrayList<String> ll = (ArrayList<String>) dataList.get(position);
            ii.putStringArrayListExtra("xinxi", ll);
            startActivity(ii);
        }
    }

    //判断网络是否可用
    public boolean isNetConnected(Context context){
        // Returns true only when a context is given and the active network is both connected and
        // available; no active network gives false.
        if(context !=null){
            ConnectivityManager mCnnManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
            if(mNetInfo!=null && mNetInfo.isConnected()){
                return mNetInfo.isAvailable();
            }
        }
        return false;
    }
}

/*
 * Shows a paged list of inspection records for the village passed in by the caller, and lets the
 * user search, load more pages and open the detail or 天宝 screens. httpData posts the village, the
 * search key and a paging cursor (lastid) on a worker thread, then parses the JSON reply into
 * itemList. It then queues a merge step on handler_suc, which folds that page into dataList and
 * ends dataList with a one-cell "有" (more pages) or "无" (no more) marker row. The loading flag
 * lets only one request run at a time; every path that starts a request sets it, and each handler
 * clears it.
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

//质检列表
public class WeiXianCeSuoZhiJianLieBiaoActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView biaotiText;
    private ListView listView;//列表
    private ImageView blackImage;//返回
    private ImageView rightImage;//下拉箭头
    private View blackView;//透黑
    private ProgressBar proBar;//进度
    private EditText edit_sousuo;//搜索文本
    private Button bu_sousuo;//搜索按钮

    /**
     * Base server address; httpData appends bufen_url to it to build the request URL.
     */
    private String fuwuqi_url;
    private String uid;
    private String chuan_xiang;
    private String chuan_cun;
    private String chuan_code;
    private String bufen_url = "wxCgXinxi.do";
    /**
     * Paging cursor sent as lastID. It is "0" for the first page and is then set to the id of the
     * last record of each page received.
     */
    private String lastid = "0";
    /**
     * Page size sent to the server; the merge step compares itemList against the same 15 to decide
     * whether another page may exist.
     */
    private String tiao = "15";
    private WeiXianCeSuoZhiJianLieBiaoBaseAdapter mAdapter;
    /**
     * Rows shown by the adapter: records as [imei, "d"+dot, "h"+user_id, operator_time, id],
     * followed by exactly one single-cell marker row.
     */
    private List<List<String>> dataList;
    /**
     * Buffer for the page just received; callers clear it before each new request so only that
     * page is merged.
     */
    private List<List<String>> itemList;
    /**
     * volatile because the worker thread and the main thread both read and write it.
     */
    private volatile boolean loading = false;//是否正在加载

    /**
     * Runs on the main thread (created there with no looper argument) when the reply is null or
     * empty; it ends the load state and hides the overlay.
     */
    private Handler handler_null = new Handler() {
        public void handleMessage(Message msg) {
            loading = false;
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(WeiXianCeSuoZhiJianLieBiaoActivity.this, "返回数据为null", Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Used both when ztm is missing or not "0" and when the JSON cannot be parsed.
     */
    private Handler handler_ztm = new Handler() {
        public void handleMessage(Message msg) {
            loading = false;
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(WeiXianCeSuoZhiJianLieBiaoActivity.this, "返回ztm不为0", Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Receives message 2, which is sent right after the merge Runnable is posted to this same
     * handler, so the adapter is refreshed only after dataList is updated.
     */
    private Handler handler_suc = new Handler() {
        public void handleMessage(Message msg) {
            loading = false;
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
            if (dataList.size() == 0) {
                Toast.makeText(WeiXianCeSuoZhiJianLieBiaoActivity.this, "无质检记录", Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must come before setContentView, since window features can only be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hancegaizaoyslxzhijianliebiao);

        PublicClass pc = new PublicClass();
        fuwuqi_url = pc.TDFUWUQI;
        //获取本地内存
        SharedPreferences mSPF = getSharedPreferences("rgzjzhlogin_success", Context.MODE_PRIVATE);
        // Falls back to "" when no user id is stored, and that empty value is still sent as
        // parameter u.
        uid = mSPF.getString("userid", "");

        //获取传来的数据 乡、村
        Intent ii = getIntent();
        // These extras may be null if the caller omitted them; string concatenation would then
        // show "null" in the title.
        chuan_xiang = ii.getStringExtra("xiang");
        chuan_cun = ii.getStringExtra("cun");
        chuan_code = ii.getStringExtra("code");

        //标题
        biaotiText = (TextView) findViewById(R.id.biaoti_title);
        biaotiText.setText(chuan_xiang + chuan_cun);

        //返回
        blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(this);

        //下拉箭头（天宝检测数据）
        rightImage = (ImageView) findViewById(R.id.biaoti_title_right);
        rightImage.setImageResource(R.drawable.xialatu);
        rightImage.setOnClickListener(this);

        //透黑
        blackView = findViewById(R.id.hancegaizaozhijianliebiao_blackview);
        //加载
        proBar = (ProgressBar) findViewById(R.id.hancegaizaozhijianliebiao_probar);

        //搜索
        edit_sousuo = (EditText) findViewById(R.id.hancegaizaoyslxliebiao_edit_sousuo);
        bu_sousuo = (Button) findViewById(R.id.hancegaizaoyslxliebiao_button);
        bu_sousuo.setOnClickListener(this);

        //列表
        listView = (ListView) findViewById(R.id.hancegaizaozhijianliebiao_listview);
        dataList = new ArrayList<List<String>>();
        itemList = new ArrayList<List<String>>();
        // The adapter keeps this same list, so later changes to dataList only appear after
        // notifyDataSetChanged.
        mAdapter = new WeiXianCeSuoZhiJianLieBiaoBaseAdapter(this, dataList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        //判断是否联网
        if (!isNetConnected(WeiXianCeSuoZhiJianLieBiaoActivity.this)) {
            Toast.makeText(WeiXianCeSuoZhiJianLieBiaoActivity.this, "请连接网络", Toast.LENGTH_LONG).show();
        } else {
            //联网获取质检列表数据
            httpData();//质检列表
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.biaoti_titleblack_image://返回
                finish();
                break;
            case R.id.biaoti_title_right://天宝
                // Passes the same village on to the 天宝 screen; request code 2 makes the list
                // reload from page one when that screen returns.
                Intent iitb = new Intent(WeiXianCeSuoZhiJianLieBiaoActivity.this, WeiXianCeSuoTianBaoShuJuActivity.class);
                iitb.putExtra("xiang", chuan_xiang);
                iitb.putExtra("cun", chuan_cun);
                iitb.putExtra("code", chuan_code);
                startActivityForResult(iitb, 2);
                break;
            case R.id.hancegaizaoyslxliebiao_button://搜索
                if (!isNetConnected(WeiXianCeSuoZhiJianLieBiaoActivity.this)) {
                    Toast.makeText(WeiXianCeSuoZhiJianLieBiaoActivity.this, "请连接网络", Toast.LENGTH_LONG).show();
                } else if (!loading) {
                    blackView.setVisibility(View.VISIBLE);
                    proBar.setVisibility(View.VISIBLE);
                    // A new search restarts paging: the list is emptied, the cursor goes back to
                    // "0", and the key is read again from the edit box.
                    dataList.clear();
                    mAdapter.notifyDataSetChanged();
                    itemList.clear();
                    lastid = "0";
                    httpData();
                }
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Only the last row can be a marker; tapping "无" just reports that everything is loaded.
        if (i == (dataList.size() - 1) && dataList.get(i).get(0).equals("无")) {
            Toast.makeText(WeiXianCeSuoZhiJianLieBiaoActivity.this, "已全部加载完成", Toast.LENGTH_SHORT).show();
        } else if (i == (dataList.size() - 1) && dataList.get(i).get(0).equals("有")) {
            if (!isNetConnected(WeiXianCeSuoZhiJianLieBiaoActivity.this)) {
                Toast.makeText(WeiXianCeSuoZhiJianLieBiaoActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
            } else if (!loading) {
                blackView.setVisibility(View.VISIBLE);
                proBar.setVisibility(View.VISIBLE);
                // lastid is kept here, so the request continues after the last record already
                // shown.
                itemList.clear();
                httpData();
            }
        } else {
            // Any row other than the last is a record, and its fifth cell (index 4) holds the
            // record id passed to the detail screen.
            Intent ii = new Intent(WeiXianCeSuoZhiJianLieBiaoActivity.this, WeiXianCeSuoTianBaoXiangQingActivity.class);
            ii.putExtra("xiang", chuan_xiang);
            ii.putExtra("cun", chuan_cun);
            ii.putExtra("code", chuan_code);
            ii.putExtra("id", dataList.get(i).get(4));
            startActivityForResult(ii, 2);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Returning from either the 天宝 screen or the detail screen, both started with request
            // code 2, reloads the whole list from the first page, whatever the resultCode, unless a
            // load is still running.
            case 2:
                if (loading) break;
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

    //联网获取质检列表数据（分页）
    private void httpData() {
        // Set on the main thread before the worker starts, so a second tap in between is already
        // blocked.
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = fuwuqi_url + bufen_url;
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("m", "findInfo"));
                params.add(new BasicNameValuePair("xian", "威县"));
                params.add(new BasicNameValuePair("xiang", chuan_xiang));
                params.add(new BasicNameValuePair("cun", chuan_cun));
                params.add(new BasicNameValuePair("area_code", chuan_code));
                params.add(new BasicNameValuePair("lastID", lastid));
                params.add(new BasicNameValuePair("tiao", tiao));
                // The search key is read when the request is built, so the text in the box at that
                // moment is used, not the text from the earlier search.
                params.add(new BasicNameValuePair("key", edit_sousuo.getText().toString()));
                params.add(new BasicNameValuePair("u", uid));
                HttpPostRequest postRe = new HttpPostRequest(WeiXianCeSuoZhiJianLieBiaoActivity.this);
                String result = postRe.httpPostRequest(url, params);
                MyLog.e("tag", "结果:" + result);
                if (result == null || result.length() == 0) {
                    handler_null.sendEmptyMessage(0);
                } else {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // Only a reply with ztm equal to "0" is parsed; the records are in its
                        // "data" array.
                        if (obj.has("ztm") && obj.getString("ztm").equals("0")) {
                            JSONArray arr = obj.getJSONArray("data");
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj2 = arr.getJSONObject(i);
                                List<String> ll = new ArrayList<String>();
                                ll.add(obj2.getString("imei"));
                                // Dot and user id are stored with "d" and "h" prefixes and the id
                                // as a string, so every row is all strings.
                                ll.add("d" + obj2.getInt("dot"));
                                ll.add("h" + obj2.getInt("user_id"));
                                ll.add(obj2.getString("operator_time"));
                                ll.add("" + obj2.getInt("id"));
                                itemList.add(ll);
                                // Moves the cursor forward to the last record's id; an empty page
                                // leaves it unchanged.
                                if (i == arr.length() - 1) {
                                    lastid = "" + obj2.getInt("id");
                                }
                            }
                            // Queued on the main thread ahead of message 2. With dataList empty
                            // (first page), 15 records give 15 rows plus "有", 16 in total.
                            handler_suc.post(new Runnable() { @Override public void run() {
                            //显示主列表数据
                            if (dataList.size() == 0) {//主列表数据的第一页
                                if (itemList.size() == 0) {//一条数据也没有
                                    List<String> ll = new ArrayList<String>();
                                    ll.add("无");
                                    dataList.add(ll);
                                } else if (itemList.size() == 15) {//目标页展示数据等于15条
                                    dataList.addAll(itemList);
                                    List<String> ll = new ArrayList<String>();
                                    ll.add("有");
                                    dataList.add(ll);
                                } else if (itemList.size() < 15) {//目标页展示数据少于15条
                                    dataList.addAll(itemList);
                                    List<String> ll = new ArrayList<String>();
                                    ll.add("无");
                                    dataList.add(ll);
                                } else {
                                    dataList.addAll(itemList);
                                    List<String> ll = new ArrayList<String>();
                                    ll.add("无");
                                    dataList.add(ll);
                                }
                            } else {//不是主列表数据的第一页
                                if (itemList.size() == 0) {//一条数据也没有
                                    dataList.remove(dataList.size() - 1);
                                    List<String> ll = new ArrayList<String>();
                                    ll.add("无");
                                    dataList.add(ll);
                                } else if (itemList.size() == 15) {//目标页展示数据等于15条
                                    dataList.remove(dataList.size() - 1);
                                    dataList.addAll(itemList);
                                    List<String> ll = new ArrayList<String>();
                                    ll.add("有");
                                    dataList.add(ll);
                                } else if (itemList.size() < 15) {//目标页展示数据少于15条
                                    dataList.remove(dataList.size() - 1);
                                    dataList.addAll(itemList);
                                    List<String> ll = new ArrayList<String>();
                                    ll.add("无");
                                    dataList.add(ll);
                                } else {
                                    dataList.remove(dataList.size() - 1);
                                    dataList.addAll(itemList);
                                    List<String> ll = new ArrayList<String>();
                                    ll.add("无");
                                    dataList.add(ll);
                                }
                            }
                            }});
                            // Triggers handler_suc, which ends the load and refreshes the list
                            // after the merge above.
                            handler_suc.sendEmptyMessage(2);
                        } else {
                            handler_ztm.sendEmptyMessage(1);
                        }
                    } catch (JSONException e) {
                        // Parsing fails on a missing key or a non-integer dot, user_id or id; any
                        // records already added to itemList are not merged.
                        loading = false;
                        e.printStackTrace();
                        handler_ztm.sendEmptyMessage(1);
                    }
                }
            }
        }).start();
    }

    //联网状态监听
    public boolean isNetConnected(Context context) {
        // Returns true only when an active network exists, is connected and is reported as
        // available; a null context gives false.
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

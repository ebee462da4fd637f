/*
 * Shows a paged list of records for the xiang and cun values passed in by Intent. The data comes
 * from a POST sent on a worker thread and is merged into the list on the UI thread. Each request
 * sends the last loaded id and a page size of 15. The reply rows are gathered in itemList, then a
 * posted runnable appends them to dataList and ends it with a one-element marker row: "有" when a
 * full page came back and "无" otherwise. Tapping the marker loads the next page or reports that
 * all rows are loaded, and tapping a record opens the detail screen. The volatile loading flag
 * keeps the search, tap and return paths from starting a second request while one runs.
 */
package com.dalterix.kengtangcaiji;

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
import com.dalterix.adapter.KengTangShuJuLieBiaoBaseAdapter;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.PublicClass;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KengTangShuJuLieBiaoActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private String fuwuqi_url;
    private String bufen_url = "Ktzj.do";
    /**
     * Paging cursor sent as lastID. "0" asks for the first page, and after each parsed reply it
     * holds the id of that batch's last row, so the next request continues after it.
     */
    private String lastid = "0";    // 上次加载的最后一项id
    /**
     * Page size sent to the server. The merge compares batch sizes with a literal 15, so the "有"
     * marker appears only while this value matches that number.
     */
    private String tiao = "15";    // 每页条数
    // 是否正在加载
    private volatile boolean loading = false;
    // 变量
    private String chuan_xiang;
    private String chuan_cun;
    private String chuan_code;
    /**
     * Login user id, sent as parameter u. It is an empty string when nothing was stored under
     * "userid".
     */
    private String uid;
    // 控件
    private TextView biaotiText;
    private ImageView blackImage;
    private View blackView;
    private ProgressBar proBar;
    private EditText edit_sousuo;
    private Button bu_sousuo;
    private ListView listView;
    // 列表数据
    private List<List<String>> dataList;
    /**
     * Holds only the rows parsed from the current reply. It is filled on the worker thread, and
     * every caller of httpData clears it first, so a batch is merged once.
     */
    private List<List<String>> itemList;
    private KengTangShuJuLieBiaoBaseAdapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must run before setContentView, because Android throws when a window feature is
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hancegaizaoyslxzhijianliebiao);
        // 服务器
        PublicClass pc = new PublicClass();
        // Base server address; the request URL is this value followed by bufen_url.
        fuwuqi_url = pc.TDFUWUQI;
        // uid
        SharedPreferences shared = getSharedPreferences("ktcjzhlogin_success", Context.MODE_PRIVATE);
        uid = shared.getString("userid", "");
        // 获取变量
        Intent intent = getIntent();
        chuan_xiang = intent.getStringExtra("xiang");
        chuan_cun = intent.getStringExtra("cun");
        chuan_code = intent.getStringExtra("code");
        // 获取控件
        biaotiText = (TextView) findViewById(R.id.biaoti_title);
        biaotiText.setText(chuan_xiang + chuan_cun);
        blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(this);
        blackView = findViewById(R.id.hancegaizaozhijianliebiao_blackview);
        proBar = (ProgressBar) findViewById(R.id.hancegaizaozhijianliebiao_probar);
        edit_sousuo = (EditText) findViewById(R.id.hancegaizaoyslxliebiao_edit_sousuo);
        bu_sousuo = (Button) findViewById(R.id.hancegaizaoyslxliebiao_button);
        bu_sousuo.setOnClickListener(this);
        // listview
        listView = (ListView) findViewById(R.id.hancegaizaozhijianliebiao_listview);
        dataList = new ArrayList<List<String>>();
        itemList = new ArrayList<List<String>>();
        // The adapter shares dataList, so changes show only after notifyDataSetChanged. Each
        // record row is [name, operateTime, completeness, id], and the final row is a one-element
        // marker.
        mAdapter = new KengTangShuJuLieBiaoBaseAdapter(this, dataList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        // 判断网络状态
        if (!isNetConnected(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_LONG).show();
            return;
        }
        // 执行网络
        httpData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回键
            case R.id.biaoti_titleblack_image:
                finish();
                break;
            //搜索按钮
            case R.id.hancegaizaoyslxliebiao_button:
                // 判断网络状态
                if (!isNetConnected(this)) {
                    Toast.makeText(this, "请连接网络", Toast.LENGTH_LONG).show();
                    return;
                }
                // Ignores the tap while a request is in flight, so two workers never fill itemList
                // at once.
                if (loading) break;
                // 开启背景、进度条
                blackView.setVisibility(View.VISIBLE);
                proBar.setVisibility(View.VISIBLE);
                // 刷新页面
                dataList.clear();
                mAdapter.notifyDataSetChanged();
                itemList.clear();
                lastid = "0";
                // 执行网络
                httpData();
                break;
        }
    }

    // listview点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 全部加载完成时最后一项点击
        if (position == (dataList.size() - 1) && dataList.get(position).get(0).equals("无")) {
            // The last row is always the marker added by the merge. "无" means the last batch did
            // not hold exactly 15 rows, so nothing more is requested.
            Toast.makeText(this, "已全部加载完成", Toast.LENGTH_SHORT).show();
        }
        // 可以加载剩余项目时最后一项点击
        else if (position == (dataList.size() - 1) && dataList.get(position).get(0).equals("有")) {
            // 判断网络状态
            if (!isNetConnected(KengTangShuJuLieBiaoActivity.this)) {
                Toast.makeText(KengTangShuJuLieBiaoActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
                return;
            }
            // lastid is not reset here, so the request continues after the last loaded id, and the
            // merge replaces the marker with the new rows.
            if (loading) return;
            // 开启背景、进度条
            blackView.setVisibility(View.VISIBLE);
            proBar.setVisibility(View.VISIBLE);
            itemList.clear(); // 刷新页面
            httpData();
        }
        // 跳转页面
        else {
            // Record rows keep the id at index 3. Request code 3 makes onActivityResult reload
            // when the detail screen closes.
            Intent intent = new Intent(KengTangShuJuLieBiaoActivity.this, KengTangShuJuXiangQingActivity.class);
            intent.putExtra("xiang", chuan_xiang);
            intent.putExtra("cun", chuan_cun);
            intent.putExtra("code", chuan_code);
            intent.putExtra("id", dataList.get(position).get(3));
            startActivityForResult(intent, 3);
        }
    }

    // 子页面返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3:
                // Any return with request code 3 reloads from the first page, whatever resultCode
                // is, so the list is rebuilt from the server.
                if (loading) break;
                // 开启背景、进度条
                blackView.setVisibility(View.VISIBLE);
                proBar.setVisibility(View.VISIBLE);
                dataList.clear();   // 刷新页面
                mAdapter.notifyDataSetChanged();
                itemList.clear();
                lastid = "0";
                httpData();             // 执行网络请求
                break;
        }
    }

    // 网络请求
    private void httpData() {
        // Set on the UI thread before the worker starts, so a tap that arrives before the reply is
        // already blocked. Each handler below clears it, and so does the JSON error path.
        loading = true;
        // The POST runs off the main thread because Android forbids network access there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 路径
                String url = fuwuqi_url + bufen_url;
                // 参数
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("m", "infoList"));
                params.add(new BasicNameValuePair("xian", "威县"));
                params.add(new BasicNameValuePair("xiang", chuan_xiang));
                params.add(new BasicNameValuePair("cun", chuan_cun));
                params.add(new BasicNameValuePair("area_code", chuan_code));
                params.add(new BasicNameValuePair("lastID", lastid));
                params.add(new BasicNameValuePair("tiao", tiao));
                params.add(new BasicNameValuePair("key", edit_sousuo.getText().toString()));
                params.add(new BasicNameValuePair("u", uid));
                // 返回
                HttpPostRequest postRe = new HttpPostRequest(KengTangShuJuLieBiaoActivity.this);
                String result = postRe.httpPostRequest(url, params);
                MyLog.e("tag", "结果:" + result);
                // 判断网络返回值
                if (result != null && result.length() != 0) {
                    try {
                        JSONObject job = new JSONObject(result);
                        // 返回ztm为0为正常情况
                        if (job.has("ztm") && job.getString("ztm").equals("0")) {
                            JSONArray jsonArray = job.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                List<String> single_list = new ArrayList<String>();
                                single_list.add(item.getString("name"));         // 名称
                                single_list.add(item.getString("operateTime"));  // 日期
                                single_list.add(item.getInt("completeness") + ""); // 完整度
                                single_list.add(item.getInt("id") + "");         // id
                                itemList.add(single_list);
                                // Rows arrive in server order, so the cursor becomes the id of the
                                // final element. An empty data array leaves lastid unchanged.
                                if (i == (jsonArray.length() - 1)) {   // 最后一项
                                    lastid = item.getInt("id") + "";     // id
                                }
                            }
                            // The merge runnable and message 2 go through the same main-thread
                            // Handler queue in order, so dataList is changed before handleMessage
                            // calls notifyDataSetChanged.
                            handler_suc.post(new Runnable() { @Override public void run() {
                            // 判断是否首次加载
                            if (dataList.size() == 0) {
                                // 数据为0
                                if (itemList.size() == 0) {
                                    // First load: an empty batch gives only a "无" marker, exactly
                                    // 15 rows get a "有" marker, and any other count gets "无". With
                                    // 40 records on the server, the first reply of 15 gives 15
                                    // rows plus "有".
                                    List<String> one_list = new ArrayList<String>();
                                    one_list.add("无");     // 标志
                                    dataList.add(one_list);
                                }
                                // 数据为15
                                else if (itemList.size() == 15) {
                                    dataList.addAll(itemList);
                                    List<String> one_list = new ArrayList<String>();
                                    one_list.add("有");     // 标志
                                    dataList.add(one_list);
                                }
                                // 数据小于15
                                else if (itemList.size() < 15) {
                                    dataList.addAll(itemList);
                                    List<String> one_list = new ArrayList<String>();
                                    one_list.add("无");     // 标志
                                    dataList.add(one_list);
                                }
                                // 数据大于15
                                else {
                                    dataList.addAll(itemList);
                                    List<String> one_list = new ArrayList<String>();
                                    one_list.add("无");     // 标志
                                    dataList.add(one_list);
                                }
                            } else {
                                // 数据为0
                                if (itemList.size() == 0) {
                                    // Later pages first drop the old marker at the end, then
                                    // append the batch and a new marker by the same size rule.
                                    // Continuing the 40-record example, a second full page makes
                                    // 30 rows plus "有", and a third reply of 10 makes 40 rows plus
                                    // "无".
                                    dataList.remove(dataList.size() - 1);
                                    List<String> one_list = new ArrayList<String>();
                                    one_list.add("无");     // 标志
                                    dataList.add(one_list);
                                }
                                // 数据为15
                                else if (itemList.size() == 15) {
                                    dataList.remove(dataList.size() - 1);
                                    dataList.addAll(itemList);
                                    List<String> one_list = new ArrayList<String>();
                                    one_list.add("有");     // 标志
                                    dataList.add(one_list);
                                }
                                // 数据小于15
                                else if (itemList.size() < 15) {
                                    dataList.remove(dataList.size() - 1);
                                    dataList.addAll(itemList);
                                    List<String> one_list = new ArrayList<String>();
                                    one_list.add("无");     // 标志
                                    dataList.add(one_list);
                                }
                                // 数据大于15
                                else {
                                    dataList.remove(dataList.size() - 1);
                                    dataList.addAll(itemList);
                                    List<String> one_list = new ArrayList<String>();
                                    one_list.add("无");     // 标志
                                    dataList.add(one_list);
                                }
                            }
                            }});
                            // Message 2 carries no data. handler_suc only hides the overlay,
                            // clears loading and refreshes the adapter.
                            handler_suc.sendEmptyMessage(2);
                        } else {
                            handler_ztm.sendEmptyMessage(1);
                        }
                    } catch (JSONException e) {
                        // Rows parsed before the failure stay in itemList without being merged,
                        // and the next caller clears them. handler_ztm also clears loading, on the
                        // UI thread.
                        loading = false;
                        e.printStackTrace();
                        handler_ztm.sendEmptyMessage(1);
                    }
                } else {
                    handler_null.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    // 返回数据为null的Handler
    private Handler handler_null = new Handler() {
        // These handlers are built during construction on the main thread, so their callbacks run
        // there and may touch views and the adapter.
        @Override
        public void handleMessage(Message msg) {
            loading = false;
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(KengTangShuJuLieBiaoActivity.this, "返回数据为null", Toast.LENGTH_LONG).show();
        }
    };
    // 返回ztm不为0的Handler
    private Handler handler_ztm = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loading = false;
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(KengTangShuJuLieBiaoActivity.this, "返回ztm不为0", Toast.LENGTH_LONG).show();
        }
    };
    // 返回ztm为0Handler
    private Handler handler_suc = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loading = false;
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            // Runs after the posted merge runnable, so the ListView redraws with the merged rows
            // and the new marker.
            mAdapter.notifyDataSetChanged();
            if(dataList.size() == 0){
                Toast.makeText(KengTangShuJuLieBiaoActivity.this,"无质检记录",Toast.LENGTH_LONG).show();
            }
        }
    };
    // 判断网络状态
    public boolean isNetConnected(Context context) {
        // Returns true only when a context is given and the active network exists, is connected
        // and reports itself available. A null context or a missing network gives false.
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

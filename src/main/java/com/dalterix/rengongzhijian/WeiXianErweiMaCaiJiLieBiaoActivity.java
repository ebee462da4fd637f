/*
 * Lists records for the area passed in by intent (xiang, cun, code), fetched page by page from the
 * server path hcgCode.do, and lets the user search, load more, open a record or scan a QR code to
 * start a new entry. onCreate reads the intent extras and the stored user id, binds the adapter to
 * dataList, and calls httpData. httpData posts on a worker thread, collects the page into
 * itemList, rebuilds dataList on the main thread, and one of three handlers then clears the
 * loading flag and hides the overlay. Search, footer taps and returns from child screens all
 * reload through httpData, sharing dataList, itemList, lastid and loading.
 */
package com.dalterix.rengongzhijian;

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
import com.dalterix.adapter.WeiXianErWeiMaCaiJiLieBiaoBaseAdapter;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.PublicClass;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiXianErweiMaCaiJiLieBiaoActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private String fuwuqi_url;
    /**
     * Path appended to the server base URL taken from PublicClass in onCreate.
     */
    private String bufen_url = "hcgCode.do";
    private ImageView blackImage, rightImage;
    private TextView biaotiText;
    /**
     * dataList backs the adapter and holds the record rows plus one trailing footer row; itemList
     * holds only the records of the latest page and is filled on the worker thread.
     */
    private List<List<String>> dataList, itemList;
    private ListView listView;
    private WeiXianErWeiMaCaiJiLieBiaoBaseAdapter mAdapter;
    private String uid;
    private EditText edit_sousuo;
    private Button bu_sousuo;
    /**
     * lastid is the paging cursor sent as lastID; tiao is the page size sent to the server, and it
     * matches the hard-coded 15 that httpData uses to decide whether another page may exist.
     */
    private String chuan_xiang, chuan_cun, chuan_code, lastid = "0", tiao = "15";
    private View blackView;
    private ProgressBar proBar;
    /**
     * Set true by httpData before the thread starts and cleared by the handlers, so search, footer
     * taps and returns do nothing while a request is running.
     */
    private volatile boolean loading = false;//是否正在加载

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must come before setContentView; Android rejects window features requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hancegaizaoyslxzhijianliebiao);
        PublicClass pc = new PublicClass();
        fuwuqi_url = pc.TDFUWUQI;
        // Falls back to an empty string when no user id is stored.
        uid = getSharedPreferences("rgzjzhlogin_success", Context.MODE_PRIVATE).getString("userid", "");
        Intent ii = getIntent();
        chuan_xiang = ii.getStringExtra("xiang");
        chuan_cun = ii.getStringExtra("cun");
        chuan_code = ii.getStringExtra("code");
        biaotiText = findViewById(R.id.biaoti_title);
        biaotiText.setText(chuan_xiang + chuan_cun);
        blackImage = findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(this);
        rightImage = findViewById(R.id.biaoti_title_right);
        rightImage.setImageResource(R.drawable.xialatu);
        rightImage.setOnClickListener(this);
        blackView = findViewById(R.id.hancegaizaozhijianliebiao_blackview);
        proBar = findViewById(R.id.hancegaizaozhijianliebiao_probar);
        edit_sousuo = findViewById(R.id.hancegaizaoyslxliebiao_edit_sousuo);
        bu_sousuo = findViewById(R.id.hancegaizaoyslxliebiao_button);
        bu_sousuo.setOnClickListener(this);
        listView = findViewById(R.id.hancegaizaozhijianliebiao_listview);
        dataList = new ArrayList<>();
        itemList = new ArrayList<>();
        mAdapter = new WeiXianErWeiMaCaiJiLieBiaoBaseAdapter(this, dataList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        // Returning here skips httpData, so the list stays empty with no footer row until the
        // search button loads it.
        if (!isNetConnected(this)) {
            Toast.makeText(WeiXianErweiMaCaiJiLieBiaoActivity.this, "请连接网络", Toast.LENGTH_LONG).show();
            return;
        }
        httpData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.biaoti_titleblack_image:
                this.finish();
                break;
            case R.id.hancegaizaoyslxliebiao_button:
                if (!isNetConnected(this)) {
                    Toast.makeText(WeiXianErweiMaCaiJiLieBiaoActivity.this, "请连接网络", Toast.LENGTH_LONG).show();
                    return;
                } else if (!loading) {
                    blackView.setVisibility(View.VISIBLE);
                    proBar.setVisibility(View.VISIBLE);
                    dataList.clear();
                    mAdapter.notifyDataSetChanged();
                    itemList.clear();
                    lastid = "0";
                    httpData();
                }
                break;
            case R.id.biaoti_title_right:
                // Request code 9 is the one onActivityResult checks for a scan result.
                Intent ii_sys= new Intent(this, CaptureActivity.class);
                ii_sys.putExtra("bz","二维码采集");
                startActivityForResult(ii_sys,9);
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The last row is the footer, a one-element list; "无" marks that no further page is
        // expected.
        if (i == dataList.size() - 1 && dataList.get(i).get(0).equals("无")) {
            Toast.makeText(WeiXianErweiMaCaiJiLieBiaoActivity.this, "已全部加载完成", Toast.LENGTH_SHORT).show();
        } else if (i == dataList.size() - 1 && dataList.get(i).get(0).equals("有")) {
            if (!isNetConnected(this)) {
                Toast.makeText(WeiXianErweiMaCaiJiLieBiaoActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
                return;
            } else if (!loading) {
                blackView.setVisibility(View.VISIBLE);
                proBar.setVisibility(View.VISIBLE);
                itemList.clear();
                httpData();
            }
        } else {
            // A record row; element 4 is the record id, and request code 2 makes the list reload
            // when the detail screen returns.
            Intent ii = new Intent(this, WeiXianErWeiMaCaiJiTianBaoXiangQingActivity.class);
            ii.putExtra("xiang", chuan_xiang);
            ii.putExtra("cun", chuan_cun);
            ii.putExtra("code", chuan_code);
            ii.putExtra("id", dataList.get(i).get(4));
            startActivityForResult(ii, 2);
        }
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both the request code and the result code must be 9 before data is read.
        if(requestCode == 9&&resultCode == 9){
            String jgstr = data.getStringExtra("jg");
            //判断是否为扫描结果
            if(!jgstr.contains("http://qrcode-host.example/index.html?qrcode=")){
                Toast.makeText(this,"请扫描正确的厕改管护二维码",Toast.LENGTH_LONG).show();
                return;
            }

            // Element 1 is the text between the first and second "=", so a result ending in
            // "qrcode=ABC" passes "ABC" on.
            String[] jgArr = jgstr.split("=");
            Intent iitb = new Intent(this, WeiXianErWeiMaCaiJiTianBaoShuJuActivity.class);
            iitb.putExtra("xiang", chuan_xiang);
            iitb.putExtra("cun", chuan_cun);
            iitb.putExtra("code", chuan_code);
            iitb.putExtra("saoresult", jgArr[1]);
            startActivityForResult(iitb, 2);

        }
        // Returning from either the detail screen or the data entry screen (request 2) reloads the
        // list from the first page, unless a load is still running. The scan path above also ends
        // here after its child returns.
        if (requestCode == 2 && !loading) {
            blackView.setVisibility(View.VISIBLE);
            proBar.setVisibility(View.VISIBLE);
            dataList.clear();
            mAdapter.notifyDataSetChanged();
            itemList.clear();
            lastid = "0";
            httpData();
        }
    }

    /**
     * Loads one page of records on a worker thread and rebuilds dataList on the main thread.
     * lastid is the cursor: "0" starts from the top, and after each page it holds the id of the
     * last record received. Callers that want a fresh list must clear both lists and reset lastid
     * first.
     */
    private void httpData() {
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // fuwuqi_url was set in onCreate from PublicClass.TDFUWUQI.
                String url = fuwuqi_url + bufen_url;
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("m", "findInfo"));
                params.add(new BasicNameValuePair("xian", "威县"));
                params.add(new BasicNameValuePair("xiang", chuan_xiang));
                params.add(new BasicNameValuePair("cun", chuan_cun));
                params.add(new BasicNameValuePair("areacode", chuan_code));
                params.add(new BasicNameValuePair("lastID", lastid));
                params.add(new BasicNameValuePair("tiao", tiao));
                // The search box is read on each request and sent as typed, possibly empty.
                params.add(new BasicNameValuePair("key", edit_sousuo.getText().toString()));
                params.add(new BasicNameValuePair("u", uid));
                MyLog.e("tag", "-------" + params.toString());
                HttpPostRequest postRe = new HttpPostRequest(WeiXianErweiMaCaiJiLieBiaoActivity.this);
                String result = postRe.httpPostRequest(url, params);
                MyLog.e("tag", "结果:" + result);
                // A null or empty reply goes to handler_null and leaves dataList unchanged.
                if (result == null || result.length() == 0) {
                    handler_null.sendEmptyMessage(0);
                } else {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // Only a status field equal to "0" is treated as success; a missing or
                        // other value goes to handler_ztm.
                        if (obj.has("ztm") && obj.getString("ztm").equals("0")) {
                            JSONArray arr = obj.getJSONArray("data");
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj2 = arr.getJSONObject(i);
                                // Row layout read by the adapter and onItemClick: 0 imei, 1 dot
                                // with a "d" prefix, 2 codename, 3 operatortime, 4 id as text. A
                                // missing key throws JSONException and lands in the catch below.
                                List<String> ll = new ArrayList<>();
                                ll.add(obj2.getString("imei"));
                                ll.add("d" + obj2.getInt("dot"));
                                ll.add(obj2.getString("codename"));
                                ll.add(obj2.getString("operatortime"));
                                ll.add(obj2.getInt("id") + "");
                                itemList.add(ll);
                                // The cursor moves to the id of the last element; an empty array
                                // leaves lastid as it was.
                                if (i == arr.length() - 1) {
                                    lastid = obj2.getInt("id") + "";
                                }
                            }
                            handler_suc.post(new Runnable() { @Override public void run() {
                            // First page, so there is no footer to remove yet. For example, 15
                            // records give 15 rows plus "有" (16 rows), 9 give 9 rows plus "无", and
                            // 0 give only the "无" row.
                            if (dataList.size() == 0) {
                                if (itemList.size() == 0) {
                                    List<String> ll = new ArrayList<>();
                                    ll.add("无");
                                    dataList.add(ll);
                                } else if (itemList.size() == 15) {
                                    dataList.addAll(itemList);
                                    List<String> ll = new ArrayList<>();
                                    ll.add("有");
                                    dataList.add(ll);
                                } else if (itemList.size() < 15) {
                                    dataList.addAll(itemList);
                                    List<String> ll = new ArrayList<>();
                                    ll.add("无");
                                    dataList.add(ll);
                                } else {
                                    dataList.addAll(itemList);
                                    List<String> ll = new ArrayList<>();
                                    ll.add("无");
                                    dataList.add(ll);
                                }
                            } else {
                                // Later pages first drop the old footer, then append and add a new
                                // one. For example, 16 rows shown and a next page of 7: removing
                                // the footer leaves 15, adding 7 gives 22, and "无" makes 23.
                                if (itemList.size() == 0) {
                                    dataList.remove(dataList.size() - 1);
                                    List<String> ll = new ArrayList<>();
                                    ll.add("无");
                                    dataList.add(ll);
                                } else if (itemList.size() == 15) {
                                    dataList.remove(dataList.size() - 1);
                                    dataList.addAll(itemList);
                                    List<String> ll = new ArrayList<>();
                                    ll.add("有");
                                    dataList.add(ll);
                                } else if (itemList.size() < 15) {
                                    dataList.remove(dataList.size() - 1);
                                    dataList.addAll(itemList);
                                    List<String> ll = new ArrayList<>();
                                    ll.add("无");
                                    dataList.add(ll);
                                } else {
                                    dataList.remove(dataList.size() - 1);
                                    dataList.addAll(itemList);
                                    List<String> ll = new ArrayList<>();
                                    ll.add("无");
                                    dataList.add(ll);
                                }
                            }
                            }});
                            // dataList is changed on the main thread by the runnable posted above,
                            // and handler_suc then tells the adapter to refresh.
                            handler_suc.sendEmptyMessage(2);
                        } else {
                            handler_ztm.sendEmptyMessage(1);
                        }
                    } catch (JSONException e) {
                        // Cleared here from the worker thread as well as in handler_ztm, which
                        // runs afterwards on the main thread.
                        loading = false;
                        e.printStackTrace();
                        handler_ztm.sendEmptyMessage(1);
                    }
                }
            }
        }).start();
    }

    //判断网络连接
    public boolean isNetConnected(Context context) {
        // A null context counts as not connected.
        if (context != null) {
            ConnectivityManager mCnnManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
            if (mNetInfo != null && mNetInfo.isConnected()) {
                // True only when an active network exists, reports connected and reports
                // available.
                return mNetInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * The three handlers are created with the activity on the main thread, so their handleMessage
     * runs there and may touch views; this one handles an empty or null reply.
     */
    private Handler handler_null = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loading = false;
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(WeiXianErweiMaCaiJiLieBiaoActivity.this, "返回数据为null", Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Handles a non-zero status or a JSON parse failure by resetting the flag and overlay without
     * changing the list.
     */
    private Handler handler_ztm = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loading = false;
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            Toast.makeText(WeiXianErweiMaCaiJiLieBiaoActivity.this, "返回ztm不为0", Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Success path: clearing loading here lets the next search, footer tap or return start a new
     * request, and the toast shows only when dataList ended up empty.
     */
    private Handler handler_suc = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loading = false;
            blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
            if (dataList.size() == 0) {
                Toast.makeText(WeiXianErweiMaCaiJiLieBiaoActivity.this, "无质检记录", Toast.LENGTH_LONG).show();
            }
        }
    };
}

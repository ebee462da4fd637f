/*
 * Shows a paged list of records fetched from the server and sends scanned codes either to an entry
 * screen or to a detail screen. onCreate reads the server base URL, the user id and a permission
 * string: "app1" enables the entry scan button and the list load, and "app2" enables the query
 * scan button. httpData posts lastid and the page size on a worker thread and parses the rows into
 * itemList. On the main thread it then merges them into dataList with a trailing marker row and
 * tells the adapter. The loading flag is set before each request and cleared by a handler or on a
 * JSON error, so refresh, the "有" row and the return from the entry screen start no second request
 * while one runs.
 */
package com.dalterix.mianbaosuyuan;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.dalterix.R;
import com.karics.library.zxing.android.CaptureActivity;
import com.dalterix.adapter.MianBaoSuYuanNewShouYeBaseAdapter;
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

public class MianBaoSuYuanNewShouYeActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Path appended to the server base URL read in onCreate to form the request URL.
     */
    private String bufen_url = "caiMian.do";
    private String fuwuqi_url, uid;
    private ImageView blackImage, sysImage, tbImage, sxImage;
    private View blackView;
    private ProgressBar probar;
    private MianBaoSuYuanNewShouYeBaseAdapter mAdapter;
    /**
     * lastid is the id of the last item received and tells the server where the next page starts,
     * with "0" asking for the first page. tiao is the page size sent with each request; the merge
     * in httpData compares against a literal 15, so both must change together.
     */
    private String lastid = "0", tiao = "15";
    /**
     * dataList backs the adapter: each data row holds eight strings (qrcode, name, areacode, area,
     * mbsl, zcl, shuifen, id), and once a page has arrived the last row is a one-element marker.
     * itemList holds only the page just parsed and is cleared before each request.
     */
    private List<List<String>> dataList = new ArrayList<>(), itemList = new ArrayList<>();
    // Set while a page request runs; refresh and the "有" row do nothing then.
    private volatile boolean loading = false;
    private ListView mListView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // requestWindowFeature must be called before setContentView, so this order is required.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mianbaosuyuanshouyenew);
        PublicClass pc = new PublicClass();
        fuwuqi_url = pc.MBSYFUWUQI;
        SharedPreferences userSP = this.getSharedPreferences("userid", Activity.MODE_PRIVATE);
        // uid is null when no id was stored, and it is still sent as parameter "u".
        uid = userSP.getString("userid", null);
        SharedPreferences spqx = this.getSharedPreferences("quanxian_xshgms", Activity.MODE_PRIVATE);
        String quanxian_str = spqx.getString("quanxian", "");
        blackImage = findViewById(R.id.shouye_fanhui);
        sysImage = findViewById(R.id.shouye_saoyisao);
        tbImage = findViewById(R.id.shouye_tianxieshuju);
        sxImage = findViewById(R.id.shouye_shuaxin);
        blackImage.setOnClickListener(this);
        sysImage.setOnClickListener(this);
        tbImage.setOnClickListener(this);
        sxImage.setOnClickListener(this);
        // Buttons the user has no permission for are hidden, not disabled; "app1" and "app2" are
        // found by substring search in the stored string.
        if (!quanxian_str.contains("app1")) {
            tbImage.setVisibility(View.GONE);
        }
        if (!quanxian_str.contains("app2")) {
            sysImage.setVisibility(View.GONE);
        }
        blackView = findViewById(R.id.blackview);
        probar = findViewById(R.id.probar);
        mListView = findViewById(R.id.mianbaosuyuanshouye_listView);
        mAdapter = new MianBaoSuYuanNewShouYeBaseAdapter(this, dataList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Without "app1" no list is loaded and the overlay, progress bar and refresh button are
        // hidden. With it but offline, only a toast is shown and no request starts.
        if (quanxian_str.contains("app1")) {
            boolean wljc=isNetConnected(this);
            if(!wljc){
                Toast.makeText(this,"请连接网络",Toast.LENGTH_LONG).show();
                return;
            }
            httpData();
        } else {
            blackView.setVisibility(View.GONE);
            probar.setVisibility(View.GONE);
            sxImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shouye_fanhui:
                finish();
                break;
            case R.id.shouye_saoyisao:
                // Request code 7 pairs with the result code 7 check in onActivityResult, and the
                // extra bz goes along with the scan request.
                Intent ii_sys = new Intent(this, CaptureActivity.class);
                ii_sys.putExtra("bz", "棉包溯源cx");
                this.startActivityForResult(ii_sys, 7);
                break;
            case R.id.shouye_shuaxin:
                // Resetting lastid to "0" and clearing both lists makes httpData fetch the first
                // page. Because dataList is then empty, the merge takes its first-page branch.
                if (loading) break;
                blackView.setVisibility(View.VISIBLE);
                probar.setVisibility(View.VISIBLE);
                lastid = "0";
                dataList.clear();
                mAdapter.notifyDataSetChanged();
                itemList.clear();
                httpData();
                break;
            case R.id.shouye_tianxieshuju:
                // Request code 4 pairs with the RESULT_OK check in onActivityResult, where
                // accepted codes go on to the entry screen.
                Intent ii_lr = new Intent(this, CaptureActivity.class);
                ii_lr.putExtra("bz", "棉包溯源bd");
                this.startActivityForResult(ii_lr, 4);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanned text in "jg" is rejected when it holds "/", "==", a space or ":". For
        // example, a web address fails on "/" and ":", while a plain code such as "AB123" opens
        // the entry screen with request code 6.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            String jgstr = data.getStringExtra("jg");
            if (jgstr.contains("/") || jgstr.contains("==") || jgstr.contains(" ") || jgstr.contains(":")) {
                Toast.makeText(this, "请扫描正确的棉包二维码", Toast.LENGTH_LONG).show();
            } else {
                Intent iitx = new Intent(this, MianBaoSuYuanNewLuRuActivity.class);
                iitx.putExtra("qrcode", jgstr);
                this.startActivityForResult(iitx, 6);
            }
        }
        // Result code 6 from the entry screen reloads the list from the first page, as refresh
        // does, unless a load is already running.
        if (requestCode == 6 && resultCode == 6 && !loading) {
            blackView.setVisibility(View.VISIBLE);
            probar.setVisibility(View.VISIBLE);
            lastid = "0";
            dataList.clear();
            mAdapter.notifyDataSetChanged();
            itemList.clear();
            httpData();
        }
        // The query scan answers with result code 7 rather than RESULT_OK. Accepted codes open the
        // detail screen with bz "ewm" and only the code.
        if (requestCode == 7 && resultCode == 7) {
            String jgstr = data.getStringExtra("jg");
            if (jgstr.contains("/") || jgstr.contains("==") || jgstr.contains(" ") || jgstr.contains(":")) {
                Toast.makeText(this, "请扫描正确的棉包二维码", Toast.LENGTH_LONG).show();
            } else {
                Intent ii = new Intent(this, MianBaoSuYuanNewXiangQingActivity.class);
                ii.putExtra("bz", "ewm");
                ii.putExtra("qrcode", jgstr);
                this.startActivity(ii);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The last row is a marker: "无" means no more pages, "有" means another page can be loaded
        if (i == dataList.size() - 1 && dataList.get(i).get(0).equals("无")) {
            Toast.makeText(this, "已全部加载完成", Toast.LENGTH_SHORT).show();
        } else if (i == dataList.size() - 1 && dataList.get(i).get(0).equals("有")) {
            // For the "有" row, lastid keeps the previous page's last id, so the request continues
            // after it. Only itemList is cleared, and the merge replaces the marker row.
            boolean wljc=isNetConnected(this);
            if(!wljc){
                Toast.makeText(this,"请连接网络",Toast.LENGTH_SHORT).show();
                return;
            }
            if (loading) return;
            blackView.setVisibility(View.VISIBLE);
            probar.setVisibility(View.VISIBLE);
            itemList.clear();
            httpData();
        } else {
            // Any other row is a data row; the cast holds because httpData builds each row as an
            // ArrayList.
            Intent ii = new Intent(this, MianBaoSuYuanNewXiangQingActivity.class);
            ii.putExtra("bz", "lb");
            ii.putStringArrayListExtra("data", (ArrayList<String>) dataList.get(i));
            this.startActivity(ii);
        }
    }

    /**
     * Runs the POST off the main thread and hands every UI change to the handlers below, since
     * views may only be touched on the main thread.
     */
    private void httpData() {
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = fuwuqi_url + bufen_url;
                    List<NameValuePair> params = new ArrayList<>();
                    params.add(new BasicNameValuePair("m", "findXinXi"));
                    params.add(new BasicNameValuePair("lastid", lastid));
                    params.add(new BasicNameValuePair("tiao", tiao));
                    params.add(new BasicNameValuePair("u", uid));
                    HttpPostRequest postRe = new HttpPostRequest(MianBaoSuYuanNewShouYeActivity.this);
                    String result = postRe.httpPostRequest(url, params);
                    MyLog.e("tag", "结果--:" + result);
                    // A null or empty reply counts as a server failure and goes to handler_null.
                    if (result == null || result.length() == 0) {
                        handler_null.sendEmptyMessage(0);
                    } else {
                        JSONObject obj = new JSONObject(result);
                        // A ztm of "0" means success. Any other value, or a missing ztm, toasts
                        // the server's msg text through handler_ztm.
                        if (obj.has("ztm") && obj.getString("ztm").equals("0")) {
                            JSONArray arr = obj.getJSONArray("data");
                            for (int j = 0; j < arr.length(); j++) {
                                JSONObject obj2 = arr.getJSONObject(j);
                                List<String> ll = new ArrayList<>();
                                // The order of these eight fields fixes the positions later
                                // readers of a row rely on, with id last.
                                ll.add(obj2.getString("qrcode"));
                                ll.add(obj2.getString("name"));
                                ll.add(obj2.getString("areacode"));
                                ll.add("" + obj2.getDouble("area"));
                                ll.add("" + obj2.getInt("mbsl"));
                                ll.add("" + obj2.getDouble("zcl"));
                                ll.add("" + obj2.getDouble("shuifen"));
                                ll.add("" + obj2.getInt("id"));
                                itemList.add(ll);
                                // The last item's id becomes lastid, so the next request starts
                                // after it.
                                if (j == arr.length() - 1) {
                                    lastid = obj2.getInt("id") + "";
                                }
                            }
                            // The merge is posted to handler_lbsuc before message 2 is sent. Both
                            // run in that order on the main thread's queue, so dataList is
                            // complete before handler_lbsuc clears loading and calls
                            // notifyDataSetChanged.
                            handler_lbsuc.post(new Runnable() { @Override public void run() {
                            // This is the first page, with no old marker to remove. Fifteen items
                            // give 16 rows ending in "有", 9 items give 10 rows ending in "无", and
                            // none gives only the "无" row.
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
                            } else if (itemList.size() == 0) {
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
                            }});
                            handler_lbsuc.sendEmptyMessage(2);
                        } else {
                            Message mes = new Message();
                            mes.obj = obj.getString("msg");
                            handler_ztm.sendMessage(mes);
                        }
                    }
                } catch (JSONException e) {
                    // On a JSON error loading is cleared here, but no handler runs, so no toast
                    // appears and the list and overlay stay as they were.
                    loading = false;
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Each handler ends the load, then only shows a toast or updates the list and overlay.
     */
    private Handler handler_null = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loading = false;
            Toast.makeText(MianBaoSuYuanNewShouYeActivity.this, "服务器异常", Toast.LENGTH_LONG).show();
        }
    },handler_ztm=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            loading = false;
            String ztm=(String)msg.obj;
            Toast.makeText(MianBaoSuYuanNewShouYeActivity.this,ztm,Toast.LENGTH_LONG).show();
        }
    },handler_lbsuc = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loading = false;
            blackView.setVisibility(View.GONE);
            probar.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Returns true only when a context is given and the active network exists, is connected and
     * reports itself available. A null context or no active network gives false.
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

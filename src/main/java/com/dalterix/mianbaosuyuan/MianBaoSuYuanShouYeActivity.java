/*
 * Shows a phone screen that lists records from a server in three tabs (unbound, bound and pending
 * upload), filtered by a vehicle chosen in a spinner. At start onCreate loads the vehicle and
 * variety lists on a worker thread. handler_suc then builds the spinner and asks for the first
 * page of rows. Each page request runs on its own thread and hands the rows to the main thread,
 * where they are merged into dataList behind a trailing "有"/"无" marker row. The volatile loading
 * flag is set before each request and cleared by every reply handler. While it is set, tab
 * switches, refresh and load-more do nothing, so only one list request runs at a time. Scan,
 * binding, detail and data-entry screens are opened with request codes 4 to 7, and
 * onActivityResult reacts to each one.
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
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.karics.library.zxing.android.CaptureActivity;
import com.dalterix.adapter.MianBaoSuYuanShouYeBaseAdapter;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MianBaoSuYuanShouYeActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, MianBaoSuYuanShouYeBaseAdapter.MyMianBaoSuYuanShouYeListener {
    // 服务器地址
    private String fuwuqi_url;
    // 棉包溯源接口地址
    private String bufen_url = "cMianapp.do";
    // 用户id
    private String uid;
    // 返回、扫一扫、填写数据、刷新
    private ImageView blackImage,sysImage,tbImage,sxImage;

    // 色块
    private View blackView;
    // 进度条
    private ProgressBar probar;
    // 车牌号码的下拉框
    private Spinner cphmSpinner;
    // 待上传、未绑定、已绑定
    private TextView dscTextView,wbdTextView,ybdTextView;
    // 未绑定线、已绑定线、待上传线
    private View wbdLineView,ybdLineView,dscLineView;
    // 待上传的布局
    private RelativeLayout dscReLativeLay;
    // 请求数据开始序号、条数
    private String lastid = "0",tiao = "15";
    // 绑定id、车辆id
    private String bdid = "0",vhcid = "0";

    // listview、MianBaoSuYuanShouYeBaseAdapter
    private ListView mListView;
    /**
     * The adapter is built over dataList and bzList, so every change to those lists is followed by
     * notifyDataSetChanged on the main thread.
     */
    private MianBaoSuYuanShouYeBaseAdapter mAdapter;

    // 车牌号码下拉框数据
    private SimpleAdapter cphmSpinnerAdapter = null;
    /**
     * Spinner rows start with a "请选择" placeholder at index 0 and then hold one row per plate, so
     * spinner position p matches index p-1 in the vehicle lists below.
     */
    private List<Map<String, Object>> cphmSpinnerList = new ArrayList<Map<String, Object>>();
    /**
     * vhcidList, imeiList and cphmList get one entry each per vehicle in the same loop of
     * httpMHCPHM, so one index points to the same vehicle in all three.
     */
    private List<String> vhcidList = new ArrayList<String>();
    private List<String> imeiList = new ArrayList<String>();
    private List<String> cphmList = new ArrayList<String>();
    /**
     * mhtypeList and pinzhongList are filled together, one pair per entry of the variety array,
     * separately from the vehicle lists.
     */
    private List<String> mhtypeList = new ArrayList<String>();
    private List<String> pinzhongList = new ArrayList<String>();

    // 当前列表类别标记（0未绑定、1已绑定、2待上传）
    private List<String> bzList = new ArrayList<String>();
    // 所有数据（末尾一项为有/无更多的标记）
    private List<List<String>> dataList = new ArrayList<List<String>>();
    // 请求到的数据
    private List<List<String>> itemList = new ArrayList<List<String>>();
    // 是否正在加载（车辆数据或列表数据），加载中不再切换、刷新或加载更多
    private volatile boolean loading = false;

    // 扫一扫之后记录是第几个item
    private int bdindex;

    // 移动端没获取到数据
    private Handler handler_null = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Clears the busy flag so the tabs, refresh and load-more work again after an empty or
            // missing reply, even though no rows arrived.
            loading = false;
            Toast.makeText(MianBaoSuYuanShouYeActivity.this, "服务器异常", Toast.LENGTH_LONG).show();
        }
    };

    // 服务器返回错误码
    private Handler handler_ztm = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            loading = false;
            // httpMHCPHM puts the server's ztm string in the message object; httpData sends an
            // empty message with code 1 instead.
            String ztm = (String) msg.obj;
            Toast.makeText(MianBaoSuYuanShouYeActivity.this, "ztm为"+ztm, Toast.LENGTH_LONG).show();
        }
    };

    // 车辆数据获取成功，初始化下拉框、请求列表数据
    private Handler handler_suc = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread after the worker thread has filled cphmList. The placeholder
            // is added first so the plates follow it in the same order as vhcidList.
            Map<String,Object> map = new HashMap<String,Object>();
            map.put("title", "请选择");
            cphmSpinnerList.add(map);

            for (int i=0;i<cphmList.size();i++) {
                Map<String,Object> map1 = new HashMap<String,Object>();
                map1.put("title", cphmList.get(i));
                cphmSpinnerList.add(map1);
            }

            cphmSpinnerAdapter = new SimpleAdapter(MianBaoSuYuanShouYeActivity.this,
                    cphmSpinnerList, R.layout.item_spinner_baizi,
                    new String[] { "title" },
                    new int[] { R.id.spinner_item });
            // 设置下拉框适配器
            cphmSpinner.setAdapter(cphmSpinnerAdapter);

            cphmSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the placeholder, so selecting it sends no request and keeps
                    // the current vehicle filter.
                    if (position==0) {
                        return;
                    }else {
                        // The pending-upload tab has no server list, so a vehicle change there
                        // does nothing. A change made while a load is running is also ignored.
                        if (bdid.equals("2")) {
                        }else if (!loading) {
                            blackView.setVisibility(View.VISIBLE);
                            probar.setVisibility(View.VISIBLE);
                            lastid = "0";
                            // Example: with plates A and B, the spinner shows placeholder, A, B;
                            // choosing position 2 (B) reads vhcidList.get(1).
                            vhcid = vhcidList.get(position-1);
                            // 清空数据
                            dataList.clear();
                            // Notifies right after clearing so the list view does not keep showing
                            // rows that were removed before the new page arrives.
                            mAdapter.notifyDataSetChanged();
                            itemList.clear();

                            httpData();
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // First list load after the vehicle data arrives: loading is still true from onCreate,
            // and bdid and vhcid are sent with their starting value "0".
            httpData();
        }
    };

    // 请求数据成功
    private Handler handler_lbsuc = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Runs after the merge runnable posted by httpData, so the adapter is notified with
            // dataList already updated.
            loading = false;
            // 去掉半透明色块、去掉等待进度条
            blackView.setVisibility(View.GONE);
            probar.setVisibility(View.GONE);
            // mAdapter的数据更新
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // 去掉标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above has to run before setContentView adds content to the window.
        super.onCreate(savedInstanceState);
        // 设置布局
        setContentView(R.layout.mianbaosuyuanshouye);
        // 获取服务器路径
        PublicClass pc = new PublicClass();
        fuwuqi_url = pc.MBSYFUWUQI;
        // 获取uid
        SharedPreferences settings = this.getSharedPreferences("userid", Context.MODE_PRIVATE);
        // uid is null when no "userid" value was stored; it is still passed as the "u" parameter
        // of both requests.
        uid = settings.getString("userid", null);
        // 寻找控件
        blackImage = (ImageView) findViewById(R.id.shouye_fanhui);
        sysImage = (ImageView) findViewById(R.id.shouye_saoyisao);
        tbImage = (ImageView) findViewById(R.id.shouye_tianxieshuju);
        sxImage = (ImageView) findViewById(R.id.shouye_shuaxin);

        cphmSpinner = (Spinner)findViewById(R.id.mianbaosuyuanshouye_chespinner);
        // 设置点击监听
        blackImage.setOnClickListener(this);
        sysImage.setOnClickListener(this);
        tbImage.setOnClickListener(this);
        sxImage.setOnClickListener(this);

        // 半透明色块
        blackView = findViewById(R.id.blackview);
        // R.id.probar   等待进度条
        probar = (ProgressBar) findViewById(R.id.probar);

        // 未绑定、已绑定、待上传
        wbdTextView = (TextView) findViewById(R.id.mianbaosuyuanshouye_weibangdingtext);
        ybdTextView  = (TextView) findViewById(R.id.mianbaosuyuanshouye_yibangdingtext);
        dscReLativeLay = (RelativeLayout) findViewById(R.id.mianbaosuyuanshouye_daishangchuanrelative);
        dscTextView = (TextView) findViewById(R.id.mianbaosuyuanshouye_daishangchuantext);
        wbdLineView = findViewById(R.id.mianbaosuyuanshouye_weibangdingxian);
        ybdLineView = findViewById(R.id.mianbaosuyuanshouye_yibangdingxian);
        dscLineView = findViewById(R.id.mianbaosuyuanshouye_daishangchuanxian);
        // 初始化listView及其点击事件，初始化adapter及listView配置
        mListView = (ListView) findViewById(R.id.mianbaosuyuanshouye_listView);
        // bzList has exactly one element, the current tab flag read by the adapter; tab changes
        // overwrite it with set(0, ...) and never add to it.
        bzList.add("0");
        mAdapter = new MianBaoSuYuanShouYeBaseAdapter(MianBaoSuYuanShouYeActivity.this,dataList,bzList,this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // 控件的点击监听（未绑定、已绑定、待上传）
        wbdTextView.setOnClickListener(this);
        ybdTextView.setOnClickListener(this);
        dscReLativeLay.setOnClickListener(this);

        // 检测网络状况
        if (!isNetConnected(this)){
            // Without a network onCreate stops here: no vehicle request is made and the spinner
            // gets no adapter. Because loading stays false, tab taps can still start list
            // requests.
            Toast.makeText(MianBaoSuYuanShouYeActivity.this, "请连接网络", Toast.LENGTH_LONG).show();
            return;
        }
        // 请求数据
        loading = true;
        // Set before the thread starts so tab, refresh and load-more taps are ignored during the
        // vehicle load. It stays true until a list reply or an error clears it.
        httpMHCPHM();
    }

    @Override
    public void onClick(View v) {
        // The three tab cases recolour the tabs and underlines the same way. Unbound and bound
        // then reset paging and reload, while pending upload only swaps in a marker row.
        switch (v.getId()){
            // 未绑定
            case R.id.mianbaosuyuanshouye_weibangdingtext:
                // A tab tap during a running load is dropped entirely, including the colour
                // change, so the highlighted tab always matches bdid.
                if (loading) break;
                wbdTextView.setTextColor(getResources().getColor(R.color.title_luse));
                wbdLineView.setBackgroundColor(getResources().getColor(R.color.title_luse));
                ybdTextView.setTextColor(getResources().getColor(R.color.ziti_color));
                ybdLineView.setBackgroundColor(getResources().getColor(R.color.zhonghuise));
                dscTextView.setTextColor(getResources().getColor(R.color.ziti_color));
                dscLineView.setBackgroundColor(getResources().getColor(R.color.zhonghuise));
                // 显示半透明色块和等待进度条
                blackView.setVisibility(View.VISIBLE);
                probar.setVisibility(View.VISIBLE);

                // bdid is sent as the request's "bdid" parameter and as the detail screen's "bz"
                // extra. Setting lastid back to "0" restarts paging from the first page.
                bdid = "0";
                lastid = "0";
                // 把bzList更新
                bzList.set(0, "0");
                // 清空数据
                dataList.clear();
                // The list is cleared and notified before the request so the old tab's rows vanish
                // at once. itemList is cleared so the next page starts empty.
                mAdapter.notifyDataSetChanged();
                itemList.clear();
                httpData();
                break;
            // 已绑定
            case R.id.mianbaosuyuanshouye_yibangdingtext:
                if (loading) break;
                ybdTextView.setTextColor(getResources().getColor(R.color.title_luse));
                ybdLineView.setBackgroundColor(getResources().getColor(R.color.title_luse));
                wbdTextView.setTextColor(getResources().getColor(R.color.ziti_color));
                wbdLineView.setBackgroundColor(getResources().getColor(R.color.zhonghuise));
                dscTextView.setTextColor(getResources().getColor(R.color.ziti_color));
                dscLineView.setBackgroundColor(getResources().getColor(R.color.zhonghuise));
                // 显示半透明色块和等待进度条
                blackView.setVisibility(View.VISIBLE);
                probar.setVisibility(View.VISIBLE);

                bdid = "1";
                lastid = "0";
                // 把bzList更新
                bzList.set(0, "1");
                // 清空数据
                dataList.clear();
                mAdapter.notifyDataSetChanged();
                itemList.clear();
                httpData();
                break;
            // 待上传
            case R.id.mianbaosuyuanshouye_daishangchuanrelative:
                if (loading) break;
                dscTextView.setTextColor(getResources().getColor(R.color.title_luse));
                dscLineView.setBackgroundColor(getResources().getColor(R.color.title_luse));
                wbdTextView.setTextColor(getResources().getColor(R.color.ziti_color));
                wbdLineView.setBackgroundColor(getResources().getColor(R.color.zhonghuise));
                ybdTextView.setTextColor(getResources().getColor(R.color.ziti_color));
                ybdLineView.setBackgroundColor(getResources().getColor(R.color.zhonghuise));

                // Pending upload sends no request, leaves loading and lastid untouched, and
                // replaces the list with a single "无" marker so only the end row is shown.
                bdid = "2";

                // 把bzList更新
                bzList.set(0, "2");
                // 清空数据
                dataList.clear();
                itemList.clear();
                // 只放入“无”标记项
                List<String> ll = new ArrayList<String>();
                ll.add("无");
                dataList.add(ll);
                mAdapter.notifyDataSetChanged();
                break;
            // 返回按钮
            case R.id.shouye_fanhui:
                finish();
                break;
            // 扫一扫
            case R.id.shouye_saoyisao:
                // 打开扫描界面扫描条形码或二维码
                Intent ii_sys = new Intent(MianBaoSuYuanShouYeActivity.this,
                        CaptureActivity.class);
                // The "bz" extra tells the scan screen which flow started it. Request code 7 here
                // and 4 for binding let onActivityResult tell the two results apart.
                ii_sys.putExtra("bz", "棉包溯源cx");
                startActivityForResult(ii_sys, 7);
                break;
            // 填写数据
            case R.id.shouye_tianxieshuju:
                Intent iitx=new Intent(MianBaoSuYuanShouYeActivity.this,MianBaoSuYuanJiaShiYuanLuRuActivity.class);
                // These casts hold because every list field is created as an ArrayList. The lists
                // are empty if the vehicle request has not finished.
                iitx.putStringArrayListExtra("cphm", (ArrayList<String>) cphmList);
                iitx.putStringArrayListExtra("imei", (ArrayList<String>) imeiList);
                iitx.putStringArrayListExtra("vhcid", (ArrayList<String>) vhcidList);
                iitx.putStringArrayListExtra("mhtype", (ArrayList<String>) mhtypeList);
                iitx.putStringArrayListExtra("pinzhong", (ArrayList<String>) pinzhongList);
                startActivityForResult(iitx,6);
                break;
            // 刷新
            case R.id.shouye_shuaxin:
                // Refresh is ignored on the pending-upload tab and while loading. Unlike
                // load-more, it does not check the network first.
                if (bdid.equals("2")) {
                }else if (!loading) {
                    // 显示半透明色块和等待进度条
                    blackView.setVisibility(View.VISIBLE);
                    probar.setVisibility(View.VISIBLE);
                    lastid = "0";
                    // 清空数据
                    dataList.clear();
                    mAdapter.notifyDataSetChanged();
                    itemList.clear();
                    //请求网络
                    httpData();
                }
                break;
            default:
                break;
        }
    }

    // 列表项绑定按钮点击
    @Override
    public void bangdingclick(int index) {
        // bdindex is the dataList position of the row whose bind button was tapped; it is read
        // back when the scan returns under request code 4.
        bdindex = index;

        // 打开扫描界面扫描条形码或二维码
        Intent ii_sys = new Intent(MianBaoSuYuanShouYeActivity.this,
                CaptureActivity.class);
        ii_sys.putExtra("bz", "棉包溯源bd");
        startActivityForResult(ii_sys, 4);
    }

    // 返回自此界面
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 绑定扫一扫返回
        if (requestCode==4 && resultCode==RESULT_OK){
            // A successful binding scan opens the binding screen with the scanned text.
            String jgstr = data.getStringExtra("jg");
            // 跳转到绑定页面
            Intent ii = new Intent(MianBaoSuYuanShouYeActivity.this,MianBaoSuYuanBangDingActivity.class);
            ii.putExtra("saoresult", jgstr);
            // 传递数据
            ii.putStringArrayListExtra("data", (ArrayList<String>) dataList.get(bdindex));
            startActivityForResult(ii, 5);
        }

        // 绑定页面、详情页面返回
        if (requestCode==5 && resultCode==5 && !loading){
            // 显示半透明色块和等待进度条
            blackView.setVisibility(View.VISIBLE);
            probar.setVisibility(View.VISIBLE);
            // Result code 5 from the binding or detail screen reloads the current tab from the
            // first page. If a load is running, the result is dropped and nothing reloads.
            lastid = "0";
            // 清空数据
            dataList.clear();
            mAdapter.notifyDataSetChanged();
            itemList.clear();
            //请求网络
            httpData();
        }

        // 填写数据返回
        if (requestCode==6 && resultCode==6 && !loading){
            // After the data-entry screen returns code 6, the screen switches to the unbound tab
            // and reloads it, the same as tapping that tab.
            wbdTextView.setTextColor(getResources().getColor(R.color.title_luse));
            wbdLineView.setBackgroundColor(getResources().getColor(R.color.title_luse));
            ybdTextView.setTextColor(getResources().getColor(R.color.ziti_color));
            ybdLineView.setBackgroundColor(getResources().getColor(R.color.zhonghuise));
            dscTextView.setTextColor(getResources().getColor(R.color.ziti_color));
            dscLineView.setBackgroundColor(getResources().getColor(R.color.zhonghuise));
            // 显示半透明色块和等待进度条
            blackView.setVisibility(View.VISIBLE);
            probar.setVisibility(View.VISIBLE);

            bdid = "0";
            lastid = "0";
            // 把bzList更新
            bzList.set(0, "0");
            // 清空数据
            dataList.clear();
            mAdapter.notifyDataSetChanged();
            itemList.clear();
            httpData();
        }

        // 扫一扫查询返回，打开二维码查看页面
        if (requestCode==7 && resultCode==7){
            // A query scan returning code 7 opens the QR view with the scanned text and the
            // variety lists.
            String jgstr = data.getStringExtra("jg");
            Intent ii = new Intent(MianBaoSuYuanShouYeActivity.this,MianBaoSuYuanErWeiMaChaKanActivity.class);
            ii.putExtra("qrcode", jgstr);
            ii.putStringArrayListExtra("mhtype", (ArrayList<String>) mhtypeList);
            ii.putStringArrayListExtra("pinzhong", (ArrayList<String>) pinzhongList);
            startActivity(ii);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 点击的是最后一项（有/无更多标记）
        if (position==dataList.size()-1 && dataList.get(position).get(0).equals("无")) {
            // The last row is always the marker. Example: a first page of 15 rows gives 16
            // entries, so tapping position 15 with "有" loads more, while "无" only shows this
            // toast.
            Toast.makeText(MianBaoSuYuanShouYeActivity.this, "已全部加载完成", Toast.LENGTH_SHORT).show();
        }else if (position==dataList.size()-1 && dataList.get(position).get(0).equals("有")){
            // 检测网络状况
            if (!isNetConnected(this)){
                Toast.makeText(MianBaoSuYuanShouYeActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
                return;
            }
            // lastid is kept here, so the request continues after the last row already shown
            // instead of restarting.
            if (loading) return;

            // 显示半透明色块和等待进度条
            blackView.setVisibility(View.VISIBLE);
            probar.setVisibility(View.VISIBLE);

            // 清空数据
            itemList.clear();
            //请求网络
            httpData();
        }else{
            // 点击的是数据条目，打开详情
            Intent ii = new Intent(MianBaoSuYuanShouYeActivity.this,MianBaoSuYuanXiangQingActivity.class);
            ii.putExtra("bz", bdid);
            // Index 5 of a data row is the record id set in httpData; bdid tells the detail screen
            // which tab the row came from.
            ii.putExtra("id", dataList.get(position).get(5));
            ii.putStringArrayListExtra("cphm", (ArrayList<String>) cphmList);
            ii.putStringArrayListExtra("imei", (ArrayList<String>) imeiList);
            ii.putStringArrayListExtra("vhcid", (ArrayList<String>) vhcidList);
            ii.putStringArrayListExtra("mhtype", (ArrayList<String>) mhtypeList);
            ii.putStringArrayListExtra("pinzhong", (ArrayList<String>) pinzhongList);
            startActivityForResult(ii, 5);
        }
    }

    // 车辆数据请求
    private void httpMHCPHM() {
        // The network call runs off the main thread; results reach the UI only through the
        // handlers.
        new Thread(new Runnable(){
            @Override
            public void run() {
                String url = fuwuqi_url+bufen_url;
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("m", "list"));
                params.add(new BasicNameValuePair("u", uid));

                // 请求数据
                HttpPostRequest postRe = new HttpPostRequest(MianBaoSuYuanShouYeActivity.this);
                String result = postRe.httpPostRequest(url, params);
                MyLog.e("tag","--结果:"+result);

                // A null or empty reply goes to handler_null, which clears loading and shows a
                // server error toast.
                if (result==null || result.length()==0) {
                    handler_null.sendEmptyMessage(0);
                }else {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // Only a "ztm" of "0" counts as success; any other value, or a missing
                        // key, is reported through handler_ztm.
                        if (obj.has("ztm") && obj.getString("ztm").equals("0")) {
                            // 获取车辆信息的jsonArray数据
                            JSONArray arr = obj.getJSONArray("vdata");
                            for (int i=0;i<arr.length();i++) {
                                JSONObject obj2 = arr.getJSONObject(i);
                                imeiList.add(obj2.getString("imei"));
                                cphmList.add(obj2.getString("cphm"));
                                // vhcid is read as an int and stored as text so it can be sent
                                // back later as a request parameter.
                                vhcidList.add(obj2.getInt("vhcid")+"");
                            }

                            // 获取品种和类型的jsonArray
                            JSONArray arrmh = obj.getJSONArray("mhpzdata");
                            for (int j=0;j<arrmh.length();j++) {
                                JSONObject obj2 = arrmh.getJSONObject(j);
                                pinzhongList.add(obj2.getString("pinzhong"));
                                mhtypeList.add(obj2.getInt("mhtype") + "");
                            }

                            // 获取车辆数据成功
                            handler_suc.sendEmptyMessage(2);
                        }else{
                            Message mes = new Message();
                            mes.obj = obj.getString("ztm");
                            handler_ztm.sendMessage(mes);
                        }
                    } catch (JSONException e) {
                        // A JSON error only clears the flag and prints the stack trace. Entries
                        // added before the error stay in the lists, and the spinner is not set up.
                        loading = false;
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    // 获取15条数据
    private void httpData() {
        // Set on the calling main thread before the worker starts, so a second tap right after
        // already sees the flag.
        loading = true;
        new Thread(new Runnable(){
            @Override
            public void run() {
                String url = fuwuqi_url+bufen_url;
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("m", "bdlist"));
                params.add(new BasicNameValuePair("bdid", bdid));
                // vhcid is "0" until a vehicle is picked in the spinner. lastID is "0" for a first
                // page, or else the id of the last row already loaded.
                params.add(new BasicNameValuePair("vhcid", vhcid));
                params.add(new BasicNameValuePair("lastID", lastid));
                params.add(new BasicNameValuePair("tiao", tiao));
                params.add(new BasicNameValuePair("u", uid));

                // 请求数据
                HttpPostRequest postRe = new HttpPostRequest(MianBaoSuYuanShouYeActivity.this);
                String result = postRe.httpPostRequest(url, params);
                MyLog.e("tag", "结果--:" + result);

                if (result==null || result.length()==0) {
                    handler_null.sendEmptyMessage(0);
                }else {
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (obj.has("ztm") && obj.getString("ztm").equals("0")) {
                            JSONArray arr = obj.getJSONArray("data");

                            // Each row holds six strings in a fixed order. The adapter, the
                            // binding extra and onItemClick's get(5) all rely on these positions.
                            for (int i=0;i<arr.length();i++) {
                                JSONObject obj2 = arr.getJSONObject(i);
                                List<String> item = new ArrayList<String>();
                                item.add(obj2.getString("imei"));
                                item.add(obj2.getString("phototime"));
                                item.add(obj2.getString("cphm"));
                                item.add(obj2.getInt("ymmzj")+"");
                                item.add(obj2.getString("jlr"));
                                item.add(obj2.getInt("id")+"");
                                itemList.add(item);

                                // The last row's id becomes lastid for the next page. Example: if
                                // the page ends with id 26, the next load-more sends lastID "26".
                                if (i==arr.length()-1) {
                                    lastid = obj2.getInt("id")+ "";
                                }
                            }

                            // The merge is posted to the main thread so dataList changes only
                            // there. Queued on the same handler before message 2, it runs before
                            // handler_lbsuc notifies the adapter.
                            handler_lbsuc.post(new Runnable() { @Override public void run() {
                            // 去掉原有的标记项后追加新数据和新的标记项
                            if (dataList.size()==0) {
                                if (itemList.size()==0) {
                                    List<String> item = new ArrayList<String>();
                                    item.add("无");
                                    dataList.add(item);
                                }else if (itemList.size()==15){
                                    dataList.addAll(itemList);
                                    List<String> item = new ArrayList<String>();
                                    item.add("有");
                                    dataList.add(item);
                                }else if (itemList.size()<15) {
                                    dataList.addAll(itemList);
                                    List<String> item = new ArrayList<String>();
                                    item.add("无");
                                    dataList.add(item);
                                }else {
                                    dataList.addAll(itemList);
                                    List<String> item = new ArrayList<String>();
                                    item.add("无");
                                    dataList.add(item);
                                }
                            }else {
                                // On later pages the old marker is removed before appending.
                                // Example: 16 entries plus a page of 7 rows gives 15 rows, 7 rows
                                // and "无", 23 entries in all.
                                if (itemList.size()==0) {
                                    dataList.remove(dataList.size()-1);
                                    List<String> item = new ArrayList<String>();
                                    item.add("无");
                                    dataList.add(item);
                                }else if (itemList.size()==15) {
                                    // 刷新完成   有更多可用
                                    dataList.remove(dataList.size()-1);
                                    dataList.addAll(itemList);
                                    List<String> item = new ArrayList<String>();
                                    item.add("有");
                                    dataList.add(item);
                                }else if (itemList.size()<15) {
                                    dataList.remove(dataList.size()-1);
                                    dataList.addAll(itemList);
                                    List<String> item = new ArrayList<String>();
                                    item.add("无");
                                    dataList.add(item);
                                }else {
                                    dataList.remove(dataList.size()-1);
                                    dataList.addAll(itemList);
                                    List<String> item = new ArrayList<String>();
                                    item.add("无");
                                    dataList.add(item);
                                }
                            }
                            }});

                            // Message code 2 is not read; the message only makes handler_lbsuc
                            // clear loading, hide the overlay and notify the adapter.
                            handler_lbsuc.sendEmptyMessage(2);
                        }else{
                            // A list request with a non-zero ztm clears loading through
                            // handler_ztm. dataList keeps whatever it held before the request.
                            handler_ztm.sendEmptyMessage(1);
                        }
                    } catch (JSONException e) {
                        loading = false;
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Returns true only when the context is not null, an active network exists and is connected,
     * and that network reports itself available; otherwise false.
     */
    public boolean isNetConnected(Context context) {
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

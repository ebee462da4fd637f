/*
 * Lists a user's work orders under nine status tabs and lets the user move each order on through
 * per-row actions, in either cooperative mode (bz "hezuoshe") or personal mode. Every server call
 * runs on a new thread that posts form parameters to XNongJiZuoYe.do, parses the JSON reply and
 * reports to one of the main-thread Handlers declared as fields. Those Handlers hide the loading
 * overlay, show a toast or refill dataList, and any successful action reloads the current tab
 * through handler_czsucc. Assigning or adding workers takes two steps: a row action stores the
 * order and mode in fpjsddbh and addJiShouBz and fetches candidates into fpjsList, then the
 * confirm button reads those fields.
 */
package com.dalterix.hezuosheguanli;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.adapter.DuoXuanKuangBaseAdapter;
import com.dalterix.adapter.HeZuoSheDingDanBaseAdapter;
import com.dalterix.fabu.FaBuNongHuoActivity;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;
import com.dalterix.other.ZuoYeLeiBieAddDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeZuoSheDingDanActivity extends Activity
    implements ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener, AdapterView.OnItemClickListener, HeZuoSheDingDanBaseAdapter.HeZuoSheDingDanListener, View.OnClickListener {

    private TabLayout tabLayout = null ;// 顶部tab切换layout
    private ViewPager vp_pager;

    /**
     * Besides picking the tab, this value is sent as the "status" parameter by httpData, so a
     * tab's position is the status number requested; for example tapping "待分配", position 3, sends
     * status=3.
     */
    private int selectIndex = 0 ;// 当前选择的tabItem下标
    /**
     * Its length gives the pager its page count and its order fixes the status number of each tab,
     * so reordering the labels changes what each tab requests.
     */
    private String[] titArr = {"全部","草稿","待接受","待分配","未开始","进行中","待评价","已完成","已取消"};

    /**
     * One adapter instance is set on every pager page, so all nine list pages render the same
     * dataList.
     */
    private HeZuoSheDingDanBaseAdapter adapter ;
    /**
     * Each row holds six strings in this order: orderno, orderstatus, module, zydate, fzr,
     * zyposition. Index 0 is the order number passed to every action and index 1 is the status
     * text tested in quxiaoDDClick. The adapter holds this same list object, so it is only cleared
     * and refilled in place, never replaced.
     */
    private List<List<String>> dataList ;

    private TextView biaotiText ;// 标题
    private ImageView blackImage ;// 标题栏返回按钮
    private TextView rightText ;// 标题栏右字

    /**
     * Taken from the "uid" intent extra and sent as parameter "u" on every request.
     */
    private String chuan_uid ;
    /**
     * onCreate calls equals on it, so the starting intent must carry "bz". "hezuoshe" selects
     * cooperative mode (title, publish button, ishzs=1); "nonghuo" makes the accept action ask
     * whether to take the order directly or transfer it; any other value gives the personal title
     * with ishzs=0.
     */
    private String chuan_bz ;
    /**
     * Base server address; every request appends "XNongJiZuoYe.do" and chooses the operation
     * through the "m" parameter.
     */
    private String fuwuqi_url ;

    /**
     * blackView and proBar are shown together while a request runs, and each failure Handler hides
     * both.
     */
    private View blackView ;
    private ProgressBar proBar ;

    /**
     * Order number chosen for worker assignment. quxiaoDDClick or youceDDClick set it before
     * fetching candidates, and httpADDJiShouData or httpFenPeiJiShouData read it later on their
     * worker threads when the user confirms.
     */
    private String fpjsddbh ;

    /**
     * Created with the no-argument Handler constructor during activity construction, so it and the
     * sibling Handlers are bound to the main thread's Looper and may touch views; worker threads
     * only send them messages.
     */
    private Handler handler_null = new Handler() {
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE) ;
            proBar.setVisibility(View.GONE) ;
            Toast.makeText(HeZuoSheDingDanActivity.this, "返回数据为null,请重新查看", Toast.LENGTH_SHORT).show() ;
        }
    } ;
    /**
     * Used when httpData gets a ztm that is neither "0" nor "000103"; the raw code arrives in
     * msg.obj and is shown as-is.
     */
    private Handler handler_ztmother = new Handler() {
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE) ;
            proBar.setVisibility(View.GONE) ;
            String ztm = (String) msg.obj ;
            Toast.makeText(HeZuoSheDingDanActivity.this, "ztm为" + ztm, Toast.LENGTH_SHORT).show() ;
        }
    } ;
    /**
     * Used when httpData receives ztm "000103".
     */
    private Handler handler_ztmcanshu = new Handler() {
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE) ;
            proBar.setVisibility(View.GONE) ;
            Toast.makeText(HeZuoSheDingDanActivity.this, "参数错误", Toast.LENGTH_SHORT).show() ;
        }
    } ;
    /**
     * Fires after httpData has parsed the rows. If they belong to the current tab it refills
     * dataList and hides the loading overlay. It then redraws every tab page.
     */
    private Handler handler_ztmzq = new Handler() {
        public void handleMessage(Message msg) {
            // The tab index that httpData captured when the request started arrives in arg1. A
            // reply for an older tab is ignored here: tap tab 2, then tab 5 before the reply
            // comes, and the reply with arg1=2 is dropped while selectIndex is 5, leaving the
            // overlay up for tab 5's own reply.
            if (msg.arg1 == selectIndex) {
                dataList.clear() ;
                // The rows were built in a separate list on the worker thread, so dataList itself
                // is only modified here on the main thread.
                dataList.addAll((List<List<String>>) msg.obj) ;
                blackView.setVisibility(View.GONE) ;
                proBar.setVisibility(View.GONE) ;
            }
            adapter.notifyDataSetChanged(); // 刷新数据
        }
    } ;
    /**
     * Shared by all action requests (status change, accept, transfer, rating, worker add and
     * assign) when the server reply is null or empty.
     */
    private Handler handler_null2 = new Handler() {
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE) ;
            proBar.setVisibility(View.GONE) ;
            Toast.makeText(HeZuoSheDingDanActivity.this, "返回数据为null,请重试", Toast.LENGTH_SHORT).show() ;
        }
    } ;
    /**
     * Any action reply without ztm "0" and without a code that this activity maps to
     * handler_czbnzr lands here.
     */
    private Handler handler_czfail = new Handler() {
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE) ;
            proBar.setVisibility(View.GONE) ;
            Toast.makeText(HeZuoSheDingDanActivity.this, "ztm不为0,操作失败", Toast.LENGTH_SHORT).show() ;
        }
    } ;
    /**
     * Shows the server's "msg" text for the action-specific codes checked in httpPingJiaZhuangTai,
     * httpJieDan and httpZhuanRu.
     */
    private Handler handler_czbnzr = new Handler() {
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE) ;
            proBar.setVisibility(View.GONE) ;
            String str = (String) msg.obj ;
            Toast.makeText(HeZuoSheDingDanActivity.this, str, Toast.LENGTH_SHORT).show() ;
        }
    } ;
    /**
     * Leaves the overlay visible on purpose: the reload started here hides it once handler_ztmzq
     * receives rows for the current tab, or a failure Handler hides it.
     */
    private Handler handler_czsucc = new Handler() {
        public void handleMessage(Message msg) {
            Toast.makeText(HeZuoSheDingDanActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
            dataList.clear() ;
            httpData() ; // 请求网络数据
        }
    } ;

    /**
     * The picker's three lists are parallel: index i in dxdataList, clickLsit and fpjsList
     * describes the same worker.
     */
    private DuoXuanKuangBaseAdapter duoxuanAdapter ;
    private ListView duoxuanListView ;
    /**
     * Worker names shown in the picker, copied from column 0 of fpjsList.
     */
    private List<String> dxdataList ;
    /**
     * Check state of each picker row; it has the same length as dxdataList.
     */
    private List<Boolean> clickLsit ;

    private LinearLayout duoxuanLayout ;
    private Button quxiaoBu ;
    private Button quedingBu ;

    /**
     * Each entry is [name, id] with the id stored as a string. It is cleared on the main thread
     * before a fetch and filled by the fetch thread before handler_jsrsucc runs.
     */
    private List<List<String>> fpjsList ;

    /**
     * Opens the picker and rebuilds its lists from fpjsList with nothing checked; for example,
     * three candidates give three names and clickLsit [false, false, false].
     */
    private Handler handler_jsrsucc = new Handler() {
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE) ;
            proBar.setVisibility(View.GONE) ;
            duoxuanLayout.setVisibility(View.VISIBLE) ;

            dxdataList.clear() ;
            clickLsit.clear() ;
            for (int i = 0; i < fpjsList.size(); i++) {
                dxdataList.add(fpjsList.get(i).get(0)) ;
                clickLsit.add(false) ;
            }
            duoxuanAdapter.notifyDataSetChanged();
        }
    } ;
    private Handler handler_jsrfail = new Handler() {
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE) ;
            proBar.setVisibility(View.GONE) ;
            Toast.makeText(HeZuoSheDingDanActivity.this, "请求分配人失败", Toast.LENGTH_LONG).show() ;
        }
    } ;
    /**
     * Used for ztm "130015" from either worker-list request; shows the server's message text.
     */
    private Handler handler_jsrwqx = new Handler() {
        public void handleMessage(Message msg) {
            blackView.setVisibility(View.GONE) ;
            proBar.setVisibility(View.GONE) ;
            String str = (String) msg.obj ;
            Toast.makeText(HeZuoSheDingDanActivity.this, str, Toast.LENGTH_LONG).show() ;
        }
    } ;
    /**
     * Either "add" (set by quxiaoDDClick) or "fenpei" (set by youceDDClick); the confirm button
     * uses it to pick between the addJishou and setJishou requests.
     */
    private String addJiShouBz ;
    /**
     * Kept in a field so its button listeners can dismiss it and drop the reference.
     */
    private ZuoYeLeiBieAddDialog zylbDialog ; // 评价


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Android requires window features to be requested before content is set, so this call
        // comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dingdan);

        Intent ii = getIntent() ;
        chuan_uid = ii.getStringExtra("uid") ;
        chuan_bz = ii.getStringExtra("bz") ;
        PublicClass pc = new PublicClass() ;
        fuwuqi_url = pc.TDFUWUQI ;

        biaotiText = (TextView) findViewById(R.id.biaoti_title) ;
        if (chuan_bz.equals("hezuoshe")) {
            biaotiText.setText("订单") ;
        }else {
            biaotiText.setText("我的订单") ;
        }

        blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image) ;
        // In cooperative mode this listener is replaced below by one that also calls finish, so
        // both modes close the screen on back.
        blackImage.setOnClickListener(this) ;
        rightText = (TextView) findViewById(R.id.biaoti_title_right) ;
        if (chuan_bz.equals("hezuoshe")) {
            rightText.setText("发布");
            blackImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            rightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent ii = new Intent(HeZuoSheDingDanActivity.this, FaBuNongHuoActivity.class) ;
                    // Tells the publish screen that it was opened from the cooperative orders
                    // view.
                    ii.putExtra("ishzs", "1") ;
                    startActivity(ii);
                }
            });
        }else {
            rightText.setVisibility(View.GONE);
        }

        blackView = findViewById(R.id.zhaononghuo_blackview) ;
        proBar = (ProgressBar) findViewById(R.id.zhaononghuo_probar) ;

        tabLayout = (TabLayout) findViewById(R.id.dingdan_tablayout);
        vp_pager = (ViewPager) findViewById(R.id.dingdan_viewpager);

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE) ;
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.title_luse)) ;
        tabLayout.setSelectedTabIndicatorHeight(5) ;
        tabLayout.setTabTextColors(getResources().getColor(R.color.ziti_color), getResources().getColor(R.color.title_luse)) ;
        // The pager's page titles, taken from titArr, become the tab labels once
        // setupWithViewPager runs.
        vp_pager.setAdapter(new MoreOagerAdapter());
        tabLayout.setupWithViewPager(vp_pager);
        // Tab taps are handled in onTabSelected, which is what loads each tab's data.
        tabLayout.setOnTabSelectedListener(this);

        dataList = new ArrayList<List<String>>() ;
        // This activity is passed as the row listener, so the row buttons call back into
        // quxiaoDDClick and youceDDClick with the row position.
        adapter = new HeZuoSheDingDanBaseAdapter(HeZuoSheDingDanActivity.this, dataList, this) ;

        // 多选框显示view
        duoxuanLayout = (LinearLayout) findViewById(R.id.zsbgfabu_duoxuanlinearlayout) ;
        duoxuanListView = (ListView) findViewById(R.id.zsbgfabu_duoxuanlistView) ;
        quxiaoBu = (Button) findViewById(R.id.zsbgfabu_quxiaoBu) ;
        quedingBu = (Button) findViewById(R.id.zsbgfabu_quedingBu) ;
        quxiaoBu.setOnClickListener(this);
        quedingBu.setOnClickListener(this);
        dxdataList = new ArrayList<String>() ;
        clickLsit = new ArrayList<>() ;
        // The adapter receives the same dxdataList and clickLsit objects that handler_jsrsucc and
        // onItemClick modify in place.
        duoxuanAdapter = new DuoXuanKuangBaseAdapter(HeZuoSheDingDanActivity.this, dxdataList, clickLsit) ;
        duoxuanListView.setAdapter(duoxuanAdapter) ;
        duoxuanListView.setOnItemClickListener(this);

        fpjsList = new ArrayList<List<String>>() ;

        // Without a network only a toast is shown and nothing is loaded; the next tab selection
        // tries again.
        if(!isNetConnected(HeZuoSheDingDanActivity.this)){ // 判断网络
            Toast.makeText(HeZuoSheDingDanActivity.this, "请连接网络", Toast.LENGTH_SHORT).show() ;
        }else {
            httpData() ; // 请求网络数据
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) { // ViewPager页面切换
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) { // TabLayout 的item点击选择事件
        MyLog.e("tag", "tab--" + tab.getPosition());
        // Tab positions run 0 to 8, matching titArr.
        selectIndex = tab.getPosition() ;
        blackView.setVisibility(View.VISIBLE) ;
        proBar.setVisibility(View.VISIBLE) ;
        // Emptying the list first makes the pages go blank while the new tab loads, instead of
        // showing the previous tab's rows.
        dataList.clear() ;
        httpData() ;
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) { // ListView的点击事件处理
        ListView listView = (ListView)parent ;
        if (listView == duoxuanListView) { // 多选框选择
            // Flips the check state of the tapped worker so several can be chosen; the confirm
            // button collects the checked ones.
            if (clickLsit.get(position) == true) {
                clickLsit.set(position, false);
            } else {
                clickLsit.set(position, true);
            }
            duoxuanAdapter.notifyDataSetChanged();
        }else { // 详情显示
            Intent ii = new Intent(HeZuoSheDingDanActivity.this, HeZuoSheDingDanXiangQingActivity.class) ;
            // Position indexes dataList directly, because every page shares the one adapter backed
            // by it.
            ii.putExtra("ddbh", dataList.get(position).get(0)) ;
            ii.putExtra("uid", chuan_uid) ;
            ii.putExtra("bz", chuan_bz) ;
            // Request code 11 is matched in onActivityResult, where a result code of 11 reloads
            // the list.
            startActivityForResult(ii, 11);
        }
    }

    // 拒绝，取消
    @Override
    public void quxiaoDDClick(int position) {
        // The connectivity check comes first so the overlay is only shown when a request will be
        // sent.
        if(!isNetConnected(HeZuoSheDingDanActivity.this)){ // 判断网络
            Toast.makeText(HeZuoSheDingDanActivity.this, "请连接网络", Toast.LENGTH_SHORT).show() ;
        }else {
            blackView.setVisibility(View.VISIBLE) ;
            proBar.setVisibility(View.VISIBLE) ;

            // For orders whose status text is "未开始" or "进行中", this button opens the flow that adds
            // workers from the unassigned list. Any other status is sent to hoState with state
            // "8".
            if (dataList.get(position).get(1).equals("未开始") || dataList.get(position).get(1).equals("进行中")) {
                addJiShouBz = "add" ;
                fpjsddbh = dataList.get(position).get(0) ;
                fpjsList.clear() ;
                // addJiShouBz and fpjsddbh are set before the fetch starts because the picker's
                // confirm button reads them much later.
                httpWFPJSList(dataList.get(position).get(0)) ;
            }else {
                httpQieHuanZhuangTai1("8", dataList.get(position).get(0));
            }
        }
    }

    // 接受，评价
    @Override
    public void youceDDClick(final int position, String ddztStr) {
        // ddztStr selects the branch; each branch sends a request, opens a dialog or opens another
        // screen. Unmatched statuses fall to the last else, which just hides the overlay.
        if(!isNetConnected(HeZuoSheDingDanActivity.this)){ // 判断网络
            Toast.makeText(HeZuoSheDingDanActivity.this, "请连接网络", Toast.LENGTH_SHORT).show() ;
        }else {
            blackView.setVisibility(View.VISIBLE) ;
            proBar.setVisibility(View.VISIBLE) ;

            if (ddztStr.equals("草稿")) {
                httpQieHuanZhuangTai1("2", dataList.get(position).get(0));
            } else if (ddztStr.equals("待接受")) {
                if(!isNetConnected(HeZuoSheDingDanActivity.this)){ // 判断网络
                    Toast.makeText(HeZuoSheDingDanActivity.this, "请连接网络", Toast.LENGTH_LONG).show() ;
                }else {
                    blackView.setVisibility(View.VISIBLE) ;
                    proBar.setVisibility(View.VISIBLE) ;
                    // In "nonghuo" mode a dialog lets the user accept the order directly or
                    // transfer it to the cooperative. Otherwise the order is accepted directly.
                    if (chuan_bz.equals("nonghuo")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(HeZuoSheDingDanActivity.this);
                        builder.setIcon(android.R.drawable.ic_dialog_info) ;
                        builder.setTitle("要转入到合作社吗?");

                        builder.setPositiveButton("直接接单", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog listeners read dataList when a button is pressed, not
                                // when the dialog was built, so position refers to whatever row
                                // holds that index at that moment.
                                httpJieDan(dataList.get(position).get(0)) ;
                            }
                        }) ;
                        builder.setNegativeButton("进行转入", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                httpZhuanRu(dataList.get(position).get(0)) ;
                            }
                        }) ;

                        // Only cancelling the dialog hides the overlay here; the two buttons leave
                        // it up until their request's Handler replies.
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                blackView.setVisibility(View.GONE) ;
                                proBar.setVisibility(View.GONE) ;
                            }
                        }) ;
                        builder.create().show();
                    }else { // 直接接单
                        httpJieDan(dataList.get(position).get(0)) ;
                    }
                }
            } else if (ddztStr.equals("待分配")) {
                addJiShouBz = "fenpei" ;
                fpjsddbh = dataList.get(position).get(0) ;
                fpjsList.clear() ;
                // Same two-step flow as the add-worker path, but it fetches the candidate list
                // with getJishou and the confirm sends setJishou.
                httpFPJSList(dataList.get(position).get(0)) ;
            } else if (ddztStr.equals("未开始")) { // 选择动力机具
                Intent ii_dljj = new Intent(HeZuoSheDingDanActivity.this, HeZuoSheDingDanXuabZeDongLiJiJuActivity.class) ;
                ii_dljj.putExtra("url", fuwuqi_url) ;
                ii_dljj.putExtra("uid", chuan_uid) ;
                ii_dljj.putExtra("ddbh", dataList.get(position).get(0)) ;
                // The machinery selection screen gets the base URL, user id and order number.
                // onActivityResult reloads when it returns result code 10 and only hides the
                // overlay when it is cancelled.
                startActivityForResult(ii_dljj,10);
            } else if (ddztStr.equals("进行中")) {
                httpQieHuanZhuangTai1("6", dataList.get(position).get(0));
            } else if (ddztStr.equals("待评价")) {
                zylbDialog = new ZuoYeLeiBieAddDialog(HeZuoSheDingDanActivity.this, "评价") ;

                zylbDialog.setOnPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditText editT = zylbDialog.getEditKouLing() ;
                        // An empty rating shows a toast and keeps the dialog open, so the user can
                        // type again or cancel.
                        if (editT.getText().toString().length() == 0) {
                            Toast.makeText(HeZuoSheDingDanActivity.this, "评价内容不能为空", Toast.LENGTH_LONG).show();
                        }else {
                            // The rating text and order number are sent with m=evaluation; the
                            // dialog closes as soon as the request starts and the reply goes to
                            // handler_czsucc, handler_czbnzr or handler_czfail.
                            httpPingJiaZhuangTai(editT.getText().toString(), dataList.get(position).get(0)) ;

                            zylbDialog.dismiss() ;
                            zylbDialog = null ;
                        }
                    }
                });
                zylbDialog.setOnNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancelling the rating dialog is the only way out of this branch without
                        // a request, so the overlay is hidden here.
                        blackView.setVisibility(View.GONE);
                        proBar.setVisibility(View.GONE);
                        zylbDialog.dismiss();
                        zylbDialog = null;
                    }
                }) ;

                zylbDialog.show() ;
            } else if (ddztStr.equals("已取消")) {
                // The "已取消" status is sent to hoState with state "2", the same value the "草稿"
                // branch sends.
                httpQieHuanZhuangTai1("2", dataList.get(position).get(0));
            } else {
                blackView.setVisibility(View.GONE) ;
                proBar.setVisibility(View.GONE) ;
            }
        }
    }

    @Override
    public void onClick(View view) { // 点击事件
        switch (view.getId()) {
            case R.id.zsbgfabu_quxiaoBu: // 取消选择分配人
                duoxuanLayout.setVisibility(View.GONE) ;
                break ;
            case R.id.zsbgfabu_quedingBu: // 确定选择分配人
                // Confirming with nothing checked only shows a toast, and the picker stays open.
                if (clickLsit.contains(true) ) {
                    String str2 = "" ;
                    String strid2 = "" ;
                    // Builds a comma-separated id list from the checked rows in picker order; for
                    // example, clickLsit [true, false, true] with fpjsList ids "5", "9", "12"
                    // gives strid2 "5,12".
                    for (int i = 0; i < clickLsit.size(); i++) {
                        if (clickLsit.get(i) == true) {
                            if (str2.equals("")) {
                                str2 = dxdataList.get(i);
                                strid2 = fpjsList.get(i).get(1);
                            } else {
                                str2 += "," + dxdataList.get(i);
                                strid2 += "," + fpjsList.get(i).get(1);
                            }
                        }
                    }

                    blackView.setVisibility(View.VISIBLE) ;
                    proBar.setVisibility(View.VISIBLE) ;
                    if (addJiShouBz.equals("add")) {
                        httpADDJiShouData(strid2);
                    }else {
                        httpFenPeiJiShouData(strid2);
                    }

                    // The picker is hidden as soon as the request starts; the outcome is reported
                    // by the action Handlers.
                    duoxuanLayout.setVisibility(View.GONE) ;
                }else {
                    Toast.makeText(HeZuoSheDingDanActivity.this, "请至少选择一人", Toast.LENGTH_LONG).show() ;
                }
                break ;
            case R.id.biaoti_titleblack_image: // 回退
                finish();
                break ;
            default:
                break ;
        }
    }

    /** 追加机手 */
    private void httpADDJiShouData(final String fpjsidstr) {
        // Sends m=addJishou for the order stored in fpjsddbh with the comma-separated worker ids.
        // Only ztm "0" counts as success; checking has("ztm") first sends a reply without that key
        // to the failure toast instead of throwing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String all_url = fuwuqi_url + "XNongJiZuoYe.do" ;
                List<NameValuePair> params = new ArrayList<NameValuePair>() ;
                params.add(new BasicNameValuePair("m", "addJishou")) ;
                params.add(new BasicNameValuePair("orderno", fpjsddbh)) ;
                params.add(new BasicNameValuePair("u", chuan_uid)) ;
                params.add(new BasicNameValuePair("id", fpjsidstr)) ;

                HttpPostRequest postRe = new HttpPostRequest(HeZuoSheDingDanActivity.this) ;
                String result = postRe.httpPostRequest(all_url, params) ;
                if (result == null || result.length() == 0) {
                    handler_null2.sendEmptyMessage(0) ;
                }else {
                    try {
                        JSONObject obj = new JSONObject(result) ;
                        if (obj.has("ztm") && obj.getString("ztm").equals("0")) {
                            handler_czsucc.sendEmptyMessage(1) ;
                        }else {
                            handler_czfail.sendEmptyMessage(2) ;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /** 分配机手 */
    private void httpFenPeiJiShouData(final String fpjsidstr) {
        // Same request shape as httpADDJiShouData but with m=setJishou, used for the "fenpei"
        // mode.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String all_url = fuwuqi_url + "XNongJiZuoYe.do" ;
                List<NameValuePair> params = new ArrayList<NameValuePair>() ;
                params.add(new BasicNameValuePair("m", "setJishou")) ;
                params.add(new BasicNameValuePair("orderno", fpjsddbh)) ;
                params.add(new BasicNameValuePair("u", chuan_uid)) ;
                params.add(new BasicNameValuePair("id", fpjsidstr)) ;

                HttpPostRequest postRe = new HttpPostRequest(HeZuoSheDingDanActivity.this) ;
                String result = postRe.httpPostRequest(all_url, params) ;
                if (result == null || result.length() == 0) {
                    handler_null2.sendEmptyMessage(0) ;
                }else {
                    try {
                        JSONObject obj = new JSONObject(result) ;
                        if (obj.has("ztm") && obj.getString("ztm").equals("0")) {
                            handler_czsucc.sendEmptyMessage(1) ;
                        }else {
                            handler_czfail.sendEmptyMessage(2) ;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /** 获取机手列表 */
    private void httpFPJSList(final String ddbh) {
        // Fetches the worker candidates for an order with m=getJishou. With ztm "0" each data
        // entry becomes a [name, id] row appended to fpjsList on this thread, and only then is
        // handler_jsrsucc told to build the picker.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String all_url = fuwuqi_url + "XNongJiZuoYe.do" ;
                List<NameValuePair> params = new ArrayList<NameValuePair>() ;
                params.add(new BasicNameValuePair("m", "getJishou")) ;
                params.add(new BasicNameValuePair("orderno", ddbh)) ;
                params.add(new BasicNameValuePair("u", chuan_uid)) ;

                HttpPostRequest postRe = new HttpPostRequest(HeZuoSheDingDanActivity.this) ;
                String result = postRe.httpPostRequest(all_url, params) ;
                MyLog.e("tag", "结果:" + result) ;
                if (result == null || result.length() == 0) {
                    handler_jsrfail.sendEmptyMessage(1) ;
                }else {
                    try {
                        JSONObject obj = new JSONObject(result) ;
                        String ztm = obj.getString("ztm") ;
                        if (ztm.equals("0")) {
                            JSONArray arr = obj.getJSONArray("data") ;
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj2 = arr.getJSONObject(i) ;
                                List<String> ll = new ArrayList<String>();
                                ll.add(obj2.getString("name")) ;
                                // getInt requires a numeric id; it is turned into a string here so
                                // that the picker can join it with commas.
                                ll.add("" + obj2.getInt("id")) ;
                                fpjsList.add(ll) ;
                            }

                            handler_jsrsucc.sendEmptyMessage(0) ;
                        }else if (ztm.equals("130015")) { // 无权限
                            Message mes = new Message() ;
                            mes.obj = obj.getString("msg") ;
                            handler_jsrwqx.sendMessage(mes) ;
                        }else {
                            handler_jsrfail.sendEmptyMessage(1) ;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /** 获取未分配机手列表 */
    private void httpWFPJSList(final String ddbh) {
        // Identical to httpFPJSList except that it asks for m=getwfpJishou, the list used when
        // adding workers to an order already under way.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String all_url = fuwuqi_url + "XNongJiZuoYe.do" ;
                List<NameValuePair> params = new ArrayList<NameValuePair>() ;
                params.add(new BasicNameValuePair("m", "getwfpJishou")) ;
                params.add(new BasicNameValuePair("orderno", ddbh)) ;
                params.add(new BasicNameValuePair("u", chuan_uid)) ;

                HttpPostRequest postRe = new HttpPostRequest(HeZuoSheDingDanActivity.this) ;
                String result = postRe.httpPostRequest(all_url, params) ;
                MyLog.e("tag", "结果:" + result) ;
                if (result == null || result.length() == 0) {
                    handler_jsrfail.sendEmptyMessage(1) ;
                }else {
                    try {
                        JSONObject obj = new JSONObject(result) ;
                        String ztm = obj.getString("ztm") ;
                        if (ztm.equals("0")) {
                            JSONArray arr = obj.getJSONArray("data") ;
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj2 = arr.getJSONObject(i) ;
                                List<String> ll = new ArrayList<String>();
                                ll.add(obj2.getString("name")) ;
                                ll.add("" + obj2.getInt("id")) ;
                                fpjsList.add(ll) ;
                            }

                            handler_jsrsucc.sendEmptyMessage(0) ;
                        }else if (ztm.equals("130015")) { // 无权限
                            Message mes = new Message() ;
                            mes.obj = obj.getString("msg") ;
                            handler_jsrwqx.sendMessage(mes) ;
                        }else {
                            handler_jsrfail.sendEmptyMessage(1) ;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /** 请求评价 */
    private void httpPingJiaZhuangTai(final String pjstr, final String ddbh) {
        // Sends the rating text with m=evaluation. ztm "0" reloads the list, "130027" shows the
        // server's message and anything else shows the generic failure toast.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String all_url = fuwuqi_url + "XNongJiZuoYe.do" ;
                List<NameValuePair> params = new ArrayList<NameValuePair>() ;
                params.add(new BasicNameValuePair("m", "evaluation")) ;
                params.add(new BasicNameValuePair("orderno", ddbh)) ;
                params.add(new BasicNameValuePair("u", chuan_uid)) ;
                params.add(new BasicNameValuePair("content", pjstr)) ;

                HttpPostRequest postRe = new HttpPostRequest(HeZuoSheDingDanActivity.this) ;
                String result = postRe.httpPostRequest(all_url, params) ;
                if (result == null || result.length() == 0) {
                    handler_null2.sendEmptyMessage(0) ;
                }else {
                    try {
                        JSONObject obj = new JSONObject(result) ;
                        if (obj.has("ztm") && obj.getString("ztm").equals("0")) {
                            handler_czsucc.sendEmptyMessage(1) ;
                        }else if (obj.has("ztm") && obj.getString("ztm").equals("130027")) {
                            Message mes = new Message() ;
                            mes.obj = obj.getString("msg") ;
                            handler_czbnzr.sendMessage(mes) ;
                        }else {
                            handler_czfail.sendEmptyMessage(2) ;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /** 接单 */
    private void httpJieDan(final String ddbh) {
        // Accepts an order with m=jieDan; "130020" is the code whose server message is shown to
        // the user.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String all_url = fuwuqi_url + "XNongJiZuoYe.do" ;
                List<NameValuePair> params = new ArrayList<NameValuePair>() ;
                params.add(new BasicNameValuePair("m", "jieDan")) ;
                params.add(new BasicNameValuePair("orderno", ddbh)) ;
                params.add(new BasicNameValuePair("u", chuan_uid)) ;

                HttpPostRequest postRe = new HttpPostRequest(HeZuoSheDingDanActivity.this) ;
                String result = postRe.httpPostRequest(all_url, params) ;
                if (result == null || result.length() == 0) {
                    handler_null2.sendEmptyMessage(0) ;
                }else {
                    try {
                        JSONObject obj = new JSONObject(result) ;
                        if (obj.has("ztm") && obj.getString("ztm").equals("0")) {
                            handler_czsucc.sendEmptyMessage(1) ;
                        }else if (obj.has("ztm") && obj.getString("ztm").equals("130020")) {
                            Message mes = new Message() ;
                            mes.obj = obj.getString("msg") ;
                            handler_czbnzr.sendMessage(mes) ;
                        }else {
                            handler_czfail.sendEmptyMessage(2) ;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /** 农活转入合作社 */
    private void httpZhuanRu(final String ddbh) {
        // Transfers an order to the cooperative with m=intoHzs; "130014" is the code whose server
        // message is shown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String all_url = fuwuqi_url + "XNongJiZuoYe.do" ;
                List<NameValuePair> params = new ArrayList<NameValuePair>() ;
                params.add(new BasicNameValuePair("m", "intoHzs")) ;
                params.add(new BasicNameValuePair("orderno", ddbh)) ;
                params.add(new BasicNameValuePair("u", chuan_uid)) ;

                HttpPostRequest postRe = new HttpPostRequest(HeZuoSheDingDanActivity.this) ;
                String result = postRe.httpPostRequest(all_url, params) ;
                if (result == null || result.length() == 0) {
                    handler_null2.sendEmptyMessage(0) ;
                }else {
                    try {
                        JSONObject obj = new JSONObject(result) ;
                        if (obj.has("ztm") && obj.getString("ztm").equals("0")) {
                            handler_czsucc.sendEmptyMessage(1) ;
                        }else if (obj.has("ztm") && obj.getString("ztm").equals("130014")) {
                            Message mes = new Message() ;
                            mes.obj = obj.getString("msg") ;
                            handler_czbnzr.sendMessage(mes) ;
                        }else {
                            handler_czfail.sendEmptyMessage(2) ;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /** 切换订单状态 */
    private void httpQieHuanZhuangTai1(final String state, final String ddbh) {
        // Sends m=hoState with the target state string chosen by the caller; only ztm "0" counts
        // as success, and then the current tab reloads.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String all_url = fuwuqi_url + "XNongJiZuoYe.do" ;
                List<NameValuePair> params = new ArrayList<NameValuePair>() ;
                params.add(new BasicNameValuePair("m", "hoState")) ;
                params.add(new BasicNameValuePair("orderno", ddbh)) ;
                params.add(new BasicNameValuePair("state", state)) ;
                params.add(new BasicNameValuePair("u", chuan_uid)) ;

                HttpPostRequest postRe = new HttpPostRequest(HeZuoSheDingDanActivity.this) ;
                String result = postRe.httpPostRequest(all_url, params) ;
                if (result == null || result.length() == 0) {
                    handler_null2.sendEmptyMessage(0) ;
                }else {
                    try {
                        JSONObject obj = new JSONObject(result) ;
                        if (obj.has("ztm") && obj.getString("ztm").equals("0")) {
                            handler_czsucc.sendEmptyMessage(1) ;
                        }else {
                            handler_czfail.sendEmptyMessage(2) ;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /** 请求网络数据 */
    private void httpData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String allUrl = fuwuqi_url + "XNongJiZuoYe.do" ;
                List<NameValuePair> params = new ArrayList<NameValuePair>() ;
                params.add(new BasicNameValuePair("m", "MyOrder")) ;
                // The tab index is copied before the network call so that the reply can be tagged
                // with the tab it was requested for, even if the user switches tabs meanwhile.
                final int status = selectIndex ;
                params.add(new BasicNameValuePair("status", "" + status)) ;
                params.add(new BasicNameValuePair("u", chuan_uid)) ;
                // The ishzs flag follows chuan_bz: "1" in cooperative mode, "0" otherwise.
                if (chuan_bz.equals("hezuoshe")) { // 要加状态确定是合作社工单还是农活
                    params.add(new BasicNameValuePair("ishzs", "1"));
                }else {
                    params.add(new BasicNameValuePair("ishzs", "0"));
                }

                HttpPostRequest postRe = new HttpPostRequest(HeZuoSheDingDanActivity.this) ;
                String result = postRe.httpPostRequest(allUrl, params) ;
                MyLog.e("tag","----"+result) ;
                if (result == null || result.length() == 0) {
                    handler_null.sendEmptyMessage(0) ;
                }else {
                    try {
                        JSONObject obj = new JSONObject(result) ;
                        String ztm = obj.getString("ztm") ;
                        if (ztm.equals("0")) {
                            JSONArray arr = obj.getJSONArray("data") ;
                            // Rows are collected in a local list and handed over through msg.obj,
                            // so the worker thread never touches the adapter's list.
                            List<List<String>> rows = new ArrayList<List<String>>() ;
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj2 = arr.getJSONObject(i) ;
                                List<String> ll = new ArrayList<String>();
                                // Column order must match what the row adapter and quxiaoDDClick
                                // expect: order number at 0, status text at 1.
                                ll.add(obj2.getString("orderno")) ;
                                ll.add(obj2.getString("orderstatus")) ;
                                ll.add(obj2.getString("module")) ;
                                ll.add(obj2.getString("zydate")) ;
                                ll.add(obj2.getString("fzr")) ;
                                ll.add(obj2.getString("zyposition")) ;
                                rows.add(ll) ;
                            }

                            Message mes = new Message() ;
                            mes.what = 1 ;
                            mes.arg1 = status ;
                            mes.obj = rows ;
                            handler_ztmzq.sendMessage(mes) ;
                        } else if (ztm.equals("000103")) {
                            handler_ztmcanshu.sendEmptyMessage(2) ;
                        } else {
                            Message mess = new Message() ;
                            mess.obj = ztm ;
                            handler_ztmother.sendMessage(mess) ;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen made no change, so only the overlay that youceDDClick may have
        // shown is hidden.
        if(resultCode==RESULT_CANCELED){
            blackView.setVisibility(View.GONE) ;
            proBar.setVisibility(View.GONE) ;
            return;
        }
        // Code 10 is the machinery selection screen; the list reloads only when it also returns
        // result code 10.
        if(requestCode==10 && resultCode==10){
            dataList.clear() ;
            httpData() ; // 请求网络数据
            return;
        }
        // Code 11 is the order detail screen, with the same matching rule.
        if(requestCode==11 && resultCode==11){
            dataList.clear() ;
            httpData() ; // 请求网络数据
            return;
        }
    }

    /** 判断网络 */
    public boolean isNetConnected(Context context) {
        // A null context, or no active network, gives false; otherwise the active network must be
        // both connected and available.
        if (context != null) {
            ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
            if (mNetInfo != null) {
                return mNetInfo.isConnected() && mNetInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Supplies one page per titArr entry. Each page is a new ListView bound to the shared order
     * adapter and to this activity's click handler, so every page shows the currently loaded tab's
     * rows.
     */
    final class MoreOagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return titArr.length ;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh ListView is created each time a page is instantiated, and destroyItem
            // removes it again, so pages keep no state of their own.
            ListView listView = new ListView(HeZuoSheDingDanActivity.this) ;
            listView.setDivider(new ColorDrawable(0xfff5f5f5));
            listView.setDividerHeight(30) ;
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(HeZuoSheDingDanActivity.this);
            container.addView(listView);
            return listView ;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titArr[position] ;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned by instantiateItem is the page view itself, so identity is
            // enough to match them.
            return view == object;
        }
    }
}

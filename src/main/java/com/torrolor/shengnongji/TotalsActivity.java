/*
 * A four-tab main screen: a home page in a WebView, a machinery list fetched over HTTP, a message
 * summary counted from two local databases, and a personal menu list. A tab press swaps the
 * activity's content view to one of four pre-inflated layouts, rebinds the shared title bar and
 * tab bar, and builds that tab's content only on its first visit. The machinery request runs on a
 * background thread that fills list fields and then signals a Handler, which builds the adapter on
 * the main thread. onResume and a registered broadcast receiver recount unread messages into the
 * same list the message adapter holds. The server base URL, module, subsidy flag and user ids are
 * read from several SharedPreferences files.
 */
package com.torrolor.shengnongji;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.torrolor.adapter.NongjiBaseAdapter;
import com.torrolor.adapter.WodeBaseAdapyer;
import com.torrolor.adapter.XiaoxiBaseAdapter;
import com.torrolor.db.DbmOAmessage;
import com.torrolor.db.DbmOAmessageDiaoDu;
import com.torrolor.db.OAmessage;
import com.torrolor.db.myConst;
import com.torrolor.other.BadgeView;
import com.dalterix.other.CloseActivityClass;
import com.torrolor.other.HttpGetRequest;
import com.dalterix.other.MyLog;
import com.torrolor.other.SerMap;
import com.torrolor.shengnongji.nongji.HongGanTaAnQuanShiShiXinXiActivity;
import com.torrolor.shengnongji.nongji.NongjiCheXinXiActivity;
import com.torrolor.shengnongji.nongji.NongjiNextActivity;
import com.torrolor.shengnongji.nongji.XuanZeSheBeiorZhiJianActivity;
import com.torrolor.shengnongji.shouye.ShouYeDaoHangActivity;
import com.torrolor.shengnongji.xiaoxi.HongGanTaAnQuanBaoJingLieBiaoActivity;
import com.torrolor.shengnongji.xiaoxi.XiaoxiNextActivity;
import com.torrolor.shengnongji.xiaoxi.XiaoxiNextDiaoduActivity;
import com.torrolor.shengnongji.xiaoxi.XiaoxiNextWebActivity;
import com.torrolor.shengnongji.xinzhijian.OneShouYeSelectXinActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on all eight tab-bar views itself, and list-row clicks for both the machinery and
 * the message lists.
 */
public class TotalsActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {

	private static HashMap<String,String> cookieContiner = new HashMap<String,String>();
	private SerMap sermap;								//序列化Activity间传递对象
	private SharedPreferences share;
	/**
	 * Set only in onDestroy; getHttpRequest checks it before starting each request thread,
	 * including every retry.
	 */
	private boolean isStop = false;
	private TextView biaoti_title;						//四个activity的标题
 	/**
 	 * Each tab has an image and a text button that act the same. The fields are looked up again
 	 * after every setContentView, so they always point at the tab bar currently on screen.
 	 */
 	private ImageButton tabbar_image_first,tabbar_image_second,tabbar_image_third,tabbar_image_four;
 	private Button tabbar_text_first,tabbar_text_second,tabbar_text_third,tabbar_text_four; 	
 	private LayoutInflater flater = null;				//布局加载器
 	/**
 	 * Inflated once without a parent and reused on every tab switch, so a tab keeps its state
 	 * between visits. shouyeView uses the same layout as the first content view but is a separate
 	 * copy.
 	 */
 	private View wodeView,xiaoxiView,nongjiView,shouyeView;
 	
 	//我的
 	private ListView wode_listView = null;				//我的的ListView
	/**
	 * Holds a single row: the six strings built in wodeViewInit.
	 */
	private List<ArrayList<String>> wode_list = null;
	private WodeBaseAdapyer wode_adapter = null;
	
	//消息
	private ListView xiaoxi_listView = null;			//消息的ListView
	private XiaoxiBaseAdapter xiaoxi_adapter = null;
	/**
	 * The message adapter keeps a reference to this exact list, so xiaoxiDataArr refills it in
	 * place instead of replacing it.
	 */
	private List<Map<String, Object>> xiaoxi_list = new ArrayList<Map<String,Object>>();
	private BadgeView tabbar_xiaoxi_badgeview;			//消息右上角的小红点
	/**
	 * strs2 gives the row titles and strs3 the badge counts, matched by index; the alarm count at
	 * index 1 is always "0".
	 */
	private String[] strs2 = {"公告","报警","调度信息"};
	private String[] strs3 = new String[3];
	
	private DbmOAmessage dbm_gonggao;
	private DbmOAmessageDiaoDu dbm_diaodu;
	private String userName;
	
	private List<OAmessage> list_oam_gonggao = new ArrayList<OAmessage>();
	private List<OAmessage> list_oam_diaodu = new ArrayList<OAmessage>();
	
	//农机
	private ListView nongji_listView = null;			//农机的ListView
	private NongjiBaseAdapter nongji_adapter = null;
	/**
	 * Null means no machinery request has started yet. An empty list is created just before a
	 * request, and the request thread adds names to it.
	 */
	private List<String> nongji_list = null;
	/**
	 * nongji_jibie comes from the server reply and selects both the adapter constructor and what a
	 * row click opens; nongji_jibie2 is passed on to the next level.
	 */
	private String nongji_jibie = null,nongji_jibie2 = null;
	private ImageView nongji_biaoti_blackImage;
	private TextView nongji_biaoti_rightBu;
	
	//首页
	private ImageView shouye_biaoti_black;
	private TextView shouye_biaoti_right;
	private WebView shouye_webView = null;
	private ProgressBar shouye_mbar ;
	/**
	 * Stays 0 until the home tab is chosen from the tab bar for the first time.
	 */
	private int num = 0;
	private String shouye_title;
	private String result = null;
	//进度条
	private ProgressBar mBar ;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, or the window feature can no longer be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.totals_njcx);
		CloseActivityClass.activityList.add(this);
		
		Intent inten = this.getIntent();	//接收序列化传递对象
		shouye_title = inten.getStringExtra("title");
		// The launching intent must carry an extras bundle, or getExtras() returns null and this
		// line throws. If the key is missing, sermap stays null and is passed on as is to the
		// device-selection screen.
		sermap=(SerMap)inten.getExtras().get("shengshixian");
		share=getSharedPreferences("login_success",Context.MODE_PRIVATE);
		// May be null if no login has saved a name; it is used as the first menu row and as the
		// message-database query key.
		userName=share.getString("user_name", null);
		
		dbm_gonggao = new DbmOAmessage(TotalsActivity.this);
		dbm_diaodu =  new DbmOAmessageDiaoDu(TotalsActivity.this);		
		
		flater = getLayoutInflater();
		// Only attached when a tab is chosen; until then the layout from setContentView above is
		// on screen.
		shouyeView = flater.inflate(R.layout.totals_njcx, null);
		nongjiView = flater.inflate(R.layout.nongji, null);
		xiaoxiView = flater.inflate(R.layout.xiaoxi, null);
		wodeView = flater.inflate(R.layout.wode, null);
		
		initWithButton();
				
		shouyeViewInit();
		
		// Each broadcast with this action recounts the message badges, but only once the message
		// tab has been built.
		IntentFilter infil = new IntentFilter("com.torrolor.shengnongji.XIAOXI");
		XiaoxiBroadCast xiaoxibro = new XiaoxiBroadCast();
		registerReceiver(xiaoxibro, infil);
		// Only warns; shouyeViewInit has already started loading the home page.
		if (!isNetConnected(this)) {
			Toast.makeText(this, "无法连接网络", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The current tab is recognised by the title text that judgeClickTabbars sets, so these
		// strings must stay the same as the ones set there.
		if (biaoti_title.getText().toString().equals("我的")) {
			wode_adapter.notifyDataSetChanged();
		}
	    if (biaoti_title.getText().toString().equals("消息")) {
	    	// Recounts unread messages, because a screen started from the message list may have
	    	// changed their state.
	    	xiaoxiDataArr();
			xiaoxi_adapter.notifyDataSetChanged();
		}	
	}

	/**
	 * findViewById searches only the current content view, so this must run after every
	 * setContentView. Otherwise the fields keep pointing at views from the layout that was swapped
	 * out.
	 */
	private void initWithButton(){	
		biaoti_title = (TextView)findViewById(R.id.biaoti_title);
		// Always resets the title to the home title; the other tabs set their own title after
		// calling this.
		biaoti_title.setText(shouye_title);
		
		tabbar_image_first = (ImageButton)findViewById(R.id.tabbar_image_first);
		tabbar_image_second = (ImageButton)findViewById(R.id.tabbar_image_second);
		tabbar_image_third = (ImageButton)findViewById(R.id.tabbar_image_third);
		tabbar_image_four = (ImageButton)findViewById(R.id.tabbar_image_four);
		
		tabbar_text_first = (Button)findViewById(R.id.tabbar_text_first);
		tabbar_text_second = (Button)findViewById(R.id.tabbar_text_second);
		tabbar_text_third = (Button)findViewById(R.id.tabbar_text_third);
		tabbar_text_four = (Button)findViewById(R.id.tabbar_text_four);
			
		tabbar_image_first.setOnClickListener(this);
		tabbar_image_second.setOnClickListener(this);
		tabbar_image_third.setOnClickListener(this);
		tabbar_image_four.setOnClickListener(this);
		
		tabbar_text_first.setOnClickListener(this);
		tabbar_text_second.setOnClickListener(this);
		tabbar_text_third.setOnClickListener(this);
		tabbar_text_four.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		judgeClickTabbars(v);
	}
	
	private void wodeViewInit(){
		
		// The adapter receives these six strings as one row list and decides how to show them.
		ArrayList<String> arr = new ArrayList<String>();
		
		arr.add(userName);
		arr.add(" ");
		arr.add("修改密码");
		arr.add("设置");
		arr.add("帮助与反馈");
		arr.add("版本更新");
		
		wode_list = new ArrayList<ArrayList<String>>();
		wode_list.add(arr);
		
		wode_listView = (ListView)wodeView.findViewById(R.id.wode_listview);
		wode_adapter = new WodeBaseAdapyer(this, wode_list);
		wode_listView.setAdapter(wode_adapter);		
	}
	
	private void xiaoxiViewInit(){

		xiaoxiDataArr();
		// Looked up through the activity, which works because this runs only right after
		// xiaoxiView became the content view.
		xiaoxi_listView = (ListView)findViewById(R.id.xiaoxi_listView);
		xiaoxi_adapter = new XiaoxiBaseAdapter(this, xiaoxi_list);
		xiaoxi_listView.setAdapter(xiaoxi_adapter);		
		// onItemClick tells this list apart from the machinery list by reference.
		xiaoxi_listView.setOnItemClickListener(this);
	}
	
	private void xiaoxiDataArr(){
		//数据库调用
		list_oam_gonggao.clear();
		list_oam_diaodu.clear();
		// The fields are replaced by the lists the database helpers return for this user, so the
		// counts below come only from fresh results.
		list_oam_gonggao = dbm_gonggao.GetOAmsgList(userName);
		list_oam_diaodu = dbm_diaodu.GetOAmsgList(userName);
		int gongaonum = 0;
		for (int i = 0; i < list_oam_gonggao.size(); i++) {
			OAmessage oam = list_oam_gonggao.get(i);
			// Only entries whose state equals myConst.RECV_UNREAD are counted.
			if (oam.getState() == myConst.RECV_UNREAD) {
				gongaonum++;
			}
		}
		int diaodunum = 0;
		for (int i = 0, lenth =  list_oam_diaodu.size() ; i < lenth; i++) {
			OAmessage oam =  list_oam_diaodu.get(i);
			if (oam.getState() == myConst.RECV_UNREAD) {
				diaodunum++;
			}
		}
		// Example: 3 unread notices and 1 unread dispatch message give badges "3", "0", "1" for
		// the three rows.
		strs3[0] = ""+gongaonum;
		strs3[1] = "0";
		strs3[2] = ""+diaodunum;
		// Rows are rebuilt in strs2 order, so row positions 0, 1 and 2 match the cases in
		// onItemClick.
		xiaoxi_list.clear();
		for (int i = 0; i < 3; i++) {			
			Map<String, Object> map = new HashMap<String,Object>();
			map.put("title", strs2[i]);
			map.put("badge", strs3[i]);
			xiaoxi_list.add(map);
		}
	}
	
	private void nongjiViewInit(){
		// These ids also exist in the home layout; findViewById resolves them in the machinery
		// layout now on screen, so each tab gets its own title-bar views.
		nongji_biaoti_blackImage = (ImageView)findViewById(R.id.biaoti_titleblack_image);
		nongji_biaoti_blackImage.setVisibility(View.GONE);
		
		nongji_biaoti_rightBu =  (TextView) findViewById(R.id.biaoti_title_right);
		nongji_biaoti_rightBu.setText("新增农机");
		nongji_biaoti_rightBu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//选择设备 页面
				SharedPreferences share = getSharedPreferences("shebeifandzhijianf", Context.MODE_PRIVATE);
				String changshang =  share.getString("changshang", "");
				String changshangid = share.getString("changshangid","");
				Intent intent = new Intent(TotalsActivity.this,XuanZeSheBeiorZhiJianActivity.class);
				intent.putExtra("biaozhi", "zj-xz");
				intent.putExtra("str",changshang);
				intent.putExtra("strid",changshangid);
				Bundle bundle = new Bundle();
				bundle.putSerializable("shengshixian", sermap);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// The list is set to an empty list before the network check, so a visit already in
		// progress is not started twice. When offline it is set back to null, so the next visit to
		// the tab tries again.
		nongji_list = null;
		nongji_list = new ArrayList<String>();
		// Visible while loading; the Handler hides it once the list is bound.
		mBar = (ProgressBar)findViewById(R.id.nongji_progressbar);
		// 获取网络是否连接
		if (!isNetConnected(this)) {
			Toast.makeText(this, "无法连接网络", Toast.LENGTH_SHORT).show();
			nongji_list = null;
			return;
		}
		getHttpRequest();	
	}
	
	private void shouyeViewInit(){
		shouye_biaoti_black = (ImageView)findViewById(R.id.biaoti_titleblack_image);
		shouye_biaoti_black.setVisibility(View.GONE);
		shouye_biaoti_right = (TextView)findViewById(R.id.biaoti_title_right);
		shouye_biaoti_right.setText("刷新");
		// Refresh switches to no-cache mode and clears the cache, including disk files, before
		// reloading. It then restores the normal cache mode.
		shouye_biaoti_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				shouye_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				shouye_webView.clearCache(true);
				shouye_webView.reload();
				shouye_webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			}
		});
				
		shouye_mbar = (ProgressBar)findViewById(R.id.shouye_progressbar);
		
		shouye_webView = (WebView)findViewById(R.id.shouye_webview);
		WebSettings settings = shouye_webView.getSettings();
		// Required for the page's scripts to run and to call the jsjiaohu bridge.
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setDomStorageEnabled(true);
		// Uses cached resources when present, even if expired, and only goes to the network
		// otherwise; the refresh button is the way to force fresh content.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		settings.setLoadsImagesAutomatically(true);
		settings.setAllowFileAccess(true);
		
		// Exposes Jsjiaohu to page scripts as window.jsjiaohu; only its @JavascriptInterface
		// methods are callable.
		shouye_webView.addJavascriptInterface(new Jsjiaohu(), "jsjiaohu");
		
		shouye_webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links on the configured server load inside the WebView. Any other URL is handed
				// to the system with ACTION_VIEW, and if no app can open it the error is only
				// printed. Returning true in both cases keeps the WebView on its current page.
				if (isServerUrl(url)) {
					view.loadUrl(url);
					return true;
				}
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs on every finished load, including error pages, so the progress bar never
				// stays up after a load completes.
				shouye_mbar.setVisibility(View.GONE);
				shouye_webView.setVisibility(View.VISIBLE);
			}			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		
		SharedPreferences share_url = getSharedPreferences("fuwuqi_name_url",Context.MODE_PRIVATE);
		String fuwuqi_url = share_url.getString("fuwuqi_url", null);	
		SharedPreferences share_mokuai = getSharedPreferences("mokuai", Context.MODE_PRIVATE);
		String mokuai  =  share_mokuai.getString("mokuai", "shensong");
		// The page's ssxt parameter uses the short name "hongganta" for this module; every other
		// module name is passed as saved.
		if (mokuai.equals("honggantaanquan")) {
			mokuai = "hongganta";
		}
		SharedPreferences share_butie = getSharedPreferences("butie", Context.MODE_PRIVATE);
		String butie = share_butie.getString("butie", "1");
		SharedPreferences share_user = getSharedPreferences("userid", Context.MODE_PRIVATE);
		String u = share_user.getString("userid", "");
		// The saved base URL must end with a slash, because the path is appended directly.
		// Example: with base B, userid 42 and no module or subsidy saved, this gives B +
		// "zhny/appH5/htm/shouYe.html?u=42&ssxt=shensong&subsidy=1".
		String syUrl = fuwuqi_url+"zhny/appH5/htm/shouYe.html?u="+u+"&ssxt="+mokuai+"&subsidy="+butie;
		MyLog.e("tag", "shouye:"+syUrl);
		shouye_webView.loadUrl(syUrl);
	}

	/**
	 * Returns false when no base URL is saved or url is null. Host and scheme are compared without
	 * regard to case, while the port must match exactly. Uri.getPort gives -1 when no port is
	 * written, so a base without a port and a link with ":80" count as different servers.
	 */
	private boolean isServerUrl(String url) {
		String base = getSharedPreferences("fuwuqi_name_url",Context.MODE_PRIVATE).getString("fuwuqi_url", null);
		if (base == null || url == null) {
			return false;
		}
		Uri server = Uri.parse(base);
		Uri target = Uri.parse(url);
		return server.getHost() != null && server.getHost().equalsIgnoreCase(target.getHost())
				&& server.getScheme() != null && server.getScheme().equalsIgnoreCase(target.getScheme())
				&& server.getPort() == target.getPort();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first moves through the home WebView's history, which is the one shouyeViewInit
		// last bound, even while another tab is on screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && shouye_webView.canGoBack()) {
			shouye_webView.goBack();	//goBack()表示返回webView的上一页面 
			return true;
		}
		return  super.onKeyDown(keyCode, event);
	}

	private void judgeClickTabbars(View views){
		// The image and text button of a tab share the same branch.
		int id = views.getId();
		if (id == R.id.tabbar_image_first || id == R.id.tabbar_text_first) {
			setContentView(shouyeView);
			initWithButton();
			biaoti_title.setText(shouye_title);
			// The first time home is picked from the tab bar, shouyeView's own WebView has not
			// been set up yet, because the first setup ran on the initial content view. After that
			// it is reused without reloading.
			if (num == 0) {
				shouyeViewInit();
				num = 1;
			}
			// In each branch only the chosen tab gets its "_color" drawable and tabtextcolor; the
			// other three are reset to the white variants.
			tabbar_image_second.setImageResource(R.drawable.second_whilte);
			tabbar_text_second.setTextColor(getResources().getColor(R.color.tabtextwhilte));
        	tabbar_image_first.setImageResource(R.drawable.first_color);
        	tabbar_text_first.setTextColor(getResources().getColor(R.color.tabtextcolor));
        	tabbar_image_third.setImageResource(R.drawable.third_whilte);
        	tabbar_text_third.setTextColor(getResources().getColor(R.color.tabtextwhilte));
        	tabbar_image_four.setImageResource(R.drawable.four_whilte);
        	tabbar_text_four.setTextColor(getResources().getColor(R.color.tabtextwhilte));
		} else if (id == R.id.tabbar_image_second || id == R.id.tabbar_text_second) {
			setContentView(nongjiView);
			initWithButton();
			biaoti_title.setText("农机");
			// nongji_list is set by nongjiViewInit once a request has started, so a later visit
			// does not start a second request while the first is still pending. A failed reply
			// clears it again, so the next visit retries.
			if (nongji_list == null) {
				nongjiViewInit();		
			}
			tabbar_image_second.setImageResource(R.drawable.second_color);
			tabbar_text_second.setTextColor(getResources().getColor(R.color.tabtextcolor));
        	tabbar_image_first.setImageResource(R.drawable.first_whilte);
        	tabbar_text_first.setTextColor(getResources().getColor(R.color.tabtextwhilte));
        	tabbar_image_third.setImageResource(R.drawable.third_whilte);
        	tabbar_text_third.setTextColor(getResources().getColor(R.color.tabtextwhilte));
        	tabbar_image_four.setImageResource(R.drawable.four_whilte);
        	tabbar_text_four.setTextColor(getResources().getColor(R.color.tabtextwhilte));
		} else if (id == R.id.tabbar_image_third || id == R.id.tabbar_text_third) {
			setContentView(xiaoxiView);
			initWithButton();
			biaoti_title.setText("消息");
			// Built only once; after that the badges are refreshed by onResume and the broadcast
			// receiver.
			if (xiaoxi_listView == null) {
				xiaoxiViewInit();
			}	
			tabbar_image_second.setImageResource(R.drawable.second_whilte);
			tabbar_text_second.setTextColor(getResources().getColor(R.color.tabtextwhilte));
        	tabbar_image_first.setImageResource(R.drawable.first_whilte);
        	tabbar_text_first.setTextColor(getResources().getColor(R.color.tabtextwhilte));
        	tabbar_image_third.setImageResource(R.drawable.third_color);
        	tabbar_text_third.setTextColor(getResources().getColor(R.color.tabtextcolor));
        	tabbar_image_four.setImageResource(R.drawable.four_whilte);
        	tabbar_text_four.setTextColor(getResources().getColor(R.color.tabtextwhilte));
		} else if (id == R.id.tabbar_image_four || id == R.id.tabbar_text_four) {
			setContentView(wodeView);
			initWithButton();
			biaoti_title.setText("我的");
			if (wode_listView == null) {
				wodeViewInit();
			}
			tabbar_image_second.setImageResource(R.drawable.second_whilte);
			tabbar_text_second.setTextColor(getResources().getColor(R.color.tabtextwhilte));
        	tabbar_image_first.setImageResource(R.drawable.first_whilte);
        	tabbar_text_first.setTextColor(getResources().getColor(R.color.tabtextwhilte));
        	tabbar_image_third.setImageResource(R.drawable.third_whilte);
        	tabbar_text_third.setTextColor(getResources().getColor(R.color.tabtextwhilte));
        	tabbar_image_four.setImageResource(R.drawable.four_color);
        	tabbar_text_four.setTextColor(getResources().getColor(R.color.tabtextcolor));
		}
    
	}	
	
	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there and may touch views. The worker thread only sends an empty message.
	 */
	private Handler http_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			nongji_listView = null;
			nongji_adapter = null;
			
			// Looks the list up in the current content view, which is the machinery layout when
			// the user is still on that tab.
			nongji_listView = (ListView)findViewById(R.id.nongji_listView);
			// For these two levels the adapter also receives the vid, ischeck and sbcs lists,
			// which match nongji_list by index.
			if (nongji_jibie.equals("hezuoshe") || nongji_jibie.equals("nongjishou")) {
				nongji_adapter = new NongjiBaseAdapter(TotalsActivity.this, nongji_list, nongji_jibie,nongji_listbz,nongji_listvid,nongji_listsbcs);
			} else{
				nongji_adapter = new NongjiBaseAdapter(TotalsActivity.this,nongji_list, nongji_jibie);
			}
			nongji_listView.setAdapter(nongji_adapter);
			nongji_listView.setOnItemClickListener(TotalsActivity.this);
			mBar.setVisibility(View.GONE);
			nongji_listView.setVisibility(View.VISIBLE);
		}		
	};
	/**
	 * Filled only when the level is hezuoshe or nongjishou, with one entry per name in
	 * nongji_list.
	 */
	private List<String> nongji_listvid = null;
	private List<String> nongji_listbz = null;
	private List<String> nongji_listsbcs = null;
	
	//网络请求
	private void getHttpRequest(){
	
		// A new thread is started only while the activity has not been destroyed; each retry below
		// comes back through this check.
		if (!isStop) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				SharedPreferences share_url = getSharedPreferences("fuwuqi_name_url",Context.MODE_PRIVATE);
				String fuwuqi_url = share_url.getString("fuwuqi_url", null);	
				SharedPreferences share_butie = getSharedPreferences("butie", Context.MODE_PRIVATE);
				String butie = share_butie.getString("butie", "1");
				SharedPreferences share_mokuai = getSharedPreferences("mokuai", Context.MODE_PRIVATE);
				String mokuai = share_mokuai.getString("mokuai", "shensong");
				String url;
				// The two URLs differ only in the m parameter: this module sends "hongganta",
				// every other module sends its saved name.
				if (mokuai.equals("honggantaanquan")) {
					url = fuwuqi_url +"ReportAreaDeep.do?che=-1&che2=no&jiBie=all&jiBie2=all&sheng=no&shi=no&t=nongjinum&xian=no&xiang=no&hezuoshe=no&cun=no&region=no&type=4&subsidy="+butie+"&m=hongganta&zhijian=1";
				} else {	
					url = fuwuqi_url+"ReportAreaDeep.do?che=-1&che2=no&jiBie=all&jiBie2=all&sheng=no&shi=no&t=nongjinum&xian=no&xiang=no&hezuoshe=no&cun=no&region=no&type=4&subsidy="+butie+"&m="+mokuai+"&zhijian=1";					
				}
				MyLog.e("tag", "农机url:"+url);
				HttpGetRequest getRe = new HttpGetRequest(TotalsActivity.this);
				// Blocking call, which is why it runs on this worker thread.
				String result = getRe.httpGetRequest(url);
				Log.e("tag", "result:"+result);
				try {
					JSONObject obj = new JSONObject(result);
					String ztm = obj.getString("ztm");				
					// Any status other than "0" starts the whole request again on a new thread,
					// with no delay. This repeats until a valid reply arrives or isStop is set.
					if (!ztm.equals("0") || obj.isNull("ztm") ){
						getHttpRequest();
						return;					
					}
					// A reply that lacks the data or either level field is also retried.
					if (obj.isNull("data") || obj.isNull("jiBie") || obj.isNull("jiBie2")) {
						getHttpRequest();
						return;
					}
					nongji_jibie = obj.getString("jiBie");
					nongji_jibie2 = obj.getString("jiBie2");
					// These lists are created again on each successful pass, so entries from
					// earlier replies are not carried over.
					if (nongji_jibie.equals("hezuoshe") || nongji_jibie.equals("nongjishou")) {
						nongji_listvid = new ArrayList<String>();
						nongji_listbz = new ArrayList<String>();
						nongji_listsbcs = new ArrayList<String>();
					} 
					JSONArray jsonArr = obj.getJSONArray("data");
					for (int i = 0,lenth = jsonArr.length(); i < lenth;i++ ) {
						 JSONObject meimap = (JSONObject) jsonArr.get(i);
						 // An entry without a name restarts the whole request. Names already added
						 // in this pass are cleared from nongji_list first.
						 if (meimap.isNull("name")) {
							nongji_list.clear();
							getHttpRequest();
							return;
							}
						 String name = meimap.getString("name");
						 nongji_list.add(name);
						 if (nongji_jibie.equals("hezuoshe") || nongji_jibie.equals("nongjishou")) {
							 String vid = meimap.getString("vid");
								nongji_listvid.add(vid);
							 // ischeck is read as an int and stored as text. When sbcs is absent,
							 // "1" is stored, so that list stays aligned with the names.
							 String bz = meimap.getInt("ischeck")+"";
								nongji_listbz.add(bz);	
								if (meimap.has("sbcs")) {
									String sbcsid = meimap.getInt("sbcs")+"";
									nongji_listsbcs.add(sbcsid);
								}else {
									nongji_listsbcs.add("1");
								}
						 }
					}
					// The Handler reads the same fields directly; nothing is copied into the
					// message.
					http_handler.sendEmptyMessage(0);
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure sends no message, so the progress bar stays up. Setting the
					// list to null lets the next visit to the tab start a new request.
					nongji_list = null;
				}				
			}
		}).start();
	}
		
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		ListView listView = (ListView)	arg0;
		// arg2 is the row position, used as the index into nongji_list and the lists that match
		// it.
		if ( listView == nongji_listView) {
			// These two levels open a per-vehicle screen keyed by vid. Any other level drills down
			// one region level, using jibie2 and the row name.
			if (nongji_jibie.equals("hezuoshe") || nongji_jibie.equals("nongjishou")) {
				SharedPreferences share_mokuai = getSharedPreferences("mokuai", Context.MODE_PRIVATE);
				String mokuai = share_mokuai.getString("mokuai", "shensong");
				if (mokuai.equals("honggantaanquan")) {
					Intent ii_hgtssxx = new Intent(this, HongGanTaAnQuanShiShiXinXiActivity.class);
					ii_hgtssxx.putExtra("vid", nongji_listvid.get(arg2));
					ii_hgtssxx.putExtra("title_name", nongji_list.get(arg2));
					startActivity(ii_hgtssxx);
				}else {
					Intent intentche = new Intent(this, NongjiCheXinXiActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("title_name", nongji_list.get(arg2));
					bundle.putString("vid", nongji_listvid.get(arg2));
					bundle.putString("biaozhi", "nongji");
					bundle.putString("sbcs", nongji_listsbcs.get(arg2));
					intentche.putExtras(bundle);
					startActivity(intentche);					
				}
			} else {
				Intent intent = new Intent(this, NongjiNextActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("jibie2", nongji_jibie2);
				bundle.putString("name", nongji_list.get(arg2));
				intent.putExtras(bundle);
				startActivity(intent);
			}	
		} 
		if (listView == xiaoxi_listView) {
			 // Positions follow the row order built by xiaoxiDataArr: 0 notices, 1 alarms, 2
			 // dispatch messages.
			 switch (arg2) {
			case 0:
				Intent intent_xiao1 = new Intent(this, XiaoxiNextActivity.class);
				startActivity(intent_xiao1);
				break;
			case 1:
				SharedPreferences share_mokuai = getSharedPreferences("mokuai", Context.MODE_PRIVATE);
				String mokuai = share_mokuai.getString("mokuai", "shensong");
				if (mokuai.equals("honggantaanquan")) {
					Intent ii_hgtaqbjlb = new Intent(this, HongGanTaAnQuanBaoJingLieBiaoActivity.class);
					ii_hgtaqbjlb.putExtra("biaozhi", "all");
					startActivity(ii_hgtaqbjlb);
				} else {		
					Intent intent_baojing = new Intent(this, XiaoxiNextWebActivity.class);
					startActivity(intent_baojing);
				}
				break;
			case 2:
				Intent intent_xiao2 = new Intent(this, XiaoxiNextDiaoduActivity.class);
				startActivity(intent_xiao2);
				break;

			default:
				break;
			}
		}
	}
	/**
	 * Methods are called from page scripts through the "jsjiaohu" name, not on the main thread;
	 * they only read preferences, build intents and start activities.
	 */
	public final class Jsjiaohu {
		@JavascriptInterface
		public void getAppFunctionDaohang2(String lat,String lng) {
			MyLog.e("che","跳转导航页面,纬度:"+lat+";经度:"+lng);
			// lat and lng must be decimal strings; anything else makes parseDouble throw before
			// any navigation happens.
			Double gpslat = Double.parseDouble(lat);
			Double gpslng = Double.parseDouble(lng);
			Intent intent = new Intent(TotalsActivity.this,ShouYeDaoHangActivity.class);
			Bundle bundle = new Bundle();
			bundle.putDouble("gpslat", gpslat);
			bundle.putDouble("gpslng", gpslng);
			intent.putExtras(bundle);
			startActivity(intent);

		}	
		@JavascriptInterface
		public void getAppZhiJianFun(String alia,String zjms ,String deep,String lat,String lng, String vhcid) {
			MyLog.e("che","跳转质检界面:"+alia);
			SharedPreferences sharet = getSharedPreferences("rgzjzhlogin_success",Context.MODE_PRIVATE);
			String userid = sharet.getString("userid", "");
			// Requires a separate quality-inspection login saved in rgzjzhlogin_success; with no
			// userid saved, only a toast is shown.
			if (userid.equals("")) {
				Toast.makeText(TotalsActivity.this, "请登录人工质检账号", Toast.LENGTH_LONG).show();
				return;
			}
			
			Intent intent = new Intent(TotalsActivity.this,OneShouYeSelectXinActivity.class);
			intent.putExtra("dkid", alia);
			intent.putExtra("zjms", zjms);
			intent.putExtra("vhcid", vhcid);		
			startActivity(intent);

		}	
	}
	
	/**
	 * Refreshes only once the message adapter exists. Before that, the first visit to the message
	 * tab counts from the database anyway.
	 */
	public class XiaoxiBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if (xiaoxi_adapter!=null) {
				xiaoxiDataArr();
				xiaoxi_adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * True only when there is an active network that reports both connected and available; a null
	 * context gives false.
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
	
	@Override
	protected void onDestroy() {
		// Stops new request threads from starting; a request already in flight still runs to its
		// end.
		isStop = true;
		super.onDestroy();
	}
}

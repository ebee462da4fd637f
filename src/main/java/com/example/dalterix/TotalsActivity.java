/*
 * Runs a four-tab screen (home, publish, messages, mine) by swapping the activity's content view
 * between four layouts that are inflated once and reused. onCreate reads carousel data from the
 * launching intent, builds the home page and, when online, starts a background version check whose
 * result reaches a main-thread handler that may offer an update. The home page asks for one
 * location fix, then fetches news for that region on a worker thread; handler1, handler2 or
 * handler3 receive the outcome on the main thread. Once a monitoring account is logged in, a
 * self-reposting runnable polls notice and dispatch counts every ten seconds until onDestroy
 * removes it.
 */
package com.example.dalterix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.example.lunbotu.ADBean;
import com.example.lunbotu.TuTu;
import com.karics.library.zxing.android.CaptureActivity;
import com.torrolor.other.MyApplication;
import com.torrolor.other.SelectPicPopupWindow;
import com.torrolor.shengnongji.mokuai.MoKuaiActivity;
import com.torrolor.shengnongji.mokuai.MoKuaiSSHActivity;
import com.dalterix.adapter.FaBuViewBaseAdapter;
import com.dalterix.adapter.ShouYeViewBaseAdapter;
import com.dalterix.adapter.ViewPagerAdapter;
import com.dalterix.adapter.WoDeViewBaseAdapter;
import com.dalterix.adapter.XinXiViewBaseAdapter;
import com.dalterix.anquanjianli.AnQuanJianLiLieBiaoActivity;
import com.dalterix.chagongxu.GongXuLieBiaoActivity;
import com.dalterix.chazhoubian.ChaZhouBianNewActivity;
import com.dalterix.chazhoubian.ZhouBianLieBiaoActivity;
import com.dalterix.fabu.ErShouNongJiActivity;
import com.dalterix.fabu.FaBuNongHuoActivity;
import com.dalterix.fabu.NongChanPinActivity;
import com.dalterix.fabu.ZhaoPinJiShouActivity;
import com.dalterix.hezuosheguanli.HeZuoSheGuanLiActivity;
import com.dalterix.hezuosheguanli.HeZuoSheNongTianBiaoJiActivity;
import com.dalterix.hezuosheguanli.NongJiGuanLiActivity;
import com.dalterix.jishoufuwu.JiShouFuWuLieBiaoActivity;
import com.dalterix.mianbaosuyuan.MianBaoSuYuanNewShouYeActivity;
import com.dalterix.other.CloseActivityClass;
import com.dalterix.other.HttpGetRequest;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.PermissionUtil;
import com.dalterix.other.PublicClass;
import com.dalterix.other.QieHuanShenFenDialog;
import com.dalterix.other.UpdateInfo;
import com.dalterix.other.UpdateInfoService;
import com.dalterix.rengongzhijian.RenGongZhiJianXuanZeZuoYeLeiXingActivity;
import com.dalterix.rengongzhijian.WeiXianCeSuoXiangZhenLieBiaoActivity;
import com.dalterix.shangshuicecai.ShangShuiCeCaiXiangZhenLieBiaoActivity;
import com.dalterix.shengshixiansanjiliandong.City_cnActivity;
import com.dalterix.wangshangbangong.WangShangBanGongActivity;
import com.dalterix.wode.NongYouZhangHaoLoginActivity;
import com.dalterix.xiaoxi.DiaoDuLieBiaoActivity;
import com.dalterix.xiaoxi.GongGaoLieBiaoActivity;
import com.dalterix.xinwen.XinWenGengDuoLieBiaoActivity;
import com.dalterix.xinwen.XinWenXiangQingActivity;
import com.dalterix.yaoyiyao.YaoYiYaoActivity;
import com.dalterix.zhangshangketang.ZhangShangKeTangLieBiaoActivity;
import com.dalterix.zuoyechaxun.ZuoYeChaXunActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 整个农页的页面，包括首页，发布，消息，我的界面
 */
public class TotalsActivity extends Activity implements OnClickListener,OnItemClickListener,OnPageChangeListener,WoDeViewBaseAdapter.WoDeViewListener{

    /**
     * Tab bar widgets, looked up again by initWithButton after every setContentView. Each tab
     * layout must therefore contain all eight ids, because the lookups are used without null
     * checks.
     */
    private ImageButton tabbar_image_first,tabbar_image_second,tabbar_image_third,tabbar_image_four;
    private Button tabbar_text_first,tabbar_text_second,tabbar_text_third,tabbar_text_four;
    /**
     * Shared title text, also looked up again after each content swap.
     */
    private TextView biaoti_title;
    
    /**
     * Root views for the four tabs, inflated once in onCreate. Because each tree is reused, list
     * views found inside it keep their adapters across tab switches, and the lazy init methods run
     * only once.
     */
    private View shouyeView,fabuView,xinxiView,gerenView;
    private LayoutInflater flater;
    
    /**
     * Path appended to fuwuqi_url to form the news request URL.
     */
    private String xinwenUrl="XXinWenZiXun.do";
    
    //首页界面
  	private ScrollView shouyeScrollview;
  	/**
  	 * Carousel controller. initAD replaces it, and onDestroy calls destroyView on it, so it must
  	 * be non-null by then; initAD runs before any network check.
  	 */
  	private TuTu tu;
  	private ImageView sydwImageView,sysImageView;
  	private TextView sydwTextView;
  	
  	private PermissionUtil permissionUtil;
  	/**
  	 * Base server URL from PublicClass. onCreate derives imagehttp_url from it, and the
  	 * nearby-services tile compares it with fixed base URLs to pick an activity.
  	 */
  	private String fuwuqi_url;//服务器总地址
  	
  	/**
  	 * Ensures polling starts at most once per activity. The first of handler1, handler2, handler3
  	 * or the monitoring-account login result to reach its check sets it and starts the timer.
  	 */
  	private boolean isDS=false;//是否接受订阅信息
  	
  	//上部分监控模块内容
  	private LinearLayout mk_hzsLinear,mk_gjLinear,mk_yglLinear,mk_zycxLinear;
  	
  	/**
  	 * Carousel caption text and dot strip, handed to TuTu by initAD.
  	 */
  	private TextView tv_msg;	//文字广告
  	private LinearLayout ll_dian,mLlDot;		//点点标志
  	/**
  	 * ad_viewPage shows the ad carousel; mokuai_vp pages through the two grids of module tiles.
  	 */
  	private ViewPager ad_viewPage,mokuai_vp;	//轮播图,模块ViewPager
  	
  	/**
  	 * Adapter over viewsList, which holds exactly viewOne and viewTwo.
  	 */
  	private ViewPagerAdapter pagerAdapter;		//模块viewPageAdapter
  	private List<View> viewsList;				//模块页面View
  	private View viewOne,viewTwo;
  	/**
  	 * Index of the highlighted module-page dot. onPageSelected uses the old value to clear the
  	 * previous dot before highlighting the new one.
  	 */
  	private int vpcurIndex=0;					//viewpage当前页面
  	
  	//定位
  	private AMapLocationClient mLocationClient = null;
  	/**
  	 * Selected region (province, city, district). Empty until the location fix or the city picker
  	 * fills them. The news request sends them as POST parameters, and the more-news screen
  	 * receives them as extras.
  	 */
  	private String dw_sheng="",dw_shi="",dw_xian="";
  	private boolean isStop = false;
  	
  	protected static final String Environment = null;

    private ListView wode_listView=null;
    /**
     * Row labels for the mine list. Index 0 holds "phone;role", index 1 is a blank spacer, and
     * indexes 2 to 10 name the nine account types.
     */
    private List<String> wodeLsit;
    /**
     * Nine account display names, aligned with wodeLsit rows 2 to 10 at an offset of two.
     * onActivityResult writes slot requestCode-2 for request codes 2 to 10.
     */
    private List<String> wodezhanghaoList;

  	private WoDeViewBaseAdapter wodeAdapter;
  	private QieHuanShenFenDialog qhsfDialog;
  	private RadioGroup qhsfRadioGroup;
  	/**
  	 * Role picked in the switch-role dialog. Reset to the first role every time the dialog opens,
  	 * so the saved value is that role unless the user changes the radio choice.
  	 */
  	private String mrShenfen="机手";
  	/**
  	 * Avatar source popup (camera or gallery). Its clicks go to itemsOnClick.
  	 */
  	private SelectPicPopupWindow menuWindow; // 弹出框
  	
  	private ListView xinxi_listView=null;
  	private XinXiViewBaseAdapter xinxiAdapter; 
  	
  	private ListView fabu_listView=null;
  	private FaBuViewBaseAdapter fabuAdapter;
  	/**
  	 * Publish list rows. The empty strings at positions 1 and 6 are placeholders: onItemClick does
  	 * nothing for position 1 and has no case for 6.
  	 */
  	private String[] fabuviewArr={"发布农活","","农机购买","二手农机",
  			"农资供需","农产品","","招聘机手"};
  	
  	/**
  	 * Zero until the home tab is first clicked. That first click re-runs shouyeViewInit on
  	 * shouyeView, a separate tree from the one set in onCreate; later clicks reuse the wired
  	 * widgets.
  	 */
  	private int num=0;
  	private LinearLayout mk_djbLinear,mk_yyyLinear,mk_zsktLinear,mk_zfjgLinear,
  	mk_wsbgLinear,mk_tqhbLinear,mk_aqjlLinear,mk_rgzjLinear,mk_mbsyLinear,
  	mk_ktcjLinear,mk_sscjLinear;
  	
  	/**
  	 * Main-thread handler created in onCreate. It gets the version-check message and is also
  	 * passed to downLoadFile. Every message it receives re-runs the isNeedUpdate check, whatever
  	 * its what value.
  	 */
  	private Handler banben_handler;//下载进度进行显示
  	private ProgressDialog progressDialog;
  	private UpdateInfoService updateInfoService;//UpdateInfoService的实例
  	private UpdateInfo info;
  	
  	/**
  	 * Scheme plus host part of fuwuqi_url, ending in a slash.
  	 */
  	private String imagehttp_url;
    
    private ListView shouye_listView=null;
  	/**
  	 * Temporaries that handler3 fills from the message, copies into the shouye lists, then clears
  	 * and nulls.
  	 */
  	private List<String> btList;
    private List<String> fbtList;
    private List<String> xwidList;
    /**
     * Backing data for the news list. The three shouye lists are index-aligned (title, time, news
     * id), and onItemClick reads the id at the tapped position.
     */
    private List<String> shouyeBTList;
    private ShouYeViewBaseAdapter shouyeAdapter;
    private List<String> shouyeFBTList;
    private List<String> shouyeXWIDList;
  	
  	private LinearLayout xwgengduoLinear;
  	
  	/**
  	 * Carousel beans, rebuilt by initAD from urls and des.
  	 */
  	List<ADBean> listADbeans;		//广告相关
  	/**
  	 * Replaced in onCreate by the intent's arrays. initAD loops over urls.length and reads des at
  	 * the same index, so des must be at least as long as urls.
  	 */
  	private String[] tzUrls=new String[3];
  	private String[] des=new String[3];
  	private String[] urls=new String[3];
  	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because window features cannot be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.totals);
        
        //把activity加入全局变量
        CloseActivityClass.activityList.add(this);
        
        //申请权限
        permissionUtil=new PermissionUtil(this);
        // Asks for runtime permissions first. The rest of onCreate does not wait for the user's
        // answer.
        permissionUtil.applyPermission();
      //获取本地数据保存判断用户是否登陆
      		SharedPreferences mSP=getSharedPreferences("njjkzhlogin_success", MODE_PRIVATE);
      		// A stored monitoring-account userid counts as logged in; only then are the
      		// application fields set and the alarm started.
      		String njjkuid=mSP.getString("userid", "");
      		if(njjkuid.equals("")){
      			
      		}else{
      			// The application object is cast to MyApplication, so the manifest must declare
      			// that class.
      			MyApplication myapp=(MyApplication)getApplication();
      			myapp.userName="dalterix";
      			myapp.alarmApplitation();//设置定时器
      		}
      		
        PublicClass pc=new PublicClass();
        fuwuqi_url=pc.TDFUWUQI;
        String one[]=fuwuqi_url.split("//");//http  domain
        String two[]=one[1].split("/");
        imagehttp_url=one[0]+"//"+two[0]+"/";//服务器域名地址
        
        Intent ii=getIntent();
        
        // Carousel titles, image URLs and jump URLs come from the launching activity. If an extra
        // is missing it reads as null, and initAD would then fail on urls.length.
        String lbttitleArr[]=ii.getStringArrayExtra("lbttitle");
        String lbturlArr[]=ii.getStringArrayExtra("lbturl");
        String lbttzurlArr[]=ii.getStringArrayExtra("lbttzurl");
        
        flater=getLayoutInflater();
	    // Second inflation of the layout already shown by setContentView. The home tab switches to
	    // this separate tree, which is why num forces shouyeViewInit once more.
	    shouyeView=flater.inflate(R.layout.totals, null);
	    fabuView=flater.inflate(R.layout.fabuview, null);
	    xinxiView=flater.inflate(R.layout.xinxiview, null);
	    gerenView=flater.inflate(R.layout.gerenview, null);
	    
	    //初始化按钮，哪个按钮被点击进入哪个界面
	    initWithButton();
	    // These assignments must come before shouyeViewInit, because initAD reads the arrays.
	    des=lbttitleArr;
	    urls=lbturlArr;
	    tzUrls=lbttzurlArr;
        //初始化首页界面
        shouyeViewInit();
        //判断网络
  		boolean isnet=isNetConnected(TotalsActivity.this);
  		if(!isnet){
  			Toast.makeText(TotalsActivity.this, "请连接网络", Toast.LENGTH_LONG).show();
  			return;
  		}
  		
  		// The message's what value is ignored; only updateInfoService.isNeedUpdate decides whether
  		// the dialog appears.
  		banben_handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (updateInfoService.isNeedUpdate()) {
                    showUpdateDialog();
                }
            }
        };
        
		// The version lookup runs off the main thread. info is assigned before the message is
		// sent, so the dialog can read it. Any exception is only printed, no message is sent, and
		// no dialog appears.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 实例化工具类
					updateInfoService = new UpdateInfoService(TotalsActivity.this);
					// 获取更新实例
					info = updateInfoService.getUpDateInfo();
					// 发消息给主线程 更新UI
					banben_handler.sendEmptyMessage(8);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
    }
    
    /**
     * 显示更新对话框,供主线程使用
     */
    private void showUpdateDialog() {
        // The dialog cannot be cancelled, so the user must pick a button. "Update now" downloads
        // only if external storage is mounted; "not now" does nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(TotalsActivity.this);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle("有新版本");
        builder.setCancelable(false);
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                //判断sdcard是否存在
                if (android.os.Environment.getExternalStorageState().equals(
                        android.os.Environment.MEDIA_MOUNTED)) {
                    // Uses the URL from the UpdateInfo fetched on the background thread.
                    downFile(info.getUrl());
                } else {
                    Toast.makeText(TotalsActivity.this, "SD卡不可用,请插入SD卡", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 下载更新包
     * @param url
     */

    private void downFile(final String url) {
        // Shows a horizontal progress dialog starting at 0, then hands it and banben_handler to
        // the service, which receives both for the download.
        progressDialog = new ProgressDialog(TotalsActivity.this);    //进度条，在下载的时候实时更新进度，提高用户友好度
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在下载");
        progressDialog.setMessage("请稍等...");
        progressDialog.setProgress(0);
        progressDialog.show();
        updateInfoService.downLoadFile(url, progressDialog, banben_handler);
    }
    
    //初始化按钮中点击不同的按钮进入的界面不同
    private void initWithButton(){
    	// Looks the widgets up in whichever tree is the current content view, so it must run after
    	// each setContentView; otherwise the fields would still point into the previous tree. It
    	// also resets the title to 首页, so callers set their own title afterwards.
    	biaoti_title=(TextView)findViewById(R.id.biaoti_title);
    	biaoti_title.setText("首页");
    	
    	tabbar_image_first=(ImageButton)findViewById(R.id.tabbar_image_first);
    	tabbar_image_second=(ImageButton)findViewById(R.id.tabbar_image_second);
    	tabbar_image_third=(ImageButton)findViewById(R.id.tabbar_image_third);
    	tabbar_image_four=(ImageButton)findViewById(R.id.tabbar_image_four);
    	
    	tabbar_text_first=(Button)findViewById(R.id.tabbar_text_first);
    	tabbar_text_second=(Button)findViewById(R.id.tabbar_text_second);
    	tabbar_text_third=(Button)findViewById(R.id.tabbar_text_third);
    	tabbar_text_four=(Button)findViewById(R.id.tabbar_text_four);
    	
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
		
		// Tab bar buttons and all fifteen module tiles share this listener; judgeClickTabbars
		// tells them apart by view id.
		judgeClickTabbars(v);
	}
	
	//初始化我的界面
	private void wodeViewInit(){
		// Reads each stored account name, falling back to placeholder text when none is saved.
		// wodeclickButton treats the phone default "农友登录" as "not logged in".
		SharedPreferences mSP=getSharedPreferences("zhuce_nongyou", MODE_PRIVATE);
		String nyname=mSP.getString("phone", "农友登录");
		String nyshenfen=mSP.getString("shenfen", "--");
		
    	SharedPreferences mSP1=getSharedPreferences("hzszhlogin_success", MODE_PRIVATE);
		String hzszh=mSP1.getString("fuwuqianduname", "点击添加账号");
		
		mSP1=getSharedPreferences("njjkzhlogin_success", MODE_PRIVATE);
		String njjkzh=mSP1.getString("fuwuqianduname", "点击添加账号");
		
		mSP1=getSharedPreferences("zhddzhlogin_success", MODE_PRIVATE);
		String zhddzh=mSP1.getString("fuwuqianduname", "点击添加账号");
		
		mSP1=getSharedPreferences("aqjlzhlogin_success", MODE_PRIVATE);
		String aqjlzh=mSP1.getString("fuwuqianduname", "点击添加账号");
		
		mSP1=getSharedPreferences("wsbgzhlogin_success", MODE_PRIVATE);
		String wsbgzh=mSP1.getString("fuwuqianduname", "点击添加账号");
		
		SharedPreferences share_njcx=getSharedPreferences("login_success", MODE_PRIVATE);
		String njcxzh=share_njcx.getString("fuwuqianduname", "点击添加账号");
		
		SharedPreferences share_rgzj=getSharedPreferences("rgzjzhlogin_success", MODE_PRIVATE);
		String rgzjzh=share_rgzj.getString("fuwuqianduname", "点击添加账号");
		
		SharedPreferences share_ktcj=getSharedPreferences("ktcjzhlogin_success", MODE_PRIVATE);
		String ktcjzh=share_ktcj.getString("fuwuqianduname", "点击添加账号");
		
		SharedPreferences share_ktcj1=getSharedPreferences("sscjzhlogin_success", MODE_PRIVATE);
		String sscjzh=share_ktcj1.getString("fuwuqianduname", "点击添加账号");
		
    	// Row order here must match both the nine names below and the request codes used in
    	// onItemClick and onActivityResult.
    	wodeLsit=new ArrayList<String>();
    	wodeLsit.add(nyname+";"+nyshenfen);
    	wodeLsit.add(" ");
    	wodeLsit.add("合作社账号");
    	wodeLsit.add("农机监控账号");
    	wodeLsit.add("作业查询账号");
    	wodeLsit.add("安全监理账号");
    	wodeLsit.add("网上办公账号");
    	wodeLsit.add("农机查询账号");
    	wodeLsit.add("人工质检账号");
    	wodeLsit.add("坑塘采集账号");
    	wodeLsit.add("商水厕采账号");
    	
    	wodezhanghaoList=new ArrayList<String>();
    	wodezhanghaoList.add(hzszh);
    	wodezhanghaoList.add(njjkzh);
    	wodezhanghaoList.add(zhddzh);
    	wodezhanghaoList.add(aqjlzh);
    	wodezhanghaoList.add(wsbgzh);
    	wodezhanghaoList.add(njcxzh);
    	wodezhanghaoList.add(rgzjzh);
    	wodezhanghaoList.add(ktcjzh);
    	wodezhanghaoList.add(sscjzh);
    	
    	// Runs after setContentView(gerenView), so the lookup finds the list inside gerenView. The
    	// activity is also passed as the button listener, which receives wodeclickButton
    	// callbacks.
    	wode_listView=(ListView)findViewById(R.id.geren_listview);
    	wodeAdapter=new WoDeViewBaseAdapter(TotalsActivity.this,wodeLsit,wodezhanghaoList,TotalsActivity.this);
    	wode_listView.setAdapter(wodeAdapter);
    	wode_listView.setOnItemClickListener(this);
	}
	
	//消息界面
	private void xinxiViewInit(){
		// Runs only on the first visit to the messages tab; the list keeps its adapter in the
		// reused xinxiView.
		if(xinxi_listView==null){
			xinxi_listView=(ListView)findViewById(R.id.xinxi_listview);
	    	xinxiAdapter=new XinXiViewBaseAdapter(TotalsActivity.this);
	    	xinxi_listView.setAdapter(xinxiAdapter);
	    	xinxi_listView.setOnItemClickListener(this);
		}
		
	}
	
	//发布界面
	private void fabuViewInit(){
		// Same one-time setup for the publish tab, with rows taken from fabuviewArr.
		if(fabu_listView==null){
			fabu_listView=(ListView)findViewById(R.id.fabuview_listView);
			fabuAdapter=new FaBuViewBaseAdapter(TotalsActivity.this,fabuviewArr);
			fabu_listView.setAdapter(fabuAdapter);
			fabu_listView.setOnItemClickListener(this);
		}
		
	}
	
    //首页界面初始化，初始化首页内容
  	private void shouyeViewInit(){
  		// Wires the location and scan buttons, the ad carousel, the module pager and the news
  		// list. Then, if online, it starts a one-shot location request whose callback loads the
  		// news.
  		sydwImageView=(ImageView)findViewById(R.id.biaoti_titleleft_image);
  		sydwTextView=(TextView)findViewById(R.id.biaoti_titleleft_textview);
  		
  		//设置地点图片按钮
  		sydwImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent ii_city=new Intent(TotalsActivity.this,City_cnActivity.class);
				// Request code 7 is shared with the crop-query account login. onActivityResult
				// separates them by result code: 7 means a city was picked, 6 means an account
				// login.
				startActivityForResult(ii_city, 7);
			}
		});
  		
  		//设置地点文字按钮
  		sydwTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent ii_city=new Intent(TotalsActivity.this,City_cnActivity.class);
				startActivityForResult(ii_city, 7);
			}
		});
  		
  		// On a re-run after a region is already known, shows that district instead of the layout's
  		// default text.
  		if(!dw_xian.equals("")){
  			sydwTextView.setText(dw_xian);
  		}
  		
  		sysImageView=(ImageView)findViewById(R.id.biaoti_titleright_image);
  		
  		//设置 扫一扫
  		sysImageView.setOnClickListener(new OnClickListener() {
  			
			@Override
			public void onClick(View arg0) {
				// Opens the QR scanner with a "bz" extra naming the scan mode.
				Intent ii_sys=new Intent(TotalsActivity.this,CaptureActivity.class);
				ii_sys.putExtra("bz", "扫一扫");
				startActivity(ii_sys);
			}
		});
  		
  		//初始化轮播图相关内容
  		ad_viewPage = (ViewPager) findViewById(R.id.shouye_viewPage);
  		tv_msg=(TextView)findViewById(R.id.tv_msg);			//广告文字
  		ll_dian=(LinearLayout)findViewById(R.id.ll_dian);	//广告点
		
  		initAD();
  		
  		shouyeScrollview=(ScrollView)findViewById(R.id.total_scrollview);
  		
  		mokuai_vp=(ViewPager)findViewById(R.id.shouye_mokuaiviewpager);
  		mLlDot=(LinearLayout)findViewById(R.id.shouye_mokuai_ll_dot);
		// Starts from a fresh list so pages from an earlier call are not added twice.
		viewsList=null;				//防止遗留资源问题
		viewsList=new ArrayList<>();
		viewOne=LayoutInflater.from(this).inflate(R.layout.shouyemokuai_one, null);
		viewTwo=LayoutInflater.from(this).inflate(R.layout.shouyemokuai_two, null);
		viewsList.add(viewOne);			//加入viewList
		viewsList.add(viewTwo);
		
		pagerAdapter=new ViewPagerAdapter(viewsList);
		mokuai_vp.setAdapter(pagerAdapter);
		
		// Restores the page index remembered in vpcurIndex.
		mokuai_vp.setCurrentItem(vpcurIndex);
		mokuai_vp.setOnPageChangeListener(this);
		// Adds one dot per page, so two dots. Dot 0 is highlighted, and onPageSelected moves the
		// highlight afterwards.
		for(int i=0;i<viewsList.size();i++){
			mLlDot.addView(LayoutInflater.from(this).inflate(R.layout.dot, null));
		}
		
		mLlDot.getChildAt(0).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.vp_dot_select);
		
		// Tiles are looked up inside the two inflated page views, not through the activity,
		// because the pages are not part of the content view until the pager attaches them.
		mk_hzsLinear=(LinearLayout)viewOne.findViewById(R.id.shouyemokuai_one_hezuoshe);
		mk_gjLinear=(LinearLayout)viewOne.findViewById(R.id.shouyemokuai_one_guangjie);
		mk_yglLinear=(LinearLayout)viewOne.findViewById(R.id.shouyemokuai_one_yigongli);
		mk_zycxLinear=(LinearLayout)viewOne.findViewById(R.id.shouyemokuai_one_zuoyechaxun);
		mk_djbLinear=(LinearLayout)viewOne.findViewById(R.id.shouyemokuai_one_dajiabang);
		mk_yyyLinear=(LinearLayout)viewOne.findViewById(R.id.shouyemokuai_one_yaoyiyao);
		mk_zsktLinear=(LinearLayout)viewOne.findViewById(R.id.shouyemokuai_one_zhanghsdangketang);
		mk_zfjgLinear=(LinearLayout)viewOne.findViewById(R.id.shouyemokuai_one_anquanjianli);
		mk_wsbgLinear=(LinearLayout)viewTwo.findViewById(R.id.shouyemokuai_two_wangshangbangong);
		mk_tqhbLinear=(LinearLayout)viewTwo.findViewById(R.id.shouyemokuai_two_tianqihoubao);
		mk_aqjlLinear=(LinearLayout)viewTwo.findViewById(R.id.shouyemokuai_two_nongjichaxun);//nongjichaxun
		mk_rgzjLinear=(LinearLayout)viewTwo.findViewById(R.id.shouyemokuai_two_rengongzhijian);
		mk_mbsyLinear=(LinearLayout)viewTwo.findViewById(R.id.shouyemokuai_two_mianbaosuyuan);//mianbaosuyuan
		mk_ktcjLinear=(LinearLayout)viewTwo.findViewById(R.id.shouyemokuai_two_kengtangcaiji);
		mk_sscjLinear=(LinearLayout)viewTwo.findViewById(R.id.shouyemokuai_two_shangshuicaiji);
		
		// All tiles route to onClick and then judgeClickTabbars, which dispatches on each tile's
		// layout id, not on the field name.
		mk_hzsLinear.setOnClickListener(this);
		mk_gjLinear.setOnClickListener(this);
		mk_yglLinear.setOnClickListener(this);
		mk_zycxLinear.setOnClickListener(this);
		mk_djbLinear.setOnClickListener(this);
		mk_yyyLinear.setOnClickListener(this);
		mk_zsktLinear.setOnClickListener(this);
		mk_zfjgLinear.setOnClickListener(this);
		mk_wsbgLinear.setOnClickListener(this);
		mk_tqhbLinear.setOnClickListener(this);
		mk_aqjlLinear.setOnClickListener(this);//nongjichaxun
		mk_rgzjLinear.setOnClickListener(this);
		mk_mbsyLinear.setOnClickListener(this);//mianbaosuyuan
		mk_ktcjLinear.setOnClickListener(this);
		mk_sscjLinear.setOnClickListener(this);
  		
  	  xwgengduoLinear=(LinearLayout)findViewById(R.id.shouye_xinwengengduo);
  	  xwgengduoLinear.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Passes the current region so the full news list matches the home page's region.
			Intent ii_xwgd=new Intent(TotalsActivity.this,XinWenGengDuoLieBiaoActivity.class);
			ii_xwgd.putExtra("sheng", dw_sheng);
			ii_xwgd.putExtra("shi", dw_shi);
			ii_xwgd.putExtra("xian", dw_xian);
			startActivity(ii_xwgd);
		}
	  });
  	  
  	// New empty lists bound to a new adapter. handler3 appends to these same instances, so the
  	// adapter sees the new rows after notifyDataSetChanged.
  	shouyeBTList=null;
    shouyeFBTList=null;
    shouyeXWIDList=null;
  	shouyeBTList=new ArrayList<String>();
    shouyeFBTList=new ArrayList<String>();
    shouyeXWIDList=new ArrayList<String>();
    
    shouye_listView=(ListView)findViewById(R.id.shouye_listView);
	shouyeAdapter=new ShouYeViewBaseAdapter(TotalsActivity.this,shouyeBTList,shouyeFBTList);
	shouye_listView.setAdapter(shouyeAdapter);
	shouye_listView.setOnItemClickListener(this);
	
    // The list starts with zero rows here; each news handler measures it again after new data
    // arrives.
    setListViewHeightBasedOnChildren(shouye_listView);//动态设置listView的长度适应
		
		//判断网络
  		boolean isnet=isNetConnected(TotalsActivity.this);
  		// When offline, no location client is created and no news is requested, so the news list
  		// stays empty.
  		if(!isnet){
  			Toast.makeText(TotalsActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
  			return;
  		}
  		mLocationClient = new AMapLocationClient(getApplicationContext());
		//设置定位回调监听
		AMapLocationListener mLocationListener =new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				// Only a successful fix is handled: the client is stopped, then news is requested.
				// A fix with any other error code is ignored, so no news loads.
				if (amapLocation != null) {
					if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {//定位成功
						//可在其中解析amapLocation获取相应内容。
						mLocationClient.stopLocation();
						
						// The region is filled from the fix only while both city and district are
						// empty, so a city picked before the fix arrives is not overwritten.
						if(dw_xian.equals("")&&dw_shi.equals("")){
							dw_sheng= amapLocation.getProvince();
							dw_shi= amapLocation.getCity();
							dw_xian= amapLocation.getDistrict();
							sydwTextView.setText(dw_xian);
						}
		  				
		   				// The news request sends dw_sheng, dw_shi and dw_xian, so it must run
		   				// after they are set.
		   				httpXinWenData();//必须保证定位后执行
		   				
					}
				}
			}
		};
		mLocationClient.setLocationListener(mLocationListener);
		//设置定位参数
		AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// One-shot mode, so the callback normally fires once, and stopLocation also ends it.
		mLocationOption.setOnceLocation(true);
		mLocationClient.setLocationOption(mLocationOption);
		mLocationClient.startLocation();
	}
	
	//设置listview的高度，防止显示不全
	public void setListViewHeightBasedOnChildren(ListView listView)
    {  
        ListAdapter listAdapter = listView.getAdapter();   
        if (listAdapter == null) {  
            return;  
        }  
        int totalHeight = 0;  
        int len=listAdapter.getCount();
        for (int i = 0; i <len; i++) {
            View listItem = listAdapter.getView(i, null, listView);  
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight(); 
        }  
        MyLog.e("tag", "----shouyelistviewheight---"+totalHeight);
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)); 
        listView.setLayoutParams(params);  
    }
	
	/**
	 * 初始化广告
	 */
	private void initAD(){
		// Drops the old carousel and its beans before building new ones. Each bean takes its
		// caption from des[i], its image from urls[i] and the id string "0", "1" and so on from
		// its index.
		if(tu!=null){
			tu=null;
		}
		if(listADbeans!=null){
			listADbeans.clear();
			listADbeans=null;
		}
		listADbeans = new ArrayList<>();
		for (int i = 0; i < urls.length; i++) {
			ADBean adBean = new ADBean();
			adBean.setAdName(des[i]);
			adBean.setId("" + i);
			adBean.setImgUrl(urls[i]);
			listADbeans.add(adBean);
		}
		// TuTu receives the pager, caption, dots and jump URLs, and is started with the argument
		// 3000.
		tu = new TuTu(ad_viewPage, tv_msg, ll_dian,TotalsActivity.this, listADbeans, tzUrls);
		tu.startViewPager(3000);
	}
	
	//按钮和按钮点击事件
	private void judgeClickTabbars(View v){
		// The four tab cases swap in a reused root view, rebind the tab bar, set the title, run
		// one-time setup, and color the chosen tab (*_caise icon, title_luse text) while graying
		// the other three. Most module cases first check that a userid is stored in the matching
		// login preferences; an empty value shows a toast and returns without starting anything.
		Intent ii;
		
		int id=v.getId();
		switch (id) {
		
			//底部按钮点击事件，根据点击的按钮进入不同的界面。
			case (R.id.tabbar_image_first):
			case (R.id.tabbar_text_first):
			setContentView(shouyeView);
			initWithButton();
			biaoti_title.setText("首页");
			
			// Only the first home-tab click re-runs setup on shouyeView; later clicks reuse its
			// widgets and data.
			if(num==0){
				shouyeViewInit();
				num=1;
			}
			
			tabbar_image_second.setImageResource(R.drawable.fabu_huise);
			tabbar_text_second.setTextColor(this.getResources().getColor(R.color.tabbar_huisexin));
			
			tabbar_image_first.setImageResource(R.drawable.shouye_caise);
			tabbar_text_first.setTextColor(this.getResources().getColor(R.color.title_luse));
			
			tabbar_image_third.setImageResource(R.drawable.xiaoxi_huise);
			tabbar_text_third.setTextColor(this.getResources().getColor(R.color.tabbar_huisexin));
			
			tabbar_image_four.setImageResource(R.drawable.wode_huise);
			tabbar_text_four.setTextColor(this.getResources().getColor(R.color.tabbar_huisexin));
			
			// Each visit to the home tab starts scrolled to the top.
			shouyeScrollview.scrollTo(0, 0);
			break;
			
			case (R.id.tabbar_image_second):
			case (R.id.tabbar_text_second):
			setContentView(fabuView);
			initWithButton();
			biaoti_title.setText("发布");
			if(fabu_listView==null){
				fabuViewInit();
			}
			
			tabbar_image_second.setImageResource(R.drawable.fabu_caise);
			tabbar_text_second.setTextColor(this.getResources().getColor(R.color.title_luse));
			
			tabbar_image_first.setImageResource(R.drawable.shouye_huise);
			tabbar_text_first.setTextColor(this.getResources().getColor(R.color.tabbar_huisexin));
			
			tabbar_image_third.setImageResource(R.drawable.xiaoxi_huise);
			tabbar_text_third.setTextColor(this.getResources().getColor(R.color.tabbar_huisexin));
			
			tabbar_image_four.setImageResource(R.drawable.wode_huise);
			tabbar_text_four.setTextColor(this.getResources().getColor(R.color.tabbar_huisexin));
			break;
			
			case (R.id.tabbar_image_third):
			case (R.id.tabbar_text_third):
			setContentView(xinxiView);
			initWithButton();
			biaoti_title.setText("消息");
			if(xinxi_listView==null){
				xinxiViewInit();
			}
			
			tabbar_image_second.setImageResource(R.drawable.fabu_huise);
			tabbar_text_second.setTextColor(this.getResources().getColor(R.color.tabbar_huisexin));
			
			tabbar_image_first.setImageResource(R.drawable.shouye_huise);
			tabbar_text_first.setTextColor(this.getResources().getColor(R.color.tabbar_huisexin));
			
			tabbar_image_third.setImageResource(R.drawable.xiaoxi_caise);
			tabbar_text_third.setTextColor(this.getResources().getColor(R.color.title_luse));
			
			tabbar_image_four.setImageResource(R.drawable.wode_huise);
			tabbar_text_four.setTextColor(this.getResources().getColor(R.color.tabbar_huisexin));
			break;
			
			case (R.id.tabbar_image_four):
			case (R.id.tabbar_text_four):
			setContentView(gerenView);
			initWithButton();
			biaoti_title.setText("我的");
			if(wode_listView==null){
				wodeViewInit();
			}
			
			tabbar_image_second.setImageResource(R.drawable.fabu_huise);
			tabbar_text_second.setTextColor(this.getResources().getColor(R.color.tabbar_huisexin));
			
			tabbar_image_first.setImageResource(R.drawable.shouye_huise);
			tabbar_text_first.setTextColor(this.getResources().getColor(R.color.tabbar_huisexin));
			
			tabbar_image_third.setImageResource(R.drawable.xiaoxi_huise);
			tabbar_text_third.setTextColor(this.getResources().getColor(R.color.tabbar_huisexin));
			
			tabbar_image_four.setImageResource(R.drawable.wode_caise);
			tabbar_text_four.setTextColor(this.getResources().getColor(R.color.title_luse));
			break;
			
			
			//首页模块点击进入页面的事件
			case (R.id.shouyemokuai_one_hezuoshe):
			//合作社管理的点击事件
			SharedPreferences mSP=getSharedPreferences("hzszhlogin_success", MODE_PRIVATE);
			// This account stores its id under "userid2", unlike the other account checks, which
			// read "userid".
			String userid=mSP.getString("userid2", "");
			
			if(userid.equals("")){//判断是否登录
				Toast.makeText(TotalsActivity.this, "请登陆合作社管理账号", Toast.LENGTH_SHORT).show();
				return;
			}
			ii=new Intent(TotalsActivity.this,HeZuoSheGuanLiActivity.class);
			startActivity(ii);
			break;
			
			case (R.id.shouyemokuai_one_guangjie):
			//查工序
			ii=new Intent(TotalsActivity.this,GongXuLieBiaoActivity.class);
			startActivity(ii);
			break;
			
			case (R.id.shouyemokuai_one_yigongli):
			//查周边
			if(fuwuqi_url.equals("http://203.0.113.1:89/nj/")
					||fuwuqi_url.equals("http://192.168.7.171:8080/xxdz/")
					||fuwuqi_url.equals("http://203.0.113.2:89/nj/")){
				ii=new Intent(TotalsActivity.this,ChaZhouBianNewActivity.class);
				startActivity(ii);
			}else{
				ii=new Intent(TotalsActivity.this,ZhouBianLieBiaoActivity.class);
				startActivity(ii);
			}
			
			break;
			
			case (R.id.shouyemokuai_one_zuoyechaxun):
			//作业查询
			SharedPreferences share=getSharedPreferences("zhddzhlogin_success", MODE_PRIVATE);
			String dname=share.getString("userid", "");
			if(dname.equals("")){//判断是否登录
				Toast.makeText(TotalsActivity.this, "请登陆作业查询账号", Toast.LENGTH_SHORT).show();
				return;
			}
			ii=new Intent(TotalsActivity.this,ZuoYeChaXunActivity.class);
			startActivity(ii);
			break;
			
			case (R.id.shouyemokuai_one_dajiabang):
			//大家帮进入
			share=getSharedPreferences("zhuce_nongyou", MODE_PRIVATE);
			String name=share.getString("userid", "");
			if(name.equals("")){//判断是否登录
				Toast.makeText(TotalsActivity.this, "请登陆农友账号", Toast.LENGTH_LONG).show();
				return;
			}
			ii=new Intent(TotalsActivity.this,JiShouFuWuLieBiaoActivity.class);
			startActivity(ii);
			break;
			
			case (R.id.shouyemokuai_one_yaoyiyao):
			//摇一摇
			ii=new Intent(TotalsActivity.this,YaoYiYaoActivity.class);
			startActivity(ii);
			break;
			
			case (R.id.shouyemokuai_one_zhanghsdangketang):
			//掌上课堂
			ii=new Intent(TotalsActivity.this,ZhangShangKeTangLieBiaoActivity.class);
			startActivity(ii);
			break;
			
			case (R.id.shouyemokuai_two_nongjichaxun):
			//农机查询
			share=getSharedPreferences("userid", MODE_PRIVATE);
			String dname1=share.getString("userid", "");
			if(dname1.equals("")){//判断是否登录
				Toast.makeText(TotalsActivity.this, "请登陆农机查询账号", Toast.LENGTH_SHORT).show();
				return;
			}
			share=getSharedPreferences("fuwuqi_name_url", MODE_PRIVATE);
			String njcx_fuwuqi_name=share.getString("fuwuqi_name", "");
			// The stored server name chooses between the SSH module screen and the standard module
			// screen.
			if(njcx_fuwuqi_name.equals("16号服务器")||njcx_fuwuqi_name.equals("新7号服务器")){
				ii=new Intent(TotalsActivity.this,MoKuaiSSHActivity.class);
				startActivity(ii);
			}else{
				ii=new Intent(TotalsActivity.this,MoKuaiActivity.class);
				startActivity(ii);
			}
			break;
			
			case (R.id.shouyemokuai_two_wangshangbangong):
			//网上办公
			share=getSharedPreferences("wsbgzhlogin_success", MODE_PRIVATE);
			String dname2=share.getString("userid", "");
			if(dname2.equals("")){//判断是否登录
				Toast.makeText(TotalsActivity.this, "请登陆网上办公账号", Toast.LENGTH_SHORT).show();
				return;
			}
			ii=new Intent(TotalsActivity.this,WangShangBanGongActivity.class);
			startActivity(ii);
			break;
			
			case (R.id.shouyemokuai_two_tianqihoubao):
			//天气后报
			ii=new Intent(TotalsActivity.this,TianQiHouBaoActivity.class);
			// Opens a fixed external weather site in TianQiHouBaoActivity, passing the URL and
			// title as extras.
			ii.putExtra("url", "http://www.tianqihoubao.com");
			ii.putExtra("title", "天气后报");
			startActivity(ii);
			break;
			
			case (R.id.shouyemokuai_one_anquanjianli):
			//安全监理
			share=getSharedPreferences("aqjlzhlogin_success", MODE_PRIVATE);
			String dname3=share.getString("userid", "");
			if(dname3.equals("")){//判断是否登录
				Toast.makeText(TotalsActivity.this, "请登陆安全监理账号", Toast.LENGTH_SHORT).show();
				return;
			}
			ii=new Intent(TotalsActivity.this,AnQuanJianLiLieBiaoActivity.class);
			startActivity(ii);
			break;
			
			case (R.id.shouyemokuai_two_rengongzhijian):
			//人工质检
			share=getSharedPreferences("rgzjzhlogin_success", MODE_PRIVATE);
			String dname4=share.getString("userid", "");
			if(dname4.equals("")){//判断是否登录
				Toast.makeText(TotalsActivity.this, "请登陆人工质检账号", Toast.LENGTH_SHORT).show();
				return;
			}
			ii=new Intent(TotalsActivity.this,RenGongZhiJianXuanZeZuoYeLeiXingActivity.class);
			startActivity(ii);
			break;
			
			case (R.id.shouyemokuai_two_mianbaosuyuan):
			//面包溯源
			share=getSharedPreferences("userid", MODE_PRIVATE);
			String dname5=share.getString("userid", "");
			if(dname5.equals("")){//判断是否登录
				Toast.makeText(TotalsActivity.this, "请登陆农机查询,19号服务器账号", Toast.LENGTH_LONG).show();
				return;
			}
			share=getSharedPreferences("fuwuqi_name_url", MODE_PRIVATE);
			String fuwuqi_name=share.getString("fuwuqi_name", "");
			if(!fuwuqi_name.equals("19号服务器")){
				Toast.makeText(TotalsActivity.this, "请登陆农机查询,19号服务器账号", Toast.LENGTH_LONG).show();
				return;
			}
			
			share=getSharedPreferences("quanxian_xshgms", MODE_PRIVATE);
			String quanxian_str=share.getString("quanxian", "");
			if(quanxian_str.contains("app1")||quanxian_str.contains("app2")){
				
			}else{
				Toast.makeText(TotalsActivity.this, "您没有使用权限,请联系管理员", Toast.LENGTH_LONG).show();
				return;
			}
			
			
			ii=new Intent(TotalsActivity.this,MianBaoSuYuanNewShouYeActivity.class);
			startActivity(ii);
			break;
			
			case (R.id.shouyemokuai_two_kengtangcaiji):
			//坑塘采集
			share=getSharedPreferences("ktcjzhlogin_success", MODE_PRIVATE);
			String ktcjzh=share.getString("userid", "");
			if(ktcjzh.equals("")){//判断是否登录
				Toast.makeText(TotalsActivity.this, "请登陆坑塘采集账号", Toast.LENGTH_SHORT).show();
				return;
			}
			ii=new Intent(TotalsActivity.this,WeiXianCeSuoXiangZhenLieBiaoActivity.class);
			// The "bz" extra set to "kengtang" tells the shared town-list screen which data set to
			// show.
			ii.putExtra("bz", "kengtang");
			startActivity(ii);
			break;
			
			case (R.id.shouyemokuai_two_shangshuicaiji):
			//商水厕采
			share=getSharedPreferences("sscjzhlogin_success", MODE_PRIVATE);
			String zhname=share.getString("userid", "");
			if(zhname.equals("")){//判断是否登录
				Toast.makeText(TotalsActivity.this, "请登陆商水厕采账号", Toast.LENGTH_SHORT).show();
				return;
			}
			ii=new Intent(TotalsActivity.this,ShangShuiCeCaiXiangZhenLieBiaoActivity.class);
			startActivity(ii);
			break;
		}
	}
	
	//listview的子项点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// One handler serves all four lists; it tells them apart by identity with the list fields,
		// so each field must still point at the bound list.
		ListView listview=(ListView)parent;
		
		// Every publish row needs the farmer account. Rows 0, 3, 5 and 7 open screens, rows 2 and
		// 4 ask the user to contact support, and rows 1 and 6 are blank spacers with no action.
		if(listview==fabu_listView){
			SharedPreferences sharedPreferences=getSharedPreferences("zhuce_nongyou", MODE_PRIVATE);
			String userid=sharedPreferences.getString("userid", "");
			if(userid.equals("")){
				Toast.makeText(TotalsActivity.this, "请登陆农友账号", Toast.LENGTH_SHORT).show();
				return;
			}
			
			switch (position) {
			case 0:
				Intent ii_fbnh=new Intent(TotalsActivity.this,FaBuNongHuoActivity.class);
				// "ishzs" set to "0" opens the publish-work screen in farmer mode rather than
				// cooperative mode.
				ii_fbnh.putExtra("ishzs", "0");
				startActivity(ii_fbnh);
				break;
			case 1:
				
				break;
			case 2:
				Toast.makeText(TotalsActivity.this, "请联系客服", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Intent ii_esnj=new Intent(TotalsActivity.this,ErShouNongJiActivity.class);
				startActivity(ii_esnj);
				break;
			case 4:
				Toast.makeText(TotalsActivity.this, "请联系客服", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Intent ii_ncp=new Intent(TotalsActivity.this,NongChanPinActivity.class);
				startActivity(ii_ncp);
				break;
			case 7:
				Intent ii_zpjs=new Intent(TotalsActivity.this,ZhaoPinJiShouActivity.class);
				startActivity(ii_zpjs);
				break;
				
			}
		}
		
		if(listview==shouye_listView){
			Intent ii_xwxq=new Intent(TotalsActivity.this,XinWenXiangQingActivity.class);
			// The news id comes from the list aligned with the adapter's rows, so position i gives
			// the id of the title shown at i.
			ii_xwxq.putExtra("xwid", shouyeXWIDList.get(position));
			startActivity(ii_xwxq);
		}
		
		// Needs the monitoring account. Row 0 opens notices, row 4 opens dispatches, row 2 shows
		// "coming later", and other rows do nothing.
		if(listview==xinxi_listView){
			SharedPreferences sharedPreferences=getSharedPreferences("njjkzhlogin_success", MODE_PRIVATE);
			String userid=sharedPreferences.getString("userid", "");
			if(userid.equals("")){
				Toast.makeText(TotalsActivity.this, "请登陆农机监控账号", Toast.LENGTH_SHORT).show();
				return;
			}
			
			switch (position) {
			case 0:
				//公告
				Intent ii_gg=new Intent(TotalsActivity.this,GongGaoLieBiaoActivity.class);
				startActivity(ii_gg);
				break;
			case 2:
				Toast.makeText(TotalsActivity.this, "稍后开发", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				//调度
				Intent ii_dd=new Intent(TotalsActivity.this,DiaoDuLieBiaoActivity.class);
				startActivity(ii_dd);
				break;

			default:
				break;
			}
		}
		
		if(listview==wode_listView){
			// Request codes equal row positions, and onActivityResult relies on that. Row 1 is the
			// spacer, so it has no case. Row 7 uses its own login screen; the other account rows
			// share MainActivity, told apart by "zhtype".
			switch (position) {
			case 0:
				Intent ii_dxyz=new Intent(TotalsActivity.this,NongYouZhangHaoLoginActivity.class);
		    	startActivityForResult(ii_dxyz, 1);
				break;
			case 2:
				Intent ii_hzs=new Intent(TotalsActivity.this,MainActivity.class);
				ii_hzs.putExtra("zhtype", "hzszh");
				startActivityForResult(ii_hzs, 2);
				break;
				
			case 3:
				Intent ii_zycx=new Intent(TotalsActivity.this,MainActivity.class);
				ii_zycx.putExtra("zhtype", "njjkzh");
				startActivityForResult(ii_zycx, 3);
				break;
				
			case 4:
				Intent ii_zhdd=new Intent(TotalsActivity.this,MainActivity.class);
				ii_zhdd.putExtra("zhtype", "zhddzh");
				startActivityForResult(ii_zhdd, 4);
				break;
				
			case 5:
				Intent ii_aqjl=new Intent(TotalsActivity.this,MainActivity.class);
				ii_aqjl.putExtra("zhtype", "aqjlzh");
				startActivityForResult(ii_aqjl, 5);
				break;
				
			case 6:
				Intent ii_wsbg=new Intent(TotalsActivity.this,MainActivity.class);
				ii_wsbg.putExtra("zhtype", "wsbgzh");
				startActivityForResult(ii_wsbg, 6);
				break;
				
			case 7:
				Intent ii_njcx=new Intent(TotalsActivity.this,LoginNJCXActivity.class);
		    	startActivityForResult(ii_njcx, 7);
				break;
			case 8:
				Intent ii_rgzj=new Intent(TotalsActivity.this,MainActivity.class);
				ii_rgzj.putExtra("zhtype", "rgzjzh");
				startActivityForResult(ii_rgzj, 8);
				break;	
			case 9:
				Intent ii_ktcj=new Intent(TotalsActivity.this,MainActivity.class);
				ii_ktcj.putExtra("zhtype", "ktcjzh");
				startActivityForResult(ii_ktcj, 9);
				break;	
			case 10:
				//商水厕采
				Intent ii_sscj=new Intent(TotalsActivity.this,MainActivity.class);
				ii_sscj.putExtra("zhtype", "sscjzh");
				startActivityForResult(ii_sscj, 10);
				break;	
			}
		
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Farmer login answers with result code 1 and phone and role extras, which replace row 0
		// as "phone;role".
		if(requestCode==1&&resultCode==1){
			String phone=data.getStringExtra("phone");
			String shenfen=data.getStringExtra("shenfen");
			
			wodeLsit.set(0, phone+";"+shenfen);
			
			wodeAdapter.notifyDataSetChanged();
		}
		
		// Account logins answer with result code 6 and a "fuwuqiandname" extra. Request code 2
		// maps to name slot 0, and so on through code 10 to slot 8.
		if(requestCode==2&&resultCode==6){
			String name=data.getStringExtra("fuwuqiandname");
			
			wodezhanghaoList.set(0, name);
			
			wodeAdapter.notifyDataSetChanged();
		}
		
		if(requestCode==3&&resultCode==6){
			String name=data.getStringExtra("fuwuqiandname");
			
			wodezhanghaoList.set(1, name);
			
			wodeAdapter.notifyDataSetChanged();
			
			//开启定时器，接收订阅信息
			if(!isDS){
				isDS=true;
				
				httpGongGaoDiaoDuData();
				timer_handler.postDelayed(timer_runNable, 10000);
			}
			
		}
		
		if(requestCode==4&&resultCode==6){
			String name=data.getStringExtra("fuwuqiandname");
			
			wodezhanghaoList.set(2, name);
			
			wodeAdapter.notifyDataSetChanged();
		}
		
		if(requestCode==5&&resultCode==6){
			String name=data.getStringExtra("fuwuqiandname");
			
			wodezhanghaoList.set(3, name);
			
			wodeAdapter.notifyDataSetChanged();
		}
		
		if(requestCode==6&&resultCode==6){
			String name=data.getStringExtra("fuwuqiandname");
			
			wodezhanghaoList.set(4, name);
			
			wodeAdapter.notifyDataSetChanged();
		}
		
		if(requestCode==7&&resultCode==6){
			String name=data.getStringExtra("fuwuqiandname");
			
			wodezhanghaoList.set(5, name);
			
			wodeAdapter.notifyDataSetChanged();
		}
		
		if(requestCode==8&&resultCode==6){
			String name=data.getStringExtra("fuwuqiandname");
			
			wodezhanghaoList.set(6, name);
			
			wodeAdapter.notifyDataSetChanged();
		}
		
		if(requestCode==9&&resultCode==6){
			String name=data.getStringExtra("fuwuqiandname");
			
			wodezhanghaoList.set(7, name);
			
			wodeAdapter.notifyDataSetChanged();
		}
		if(requestCode==10&&resultCode==6){
			String name=data.getStringExtra("fuwuqiandname");
			
			wodezhanghaoList.set(8, name);
			
			wodeAdapter.notifyDataSetChanged();
		}
		
		
		// The city picker answers request 7 with result code 7. The old news is cleared first
		// because handler3 appends, so the new region's results replace the old ones.
		if(requestCode==7&&resultCode==7){
			//获取城市信息
			dw_sheng=data.getStringExtra("sheng");
			dw_shi=data.getStringExtra("shi");
			dw_xian=data.getStringExtra("xian");
			
			sydwTextView.setText(dw_xian);
			
			shouyeBTList.clear();
        	shouyeFBTList.clear();
        	shouyeXWIDList.clear();
			
			//获取资讯
			httpXinWenData();
		}
		
		//相片加载到Image中，取消拍照或选图时没有返回数据
		if((requestCode==100||requestCode==101)&&data!=null){
			switch (requestCode) {
			case 100:
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// With no output file requested, the camera returns a small bitmap under the
					// "data" extra.
					Bitmap bitmap = (Bitmap) bundle.get("data");// 获取相机返回的数据，并转换为Bitmap图片格式

					FileOutputStream out = null;
					// 创建目录与文件名
					File file = new File("/sdcard/myImage");
					file.mkdirs();
					// The file name is the 14-digit timestamp from the yyyyMMddHHmmss pattern,
					// with no extension, inside a fixed folder on external storage.
					SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
					Date date = new Date(System.currentTimeMillis());
					String str = format.format(date);
					String filename = "/sdcard/myImage/" + str;
					try {
						out = new FileOutputStream(filename);// 写入到输出流
						// Compresses to JPEG at quality 30.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 30, out);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						// Flush and close run even after a failed open; the resulting exception is
						// swallowed by the empty catch.
						try {
							out.flush();
							out.close();
						} catch (Exception ex) {
						}
					}
					
					// Records the saved image path under "phone_path", the same key the gallery
					// branch writes.
					SharedPreferences mSP=getSharedPreferences("txnstouxiang_path", MODE_PRIVATE);
					Editor editor=mSP.edit();
					editor.putString("phone_path", filename);
					editor.commit();
				}
				break;
			case 101:
				ContentResolver contentResolver = TotalsActivity.this.getContentResolver();
				//data.getData()获得图片的uri
				Uri uri = data.getData();
				getPhoneImagePath(uri);
				break;
			default:
				break;
			}
			
			// Refreshes the mine list after either branch, so it can redraw with the new stored
			// path.
			wodeAdapter.notifyDataSetChanged();
		}
		
	}
	
	//调用第三方程序图片的保存路径
	private void getPhoneImagePath(Uri uri){
		
		//获取图片的路径。真实路径，不是uri
		Cursor cursor=this.getContentResolver().query(uri, null, null, null, null);
		if(cursor!=null){
			cursor.moveToFirst();
			String path=cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			MyLog.e("tag", "path:"+path);
			
			SharedPreferences mSP=getSharedPreferences("txnstouxiang_path", MODE_PRIVATE);
			Editor editor=mSP.edit();
			editor.putString("phone_path", path);
			editor.commit();
			
		}
	}
	
	//网络请求农机资讯数据
	private void httpXinWenData(){
		
		// Posts the region to the news endpoint with lastID=0 and tiao=6 on a worker thread.
		// Outcomes: an empty reply goes to handler1, an empty "data" array to handler2, and rows
		// to handler3. A reply without "data", or a JSON error, sends no message.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url=fuwuqi_url+xinwenUrl+"?m=getAll&lastID=0&tiao=6";
				
				MyLog.e("tag", "xinwen---"+url);
				
				List<NameValuePair> params=new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("sheng", dw_sheng));
				params.add(new BasicNameValuePair("shi", dw_shi));
				params.add(new BasicNameValuePair("xian", dw_xian));
				
				HttpPostRequest postRe=new HttpPostRequest(TotalsActivity.this);
				String resultString=postRe.httpPostRequest(url, params);
				MyLog.e("tag", "新闻结果:"+resultString);
				
				if(resultString==null||resultString.length()==0){//网络请求失败
					handler1.sendEmptyMessage(1);
					return;
				}
				
				try {
					JSONObject obj=new JSONObject(resultString);
					
					if(obj.has("data")){
						JSONArray arr=obj.getJSONArray("data");
						
						if(arr.length()==0){
							handler2.sendEmptyMessage(2);
							return;
						}
						
						List<String> btList=new ArrayList<String>();
				        List<String> fbtList=new ArrayList<String>();
				        List<String> xwidList=new ArrayList<String>();
						
						for(int i=0;i<arr.length();i++){
							JSONObject obj2=arr.getJSONObject(i);
							String title=obj2.getString("title");
							String time=obj2.getString("time");
							// The numeric id is stored as a string to fit the String list passed
							// to the detail screen.
							int xwid=obj2.getInt("id");
							
							btList.add(title);
							fbtList.add(time);
							xwidList.add(""+xwid);
						}
						
						// The lists are built on the worker and handed over in the message, so the
						// adapter-backed lists are changed only on the main thread.
						handler3.obtainMessage(3, new Object[]{btList, fbtList, xwidList}).sendToTarget();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			
		}).start();
	}
	
	/**
	 * Runs when the reply is empty. It shows a toast, re-measures the list, and still starts
	 * polling if a monitoring userid is stored, so polling does not depend on the news succeeding.
	 */
	private Handler handler1=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(TotalsActivity.this, "返回新闻数据为null", Toast.LENGTH_SHORT).show();
			
			//刷新界面
        	shouyeAdapter.notifyDataSetChanged();
            setListViewHeightBasedOnChildren(shouye_listView);
            
			SharedPreferences sharedPreferences=getSharedPreferences("njjkzhlogin_success", MODE_PRIVATE);
			String userid=sharedPreferences.getString("userid", "");
			if(userid.equals("")){
				
			}else{
				//开启定时器，接收订阅信息
				if(!isDS){
					isDS=true;
					httpGongGaoDiaoDuData();
					timer_handler.postDelayed(timer_runNable, 10000);
				}
			}
		}
	};
	/**
	 * Same as handler1 but for a reply whose data array is empty.
	 */
	private Handler handler2=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(TotalsActivity.this, "返回新闻个数为0", Toast.LENGTH_SHORT).show();
			
			//刷新界面
        	shouyeAdapter.notifyDataSetChanged();
            setListViewHeightBasedOnChildren(shouye_listView);
            
			SharedPreferences sharedPreferences=getSharedPreferences("njjkzhlogin_success", MODE_PRIVATE);
			String userid=sharedPreferences.getString("userid", "");
			if(userid.equals("")){
				
			}else{
				//开启定时器，接收订阅信息
				if(!isDS){
					isDS=true;
					httpGongGaoDiaoDuData();
					timer_handler.postDelayed(timer_runNable, 10000);
				}
			}
		}
	};
	/**
	 * Appends the new rows to the shouye lists rather than replacing them, so a fresh region first
	 * needs the clear done in onActivityResult.
	 */
	private Handler handler3=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Object[] lists=(Object[])msg.obj;
			btList=(List<String>)lists[0];
			fbtList=(List<String>)lists[1];
			xwidList=(List<String>)lists[2];
			shouyeBTList.addAll(btList);
			shouyeFBTList.addAll(fbtList);
			shouyeXWIDList.addAll(xwidList);
			
			//刷新界面
        	shouyeAdapter.notifyDataSetChanged();
            setListViewHeightBasedOnChildren(shouye_listView);
            
      	   MyLog.e("tag", shouyeBTList.size()+"---新闻个数");
            
            // addAll has already copied the elements, so clearing these temporaries leaves the
            // adapter data intact.
            btList.clear();
            fbtList.clear();
            xwidList.clear();
            // Cleared and set to null once copied.
            btList=null;
            fbtList=null;
            xwidList=null;
            
			SharedPreferences sharedPreferences=getSharedPreferences("njjkzhlogin_success", MODE_PRIVATE);
			String userid=sharedPreferences.getString("userid", "");
			if(userid.equals("")){//判断是否登录
				
			}else{
				//开启定时器，接收订阅信息
				if(!isDS){
					isDS=true;
					httpGongGaoDiaoDuData();
					timer_handler.postDelayed(timer_runNable, 10000);
				}
			}
		}
	};
	
	//开启定时器访问服务器
	private Handler timer_handler=new Handler();
	/**
	 * Polls every 10 s by rescheduling itself until onDestroy removes it.
	 */
	private  Runnable timer_runNable=new Runnable() {
    	         // Each run starts one request thread and reposts itself 10000 ms later. A request
    	         // started just before onDestroy still runs to completion.
    	         public void run () {
    	              update();
    	              timer_handler.postDelayed(this, 10000);
    	         }
    	    
    	         void update() {
    	            httpGongGaoDiaoDuData();
    	         }
    	 };
    	 
    /**
     * Reads the monitoring account's own server URL and userid from preferences, so polling goes
     * to that account's server, not to fuwuqi_url.
     */
    private void httpGongGaoDiaoDuData(){
        	
    	new Thread(new Runnable() {
			@Override
			public void run() {
				
				//获取本地数据
				SharedPreferences mSP=getSharedPreferences("njjkzhlogin_success", MODE_PRIVATE);
				final String njjkuid=mSP.getString("userid", "");
				final String fuwuqi_njjkurl=mSP.getString("fuwuqi_url", "");
				
				String all_url=fuwuqi_njjkurl+"NDiaodu.do?m=realtime&u="+njjkuid;
				
				HttpGetRequest getRe=new HttpGetRequest(TotalsActivity.this);
				String result=getRe.httpGetRequest(all_url);
				
				MyLog.e("tag", "结果:"+result);
				
				if(result==null||result.length()==0){//网络访问失败
					
					return;
				}
				
				//公告和调度
				try {
					JSONObject obj1=new JSONObject(result);
					
					// Acts only when "ztm" equals "0". Missing NOTICE or MANAGE keys count as 0.
					String ztm=obj1.getString("ztm");
					if(ztm.equals("0")){
						int ggnum=0;
						if(obj1.has("NOTICE")){
							ggnum=obj1.getInt("NOTICE");
						}
						
						int ddnum=0;
						if(obj1.has("MANAGE")){
							ddnum=obj1.getInt("MANAGE");
						}
						
						// Zero for both counts posts nothing. Otherwise exactly one message is
						// built. Example: NOTICE 2 and MANAGE 3 give "接收到公告2个,调度3个".
						if(ggnum==0&&ddnum==0){
							return;
						}else{
							if(ggnum!=0&&ddnum==0){
								//推送公告
								String msg="接收到公告"+ggnum+"个";
								Message mess=new Message();
								mess.obj=msg;
								handler_ggdd.sendMessage(mess);
								return;
							}
							
							if(ggnum==0&&ddnum!=0){
								//推送调度
								String msg="接收到调度"+ddnum+"个";
								Message mess=new Message();
								mess.obj=msg;
								handler_ggdd.sendMessage(mess);
								return;
							}
							
							if(ggnum!=0&&ddnum!=0){
								//推送公告和调度
								String msg="接收到公告"+ggnum+"个,调度"+ddnum+"个";
								Message mess=new Message();
								mess.obj=msg;
								handler_ggdd.sendMessage(mess);
								return;
							}
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}).start();
    }
    	 
   /**
    * Turns the count text into a system notification through MyApplication on the main thread.
    */
   private Handler handler_ggdd=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String mm=(String)msg.obj;
			
			MyApplication myapp=(MyApplication)getApplicationContext();
			myapp.showNotification(mm);
		}
	    	 
    };
   
   /**
	 * <h3>检查网络是否连接</h3>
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

    /**
     * Stops future polls before the carousel is torn down.
     */
    @Override
    protected void onDestroy() {
    	
    	isStop=true;
    	timer_handler.removeCallbacks(timer_runNable);
    	
    	tu.destroyView();

        super.onDestroy();
    }

	@Override
	public void onPageScrollStateChanged(int position) {		
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
		
	}

	/**
	 * Example: moving from page 0 to page 1 resets dot 0 to normal, highlights dot 1, and stores
	 * 1.
	 */
	@Override
	public void onPageSelected(int position) {
		
		mLlDot.getChildAt(vpcurIndex).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.vp_dot_normal);
		mLlDot.getChildAt(position).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.vp_dot_select);
		vpcurIndex=position;
	}

	//我的界面里边控件的点击事件
	@Override
	public void wodeclickButton(int position) {
		final SharedPreferences mSP=getSharedPreferences("zhuce_nongyou", MODE_PRIVATE);
		String phone=mSP.getString("phone", "农友登录");
		
		if(phone.equals("农友登录")){
			Toast.makeText(TotalsActivity.this, "请先登录农友账号", Toast.LENGTH_LONG).show();
			return;
		}
		
		switch (position) {
		case 0:
			mrShenfen="机手";
			
			// A new dialog is built on every open, and both buttons null the references when
			// closing.
			qhsfDialog=new QieHuanShenFenDialog(TotalsActivity.this, "切换身份");
	    	qhsfRadioGroup=qhsfDialog.getRadioGroup();
	    	qhsfRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup arg0, int arg1) {
					
					switch (arg1) {
					case R.id.qiehuanshenfendialog_jishou:
						mrShenfen="机手";
						break;
					case R.id.qiehuanshenfendialog_dizhu:
						mrShenfen="地主";
						break;
					case R.id.qiehuanshenfendialog_all:
						mrShenfen="机手兼地主";
						break;
					}
					
				}
			});
	    	qhsfDialog.setOnPositiveListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Saves the role before updating row 0, so the stored role and the shown label
					// match.
					SharedPreferences mSP=getSharedPreferences("zhuce_nongyou", MODE_PRIVATE);
					Editor editorSP=mSP.edit();
					editorSP.putString("shenfen", mrShenfen);
					editorSP.commit();
					
					String nyname=mSP.getString("phone", "农友短信登录");
					
					wodeLsit.set(0, nyname+";"+mrShenfen);
					
					wodeAdapter.notifyDataSetChanged();
					
					qhsfDialog.dismiss();
					qhsfDialog=null;
			    	qhsfRadioGroup=null;
				}
			});
	    	qhsfDialog.setOnNegativeListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					qhsfDialog.dismiss();
					qhsfDialog=null;
			    	qhsfRadioGroup=null;
				}
			});
	    	qhsfDialog.show();
	    	
	    	
			break;
		case 1:
			Intent ii_jwgl=new Intent(TotalsActivity.this,NongJiGuanLiActivity.class);
			ii_jwgl.putExtra("bz", "nongyou");
			startActivity(ii_jwgl);
			break;
		case 2:
			Intent ii_ntbj=new Intent(TotalsActivity.this,HeZuoSheNongTianBiaoJiActivity.class);
			ii_ntbj.putExtra("bz", "nongyou");
			startActivity(ii_ntbj);
			break;
		case 3:
			// 实例化SelectPicPopupWindow
			menuWindow = new SelectPicPopupWindow(TotalsActivity.this, itemsOnClick);
			// 显示窗口
			menuWindow.showAtLocation(gerenView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			break;

		default:
			break;
		}
		
	}
	
		//为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {

		// Dismisses the popup first, then starts the camera (request 100) or the gallery (request
		// 101); onActivityResult handles the returned image.
		public void onClick(View v) {
			menuWindow.dismiss();
			int id=v.getId();
			switch (id) {
			case R.id.btn_take_photo:
				// 调用android自带的照相机
				Intent intent_camer=new Intent("android.media.action.IMAGE_CAPTURE");
				startActivityForResult(intent_camer, 100);
				break;
			case R.id.btn_pick_photo:
				// 调用android的图库 
				Intent intent_phone=new Intent(Intent.ACTION_PICK);
				// The gallery is limited to the JPEG MIME type.
				intent_phone.setType("image/jpeg");
				startActivityForResult(intent_phone, 101);
				break;

			default:
				break;
			}
		}
	};
	
}

/*
 * Shows a server-hosted field map page in a WebView and lets that page drive the
 * quality-inspection flow through a JavaScript bridge named "jsjiaohu". The GPS listener keeps the
 * latest fix in two forms: the raw coordinates, and coordinates converted to GCJ-02 for the map.
 * When the page calls getAppLatLng, the converted pair is pushed back into the page and the raw
 * pair is saved in oneLat/oneLng. getAppZhiJianFun needs both an inspection-account login and that
 * earlier getAppLatLng call. It then picks an inspection activity from mokuai and starts it with
 * the plot, vehicle and mode extras.
 */
package com.torrolor.shengnongji.xinzhijian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.torrolor.other.GpsConvert;
import com.torrolor.other.OpenOrCloseDialog;
import com.torrolor.other.XJson;

public class WeiZhiJianDiTuXinActivity extends Activity implements View.OnClickListener {
	private TextView biaotiText;
	private ImageView blackImage;
	private TextView rightText;

	private ProgressBar proBar;
	private WebView mWebview;
	/**
	 * Base server URL read in onCreate. It is joined directly to web_url with no separator, so any
	 * slash must already be part of the stored value.
	 */
	private String fuwuqi_url;
	private String web_url = "ssxtApp/diKuaiZhiJian.html";

	private String dkid;//地块的ID
	private String biaozhi/*审核连接或补录链接的标志*/,biaozhiFS;
	private String zjms;//连接的操作方式
	private String vhcid;//车辆的ID号
	/**
	 * Operation key from the intent. onCreate may overwrite it, replacing a numeric code with a
	 * resource id string, before getAppZhiJianFun dispatches on it.
	 */
	private String mokuai;
	/**
	 * Operation-type id, set only when mokuai matches one of the keys checked in onCreate. For any
	 * other key it stays null and is passed on as a null extra.
	 */
	private String zylx;
	//地图显示
	private RadioGroup radioGroup;
	//GPS定位
	private LocationManager locManager;
	//定位的回调函数
	private LocationListener gpsLisenter;
	//权限设置
	private String uStr;
	
	private OpenOrCloseDialog myDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, or the platform rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.weizhijianditu);
		SharedPreferences sf_wl=this.getSharedPreferences("fuwuqi_name_url",Context.MODE_PRIVATE);
		// If no server URL has been stored, it defaults to empty and the WebView loads only the
		// relative path.
		fuwuqi_url=sf_wl.getString("fuwuqi_url", "");
		
		//权限设置
		SharedPreferences sp_yzm=getSharedPreferences("userid",Context.MODE_PRIVATE);
		uStr=sp_yzm.getString("userid", "");
		
		Intent ii=getIntent();
		dkid=ii.getStringExtra("dkid");
		biaozhi=ii.getStringExtra("biaozhi");
		// biaozhi and mokuai must be present in the intent, because equals is called on both. zjms
		// is read only when biaozhi is not "bulu"; otherwise it stays null.
		if(!biaozhi.equals("bulu")){
			zjms=ii.getStringExtra("zjms");
		}
		vhcid=ii.getStringExtra("vhcid");	
		mokuai=ii.getStringExtra("mokuai");	
		//补录或审核查找作业类型
		if(mokuai.equals("shouge") || mokuai.equals("xiaomai_shh")){
			zylx=getString(R.string.xiaomaishougeid);
		}else if(mokuai.equals("yumibozhong") || mokuai.equals("yumibozhong_shh")){
			zylx=getString(R.string.yumibozhongid);
		}else if(mokuai.equals("guwubozhong") || mokuai.equals("xiaomaisfbz_shh")|| mokuai.equals("gaoliangsfbz_shh")){
			zylx=getString(R.string.guwubozhongid);
		}else if(mokuai.equals("yumishouge") || mokuai.equals("yumishouhuo_shh")){
			zylx=getString(R.string.yumishougeid);
		}else if(mokuai.equals("gaoliangshouge") || mokuai.equals("gaoliangshouhuo_shh")){
			zylx=getString(R.string.gaoliangshougeid);
		}else if(mokuai.equals("yumijieganhuantian")|| mokuai.equals("yumijght_shh")){
			zylx=getString(R.string.yumijieganhuantianid);
		}else if(mokuai.equals("gaoliangjieganhuantian")|| mokuai.equals("gaoliangjght_shh")){
			zylx=getString(R.string.gaoliangjieganhuantianid);
		}else if(mokuai.equals("dakun")){
			zylx=getString(R.string.jiegandakunid);
		}else if(mokuai.equals("xuangengguanli")|| mokuai.equals("xuangengguanli_shh")){
			zylx=getString(R.string.xuangengid);
		}else if(mokuai.equals("youcai")){
			zylx=getString(R.string.youcaijiboid);
		}
		//审核或补录去掉种类参数
		if(mokuai.equals("55")){//小麦收获
			mokuai=getString(R.string.xiaomaishougeid);
		}else if(mokuai.equals("58")){//旋耕
			mokuai=getString(R.string.xuangengid);
		}else if(mokuai.equals("62")){//玉米收获收获
			mokuai=getString(R.string.yumishougeid);
		}else if(mokuai.equals("63")){//高粱收获收获
			mokuai=getString(R.string.gaoliangshougeid);		
		}else if(mokuai.equals("64")){//玉米接秸还田
			mokuai=getString(R.string.yumijieganhuantianid);		
		}else if(mokuai.equals("65")){//高粱接秸还田
			mokuai=getString(R.string.gaoliangjieganhuantianid);
		}else if(mokuai.equals("56")){//玉米播种
			mokuai=getString(R.string.yumibozhongid);
		}else if(mokuai.equals("59")||mokuai.equals("60")){//小麦播种、高粱播种
			mokuai=getString(R.string.guwubozhongid);
		}
		
		
		biaotiText=(TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("未质检地块地图");
		blackImage=(ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		rightText=(TextView)findViewById(R.id.biaoti_title_right);
		rightText.setText("刷新");
		rightText.setOnClickListener(this);

		//WebView设置
    	proBar=(ProgressBar)findViewById(R.id.weizhijianditu_probar);
		mWebview=(WebView)findViewById(R.id.weizhijianditu_webview);
		// The page is loaded before location updates start. A call to getAppLatLng that arrives
		// before the first fix only shows a wait message.
		loadWebView();
		
		//GPS定位
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// A disabled GPS provider only triggers this warning. Updates are still requested, and
		// they start arriving once the provider is turned on.
		if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Toast.makeText(this, "请打开GPS定位", Toast.LENGTH_LONG).show();
		}
		//定位的回调
			gpsLisenter=new LocationListener() {
				
				@Override
				public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
					
				}
				
				@Override
				public void onProviderEnabled(String arg0) {
					
				}
				
				@Override
				public void onProviderDisabled(String arg0) {
					
				}
				
				@Override
				public void onLocationChanged(Location loc) {
					//GPS坐标  可发送到服务器中的坐标
					loc_gps_lat=loc.getLatitude()+"";
					loc_gps_lng=loc.getLongitude()+"";
					//转换为GCJ-02坐标
					XJson xjon=GpsConvert.gcj_encrypt(loc.getLatitude(), loc.getLongitude());
					//纬度
					loc_lat=xjon.getDouble2("lat")+"";
					//经度
					loc_lng=xjon.getDouble2("lon")+"";		
				}
			};
		// Requests a fix at most every 1000 ms, with a minimum distance of 0, so a fix can arrive
		// even when the device is standing still.
		locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gpsLisenter);
		//判断网络情况
		if (!isNetConnected(this)) {
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
		}
	}
	//网络地图设置
	private void loadWebView(){
		// JavaScript must be on, or neither the page script nor the bridge calls will run.
		mWebview.getSettings().setJavaScriptEnabled(true);
		//供JS调用的Android接口,采用匿名对象的方式
			mWebview.addJavascriptInterface(new Object(){
				@JavascriptInterface  
				public void getAppLatLng(){
					// loc_lat stays an empty string until the first fix, so an empty value here
					// means no position yet.
					if(!loc_lat.equals("")){
						oneLat=loc_gps_lat;
						oneLng=loc_gps_lng;
						// Bridge calls arrive off the UI thread, and loadUrl must run on the UI
						// thread, so the call is posted. The two values are put inside single
						// quotes as string arguments to toWebLatLng.
						mWebview.post(new Runnable() {
						    @Override
						    public void run() {
								mWebview.loadUrl("javascript:toWebLatLng('"+loc_lat+"','"+loc_lng+"')");
						    }
						});
					}else{
						 Toast.makeText(WeiZhiJianDiTuXinActivity.this,"请稍等,正在GPS定位",Toast.LENGTH_LONG).show();
					}     
					
				}
				/**
				 *接收质检深度并打开对应的质检页面
				 */
				@JavascriptInterface  
				public void getAppZhiJianFun(String dep){
					//判断是否有登录质检账号
					SharedPreferences spZHQ=getSharedPreferences("rgzjzhlogin_success",Context.MODE_PRIVATE);
					String zjUserid=spZHQ.getString("userid", "");
					// An empty stored userid means no inspection account is logged in.
					if(zjUserid.equals("")){
						 Toast.makeText(WeiZhiJianDiTuXinActivity.this,"请登录人工质检账号",Toast.LENGTH_LONG).show();			 
					}else if(oneLat.equals("")){
						Toast.makeText(WeiZhiJianDiTuXinActivity.this,"请先点击定位按钮",Toast.LENGTH_LONG).show();	 
					}else{
						// Stores the depth sent by the page in the deep field.
						deep=dep;
						//判断类型
						if(mokuai.equals("深松管理")){
							//深松
							Intent ii_dkss=new Intent(WeiZhiJianDiTuXinActivity.this,DiKuaiShenSongXinZhiJianActivity.class);
							ii_dkss.putExtra("vhcid", vhcid);//车辆ID
							ii_dkss.putExtra("dkid", dkid);//地块ID
							ii_dkss.putExtra("zjms", zjms);//判别字符
							ii_dkss.putExtra("bz", biaozhi);//未质检地块/地块审核
							startActivity(ii_dkss);
						}else if(mokuai.equals("深耕管理")){
							//深耕
							Intent ii_dksg=new Intent(WeiZhiJianDiTuXinActivity.this,DiKuaiShenGengXinZhiJianActivity.class);
							ii_dksg.putExtra("vhcid", vhcid);//车辆ID
							ii_dksg.putExtra("dkid", dkid);//地块ID
							ii_dksg.putExtra("zjms", zjms);//判别字符
							ii_dksg.putExtra("bz", biaozhi);//未质检地块/地块审核
							startActivity(ii_dksg);
						}else if(mokuai.equals("农田施药")){
							//农田施药
							Intent ii_dkntsy=new Intent(WeiZhiJianDiTuXinActivity.this,DiKuaiNongTianShiYaoXinZhiJianActivity.class);
							ii_dkntsy.putExtra("vhcid", vhcid);//车辆ID
							ii_dkntsy.putExtra("dkid", dkid);//地块ID
							ii_dkntsy.putExtra("zjms", zjms);//判别字符
							ii_dkntsy.putExtra("bz", biaozhi);//未质检地块/地块审核
							startActivity(ii_dkntsy);
						}else if(mokuai.equals("shouge")||//小麦收获
								mokuai.equals("yumibozhong")||//玉米播种
								mokuai.equals("guwubozhong")||//小麦播种、高粱播种
								mokuai.equals("yumishouge")||//玉米收获
								mokuai.equals("gaoliangshouge")||//高粱收获
								mokuai.equals("yumijieganhuantian")||//玉米接秸还田
								mokuai.equals("gaoliangjieganhuantian")||//高粱接秸还田
								mokuai.equals("dakun")||//秸秆打捆
								mokuai.equals("xuangengguanli")||//旋耕
								mokuai.equals( "youcai")||//油菜
								mokuai.equals("xiaomai_shh")||//小麦审核
								mokuai.equals("yumishouhuo_shh")||//玉米收获审核
								mokuai.equals("gaoliangshouhuo_shh")||//高粱收获审核
								mokuai.equals("yumijght_shh")||//玉米秸杆还田审核
								mokuai.equals("xuangengguanli_shh")||//旋耕审核
								mokuai.equals("gaoliangjght_shh")||//高粱秸杆还田审核
								mokuai.equals("yumibozhong_shh")||//玉米播种审核
								mokuai.equals("xiaomaisfbz_shh")||//小麦播种审核
								mokuai.equals("gaoliangsfbz_shh")){//高粱审核
							//按照作业种类进行分类		
							Intent ii_dkqt=new Intent(WeiZhiJianDiTuXinActivity.this,DiKuaiTongYongBanXinZhiJianActivity.class);
							ii_dkqt.putExtra("vhcid", vhcid);//车辆ID
							ii_dkqt.putExtra("dkid", dkid);//地块ID
							ii_dkqt.putExtra("zjms", zjms);//判别字符
							ii_dkqt.putExtra("bz", biaozhi);//未质检地块/地块审核
							ii_dkqt.putExtra("zylx", zylx);//作业类型
							startActivity(ii_dkqt);
						}else if(mokuai.equals(getString(R.string.xiaomaishougeid))||//小麦收获
								mokuai.equals(getString(R.string.yumibozhongid))||//玉米播种
								mokuai.equals(getString(R.string.guwubozhongid))||//小麦播种、高粱播种
								mokuai.equals(getString(R.string.yumishougeid))||//玉米收获
								mokuai.equals(getString(R.string.gaoliangshougeid))||//高粱收获							
								mokuai.equals(getString(R.string.yumijieganhuantianid))||//玉米接秸还田
								mokuai.equals(getString(R.string.gaoliangjieganhuantianid))||//高粱接秸还田
								mokuai.equals(getString(R.string.jiegandakunid))||//秸秆打捆
								mokuai.equals(getString(R.string.xuangengid))||//旋耕
								mokuai.equals( getString(R.string.youcaijiboid))){//油菜					
							//按照作业种类进行分类		
							Intent ii_dkqt=new Intent(WeiZhiJianDiTuXinActivity.this,DiKuaiTongYongBanXinZhiJianActivity.class);
							ii_dkqt.putExtra("vhcid", vhcid);//车辆ID
							ii_dkqt.putExtra("dkid", dkid);//地块ID
							ii_dkqt.putExtra("zjms", zjms);//判别字符
							ii_dkqt.putExtra("bz", biaozhi);//未质检地块/地块审核
							ii_dkqt.putExtra("zylx", mokuai);//作业类型
							startActivity(ii_dkqt);
						}else{
							Toast.makeText(WeiZhiJianDiTuXinActivity.this,"选择的模块没有质检操作",Toast.LENGTH_LONG).show();	 
						}
					}
					
				}
				
			}, "jsjiaohu");
			mWebview.setWebViewClient(new JsWebViewClient());
			// The page gets the plot id, the mode flag and the user id as query parameters. The
			// values are appended without URL encoding.
			mWebview.loadUrl(fuwuqi_url+web_url+"?dkid="+dkid+"&biaozhi="+biaozhi+"&u="+uStr);
	}
	/**
	 * Extending WebViewClient keeps link navigation inside this WebView. Its override swaps the
	 * progress bar for the page once loading finishes.
	 */
	class JsWebViewClient extends WebViewClient {
	        @Override
	        public void onPageFinished(WebView view, String url) {
	            super.onPageFinished(view, url);
	            //网页加载完成
	            //取消显示
	            proBar.setVisibility(View.GONE);
				mWebview.setVisibility(View.VISIBLE);
	        }  
		}
	@Override
	public void onClick(View vv) {
		switch (vv.getId())
		{
			case R.id.biaoti_titleblack_image:
				finish();
			break;
			case R.id.biaoti_title_right:
				//清除缓存
				mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				mWebview.clearCache(true);
				mWebview.reload();
				mWebview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			break;
		}
		
	}
	//判断是否有可用的网络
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
		private String result=null;
		private String deepResult;
		/**
		 * Default depth, replaced by getAppZhiJianFun when the page starts an inspection.
		 */
		private String deep="0.0";
		//坐标
		private String loc_lat="",loc_lng="";
		private String loc_gps_lat="",loc_gps_lng="";
		/**
		 * The raw GPS position captured when the page last asked for the location. A non-empty
		 * value is the precondition for starting an inspection.
		 */
		private String oneLat="",oneLng="";
		//销毁时 移除定位
		@Override
		protected void onDestroy() {
			// The listener is unregistered before the references are dropped, so no more fixes are
			// delivered after destruction.
			if(locManager!=null){
				locManager.removeUpdates(gpsLisenter);
				locManager=null;
			}
			if(gpsLisenter!=null){
				gpsLisenter=null;
			}
			super.onDestroy();
		}
}

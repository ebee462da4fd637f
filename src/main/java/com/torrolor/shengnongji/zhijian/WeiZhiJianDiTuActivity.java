/*
 * Shows a web map page for a plot that has not been inspected, feeds it the device's GPS position,
 * and when the page asks, opens an inspection screen chosen by the stored work type. onCreate
 * reads the server URL and user id from SharedPreferences and dkid and biaozhi from the launching
 * Intent, loads the page, then starts GPS updates whose listener keeps both raw and converted
 * coordinates in fields. The page calls the "jsjiaohu" bridge: getAppLatLng must come first,
 * because it snapshots the raw fix into oneLat/oneLng and sends the converted fix to the page, and
 * getAppZhiJianFun refuses to act until that snapshot exists. onDestroy unregisters the listener.
 */
package com.torrolor.shengnongji.zhijian;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.torrolor.other.GpsConvert;
import com.torrolor.other.OpenOrCloseDialog;
import com.torrolor.other.XJson;
import com.torrolor.shengnongji.bozhongzjhebulu.ZXBoZhongzhijianAndbuulu;
import com.torrolor.shengnongji.jieganhuantianzjhebulu.ZXJieGanHuanTianzjAndbulu;
import com.torrolor.shengnongji.jixieshouhuozjhebulu.ZXJiXieShouHuozjAndbulu;
import com.torrolor.shengnongji.tongzhizjhebulu.ZXTongzhizhijianAndbulu;

@SuppressLint("SetJavaScriptEnabled")
@SuppressWarnings("deprecation")
public class WeiZhiJianDiTuActivity extends Activity implements OnClickListener{

	private String fuwuqi_url;
	private String uStr;
	/**
	 * Relative page path appended directly to the stored server URL, so that URL must already end
	 * with a path separator.
	 */
	private String web_url = "ssxtApp/diKuaiZhiJian.html";
	private String dkid,biaozhi;
	
	/**
	 * biaozhiFS holds the dialog choice, either "mupao" or "zhichi"; zjms is only read from the
	 * Intent when biaozhi is "renwu".
	 */
	private String zjms,biaozhiFS;
	
	private RadioGroup radioGroup;
	private OpenOrCloseDialog myDialog;
	private WebView mWebview;
	private ProgressBar proBar;
	
	private String result=null;
	
	private TextView biaotiText;
	private ImageView blackImage;
	private TextView rightText;
	
	/**
	 * Keeps "0.0" unless a "renwu" task receives a depth value from the page.
	 */
	private String deep="0.0";
	private String deepResult;
	
	private LocationManager locManager;
	private LocationListener gpsLisenter;
	
	// 定位GCJ02 gps返回数据
	private String loc_lat="";// GCJ02坐标(返回到web页面)
	private String loc_lng="";
	private String loc_gps_lat="";// 转换之前的GPS数据
	private String loc_gps_lng="";
	
	/**
	 * An empty string means the user has not pressed locate yet; only getAppLatLng fills these.
	 */
	private String oneLat="";// 点击定位时的GPS数据
	private String oneLng="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weizhijianditu);
		SharedPreferences sharePreFS_1 = getSharedPreferences("fuwuqi_name_url",Context.MODE_PRIVATE);
		fuwuqi_url = sharePreFS_1.getString("fuwuqi_url", "");
		
		SharedPreferences sharePreFS = getSharedPreferences("userid",Context.MODE_PRIVATE);
		uStr = sharePreFS.getString("userid", "");
		
		Intent ii = getIntent();
		dkid = ii.getStringExtra("dkid");
		biaozhi = ii.getStringExtra("biaozhi");
		// The launching Intent must carry biaozhi, because equals is called on it directly.
		if(biaozhi.equals("renwu")){
			zjms = ii.getStringExtra("zjms");
		}
		
		biaotiText = (TextView) this.findViewById(R.id.biaoti_title);
		biaotiText.setText("未质检地块地图");
		blackImage = (ImageView) this.findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		rightText = (TextView) this.findViewById(R.id.biaoti_title_right);
		rightText.setText("刷新");
		rightText.setOnClickListener(this);
		
		proBar = (ProgressBar) this.findViewById(R.id.weizhijianditu_probar);
		mWebview = (WebView) this.findViewById(R.id.weizhijianditu_webview);
		
		// The page starts loading before GPS updates are requested, so it may ask for a position
		// before any fix exists; getAppLatLng covers that with its empty-string check.
		loadWebView();
		
		// gps定位
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if(!locManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)){
			Toast.makeText(WeiZhiJianDiTuActivity.this, "请打开GPS定位", Toast.LENGTH_LONG).show();
		}
		gpsLisenter = new LocationListener() {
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
				// Raw coordinates are kept for the inspection screens, while the converted pair
				// below is what the page receives.
				loc_gps_lat=loc.getLatitude()+"";
				loc_gps_lng=loc.getLongitude()+"";
				// GPS定位的经纬度
				
				XJson xjon = GpsConvert.gcj_encrypt(loc.getLatitude(), loc.getLongitude());
				loc_lat = xjon.getDouble2("lat") + ""; // 纬度
				loc_lng = xjon.getDouble2("lon") + ""; // 经度
			}
		};
		// Asks for a fix at most every 1000 ms with no minimum distance, so each fix overwrites
		// all four location fields.
		locManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 1000,0, gpsLisenter);
						
		// Only warns the user; the page load has already been started either way.
		if (!isNetConnected(WeiZhiJianDiTuActivity.this)) {
			Toast.makeText(WeiZhiJianDiTuActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
		}
	}
	
	@SuppressWarnings("deprecation")
	private void loadWebView() {
		mWebview.getSettings().setJavaScriptEnabled(true);
		// Methods of this object are called from page JavaScript on a thread that is not the UI
		// thread, which is why the JavaScript call-back is posted to the WebView.
		mWebview.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void getAppLatLng() {
				if(loc_lat.equals("")){
					Toast.makeText(WeiZhiJianDiTuActivity.this, "请稍等,正在GPS定位", Toast.LENGTH_LONG).show();
				} else {
					// Snapshot of the raw fix at click time, so later fixes do not change the
					// coordinates handed to the inspection screens.
					oneLat = loc_gps_lat;
					oneLng = loc_gps_lng;
					mWebview.post(new Runnable() {
						@Override
						public void run() {
							// Calls the page function toWebLatLng with the converted latitude and
							// longitude passed as quoted strings.
							mWebview.loadUrl("javascript:toWebLatLng('"+loc_lat+"','"+loc_lng+"')");
						}
					});
				}
			}
			
			@JavascriptInterface
			public void getAppZhiJianFun(String dep) {
				if(oneLat.equals("")){
					Toast.makeText(WeiZhiJianDiTuActivity.this, "请先点击定位按钮", Toast.LENGTH_LONG).show();
				} else {
					// The depth sent by the page is kept only for "renwu"; other modes leave deep
					// unchanged.
					if(biaozhi.equals("renwu")){
						deep = dep;
					}
					SharedPreferences sharePref = getSharedPreferences("mokuai", Context.MODE_PRIVATE);
					// The stored work type picks the next screen; a value matching none of the
					// branches below does nothing.
					String xZuoyeleixing = sharePref.getString("mokuai", "");
					
					// These five work types show a dialog choosing between two inspection modes,
					// with "mupao" preset so confirming without touching the radio group takes
					// that path.
					if(xZuoyeleixing.equals("shensong")||xZuoyeleixing.equals("shengen")||
							xZuoyeleixing.equals("padizuoye")||xZuoyeleixing.equals("gaobiaozhunshensong")
							|| xZuoyeleixing.equals("zhonggeng")){
						// 显示质检方式选择对话框
						biaozhiFS = "mupao";
						myDialog = new OpenOrCloseDialog(WeiZhiJianDiTuActivity.this);
						radioGroup = myDialog.getRadioGroup();
						radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(RadioGroup arg0, int arg1) {
								// Any other checked id leaves the previous choice in place.
								if (arg1 == R.id.openorclosedialog_open) {
									biaozhiFS = "mupao";
								} else if (arg1 == R.id.openorclosedialog_close) {
									biaozhiFS = "zhichi";
								}
							}
						});
						myDialog.setOnPositiveListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// The "mupao" screen gets zjms and deep for "renwu" tasks, while
								// the "zhichi" screen gets only deep.
								if (biaozhiFS.equals("mupao")) {
									Intent intent = new Intent(WeiZhiJianDiTuActivity.this,DiKuaiZhiJianActivity.class);
									intent.putExtra("lat", oneLat);
									intent.putExtra("lng", oneLng);
									intent.putExtra("dkid", dkid);
									intent.putExtra("biaozhi", biaozhi);
									if(biaozhi.equals("renwu")){
										intent.putExtra("zjms", zjms);
										intent.putExtra("deep", deep);
									}
									startActivity(intent);
								} else if (biaozhiFS.equals("zhichi")) {
									Intent ii_zhichi = new Intent(WeiZhiJianDiTuActivity.this,ZhiChiZhiJianActivity.class);
									ii_zhichi.putExtra("dkid", dkid);
									ii_zhichi.putExtra("biaozhi", biaozhi);
									ii_zhichi.putExtra("lat", oneLat);
									ii_zhichi.putExtra("lng", oneLng);
									if(biaozhi.equals("renwu")){
										ii_zhichi.putExtra("deep", deep);
									}
									startActivity(ii_zhichi);
								}
								// Both buttons drop the dialog and radio group references, so each
								// call builds a fresh dialog.
								myDialog.dismiss();
								myDialog = null;
								radioGroup = null;
							}
						});
						myDialog.setOnNegativeListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								myDialog.dismiss();
								myDialog = null;
								radioGroup = null;
							}
						});
						myDialog.show();
					} else if(xZuoyeleixing.equals("bozhong")||xZuoyeleixing.equals("tudoubozhong")
							||xZuoyeleixing.equals("ganzhezhongzhi")){
						// The remaining work types open their screen directly with coordinates,
						// dkid and biaozhi, without deep or zjms.
						Intent ii_bozhong = new Intent(WeiZhiJianDiTuActivity.this,ZXBoZhongzhijianAndbuulu.class);
						ii_bozhong.putExtra("lat", oneLat);
						ii_bozhong.putExtra("lng", oneLng);
						ii_bozhong.putExtra("dkid", dkid);
						ii_bozhong.putExtra("biaozhi", biaozhi);
						startActivity(ii_bozhong);
					} else if(xZuoyeleixing.equals("penyao")){
						Intent ii_tongzhi = new Intent(WeiZhiJianDiTuActivity.this,ZXTongzhizhijianAndbulu.class);
						ii_tongzhi.putExtra("lat", oneLat);
						ii_tongzhi.putExtra("lng", oneLng);
						ii_tongzhi.putExtra("dkid", dkid);
						ii_tongzhi.putExtra("biaozhi", biaozhi);
						startActivity(ii_tongzhi);
					} else if(xZuoyeleixing.equals("shouge")||xZuoyeleixing.equals("yumishouge")||
							xZuoyeleixing.equals("ganzheshouhuo")||xZuoyeleixing.equals("tudoushouhuo")){
						Intent ii_jixieshouhuo = new Intent(WeiZhiJianDiTuActivity.this,ZXJiXieShouHuozjAndbulu.class);
						ii_jixieshouhuo.putExtra("lat", oneLat);
						ii_jixieshouhuo.putExtra("lng", oneLng);
						ii_jixieshouhuo.putExtra("dkid", dkid);
						ii_jixieshouhuo.putExtra("biaozhi", biaozhi);
						startActivity(ii_jixieshouhuo);
					} else if(xZuoyeleixing.equals("jiegan")){
						Intent ii_jieganhuantian = new Intent(WeiZhiJianDiTuActivity.this,ZXJieGanHuanTianzjAndbulu.class);
						ii_jieganhuantian.putExtra("lat", oneLat);
						ii_jieganhuantian.putExtra("lng", oneLng);
						ii_jieganhuantian.putExtra("dkid", dkid);
						ii_jieganhuantian.putExtra("biaozhi", biaozhi);
						startActivity(ii_jieganhuantian);
					}
				}				
			}
		}, "jsjiaohu");
		
		// This client swaps the progress bar for the WebView once loading finishes.
		mWebview.setWebViewClient(new JsWebViewClient());
		// Query carries the plot id, the mode flag and the stored user id; empty preferences
		// produce empty values.
		mWebview.loadUrl(fuwuqi_url+web_url+"?dkid="+dkid+"&biaozhi="+biaozhi+"&u="+uStr);
	}

	class JsWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Runs after every finished load, including refresh reloads, so the progress bar stays
			// hidden after the first load.
			proBar.setVisibility(View.GONE);
			mWebview.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View vv) {
		int i = vv.getId();
		if (i == R.id.biaoti_titleblack_image) {
			finish();
		} else if (i == R.id.biaoti_title_right) { // 刷新
			// Cache is cleared and bypassed for this reload, then the mode is set to prefer cached
			// content for later loads.
			mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			mWebview.clearCache(true);
			mWebview.reload();
			mWebview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
	}

	/**
	 * Returns true only for a non-null context with an active network that is both connected and
	 * available; every other case returns false.
	 */
	public boolean isNetConnected(Context context) {
		if (context != null) {
			// 用于获取手机所有连接网络的信息
			ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();// 获取当前网络的连接服务
			if (mNetInfo != null && mNetInfo.isConnected()) {// 判断是否连接
				return mNetInfo.isAvailable();// 判断网络是否可用
			}
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		if(locManager!=null){
			// Stops GPS callbacks so the listener no longer writes to fields after the activity is
			// destroyed.
			locManager.removeUpdates(gpsLisenter);
			locManager = null;
		}
		if(gpsLisenter!=null){
			gpsLisenter = null;
		}
		super.onDestroy();
	}

}

/*
 * Shows a server-hosted page of nearby plots in a WebView and bridges it to native code. The
 * server base URL comes from shared preferences, and GPS fixes keep latitude and longitude fields
 * current for the page to pull through the "jsjiaohu" bridge. When the page calls getAppFunction,
 * a background thread splits the URL's query into POST pairs and posts them to the server. It then
 * hands the response and the page's tag back to the page's getAppData function on the UI thread,
 * and three handlers toast the failure cases. Other bridge methods open inspection screens when an
 * inspection login is stored, and the title and image buttons reload the page or change the search
 * radius sent to appHttpDiKuaiData.
 */
package com.torrolor.shengnongji.mokuai;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.torrolor.shengnongji.xinzhijian.WeiZhiJianDiTuXinActivity;
import com.torrolor.shengnongji.xinzhijian.ZhiJianXinJiLuLieBiaoActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 附近地块页面，通过WebView展示并与页面JS交互
public class FuJinDiKuaiZJActivity extends Activity implements View.OnClickListener {

	private TextView biaoti;
	private ImageView blackImage;
	private TextView rightText1;

	private WebView mWebView;
	private ProgressBar mProBar;
	private LocationManager locManager;
	private LocationListener gpsListener;

	private String fuwuqi_url;

	/**
	 * Coordinates are kept as strings and stay "0" until the first GPS fix; the listener writes
	 * them and getAppLatLngFun_dikuai reads them.
	 */
	private String loc_lat = "0";
	private String loc_lng = "0";

	/**
	 * Relative page path: all_url is fuwuqi_url + url, so the stored base URL must supply any
	 * separator.
	 */
	private String url = "ssxtApp/fuJinDiKuaiZJ.html";

	private String all_url;

	/**
	 * Tag the page attached to the request being sent; set and copied inside the same synchronized
	 * block so it matches that request.
	 */
	private String mParam;
	private String result;

	private String xshgms = "0";
	private ImageView image_jianjuli;
	private ImageView image_jiajuli;
	private ImageView image_ssdk;

	/**
	 * Search radius in meters, starting at 500 and moved in steps of 50; the decrease button keeps
	 * it at 50 or more.
	 */
	private int r = 500;
	private String njPara = "all";

	private String uStr;

	private static final int REQUEST_LOCATION = 1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView adds content, otherwise Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.fujindikuaizj);

		SharedPreferences preferencesurl = getSharedPreferences("fuwuqi_name_url",
				Context.MODE_PRIVATE);
		// With no saved server, the empty default leaves all_url as just the relative path.
		fuwuqi_url = preferencesurl.getString("fuwuqi_url", "");

		SharedPreferences userids = this.getSharedPreferences("userid", MODE_PRIVATE);
		// Sent to the page as a quoted JS string through jsString, so an empty id arrives as "".
		uStr = userids.getString("userid", "");

		biaoti = (TextView) findViewById(R.id.biaoti_title);
		biaoti.setText("附近地块");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		rightText1 = (TextView) findViewById(R.id.biaoti_title_right);
		rightText1.setText("重新定位");
		rightText1.setOnClickListener(this);

		// 获取系统地理对象
		locManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// 先判断GPS是否打开
		if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Toast.makeText(this, "请打开GPS定位", Toast.LENGTH_LONG).show();
		}
		// 定义一个位置监听器（GPS）
		gpsListener = new LocationListener() {

			public void onStatusChanged(String provider, int status,
										Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}

			// Each fix replaces both strings, for example 39.9 and 116.4 become "39.9" and
			// "116.4".
			public void onLocationChanged(Location loc) {
				loc_lat = loc.getLatitude() + "";
				loc_lng = loc.getLongitude() + "";

				MyLog.e("tag", "gps经纬度:" + loc_lat + "----" + loc_lng);
			}
		};
		// Without either location permission, the permissions are requested and GPS updates
		// start in onRequestPermissionsResult once one is granted. The page still loads.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
		} else {
			// 监听GPS位置信息
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0,
					gpsListener);
		}

		mProBar = (ProgressBar) findViewById(R.id.fujindikuai_probar);

		all_url = fuwuqi_url + url;

		// Returning here skips loadWebView and the listener setup below, so mWebView stays null;
		// onKeyDown and onClick's reload check for that.
		if (!isNetConnected(this)) {
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
			return;
		}
		loadWebView();

		image_jianjuli = (ImageView) findViewById(R.id.fujindikuai_jianjuliImag);
		image_jiajuli = (ImageView) findViewById(R.id.fujindikuai_jiajuliImag);
		image_ssdk = (ImageView) findViewById(R.id.fujindikuai_ssdkImag);

		image_jianjuli.setOnClickListener(this);
		image_jiajuli.setOnClickListener(this);
		image_ssdk.setOnClickListener(this);


		image_jianjuli.setVisibility(View.GONE);
		image_jiajuli.setVisibility(View.GONE);
		image_ssdk.setVisibility(View.GONE);

	}

	private void loadWebView() {
		mWebView = (WebView) findViewById(R.id.fujindikuai_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);// 启用JavaScript
		// Methods on this object run on a WebView background thread, not the UI thread, so any
		// WebView call is posted back with mWebView.post.
		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void getAppFunction(final String url, final String param) {
				// param is echoed back to getAppData with the response, so the page can match the
				// reply to its request.
				new Thread(new Runnable() {

					public void run() {
						MyLog.e("tag", "调了请求数据的方法url:" + url);
						synchronized (FuJinDiKuaiZJActivity.this) {
							mParam = param;
							needPostRequest(url);
						}
					}
				}).start();
			}

			@JavascriptInterface
			public void getAppAlert() {
				showAlertDialog();
			}

			@JavascriptInterface
			public void getAppLatLngFun_dikuai() {
				// Example: a fix of 39.9, 116.4 and user id u1 runs
				// javascript:appLatLngFunData_dikuai('39.9','116.4','0',"u1").
				mWebView.post(new Runnable() {

					@Override
					public void run() {
						mWebView.loadUrl("javascript:appLatLngFunData_dikuai('"
								+ loc_lat + "','" + loc_lng + "','" + xshgms
								+"',"+ jsString(uStr) +")");
					}
				});
			}

			// 跳转到质检地图页面
			@JavascriptInterface
			public void getAppZhiJianFun(String dkid, String bzxx, String gid, String mkname) {
				SharedPreferences sp = getSharedPreferences("rgzjzhlogin_success", MODE_PRIVATE);
				String zhJuserid = sp.getString("userid", "");
				// An empty inspection user id counts as not logged in, and only a toast is shown.
				if (zhJuserid.equals("")) {
					//用户未登录
					Toast.makeText(FuJinDiKuaiZJActivity.this, "请登录人工质检账号", Toast.LENGTH_LONG).show();
				} else {
					// Module codes become names: "1" is 深松管理, "8" is 深耕管理, and "2", "57" or "61"
					// is 农田施药; any other code is passed through unchanged.
					String mokuai = "";
					if (mkname.equals("1")) {
						mokuai = "深松管理";
					} else if (mkname.equals("8")) {
						mokuai = "深耕管理";
					} else if (mkname.equals("2") || mkname.equals("57") || mkname.equals("61")) {
						mokuai = "农田施药";
					} else {
						mokuai = mkname;
					}
					Intent ii_zaixian = new Intent(FuJinDiKuaiZJActivity.this,
							WeiZhiJianDiTuXinActivity.class);

					ii_zaixian.putExtra("dkid", dkid);
					ii_zaixian.putExtra("zjms", bzxx);
					ii_zaixian.putExtra("biaozhi", "fujindikuai");
					ii_zaixian.putExtra("vhcid", gid);
					ii_zaixian.putExtra("mokuai", mokuai);
					startActivity(ii_zaixian);
				}

			}
			// 跳转到质检记录列表
			@JavascriptInterface
			public void getAppZhiJianXiangQingFun(String dkid, String bzxx, String mkname) {
				SharedPreferences sp = getSharedPreferences("rgzjzhlogin_success", MODE_PRIVATE);
				String zhJuserid = sp.getString("userid", "");

				if (zhJuserid.equals("")) {
					//用户未登录
					Toast.makeText(FuJinDiKuaiZJActivity.this, "请登录人工质检账号", Toast.LENGTH_LONG).show();
				} else {
					Intent ii_huancun = new Intent(FuJinDiKuaiZJActivity.this,
							ZhiJianXinJiLuLieBiaoActivity.class);

					ii_huancun.putExtra("alias", dkid);
					ii_huancun.putExtra("biaozhi", "fujindikuai");
					ii_huancun.putExtra("lx", "2");

					// Each known module code picks a string resource as the job id; "59" and "60"
					// share one, and unknown codes are sent as they are.
					if (mkname.equals("55")) {//小麦收割
						ii_huancun.putExtra("zuoye",getString(R.string.xiaomaishougeid));
					} else if (mkname.equals("58")) {
						ii_huancun.putExtra("zuoye",getString(R.string.xuangengid));
					} else if (mkname.equals("62")) {
						ii_huancun.putExtra("zuoye",getString(R.string.yumishougeid));
					} else if (mkname.equals("63")) {
						ii_huancun.putExtra("zuoye",getString(R.string.gaoliangshougeid));
					} else if (mkname.equals("64")) {
						ii_huancun.putExtra("zuoye",getString(R.string.yumijieganhuantianid));
					} else if (mkname.equals("65")) {
						ii_huancun.putExtra("zuoye",getString(R.string.gaoliangjieganhuantianid));
					} else if (mkname.equals("56")) {
						ii_huancun.putExtra("zuoye",getString(R.string.yumibozhongid));
					} else if (mkname.equals("59") || mkname.equals("60")) {
						ii_huancun.putExtra("zuoye",getString(R.string.guwubozhongid));
					} else {
						ii_huancun.putExtra("zuoye",mkname);
					}
					startActivity(ii_huancun);
				}

			}


		}, "jsjiaohu");
		mWebView.setWebViewClient(new JsWebViewClient());
		mWebView.loadUrl(all_url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first walks the WebView history and leaves the activity only from the first
			// page.
			if (mWebView != null && mWebView.canGoBack()) {
				mWebView.goBack(); // goBack()表示返回WebView的上一页面
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.biaoti_titleblack_image:
				finish();
				break;
			case R.id.biaoti_title_right:

				/*
				 * 1.LOAD_DEFAULT：根据cache-control决定是否从网络上取数据。
				 *
				 * 2.LOAD_CACHE_ELSE_NETWORK：只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
				 *
				 * 3.LOAD_NO_CACHE：不使用缓存，只从网络获取数据。
				 *
				 * 4.LOAD_CACHE_ONLY：不使用网络，只读取本地缓存数据
				 */
				if (mWebView != null) {
					// Turns off the cache and clears it, including disk files, before reloading;
					// later loads then prefer cached copies.
					mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存，只从网络获取数据
					mWebView.clearCache(true);
					mWebView.reload();
					mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//只要本地有就使用缓存中的数据
				}

				break;
			// No break, so this button does the same as the decrease button below.
			case R.id.biaoti_title_rightbutton2://逻辑和下面一样

			case R.id.fujindikuai_jianjuliImag://最小到50米

				// Example: 500 goes down 450, 400 … 100, 50; at 50 the toast shows and no query is
				// sent.
				if (r > 50) {
					r -= 50;
					mWebView.post(new Runnable() {

						@Override
						public void run() {
							mWebView.loadUrl("javascript:appHttpDiKuaiData('"
									+ r + "','" + njPara + "')");
						}
					});

				} else {
					Toast.makeText(this, "现在是最小距离50米", Toast.LENGTH_SHORT).show();
				}

				break;
			case R.id.fujindikuai_jiajuliImag://最大没有具体界限，所以直接+得了

				// Nothing limits the increase, so 500 becomes 550, then 600, and so on.
				r += 50;
				mWebView.post(new Runnable() {

					@Override
					public void run() {
						mWebView.loadUrl("javascript:appHttpDiKuaiData('" + r
								+ "','" + njPara + "')");
					}
				});
				break;

			case R.id.fujindikuai_ssdkImag:

				// Runs the search again with the current radius and filter, unchanged.
				mWebView.post(new Runnable() {

					@Override
					public void run() {
						mWebView.loadUrl("javascript:appHttpDiKuaiData('" + r
								+ "','" + njPara + "')");
					}
				});

				break;
		}
	}

	class JsWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Hides the progress bar and shows the WebView once any page finishes loading,
			// including pages reached later.
			mProBar.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
		}

	}

	// post请求数据
	private void needPostRequest(String url) {

		// The character class splits on a literal "?": "a/list.do?x=1&y=2" gives "a/list.do" and
		// "x=1&y=2"; text after a second "?" is dropped.
		String[] str = url.split("[?]");

		// A URL with no query makes no request and only shows the 链接不全 toast.
		if (str.length < 2 || str[1] == null) {
			handler2.sendEmptyMessage(2);
			return;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		String[] str2 = str[1].split("&");
		for (int i = 0; i < str2.length; i++) {

			String[] str3 = str2[i].split("=");

			// A pair with no "=" (such as "a") or an empty value is sent with an empty value.
			// Any "=" after the first cuts the value short: "a=b=c" sends "b".
			params.add(new BasicNameValuePair(str3[0], str3.length > 1 ? str3[1] : ""));
		}

		// Only the path part goes onto the server base; the query pairs are sent as the POST body.
		String all_url = fuwuqi_url + str[0];
		HttpPostRequest posthttp = new HttpPostRequest(this);
		// Taken while the caller still holds the lock, so the posted runnable keeps this request's
		// tag.
		final String param = mParam;
		final String result = posthttp.httpPostRequest(all_url, params);

		MyLog.e("che", "参数:" + mParam + "请求的result:" + result);
		// An empty data array only adds a toast; malformed JSON is only logged. In both cases the
		// raw result still goes to the page.
		if (result != null && result.length() != 0) {
			try {
				JSONObject j = new JSONObject(result);
				JSONArray arr = j.getJSONArray("data");
				if (arr.length() == 0) {
					handler3.sendEmptyMessage(3);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			mWebView.post(new Runnable() {

				@Override
				public void run() {
					// result and param are locals, so a later page request cannot change the
					// pair this posted runnable sends.
					mWebView.loadUrl("javascript:getAppData(" + jsString(result) + ","
							+ jsString(param) + ")");
				}
			});
		} else {
			handler1.sendEmptyMessage(1);
		}
	}

	// 生成JS字符串字面量
	private static String jsString(String value) {
		// quote gives a double-quoted, escaped literal (a"b becomes "a\"b"), and null becomes the
		// text "null". U+2028 and U+2029 are escaped because older JavaScript treats them as line
		// breaks inside string literals.
		return JSONObject.quote(String.valueOf(value))
				.replace("\u2028", "\\u2028")
				.replace("\u2029", "\\u2029");
	}

	/**
	 * These handlers are built while the activity is constructed on the main thread, so the worker
	 * thread can show toasts through them.
	 */
	private Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			Toast.makeText(FuJinDiKuaiZJActivity.this, "请求数据为null", Toast.LENGTH_SHORT)
					.show();
		}
	};

	private Handler handler2 = new Handler() {
		public void handleMessage(Message msg) {
			Toast.makeText(FuJinDiKuaiZJActivity.this, "链接不全", Toast.LENGTH_SHORT)
					.show();
		}
	};

	private Handler handler3 = new Handler() {
		public void handleMessage(Message msg) {
			Toast.makeText(FuJinDiKuaiZJActivity.this, "没有地块数据",
					Toast.LENGTH_SHORT).show();
		}
	};

	// 弹出对话框
	private void showAlertDialog() {
		// The dialog cannot be dismissed by back or an outside tap; only 确定 calls appFunAlert, and
		// 取消 just closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("是否查看附近地块?");
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mWebView.post(new Runnable() {

					@Override
					public void run() {
						mWebView.loadUrl("javascript:appFunAlert('" + xshgms
								+ "')");
					}
				});
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		builder.create().show();
	}

	// 判断网络
	public boolean isNetConnected(Context context) {
		// A null context or no active network gives false; otherwise the active network must be
		// both connected and available.
		if (context != null) {
			// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
			ConnectivityManager mCnnManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// 获取NetworkInfo对象
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();

			// 判断NetworkInfo对象是否为空 并且能否连接
			if (mNetInfo != null)
				return mNetInfo.isConnected() && mNetInfo.isAvailable();
		}
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Checks the current permission state rather than grantResults, and either fine or coarse
		// location is enough to start GPS updates.
		if (requestCode == REQUEST_LOCATION && locManager != null && gpsListener != null
				&& (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0,
					gpsListener);
		}
	}

	@Override
	protected void onDestroy() {
		//销毁GPS监听
		if (locManager != null) {
			// Stops location callbacks so the listener no longer runs against a destroyed
			// activity, and nulls the manager for the null checks elsewhere.
			locManager.removeUpdates(gpsListener);
			locManager = null;
		}
		if (gpsListener != null) {
			gpsListener = null;
		}

		super.onDestroy();
	}
}

/*
 * Hosts a web page for nearby plots in a WebView and acts as the page's bridge to device location
 * and the server. onCreate starts the Baidu LocationClient, reads the user id, the xshgms flag and
 * the server base URL, and then loads the page. The page calls the "jsjiaohu" object:
 * getAppLatLngFun_dikuai sends back latitude, longitude, xshgms and u; getAppFunction posts a
 * relative URL on a new thread and returns the body through getAppData; getAppAlert shows a
 * confirm dialog that calls appFunAlert. The location listener writes baidu_gps_lat/lng, and the
 * bridge methods read them. The "重新定位" button resets both to 0, restarts location and reloads the
 * page.
 */
package com.torrolor.shengnongji.mokuai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.example.dalterix.R;
import com.dalterix.other.CloseActivityClass;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FuJinDiKuaiActivity extends Activity {

	private TextView biaoti;
	private ImageView blackImage;
	private TextView rightTextview;
	private WebView mWebView;
	private String u;
	private String all_url;
	private String url="ssxtApp/chaZhaoDiKuai.html";

	// 定位
	private LocationClient mLocaClient;
	/**
	 * 0 means no fix yet; the bridge waits while latitude is 0, and re-locating resets both values
	 * to 0.
	 */
	private double baidu_gps_lat = 0;
	private double baidu_gps_lng = 0;

	/**
	 * Written by needPostRequest on its worker thread while it holds the activity lock taken in
	 * getAppFunction.
	 */
	private String result;
	private String mParam;
	private ProgressBar mProBar;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fujindikuai);
		CloseActivityClass.activityList.add(this);
		biaoti = (TextView) findViewById(R.id.biaoti_title);
		biaoti.setText("附近地块");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		rightTextview = (TextView) findViewById(R.id.biaoti_title_right);
		rightTextview.setText("重新定位");
		rightTextview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 重新定位
				baidu_gps_lat = 0;
				baidu_gps_lng = 0;
				mLocaClient.start();
				// 重新定位时重新加载
				mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				mWebView.clearCache(true);
				mWebView.reload();
				mWebView.getSettings().setCacheMode(
						WebSettings.LOAD_CACHE_ELSE_NETWORK);
			}
		});
		// 定位
		mLocaClient = new LocationClient(getApplicationContext());
		mLocaClient.registerLocationListener(mLister);
		// 设置定位方法
		setLocationParam();
		mLocaClient.start();

		mProBar =(ProgressBar) findViewById(R.id.fujindikuai_probar);
		
		SharedPreferences userId=getSharedPreferences("userid", MODE_PRIVATE);
		u=userId.getString("userid", null);
		MyLog.e("tag", "u:"+u);
		
		SharedPreferences quanxian_xshgms=getSharedPreferences("quanxian_xshgms", MODE_PRIVATE);
		xshgms=quanxian_xshgms.getString("xshgms", "0");
		
		SharedPreferences namePreferences = getSharedPreferences("fuwuqi_name_url", MODE_PRIVATE);
		  String fuwuqi_url=namePreferences.getString("fuwuqi_url", null);
		all_url=fuwuqi_url+url;
		
		loadWebView();
	}

	private void loadWebView() {
		mWebView = (WebView) findViewById(R.id.fujindikuai_webview);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 添加js交互接口类，并起别名 jsjiaohu
		mWebView.addJavascriptInterface(new Object() {
			// 获取经纬度
			@JavascriptInterface
			public void getAppLatLngFun_dikuai() {
				// A latitude equal to Double.MIN_VALUE is treated as a failed fix and nothing is
				// sent to the page.
				if (baidu_gps_lat == Double.MIN_VALUE) {
					Toast.makeText(FuJinDiKuaiActivity.this, "定位失败,请查看网络",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (baidu_gps_lat != 0) {
					// 定位成功把经纬度发送给js方法
					mWebView.post(new Runnable() {

						@Override
						public void run() {
							String baidu_lat = baidu_gps_lat + "";
							String baidu_lng = baidu_gps_lng + "";
							mWebView.loadUrl("javascript:appLatLngFunData_dikuai('"
									+ baidu_lat + "','" + baidu_lng + "','"+xshgms+"','"+u+"')");
						}
					});
					// 尚未定位成功
				} else {
					// Blocks the calling bridge thread until the listener writes a non-zero
					// latitude.
					while (baidu_gps_lat == 0) {
						// 等待定位结果
					}
					// 定位成功把经纬度发送给js方法
					mWebView.post(new Runnable() {

						@Override
						public void run() {
					        String baidu_lat = baidu_gps_lat + "";
                            String baidu_lng = baidu_gps_lng + "";
							mWebView.loadUrl("javascript:appLatLngFunData_dikuai('"
									+ baidu_lat + "','" + baidu_lng + "','"+xshgms+"','"+u+"')");
						}
					});
				}
				// Location stops once coordinates are sent; the re-locate button starts it again.
				mLocaClient.stop();
			}

			// js中只需要声明方法（传自己条件），再使用别名.方法
			@JavascriptInterface
			public void getAppFunction(final String url, final String param) {
				// The param is kept so it can be handed back to getAppData together with the
				// response.
				// 请求js传递过来的url
				new Thread(new Runnable() {
					@Override
					public void run() {
						MyLog.e("tag", "调了请求数据的方法url:" + url);
						// The lock serializes requests, so mParam is never overwritten by another
						// request before needPostRequest copies it.
						synchronized (FuJinDiKuaiActivity.this) {
							mParam = param;
							needPostRequest(url);
						}
					}
				}).start();
			}
			@JavascriptInterface
			public void getAppAlert(){
				showAlertDialog();//显示是否查看附近地块
			}
		}, "jsjiaohu");

				// 修改拦截页面的默认浏览器反应
				mWebView.setWebViewClient(new JsWebViewClient());
				// The page is loaded after the interface is added, so its scripts can call
				// jsjiaohu.
				mWebView.loadUrl(all_url);
	}
	
	
	@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back first steps through the WebView history and finishes the activity only when
			// there is none.
			if (keyCode==KeyEvent.KEYCODE_BACK) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
					return true;
				}else {
					finish();
				}
			}
			return super.onKeyDown(keyCode, event);
		}

	@Override
	protected void onDestroy() {
		// The listener is removed and location stopped so no further fixes are delivered to this
		// activity.
		mLocaClient.unRegisterLocationListener(mLister);
		mLocaClient.stop();
		super.onDestroy();
	}

	// 页面加载完成后显示网页
	class JsWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
            mProBar.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
		}
	}

	// 定位经纬度的监听
	private BDLocationListener mLister = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			// With a 1000 ms scan span this runs repeatedly, so each fix overwrites the previous
			// coordinates.
			baidu_gps_lat = location.getLatitude();
			baidu_gps_lng = location.getLongitude();
			MyLog.e("tag", "定位:" + baidu_gps_lat + "--" + baidu_gps_lng);
		}

		@Override
		public void onConnectHotSpotMessage(String s, int i) {
		}
	};

	// 定位的方法
	private void setLocationParam() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("gcj02");// 返回的定位结果使用gcj02坐标系
		option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000ms
		mLocaClient.setLocOption(option);
	}

	/**
	 * Both handlers are signalled from the request thread so the toast is shown on the main
	 * thread; the message's what value is not read.
	 */
	private Handler handler1=new Handler(){
		public void handleMessage(android.os.Message msg) {
			Toast.makeText(FuJinDiKuaiActivity.this, "请求数据为null", Toast.LENGTH_SHORT).show();
		};
	};
	private Handler handler2=new Handler(){
		public void handleMessage(android.os.Message msg) {
			Toast.makeText(FuJinDiKuaiActivity.this, "链接不全", Toast.LENGTH_SHORT).show();
		};
	};
	// 请求网络数据
	private void needPostRequest(String url) {
		// The url from JS is a path relative to the server base, plus a query string. For
		// "x.do?a=1&b=2" the path is x.do and the params are (a,1),(b,2). A pair without a
		// value gets an empty value. Values are passed as they are, without decoding.
		String[] onceArr = url.split("[?]");
		// For "x.do" or "x.do?" the split gives a single element, because trailing empty parts are
		// dropped, so "链接不全" is shown and no request is made.
		if (onceArr.length < 2 || onceArr[1] == null) {
			handler2.sendEmptyMessage(2);
			return;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// 分割参数
		String[] url_arg=onceArr[1].split("&");
		for (int i = 0; i < url_arg.length; i++) {
            // For "a=1=2" the value is "1"; parts after a second '=' are dropped.
            String[] once=url_arg[i].split("=");
            params.add(new BasicNameValuePair(once[0], once.length > 1 ? once[1] : ""));
		}
		SharedPreferences namePreferences = getSharedPreferences(
				"fuwuqi_name_url", MODE_PRIVATE);
		String fuwuqi_url = namePreferences.getString("fuwuqi_url", null);
		String all_url = fuwuqi_url + onceArr[0];
		// 请求数据
		HttpPostRequest posthttp = new HttpPostRequest(this);
		result = posthttp.httpPostRequest(all_url, params);
		MyLog.e("che", "请求的result:" + result);
		// 如果请求的数据是null就return 并且提示一下
		if (result == null || result.length() == 0) {
			handler1.sendEmptyMessage(1);
			return;
		}
		// 把请求的数据发给js并且处理
		final String data = result;
		final String dataParam = mParam;
		mWebView.post(new Runnable() {

			@Override
			public void run() {
				// Both arguments become single-quoted JS string literals, so quotes or newlines in
				// the body do not break the injected call.
				mWebView.loadUrl("javascript:getAppData(" + toJsString(data) + ","
						+ toJsString(dataParam) + ")");
			}
		});
	}

	// 转成js字符串字面量
	private static String toJsString(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length() + 2);
		sb.append('\'');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || c == '.' || c == ','
					|| c == '-' || c == '_' || c == ':') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		sb.append('\'');
		return sb.toString();
	}

	/**
	 * Permission flag, "0" when unset, passed to the page with coordinates and on dialog confirm.
	 */
	private String xshgms;

	/**
	 * The dialog cannot be dismissed with back; only "确定" calls appFunAlert, and "取消" just closes
	 * it.
	 */
	private void showAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("是否查看附近地块?");

		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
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
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});
		builder.create().show();
	}

}

/*
 * Opens the page for a scanned code, tagged with the user's identity and current position.
 * onCreate reads the scan result from the intent and the server URL, user id and name from shared
 * preferences, and configures a WebView. If a network is present, it requests one high-accuracy
 * location fix. On success the listener builds the full URL and loads it only when isSameServer
 * matches it against the stored server URL. The progress bar hides when a page finishes loading.
 */
package com.dalterix.anquanjianli;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.example.dalterix.R;
import com.dalterix.other.CloseActivityClass;
import com.dalterix.other.MyLog;

public class SaoYiSaoActivity extends Activity {
	private TextView biaotiText;
	private ImageView blackImage;
	/**
	 * The scan result is appended directly after fuwuqi_url, and the added parameters begin with
	 * "&". The scan text therefore has to supply the rest of the path and the start of the query
	 * string itself.
	 */
	private String chuan_saoresult;
	private ProgressBar mProBar;
	private WebView mWebView;
	private String fuwuqi_url;
	private String uid;
	private String name;

	private AMapLocationClient mLocationClient = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kefudianhua);

		CloseActivityClass.activityList.add(this);

		chuan_saoresult = getIntent().getStringExtra("saoresult");
		SharedPreferences share_login = getSharedPreferences("aqjlzhlogin_success", MODE_PRIVATE);
		uid = share_login.getString("userid", "");
		fuwuqi_url = share_login.getString("fuwuqi_url", "");
		name = share_login.getString("user_name", "");

		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("\u626b\u4e00\u626b");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mProBar = (ProgressBar) findViewById(R.id.kefudianhua_probar);
		mWebView = (WebView) findViewById(R.id.kefudianhua_webview);

		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setDomStorageEnabled(true);
		// LOAD_CACHE_ELSE_NETWORK serves a cached copy when one exists, even if it is stale, and
		// goes to the network only when nothing is cached.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			};

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mProBar.setVisibility(View.GONE);
			};

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		// Returning here leaves mLocationClient null, which is why onDestroy checks it before use.
		if (!isNetConnected(this)) {
			Toast.makeText(this, "\u8bf7\u8fde\u63a5\u7f51\u7edc", Toast.LENGTH_SHORT).show();
			return;
		}
		
		mLocationClient = new AMapLocationClient(getApplicationContext());
		// Once located, open the scanned page with the user's position appended
		AMapLocationListener mLocationListener = new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				if (amapLocation != null) {
					if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
						mLocationClient.stopLocation();
						MyLog.e("tag", "\u5b9a\u4f4d\u7ecf\u7eac\u5ea6:"+amapLocation.getLatitude()+"---"+amapLocation.getLongitude());
						// The uid, the name and the address are URI-encoded, while latitude and
						// longitude are appended as plain Java double text. The scan result itself
						// is not encoded.
						String all_url = fuwuqi_url + chuan_saoresult+"&u="+Uri.encode(uid)+"&presenter="+Uri.encode(name)+"&lat="+amapLocation.getLatitude()+"&lng="+amapLocation.getLongitude()+"&position="+Uri.encode(amapLocation.getAddress());
						MyLog.e("tag", "-----"+all_url);
						if (isSameServer(all_url)) {
							mWebView.loadUrl(all_url);
						}
					}else {
						// Location failure only shows a toast. With a once-only request, no retry
						// is made and the page is never loaded.
						Toast.makeText(SaoYiSaoActivity.this, "\u5b9a\u4f4d\u5931\u8d25", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		mLocationClient.setLocationListener(mLocationListener);
		AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
		mLocationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
		mLocationOption.setOnceLocation(true);
		mLocationClient.setLocationOption(mLocationOption);
		mLocationClient.startLocation();

	}

	private boolean isSameServer(String url) {
		Uri base = Uri.parse(fuwuqi_url);
		Uri target = Uri.parse(url);
		return base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
				&& base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
				&& base.getPort() == target.getPort();
	}

	/**
	 * Returns true only when an active network exists and reports both connected and available. A
	 * null context gives false.
	 */
	public boolean isNetConnected(Context context) {
		if (context != null) {
			ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			if (mNetInfo != null) {
				if (mNetInfo.isConnected()) {
					if (mNetInfo.isAvailable()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// The client is not created when there was no network
		if (mLocationClient != null) {
			mLocationClient.onDestroy();
		}
		super.onDestroy();
	}
}

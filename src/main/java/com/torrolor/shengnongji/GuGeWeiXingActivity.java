/*
 * Shows a web map page in a WebView and hands it the coordinates passed in by the launching
 * Intent. The page asks for them by calling getAppLatLngFun_weixing on the object registered as
 * jsjiaohu. The answer goes back through a call to the page's appLatLngFunData_weixing function.
 * The progress bar gives way to the WebView once the page has finished loading.
 */
package com.torrolor.shengnongji;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.dalterix.R;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;

public class GuGeWeiXingActivity extends Activity {

	private double guge_lat;
	private double guge_lng;
	private WebView mWebView;
	private ProgressBar mProBar;
	
	private TextView biaoti;
	private ImageView blackImage;
	
	private String url = PublicClass.host("http://203.0.113.11:89/xxdz/ssxtApp/cheLiangDaoHang.html");
	
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gugeweixing);
		
		biaoti = (TextView) findViewById(R.id.biaoti_title);
		biaoti.setText("卫星地图");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		Intent intee = getIntent();
		// Missing extras default to 0.0, so the page then receives "0.0,0.0".
		guge_lat = intee.getDoubleExtra("gugelat", 0.0d);
		guge_lng = intee.getDoubleExtra("gugelng", 0.0d);
		MyLog.e("tag", "cc谷歌纬度:"+guge_lat+";经度:"+guge_lng);
		
		mProBar = (ProgressBar) findViewById(R.id.gugeweixing_probar);
		mWebView = (WebView) findViewById(R.id.gugeweixing_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void getAppLatLngFun_weixing() {
				MyLog.e("tag", "调用了我的方法");
				// Bridge methods are called on a WebView background thread, while loadUrl must run
				// on the UI thread, hence the post.
				mWebView.post(new Runnable() {
					@Override
					public void run() {
						// The doubles are joined with a comma, e.g. 30.5 and 114.25 give
						// "30.5,114.25", passed as one quoted JavaScript string.
						String ll = guge_lat+","+guge_lng;
						mWebView.loadUrl("javascript:appLatLngFunData_weixing('"+ ll +"')");
					}
				});
			}
		}, "jsjiaohu");
		mWebView.setWebViewClient(new JsWebViewClient());
		mWebView.loadUrl(url);
		
	}
	
	class JsWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mProBar.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
		}
	}
}

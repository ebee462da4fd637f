/*
 * Builds a page address from four SharedPreferences values (base address, user id, butie and
 * mokuai) and loads it into a WebView under a custom title bar. The back arrow and the hardware
 * back key both step back through the WebView history, and they close the screen only when no
 * history is left. The right-hand title button forces a reload from the network. The WebViewClient
 * keeps followed links inside the view, hides the progress bar when a page finishes and shows a
 * toast when loading fails.
 */
package com.torrolor.shengnongji.xiaoxi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.CloseActivityClass;
import com.dalterix.other.MyLog;

/**
 * web界面
 *消息菜单各项功能跳转到的web
 */

public class XiaoxiNextWebActivity extends Activity {
	private WebView webView;
	private WebSettings settings;
	private ProgressBar mBar;
	private String url;
	private ImageView blackImage;
	private TextView rightButton,biaoti_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because a window feature can no longer be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiaoxi_next_web);
		CloseActivityClass.activityList.add(this);
		SharedPreferences fuwuqi_ip = XiaoxiNextWebActivity.this.getSharedPreferences(
				"fuwuqi_name_url", Context.MODE_PRIVATE);
		String fuwuqi_url = fuwuqi_ip.getString("fuwuqi_url", null);// 获取存放数据，第一次是null
		SharedPreferences userid = XiaoxiNextWebActivity.this.getSharedPreferences(
				"userid", Context.MODE_PRIVATE);
		String u = userid.getString("userid", null);
		SharedPreferences but = XiaoxiNextWebActivity.this.getSharedPreferences(
				"butie", Context.MODE_PRIVATE);
		String butie = but.getString("butie","1");
		SharedPreferences mo = XiaoxiNextWebActivity.this.getSharedPreferences(
				"mokuai", Context.MODE_PRIVATE);
		String mokuai = mo.getString("mokuai","shensong");
		// With mokuai "canmo" the address becomes fuwuqi_url +
		// "ssxtApp/canMoBaoJing.html?u=<u>&subsidy=<butie>&m=canmo". Any other value, including
		// the default "shensong", selects nongJiBaoJing.html with the same three query parameters.
		if(mokuai.equals("canmo")){
			url = fuwuqi_url+"ssxtApp/canMoBaoJing.html?u=" + u+"&subsidy="+butie+"&m="+mokuai;
		}else{
			url = fuwuqi_url+"ssxtApp/nongJiBaoJing.html?u=" + u+"&subsidy="+butie+"&m="+mokuai;
		}

		MyLog.e("tag",url);
		biaoti_title = (TextView)findViewById(R.id.biaoti_title);
		biaoti_title.setText("报警");
		blackImage = (ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// webView is assigned further down in onCreate. This works because clicks are only
				// delivered after onCreate has returned.
				if(webView.canGoBack()) {
					webView.goBack();
				}else {
					finish();
				}
			}
		});
		rightButton = (TextView)findViewById(R.id.biaoti_title_right);
		rightButton.setText("刷新");
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 刷新
				settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
				webView.clearCache(true);
				webView.reload();
				settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//还原缓存
			}
		});

		mBar = (ProgressBar)findViewById(R.id.xiaoxi_next_web_progressbar);
		webView=(WebView)findViewById(R.id.xiaoxi_next_web_webView);
		settings=webView.getSettings();
		//支持javascript
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setSupportZoom(true);//缩放
		settings.setBuiltInZoomControls(true);//是否支持缩放
		settings.setLoadsImagesAutomatically(true);//自动加载图片
		settings.setDomStorageEnabled(true);//开启DOM storage API功能
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//缓存策略
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps every followed link inside this
				// WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
			/*
                      * 页面加载结束后调用
                      */
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs after every finished page, including reloads and back steps, so hiding the
				// bar again does no harm.
				mBar.setVisibility(View.GONE);// 关闭进度条
				webView.setVisibility(View.VISIBLE);
			}

			/*
			         * 加载网页失败时调用
			         * */
			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Toast.makeText(XiaoxiNextWebActivity.this, "网速不佳，请重试",
						Toast.LENGTH_LONG).show();
			}
		});
		webView.loadUrl(url);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键：网页能后退则后退，否则关闭界面
			if(webView.canGoBack()) {
				webView.goBack();
				// Returning true consumes the key and keeps the activity open. When there is no
				// history the screen finishes and the event still goes on to the default handling.
				return true;
			}else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}

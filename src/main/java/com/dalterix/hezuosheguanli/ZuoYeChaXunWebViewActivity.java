/*
 * Opens a web page on the server saved for the chosen account type, passing the user id and an
 * optional job type in the URL. The account type picks which prefs file supplies both the server
 * base and the user id. Links inside the page load in the same WebView, and the spinner hides once
 * a page finishes.
 */
package com.dalterix.hezuosheguanli;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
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

/**
 * 作业查询网页：打开登录账号所在服务器的作业查询页面。zhtype 为账号类型（默认合作社账号），
 * m 为作业类型（可无）
 */
public class ZuoYeChaXunWebViewActivity extends Activity {
	private TextView biaotiText;
	private ImageView blackImage;
	private WebView mWebView;
	private ProgressBar mProBar;
	private String fuwuqi_url, uid, zhtype, mokuai;
	private String web_url = "ssxtApp/zuoYeChaXun.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kefudianhua);

		Intent intent = getIntent();
		// Without the extra the prefs file is "hzszhlogin_success"; for example, zhtype "abc"
		// reads "abclogin_success".
		zhtype = intent.hasExtra("zhtype") ? intent.getStringExtra("zhtype") : "hzszh";
		mokuai = intent.getStringExtra("m");
		SharedPreferences share = getSharedPreferences(zhtype + "login_success", MODE_PRIVATE);
		fuwuqi_url = share.getString("fuwuqi_url", "");
		// Reads the key userid from that file, not userid2 as the other cooperative screens do.
		uid = share.getString("userid", "");

		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("作业查询");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		mProBar = (ProgressBar) findViewById(R.id.kefudianhua_probar);
		mWebView = (WebView) findViewById(R.id.kefudianhua_webview);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		mWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this WebView
				// instead of handing links to another app.
				view.loadUrl(url);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mProBar.setVisibility(View.GONE);
			}
		});

		// With no connection the page is never loaded, so the spinner stays and only a toast is
		// shown.
		if (!isNetConnected(this)) {
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
			return;
		}
		// Example: with uid 5 and m "x", the part after the server base becomes
		// ssxtApp/zuoYeChaXun.html?u=5&m=x.
		String all_url = fuwuqi_url + web_url + "?u=" + uid;
		if (mokuai != null) {
			all_url = all_url + "&m=" + mokuai;
		}
		mWebView.loadUrl(all_url);
	}

	public boolean isNetConnected(Context context) {
		if (context != null) {
			ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			// A network must be connected and also report itself available; missing network info
			// counts as offline.
			if (mNetInfo != null && mNetInfo.isConnected()) {
				return mNetInfo.isAvailable();
			}
		}
		return false;
	}
}

/*
 * Shows a web page inside the app. The url and title extras are read once in onCreate. The title
 * goes in the header, and the page loads in the WebView while a progress bar covers it. The back
 * arrow finishes the activity.
 */
package com.example.dalterix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 在应用内的 WebView 中打开传来的 url，标题为传来的 title
 */
public class TianQiHouBaoActivity extends Activity {
	private TextView biaotiText;
	private ImageView blackImage;
	private WebView mWebView;
	private ProgressBar mProBar;
	private String chuan_url, chuan_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kefudianhua);

		Intent intent = getIntent();
		chuan_url = intent.getStringExtra("url");
		chuan_title = intent.getStringExtra("title");

		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText(chuan_title);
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
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDomStorageEnabled(true);
		// Wide viewport with overview mode loads pages zoomed out to fit the screen width. The
		// built-in zoom controls let the user zoom back in.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		mWebView.setWebViewClient(new WebViewClient() {
			// Every link is loaded in the same WebView and true is returned, so navigation stays
			// in this screen and is not passed to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The bar is hidden after the first page finishes and is never shown again, so
				// later link loads show no progress.
				mProBar.setVisibility(View.GONE);
			}
		});
		mWebView.loadUrl(chuan_url);
	}

}

/*
 * Shows the result of a scan in a WebView. The "saoresult" extra is appended as the imei query
 * parameter to a page under the server base taken from PublicClass. The WebViewClient keeps
 * followed links inside the view and hides the progress bar when a page finishes. If no network is
 * connected, a toast is shown and no page is loaded.
 */
package com.example.dalterix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.dalterix.other.PublicClass;

public class SaoYiSaoResultActivity extends Activity {
	private TextView biaotiText;
	private ImageView blackImage;
	private WebView mWebView;
	private ProgressBar mProBar;
	/**
	 * chuan_saoresult comes from the Intent; fuwuqi_url is read from PublicClass.TDFUWUQI and
	 * prefixed directly to the page path.
	 */
	private String chuan_saoresult,fuwuqi_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Reuses the kefudianhua layout, so the progress bar and WebView ids below come from it.
		setContentView(R.layout.kefudianhua);

		PublicClass pc=new PublicClass();
		fuwuqi_url =pc.TDFUWUQI;

		Intent intent=getIntent();
		chuan_saoresult=intent.getStringExtra("saoresult");

		biaotiText=(TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("结果");
		
		blackImage=(ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mProBar= (ProgressBar) findViewById(R.id.kefudianhua_probar);
		mWebView = (WebView) findViewById(R.id.kefudianhua_webview);
		WebSettings settings=mWebView.getSettings();
		settings.setJavaScriptEnabled(true);  
		settings.setDefaultTextEncodingName("utf-8");
        settings.setSupportZoom(true);  //设置支持缩放
        settings.setBuiltInZoomControls(true);    //设置出现缩放工具 
        settings.setLoadsImagesAutomatically(true);//加载图片
        settings.setDomStorageEnabled(true); //支持dom储存      
        // A cached copy is used whenever one exists, even if stale, and the network is used only
        // when nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    	// Together with overview mode below, a wide viewport scales the page to fit the screen
    	// width.
    	settings.setUseWideViewPort(true);
    	settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  
    	settings.setLoadWithOverviewMode(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override

		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        // Loading the link here and returning true keeps navigation in this WebView
		        // instead of handing it to another app.
		        view.loadUrl(url);
		        return true;
		    }

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs for every finished page, including pages reached through links, and the bar
				// is never shown again afterwards.
				mProBar.setVisibility(View.GONE);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Errors only reach the default handling, so the progress bar stays visible until
				// some page finishes.
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		if(!isNetConnected(this)){
			Toast.makeText(SaoYiSaoResultActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
			return;
		}else{
			// For example, a result of "123" loads fuwuqi_url +
			// "vues/vapp/SameDayLand/index.html?imei=123", with the value appended without URL
			// encoding.
			String all_url=fuwuqi_url+"vues/vapp/SameDayLand/index.html?imei="+chuan_saoresult;
			mWebView.loadUrl(all_url);
		}
	}

	public boolean isNetConnected(Context context) {
		if (context != null) {
			ConnectivityManager mCnnManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			if (mNetInfo != null) {
				return mNetInfo.isConnected() && mNetInfo.isAvailable();
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}

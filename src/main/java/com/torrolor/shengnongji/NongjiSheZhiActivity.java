/*
 * Shows a page in a WebView whose address joins the server URL saved by FuWuQiNewActivity with a
 * fixed relative path. The page sits under a title bar whose back image finishes the activity.
 */
package com.torrolor.shengnongji;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.dalterix.R;
import com.dalterix.other.CloseActivityClass;

/*农机设置*/
public class NongjiSheZhiActivity extends Activity {
	private TextView biaoti;
	private ImageView biaoti_blackImage;
	private WebView webview;
	private String url;
	
	/**
	 * This path has no leading slash, so the saved server URL needs its own trailing one for the
	 * two to join correctly.
	 */
	private String last_url = "ssxt/app/chaZhaoNongJi.html";
	
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiaoxi_next_web);
		CloseActivityClass.activityList.add(this);
		
		initBiaoti();
		initWebView();
	}
	private void initBiaoti() {
		biaoti = (TextView) findViewById(R.id.biaoti_title);
		biaoti.setText("农机设置");
		biaoti_blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		biaoti_blackImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
	}
	private void initWebView() {
		webview = (WebView) findViewById(R.id.xiaoxi_next_web_webView);
		// 读取所选服务器地址
		SharedPreferences share = getSharedPreferences("fuwuqi_name_url", Activity.MODE_PRIVATE);
		// With no server saved, the null default is concatenated as the text "null", giving
		// "nullssxt/app/chaZhaoNongJi.html".
		String fuwuqi_url = share.getString("fuwuqi_url", null);
		url = fuwuqi_url + last_url; 
		webview.loadUrl(url);
	}
}

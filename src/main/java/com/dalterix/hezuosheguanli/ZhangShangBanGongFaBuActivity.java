/*
 * Posts a new article built from the two text fields and closes on success. The click handler
 * reads both fields on the UI thread and passes them as plain strings to httpFaBu. Its worker
 * thread posts the request and sends only the reply's ztm code to handler_fb on the main thread.
 */
package com.dalterix.hezuosheguanli;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.CloseActivityClass;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.PublicClass;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Publishes an article to 知识大讲堂 (bz "zsdjt", the list's type "2"): HzsZskt.do m=save with
 * title and neirong, the fields the detail screen reads. Success returns result 7.
 */
public class ZhangShangBanGongFaBuActivity extends Activity {

	private EditText titleEdit, neirongEdit;
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhangshangbangongfabu);
		CloseActivityClass.activityList.add(this);
		uid = getSharedPreferences("hzszhlogin_success", MODE_PRIVATE).getString("userid2", "");

		((TextView) findViewById(R.id.biaoti_title)).setText("发布文章");
		findViewById(R.id.biaoti_titleblack_image).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		titleEdit = (EditText) findViewById(R.id.zhangshangbangongfabu_title);
		neirongEdit = (EditText) findViewById(R.id.zhangshangbangongfabu_neirong);
		findViewById(R.id.zhangshangbangongfabu_fabu).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both fields are read here on the UI thread, and the worker gets them as final
				// strings without touching the views; empty fields are sent as empty strings.
				httpFaBu(titleEdit.getText().toString(), neirongEdit.getText().toString());
			}
		});
	}

	private void httpFaBu(final String title, final String neirong) {
		new Thread(new Runnable() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", "save"));
				// Always id "0" here, the same value the plot screen sends for a new record.
				params.add(new BasicNameValuePair("id", "0"));
				params.add(new BasicNameValuePair("type", "2"));
				params.add(new BasicNameValuePair("title", title));
				params.add(new BasicNameValuePair("neirong", neirong));
				params.add(new BasicNameValuePair("u", uid));
				String result = new HttpPostRequest(ZhangShangBanGongFaBuActivity.this)
						.httpPostRequest(new PublicClass().TDFUWUQI + "HzsZskt.do", params);
				String ztm = "";
				try {
					// Any failure, a null reply included, leaves ztm as "", which the handler
					// shows as a failure.
					ztm = new JSONObject(result).getString("ztm");
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler_fb.obtainMessage(0, ztm).sendToTarget();
			}
		}).start();
	}

	private Handler handler_fb = new Handler() {
		public void handleMessage(Message msg) {
			// Only "0" is success. On failure the code follows the message, and the text stays in
			// the fields for a retry.
			if (msg.obj.equals("0")) {
				Toast.makeText(ZhangShangBanGongFaBuActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
				setResult(7, new Intent());
				finish();
			} else {
				Toast.makeText(ZhangShangBanGongFaBuActivity.this, "发布失败" + msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};
}

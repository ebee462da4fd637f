/*
 * Sends a command to the device whose imei arrives in the intent, then polls for its result and
 * shows the status text. onCreate reads the server URL and calls httpXiaFaZhiLing. That send
 * thread takes the returned id into fhid, and httpChaXunZhiLing then queries the result with imei
 * and fhid. Replies without an id, data, entries or message start a new thread right away. Each
 * chain ends with one message to handler, and isStop, set in onDestroy, keeps new threads from
 * starting.
 */
package com.torrolor.shengnongji.mokuai.wnt;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.dalterix.R;
import com.torrolor.other.HttpGetRequest;
import com.dalterix.other.MyLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送差分指令到农机，显示指令发送状态的类
 * 
 */
public class WntChaFenJieGuoActivity extends Activity {
	private String fuwuqi_url;
	private TextView biaotiText;
	private ImageView blackImage;
	private String imei;
	private ProgressBar proBar;
	private TextView text_zhuangtai;
	private String fhid;
	/**
	 * The command content and code are fixed; the send URL is fuwuqi_url, then this string, then
	 * imei.
	 */
	private String bufen_url = "ZhiLing.do?m=fasong&nr=!f0000*&zl=qt_901&imei=";
	private String chaxun_url1 = "ZhiLing.do?m=result&imei=";
	private String chaxun_url2 = "&command=all&id=";
	/**
	 * Checked before each new send or query thread starts, so the retry chain ends once the
	 * activity is destroyed; a thread that is already running still completes its request.
	 */
	private boolean isStop = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wnt_nongjuzhilingjieguo);
		// 农机的ID
		imei = this.getIntent().getStringExtra("imei");
		SharedPreferences share1 = this.getSharedPreferences("fuwuqi_name_url", MODE_PRIVATE);
		fuwuqi_url = share1.getString("fuwuqi_url", null);

		biaotiText = (TextView) this.findViewById(R.id.biaoti_title);
		biaotiText.setText("差分指令");
		blackImage = (ImageView) this.findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		text_zhuangtai = (TextView) this.findViewById(R.id.wnt_nongjuzhilingjieguo_zhuangtai);
		proBar = (ProgressBar) this.findViewById(R.id.wnt_nongjuzhilingjieguo_probar);
		text_zhuangtai.setText("下发差分指令中");
		
		httpXiaFaZhiLing();
	}
	
	/**
	 * 下发差分指令
	 */
	private void httpXiaFaZhiLing() {
		if (!isStop) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String url = fuwuqi_url + bufen_url + imei;
					HttpGetRequest getRe = new HttpGetRequest(WntChaFenJieGuoActivity.this);
					String result = getRe.httpGetRequest( url);
					if (result == null) {
						handler.sendMessage(handler.obtainMessage(0, "下发失败"));
						return;
					}
					try {
						JSONObject obj = new JSONObject(result);
						// A reply such as {"id":42} sets fhid to "42" and moves on to querying; a
						// reply without a non-null id sends the command again.
						if (obj.has("id") && !obj.isNull("id")) {
							fhid = obj.getInt("id") + "";
							httpChaXunZhiLing();
						} else {
							// 重新下发
							httpXiaFaZhiLing();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(0, "下发失败"));
					}

				}
			}).start();
		}
	}private Handler handler = new Handler() {
		// Runs on the main thread; msg.obj must be a String, which replaces the status text while
		// the progress bar is hidden.
		public void handleMessage(Message msg) {
			String ss = (String) msg.obj;
			text_zhuangtai.setText(ss);
			proBar.setVisibility(View.GONE);
		}
	};

	/**
	 * 查询指令
	 */
	private void httpChaXunZhiLing() {
		if (!isStop) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// For example, imei "A1" and fhid "42" give fuwuqi_url followed by
					// ZhiLing.do?m=result&imei=A1&command=all&id=42.
					String url = fuwuqi_url + chaxun_url1 + imei + chaxun_url2 + fhid;
					HttpGetRequest getRe = new HttpGetRequest(WntChaFenJieGuoActivity.this);
					String result = getRe.httpGetRequest( url);
					// A null result is shown as a failure and ends the query.
					if (result == null) {
						handler.sendMessage(handler.obtainMessage(0, "下发失败"));
						return;
					}
					MyLog.e("tag", result);
					try {
						JSONObject obj = new JSONObject(result);
						if (obj.has("data") && !obj.isNull("data")) {
							JSONArray arr = obj.getJSONArray("data");
							// Only the first entry of the data array is examined.
							if (arr.length() != 0) {
								JSONObject obj2 = arr.getJSONObject(0);
								if (obj2.has("message") && !obj2.isNull("message")) {
									String mm = obj2.getString("message");
									// A message of "f" is shown as success; any other value is
									// shown as failure, with the value appended.
									if (mm.equals("f")) {
										Message ss = new Message();
										ss.obj = "下发成功,message:" + mm;
										handler.sendMessage(ss);
									} else {
										Message ss = new Message();
										ss.obj = "下发失败,message:" + mm;
										handler.sendMessage(ss);
									}
								} else {
									// 重新查询
									httpChaXunZhiLing();
								}
							} else {
								// 重新查询
								httpChaXunZhiLing();
							}
						} else {
							// 重新查询
							httpChaXunZhiLing();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(0, "下发失败"));
					}
				}
			}).start();
		}
	}

	@Override
	protected void onDestroy() {
		// Setting this before super.onDestroy stops the send and query methods from starting
		// further threads.
		isStop = true;
		super.onDestroy();
	}
}

/*
 * Lets the user look up a device by a numeric device number and, once the server returns a vehicle
 * id, opens WntNongJiActivity for it. A tap on the search button validates the input and runs the
 * search request on a worker thread, which parses the JSON reply and then calls httpKouLing for a
 * second request. That request stores its reply in preferences and signals handler, which saves
 * the entered number and starts the next screen. Every failure instead signals alertHandler1 or
 * alertHandler2, which re-enable the button and hide the progress bar.
 */
package com.torrolor.shengnongji.mokuai.wnt;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.CloseActivityClass;
import com.torrolor.other.HttpGetRequest;
import com.dalterix.other.MyLog;
import com.torrolor.other.SerMap;
import com.torrolor.other.SerMapThree;
import com.torrolor.other.SerMapTwo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WntActivity extends Activity implements View.OnClickListener {

	/**
	 * Server base URL read from preferences in onCreate; each request URL here is this value
	 * followed by a relative path.
	 */
	private String url_fuwuqi;
	private String url_all;
	private EditText shebeihao_edit;
	private Button chazhao_button;
	private ProgressBar mProBar;
	private TextView biaoti_title;
	private ImageView blackIamge;
	/**
	 * Vehicle id as text, set by the search thread before httpKouLing starts, and read by handler
	 * when it builds the intent.
	 */
	private String mVid;
	private String url_kouling = "KouLing.action";
	private String url_bufen = "Vehicle.do?m=app_search&key=";
	// -------------------编辑记录
	private Button jilu_button;
	/**
	 * Holds the last device number that led to a successful lookup; handler writes it and onCreate
	 * shows it on jilu_button.
	 */
	private SharedPreferences jiluShare;
	// -------------------接收
	private SerMap sermap;
	private SerMapTwo serMapTwo;
	private SerMapThree serMapThree;

	/**
	 * Signalled for a failed request, a non-zero ztm, a missing field or a parse error; it undoes
	 * the disabled look and the visible progress bar set when the query started.
	 */
	private Handler alertHandler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(WntActivity.this, "请重新查询", Toast.LENGTH_SHORT).show();
			chazhao_button.setBackgroundResource(R.drawable.login_button_selector);
			chazhao_button.setClickable(true);
			mProBar.setVisibility(View.GONE);
		}
	};
	/**
	 * Restores the button in the same way as alertHandler1, but is signalled only when ztm is "0"
	 * and vid is 0, which is the device-not-found case.
	 */
	private Handler alertHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(WntActivity.this, "没有此设备号", Toast.LENGTH_SHORT).show();
			chazhao_button.setBackgroundResource(R.drawable.login_button_selector);
			chazhao_button.setClickable(true);
			mProBar.setVisibility(View.GONE);
		}
	};
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wnt);
		CloseActivityClass.activityList.add(this);
		biaoti_title = (TextView) this.findViewById(R.id.biaoti_title);
		biaoti_title.setText("wnt");
		blackIamge = (ImageView) this.findViewById(R.id.biaoti_titleblack_image);
		blackIamge.setOnClickListener(this);
		
		SharedPreferences share1 = this.getSharedPreferences("fuwuqi_name_url", MODE_PRIVATE);
		url_fuwuqi = share1.getString("fuwuqi_url", null);

		shebeihao_edit = (EditText) this.findViewById(R.id.wnt_edit_shebeihao);
		chazhao_button = (Button) this.findViewById(R.id.wnt_button_chazhao);
		chazhao_button.setOnClickListener(this);
		mProBar = (ProgressBar) this.findViewById(R.id.wnt_progressBar);
		
		jilu_button = (Button) this.findViewById(R.id.wnt_beforejiluBu);
		jiluShare = this.getSharedPreferences("wntbeforejilu", MODE_PRIVATE);
		// When nothing has been saved yet, the default text is shown and the button is disabled,
		// since there is no earlier number to copy.
		String nn = jiluShare.getString("wnt_before_jilu", "无");
		jilu_button.setText(nn);
		jilu_button.setOnClickListener(this);
		if (nn.equals("无")) {
			jilu_button.setEnabled(false);
		} else {
			jilu_button.setEnabled(true);
		}
		
		// ----------接收
		Intent ii = this.getIntent();
		Bundle bundle = ii.getExtras();
		// None of these three extras is used in this class; handler forwards them unchanged to
		// WntNongJiActivity.
		sermap = (SerMap) bundle.get("shengshixian");
		serMapTwo = (SerMapTwo) bundle.get("zuoyenongju");
		serMapThree = (SerMapThree) bundle.get("nongjubianhao");
	}

	/**
	 * 查询设备号
	 */
	private Handler handler = new Handler() {
		// Runs on the main thread after httpKouLing has stored its reply; any message triggers it,
		// and the value 2 is not read.
		public void handleMessage(Message msg) {
			chazhao_button.setBackgroundResource(R.drawable.login_button_selector);
			chazhao_button.setClickable(true);
			mProBar.setVisibility(View.GONE);
			SharedPreferences.Editor editor = jiluShare.edit();
			editor.putString("wnt_before_jilu", shebeihao_edit.getText().toString());
			editor.commit();
			Intent intent_nongji = new Intent(WntActivity.this, WntNongJiActivity.class);
			intent_nongji.putExtra("vid", mVid);
			Bundle bundle = new Bundle();
			bundle.putSerializable("shengshixian", sermap);
			bundle.putSerializable("zuoyenongju", serMapTwo);
			bundle.putSerializable("nongjubianhao", serMapThree);
			intent_nongji.putExtras(bundle);
			startActivity(intent_nongji);
		}
	};

	@Override
	public void onClick(View v) {
		int v_id = v.getId();
		switch (v_id) {
		case R.id.biaoti_titleblack_image:
			finish();
			break;

		case R.id.wnt_beforejiluBu:
			// Copies the saved number back into the input so it can be searched again.
			shebeihao_edit.setText(jilu_button.getText().toString());
			break;
			
		case R.id.wnt_button_chazhao:
			if (shebeihao_edit.length() == 0 || shebeihao_edit.getText().toString().contains(" ") || shebeihao_edit.getText().toString().contains("\n")) {
				Toast.makeText(WntActivity.this, "设备号不正确", Toast.LENGTH_SHORT).show();
			} else {
				// The whole text must be digits: "12345" passes and "12a45" is rejected. The empty
				// string would also match here, but it is already rejected above.
				Pattern p = Pattern.compile("[0-9]*");
				Matcher m = p.matcher(shebeihao_edit.getText().toString());
				if (!m.matches()) {
					Toast.makeText(WntActivity.this, "设备号不正确", Toast.LENGTH_SHORT).show();
				} else {
					// Greying out and disabling the button blocks a second query while this one
					// runs; each outcome path restores it through a handler.
					chazhao_button.setBackgroundColor(Color.parseColor("#8f8f8f"));
					chazhao_button.setClickable(false);
					mProBar.setVisibility(View.VISIBLE);
					// For example, the number 123 gives the base URL followed by
					// Vehicle.do?m=app_search&key=123.
					url_all = url_fuwuqi + url_bufen + shebeihao_edit.getText().toString();
					
					new Thread(new Runnable() {
						@Override
						public void run() {
							HttpGetRequest httpGetRe = new HttpGetRequest(WntActivity.this);
							String result = httpGetRe.httpGetRequest(url_all);
							if (result == null) {
								alertHandler1.sendEmptyMessage(0);
								return;
							}
							// On a JSONException the user is asked to query again.
							MyLog.e("tag", result);
							try {
								JSONObject obj = new JSONObject(result);
								// A missing or non-"0" ztm goes to alertHandler1. With ztm "0",
								// vid 0 goes to alertHandler2 and a missing vid to alertHandler1.
								// Any other vid is stored, so {"ztm":"0","vid":57} sets mVid to
								// "57" and starts httpKouLing.
								if (obj.has("ztm") && !obj.isNull("ztm")) {
									if (!obj.getString("ztm").equals("0")) {
										alertHandler1.sendEmptyMessage(0);
									} else if (obj.has("vid") && !obj.isNull("vid")) {
										int vid = obj.getInt("vid");
										if (vid == 0) {
											alertHandler2.sendEmptyMessage(1);
										} else {
											mVid = "" + vid;
											httpKouLing();
										}
									} else {
										alertHandler1.sendEmptyMessage(0);
									}
								} else {
									alertHandler1.sendEmptyMessage(0);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								alertHandler1.sendEmptyMessage(0);
							}
						}
					}).start();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 口令
	 */
	private void httpKouLing() {
		// Started from the search thread; a null or empty reply goes to alertHandler1, otherwise
		// the raw reply is committed under "kouling" in the "wnt_kouling" preferences before
		// handler is signalled.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpGetRequest httpGetRe = new HttpGetRequest(WntActivity.this);
				String result = httpGetRe.httpGetRequest(url_fuwuqi + url_kouling);
				// Logs only whether a reply arrived, not its content.
				MyLog.e("tag", "口令:" + (result == null ? "null" : "***"));
				if (result == null || result.equals("")) {
					alertHandler1.sendEmptyMessage(0);
				} else {
					SharedPreferences share = getSharedPreferences("wnt_kouling", MODE_PRIVATE);
					SharedPreferences.Editor editor = share.edit();
					editor.putString("kouling", result);
					editor.commit();
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}
}

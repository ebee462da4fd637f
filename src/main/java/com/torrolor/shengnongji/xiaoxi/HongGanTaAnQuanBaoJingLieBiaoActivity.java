/*
 * Shows alarm records fetched from a server for a time window the user picks with four date and
 * time buttons. onCreate reads an intent flag and an optional vehicle id, reads the server base
 * URL from shared preferences, fills the window with today from 00:00 to 23:59, and runs httpData
 * once if a network is up; the query button runs it again. httpData posts the window on a
 * background thread, turns the JSON "data" array into five-string rows, and signals one of three
 * main-thread handlers: an error toast, an empty-result toast, or replacing dataList and
 * refreshing the adapter. The picker dialogs write their choice straight into the button texts,
 * and httpData reads those texts as the query window.
 */
package com.torrolor.shengnongji.xiaoxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.example.dalterix.R;
import com.torrolor.adapter.HongGanTaAnQuanBaoJingLieBiaoAdapter;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class HongGanTaAnQuanBaoJingLieBiaoActivity extends Activity implements
		OnClickListener {
	private ImageView blackImage;
	private TextView biaotiText;
	private Button chaxunBu;
	private Button startRiQi;
	private Button startShiJian;
	private Button endRiQi;
	private Button endShiJian;

	/**
	 * Rows of five strings in the order cph, alert_type2, alert_time, end_time, alert_content; the
	 * adapter holds this same list, so it is changed in place and then the adapter is notified.
	 */
	private List<List<String>> dataList;
	private HongGanTaAnQuanBaoJingLieBiaoAdapter mAdapter;
	private ListView mListView;
	private ProgressBar mProBar;

	/**
	 * Read once in onCreate and never moved, so every picker dialog opens at the creation-time
	 * date and time, not at the last choice.
	 */
	private Calendar calender;
	/**
	 * When this is "one" the query is limited to chuan_vid; any other value asks for "all".
	 */
	private String chuan_biaozhi;
	private String chuan_vid;
	/**
	 * Base prefix; endpoint names such as "nBaoJing.do" are appended directly to it.
	 */
	private String fuwuqi_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.honggantaanquanbaojingliebiao);

		Intent intent = getIntent();
		chuan_biaozhi = intent.getStringExtra("biaozhi");
		if (chuan_biaozhi.equals("one")) {
			chuan_vid = intent.getStringExtra("vid");
		}

		SharedPreferences sharedPreferences1 = getSharedPreferences(
				"fuwuqi_name_url", Context.MODE_PRIVATE);
		fuwuqi_url = sharedPreferences1.getString("fuwuqi_url", null);

		calender = Calendar.getInstance();
		int mYear = calender.get(Calendar.YEAR);
		int mMonth = calender.get(Calendar.MONTH);
		int mDay = calender.get(Calendar.DAY_OF_MONTH);

		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("报警列表");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);

		chaxunBu = (Button) findViewById(R.id.honggantaanquanbaojingliebiao_chaxunBu);

		startRiQi = (Button) findViewById(R.id.honggantaanquanbaojingliebiao_startriqi);
		startShiJian = (Button) findViewById(R.id.honggantaanquanbaojingliebiao_startshijian);
		endRiQi = (Button) findViewById(R.id.honggantaanquanbaojingliebiao_endriqi);
		endShiJian = (Button) findViewById(R.id.honggantaanquanbaojingliebiao_endshijian);

		// Calendar.MONTH counts from 0, hence the +1; a MONTH of 0 is shown as 1. Numbers are not
		// zero-padded.
		startRiQi.setText(mYear + "-" + (mMonth + 1) + "-" + mDay);
		startShiJian.setText("00:00");
		endRiQi.setText(mYear + "-" + (mMonth + 1) + "-" + mDay);
		// The default window covers the whole current day.
		endShiJian.setText("23:59");

		startRiQi.setOnClickListener(this);
		startShiJian.setOnClickListener(this);
		endRiQi.setOnClickListener(this);
		endShiJian.setOnClickListener(this);

		chaxunBu.setOnClickListener(this);

		mProBar = (ProgressBar) findViewById(R.id.honggantaanquanbaojingliebiao_progressBar);
		mListView = (ListView) findViewById(R.id.honggantaanquanbaojingliebiao_listView);
		dataList = new ArrayList<List<String>>();
		mAdapter = new HongGanTaAnQuanBaoJingLieBiaoAdapter(
				HongGanTaAnQuanBaoJingLieBiaoActivity.this, dataList);
		mListView.setAdapter(mAdapter);

		// With no connection nothing is fetched and the list stays empty until the query button is
		// pressed.
		if (!isNetConnected(HongGanTaAnQuanBaoJingLieBiaoActivity.this)) {
			Toast.makeText(HongGanTaAnQuanBaoJingLieBiaoActivity.this, "请连接网络",
					Toast.LENGTH_LONG).show();
		} else {
			httpData();
		}
	}

	// 查询报警列表
	private void httpData() {
		new Thread(new Runnable() {
			public void run() {
				String all_url = fuwuqi_url + "nBaoJing.do";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", "list"));
				if (chuan_biaozhi.equals("one")) {
					params.add(new BasicNameValuePair("vhcids", chuan_vid));
				} else {
					params.add(new BasicNameValuePair("vhcids", "all"));
				}
				// A fixed "tiao" value of "30" is sent with every query.
				params.add(new BasicNameValuePair("tiao", "30"));
				// The seconds are appended here: a start of "00:00" becomes "00:00:00" and an end
				// of "23:59" becomes "23:59:59", so the whole end minute is included.
				params.add(new BasicNameValuePair("bt", startRiQi.getText()
						.toString() + " " + startShiJian.getText().toString()
						+ ":00"));
				params.add(new BasicNameValuePair("et", endRiQi.getText()
						.toString() + " " + endShiJian.getText().toString()
						+ ":59"));
				params.add(new BasicNameValuePair("alertType", "烘干塔"));

				HttpPostRequest postRe = new HttpPostRequest(
						HongGanTaAnQuanBaoJingLieBiaoActivity.this);
				String result = postRe.httpPostRequest(all_url, params);
				MyLog.e("tag", "结果:" + result);
				try {
					JSONObject obj = new JSONObject(result);
					// No "data" key goes to handler1, an empty array goes to handler2, and
					// anything else builds rows for handler3.
					if (obj.has("data")) {
						JSONArray arr = obj.getJSONArray("data");
						if (arr.length() == 0) {
							handler2.sendEmptyMessage(2);
						} else {
							List<List<String>> rows = new ArrayList<List<String>>();
							for (int i = 0; i < arr.length(); i++) {
								List<String> row = new ArrayList<String>();
								JSONObject obj2 = arr.getJSONObject(i);
								row.add(obj2.getString("cph"));
								row.add(obj2.getString("alert_type2"));
								row.add(obj2.getString("alert_time"));
								row.add(obj2.getString("end_time"));
								row.add(obj2.getString("alert_content"));
								// Rows are collected on the worker thread and handed to dataList
								// on the main thread through handler3.
								rows.add(row);
							}
							// The handlers are created in field initializers on the main thread,
							// so their handleMessage runs there; views and the adapter's list must
							// not be touched from this worker.
							handler3.obtainMessage(3, rows).sendToTarget();
						}
					} else {
						handler1.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}).start();
	}

	public void onClick(View v) {
		int id = v.getId();
		// 返回
		if (id == R.id.biaoti_titleblack_image) {
			this.finish();
		} else if (id == R.id.honggantaanquanbaojingliebiao_startriqi) {
			// Every picker shares the one calender, so it only sets the dialog's starting value.
			showDatePickerDialog(HongGanTaAnQuanBaoJingLieBiaoActivity.this,
					AlertDialog.THEME_HOLO_LIGHT, startRiQi, calender);
		} else if (id == R.id.honggantaanquanbaojingliebiao_startshijian) {
			showTimePickerDialog(HongGanTaAnQuanBaoJingLieBiaoActivity.this,
					AlertDialog.THEME_HOLO_LIGHT, startShiJian, calender);
		} else if (id == R.id.honggantaanquanbaojingliebiao_endriqi) {
			showDatePickerDialog(HongGanTaAnQuanBaoJingLieBiaoActivity.this,
					AlertDialog.THEME_HOLO_LIGHT, endRiQi, calender);
		} else if (id == R.id.honggantaanquanbaojingliebiao_endshijian) {
			showTimePickerDialog(HongGanTaAnQuanBaoJingLieBiaoActivity.this,
					AlertDialog.THEME_HOLO_LIGHT, endShiJian, calender);
		} else if (id == R.id.honggantaanquanbaojingliebiao_chaxunBu) {
			// 查询
			mProBar.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			dataList.clear();
			httpData();
		}
	}

	// 日期
	public static void showDatePickerDialog(Activity activity, int themeResId,
			final Button tv, Calendar calendar) {
		DatePickerDialog datePickerDialog = new DatePickerDialog(activity,
				themeResId, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						tv.setText(year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth);
					}
				}, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
		datePickerDialog.show();
	}

	// 时间
	public static void showTimePickerDialog(Activity activity, int themeResId,
			final Button tv, Calendar calendar) {
		TimePickerDialog timePickerDialog = new TimePickerDialog(activity,
				themeResId, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						tv.setText(hourOfDay + ":" + minute);
					}
				}, calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), true);
		timePickerDialog.show();
	}

	// 返回错误提示
	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(HongGanTaAnQuanBaoJingLieBiaoActivity.this,
					"返回数据错误", Toast.LENGTH_SHORT).show();
		};
	};
	// handler2用于查询无数据时的提示
	private Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mProBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			Toast.makeText(HongGanTaAnQuanBaoJingLieBiaoActivity.this, "暂无报警信息",
					Toast.LENGTH_SHORT).show();
		};
	};
	// handler3用于查询有数据时刷新列表
	private Handler handler3 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Restores the visibility that the query button changed before the fetch.
			mProBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			// The fetched rows replace any earlier ones, and the cast matches the
			// List<List<String>> that httpData sends.
			dataList.clear();
			dataList.addAll((List<List<String>>) msg.obj);
			mAdapter.notifyDataSetChanged();
		};
	};

	// 检查网络是否连接
	public boolean isNetConnected(Context context) {
		if (context != null) {
			ConnectivityManager mCnnManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			if (mNetInfo != null && mNetInfo.isConnected()) {
				return mNetInfo.isAvailable();
			}
		}
		return false;
	}
}

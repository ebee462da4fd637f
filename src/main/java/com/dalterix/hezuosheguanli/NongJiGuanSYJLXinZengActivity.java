/*
 * Collects one record (owner, name, start and end date, a zylx choice and a zwzl choice) and posts
 * it to the server's ShiYongJiLu.do endpoint. On creation it checks connectivity and, if online,
 * fetches the zylx and nzw lists from Nong.do on a worker thread, keeping each entry as a [name,
 * id] pair. Tapping either type field fills one shared overlay list with that list's names and
 * sets bzindex to record which list is showing. The confirm button then maps the single ticked row
 * back to its id. Worker threads report back through Handlers, which hide the progress views on
 * the main thread; a successful save returns result code 10 and closes the screen.
 */
package com.dalterix.hezuosheguanli;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.adapter.DuoXuanKuangBaseAdapter;
import com.dalterix.other.CloseActivityClass;
import com.dalterix.other.HttpGetRequest;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NongJiGuanSYJLXinZengActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView biaotiText;
	private ImageView blackImage;
	private EditText syrEdit, mcEdit, zylxEdit, zwzlEdit;
	private Button ksTimeBu, jsTimeBu, tjButton;
	private View blackView;
	private String fuwuqi_url, uid, id;
	private ProgressBar proBar;
	private ListView duoxuanListView;
	private LinearLayout duoxuanLayout;
	private Button quxiaoBu, quedingBu;
	private List<String> dataList;
	/**
	 * Which list the shared picker is showing: 1 for zylxList, 2 for zwzlList; the confirm button
	 * reads it to decide which field and id to fill.
	 */
	private int bzindex = 1;
	/**
	 * Tick state per row of dataList, kept at the same length and order. The adapter holds both
	 * lists, so clearing and refilling them and then calling notifyDataSetChanged redraws the
	 * picker.
	 */
	private List<Boolean> clickLsit;
	private DuoXuanKuangBaseAdapter duoxuanAdapter;
	/**
	 * Each entry is a two-element list: index 0 is the display name and index 1 is the id as text,
	 * e.g. ["name", "3"].
	 */
	private List<List<String>> zylxList, zwzlList;
	/**
	 * The chosen ids sent on save; an empty string means nothing has been chosen yet and blocks
	 * submission.
	 */
	private String zylxidStr = "", zwzlidStr = "";
	private Calendar cal;
	/**
	 * Today's date, set once by getDate() and used only as the starting date of both pickers.
	 */
	int mYear, mMonth, mDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because window features cannot be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.nongjiguanlisyjlxinzeng);
		CloseActivityClass.activityList.add(this);

		// The url extra is a base prefix that endpoint names are appended to directly, so it needs
		// its trailing separator; uid goes into both requests and id is sent as carid.
		Intent ii = getIntent();
		fuwuqi_url = ii.getStringExtra("url");
		uid = ii.getStringExtra("uid");
		id = ii.getStringExtra("id");
		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("新增记录");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);

		syrEdit = (EditText) findViewById(R.id.nongjiguanlitianjia_editsyr);
		mcEdit = (EditText) findViewById(R.id.nongjiguanlitianjia_editmc);
		ksTimeBu = (Button) findViewById(R.id.nongjiguanlitianjia_gmtimeBu);
		jsTimeBu = (Button) findViewById(R.id.nongjiguanlitianjia_rstimeBu);
		zylxEdit = (EditText) findViewById(R.id.nongjiguanlitianjia_xuanzezylxedit);
		zwzlEdit = (EditText) findViewById(R.id.nongjiguanlitianjia_xuanzezwzledit);
		tjButton = (Button) findViewById(R.id.nongjiguanlitianjia_tjbutton);
		blackView = findViewById(R.id.nongjiguanlitianjia_blackview);
		proBar = (ProgressBar) findViewById(R.id.nongjiguanlitianjia_probar);
		ksTimeBu.setOnClickListener(this);
		jsTimeBu.setOnClickListener(this);
		zylxEdit.setOnClickListener(this);
		zwzlEdit.setOnClickListener(this);
		tjButton.setOnClickListener(this);

		// The overlay views and list are shared by both type fields; because the adapter keeps
		// references to dataList and clickLsit, later edits only need notifyDataSetChanged.
		duoxuanLayout = (LinearLayout) findViewById(R.id.fabunongshi_linearlayout);
		duoxuanListView = (ListView) findViewById(R.id.fabunongshi_duoxuanlistView);
		quxiaoBu = (Button) findViewById(R.id.fabunongshi_quxiaoBu);
		quedingBu = (Button) findViewById(R.id.fabunongshi_quedingBu);
		quxiaoBu.setOnClickListener(this);
		quedingBu.setOnClickListener(this);
		dataList = new ArrayList<String>();
		clickLsit = new ArrayList<Boolean>();
		duoxuanAdapter = new DuoXuanKuangBaseAdapter(this, dataList, clickLsit);
		duoxuanListView.setAdapter(duoxuanAdapter);
		duoxuanListView.setOnItemClickListener(this);

		getDate();

		// With no network, zylxList and zwzlList stay empty, so either picker opens with no rows.
		zylxList = new ArrayList<List<String>>();
		zwzlList = new ArrayList<List<String>>();
		if (isNetConnected(NongJiGuanSYJLXinZengActivity.this) == false) {
			Toast.makeText(NongJiGuanSYJLXinZengActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
			return;
		}

		httpZuoWuZhongLeiData();
	}

	/**
	 * Calendar.MONTH is zero-based, which is why the date listeners add 1 when they format the
	 * chosen date.
	 */
	private void getDate() {
		cal = Calendar.getInstance();
		mYear = cal.get(Calendar.YEAR);
		mMonth = cal.get(Calendar.MONTH);
		mDay = cal.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	public void onClick(View vv) {
		switch (vv.getId()) {
		case R.id.biaoti_titleblack_image:
			finish();
			break;
		case R.id.nongjiguanlitianjia_gmtimeBu:
			DatePickerDialog.OnDateSetListener onDateSet = new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker arg0, int year, int month, int day) {
					// The month arrives zero-based, so month 2 on day 5 produces "...-3-5", with
					// no zero padding.
					ksTimeBu.setText(year + "-" + (month + 1) + "-" + day);
				}
			};

			// Theme 0 selects the default; the dialog always opens at today, not at a date chosen
			// earlier.
			new DatePickerDialog(this, 0, onDateSet, mYear, mMonth, mDay).show();
			break;
		case R.id.nongjiguanlitianjia_rstimeBu:
			DatePickerDialog.OnDateSetListener onDateSet2 = new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker arg0, int year, int month, int day) {
					jsTimeBu.setText(year + "-" + (month + 1) + "-" + day);
				}
			};

			new DatePickerDialog(this, 0, onDateSet2, mYear, mMonth, mDay).show();
			break;
		case R.id.nongjiguanlitianjia_xuanzezylxedit:
			// Rebuilds the shared picker from zylxList names with every row unticked, so ticks
			// from an earlier opening are discarded.
			bzindex = 1;
			duoxuanLayout.setVisibility(View.VISIBLE);
			dataList.clear();
			clickLsit.clear();
			for (int i = 0; i < zylxList.size(); i++) {
				dataList.add(zylxList.get(i).get(0));
				clickLsit.add(false);
			}
			duoxuanAdapter.notifyDataSetChanged();
			break;
		case R.id.nongjiguanlitianjia_xuanzezwzledit:
			// Same as the zylx case but reads from zwzlList; bzindex 2 makes confirm fill
			// zwzlEdit.
			bzindex = 2;
			duoxuanLayout.setVisibility(View.VISIBLE);
			dataList.clear();
			clickLsit.clear();
			for (int i = 0; i < zwzlList.size(); i++) {
				dataList.add(zwzlList.get(i).get(0));
				clickLsit.add(false);
			}
			duoxuanAdapter.notifyDataSetChanged();
			break;
		case R.id.fabunongshi_quxiaoBu:
			// Hides the picker and leaves the fields and stored ids unchanged.
			duoxuanLayout.setVisibility(View.GONE);
			break;
		case R.id.fabunongshi_quedingBu:
			// Requires exactly one ticked row. The loop keeps the first ticked name and its index,
			// and a second ticked row aborts with a toast while the picker stays open. E.g. ticks
			// [false, true, false] give str = dataList[1] and xzindex = 1.
			if (clickLsit.contains(true)) {
				int xzindex = 0;
				String str = "";
				for (int i = 0; i < clickLsit.size(); i++) {
					if (clickLsit.get(i) == true) {
						if (str.equals("")) {
							str = dataList.get(i);
							xzindex = i;
						} else {
							Toast.makeText(NongJiGuanSYJLXinZengActivity.this, "不能多选", Toast.LENGTH_LONG).show();
							return;
						}
					}
				}
				duoxuanLayout.setVisibility(View.GONE);
				switch (bzindex) {
				case 1:
					zylxEdit.setText(str);
					// xzindex is also the index into zylxList, because dataList was filled from
					// that list in the same order.
					zylxidStr = zylxList.get(xzindex).get(1);
					break;
				case 2:
					zwzlEdit.setText(str);
					zwzlidStr = zwzlList.get(xzindex).get(1);
					break;
				}
			} else {
				Toast.makeText(NongJiGuanSYJLXinZengActivity.this, "请选择数据", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.nongjiguanlitianjia_tjbutton:
			// The checks run in order and stop at the first failure; a date button still showing
			// "选择时间" means no date was picked.
			if (isNetConnected(NongJiGuanSYJLXinZengActivity.this) == false) {
				Toast.makeText(NongJiGuanSYJLXinZengActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
				return;
			}
			if (syrEdit.getText().toString().length() == 0) {
				Toast.makeText(NongJiGuanSYJLXinZengActivity.this, "请输入所有人", Toast.LENGTH_SHORT).show();
				return;
			}
			if (mcEdit.getText().toString().length() == 0) {
				Toast.makeText(NongJiGuanSYJLXinZengActivity.this, "请输入名称", Toast.LENGTH_SHORT).show();
				return;
			}
			if (ksTimeBu.getText().toString().equals("选择时间")) {
				Toast.makeText(NongJiGuanSYJLXinZengActivity.this, "请选择开始时间", Toast.LENGTH_SHORT).show();
				return;
			}
			if (jsTimeBu.getText().toString().equals("选择时间")) {
				Toast.makeText(NongJiGuanSYJLXinZengActivity.this, "请选择结束时间", Toast.LENGTH_SHORT).show();
				return;
			}
			if (zylxidStr.equals("")) {
				Toast.makeText(NongJiGuanSYJLXinZengActivity.this, "请选择作业类型", Toast.LENGTH_SHORT).show();
				return;
			}
			if (zwzlidStr.equals("")) {
				Toast.makeText(NongJiGuanSYJLXinZengActivity.this, "请选择作物种类", Toast.LENGTH_SHORT).show();
				return;
			}
			// Dims the screen and shows the spinner; every outcome of httpUpJiBenData ends in a
			// handler that hides them again.
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			httpUpJiBenData();
			break;
		}
	}

	private void httpUpJiBenData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Sends m=save, the field texts, the two chosen ids, u as the uid and carid as the
				// id extra.
				String all_url = fuwuqi_url + "ShiYongJiLu.do";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", "save"));
				params.add(new BasicNameValuePair("syr", syrEdit.getText().toString()));
				params.add(new BasicNameValuePair("name", mcEdit.getText().toString()));
				params.add(new BasicNameValuePair("begintime", ksTimeBu.getText().toString()));
				params.add(new BasicNameValuePair("endtime", jsTimeBu.getText().toString()));
				params.add(new BasicNameValuePair("zylxid", zylxidStr));
				params.add(new BasicNameValuePair("zwzlid", zwzlidStr));
				params.add(new BasicNameValuePair("u", uid));
				params.add(new BasicNameValuePair("carid", id));
				HttpPostRequest postRe = new HttpPostRequest(NongJiGuanSYJLXinZengActivity.this);
				String result = postRe.httpPostRequest(all_url, params);
				MyLog.e("tag", "结果:" + result);
				// An empty or null reply, or JSON with no "ztm", is reported as a failure.
				if (result != null && result.length() != 0) {
					try {
						JSONObject obj = new JSONObject(result);
						// A ztm of "0" means success and "111105" is reported as already existing;
						// any other value is a failure. Each handler has a single outcome, so the
						// message codes 3, 4 and 5 are not read.
						if (obj.getString("ztm").equals("0")) {
							handler_xxsuccess.sendEmptyMessage(4);
						} else if (obj.getString("ztm").equals("111105")) {
							handler_xxcf.sendEmptyMessage(5);
						} else {
							handler_xxfail.sendEmptyMessage(3);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						handler_xxfail.sendEmptyMessage(3);
					}
				} else {
					handler_xxfail.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Toggles the tapped row. Several rows can be ticked here, but confirm rejects that.
		if (clickLsit.get(arg2) == true) {
			clickLsit.set(arg2, false);
		} else {
			clickLsit.set(arg2, true);
		}
		duoxuanAdapter.notifyDataSetChanged();
	}

	private void httpZuoWuZhongLeiData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// A GET with m=get and the uid in the query; the first element of the reply's data
				// array holds both the zylx and nzw arrays, each made of objects with a name and
				// an integer id.
				String all_url = fuwuqi_url + "Nong.do?m=get&u=" + uid;
				HttpGetRequest getRe = new HttpGetRequest(NongJiGuanSYJLXinZengActivity.this);
				String result = getRe.httpGetRequest(all_url);
				MyLog.e("tag", "结果:" + result);
				if (result == null || result.length() == 0) {
					handler_lxfail2.sendEmptyMessage(1);
				} else {
					try {
						JSONObject obj = new JSONObject(result);
						if (obj.getString("ztm").equals("0")) {
							JSONObject obj2 = obj.getJSONArray("data").getJSONObject(0);
							JSONArray zylxArr = obj2.getJSONArray("zylx");
							JSONArray zwzlArr = obj2.getJSONArray("nzw");

							for (int i = 0; i < zylxArr.length(); i++) {
								JSONObject obj3 = zylxArr.getJSONObject(i);
								List<String> ll = new ArrayList<String>();
								ll.add(obj3.getString("name"));
								// The integer id is stored as text, e.g. 7 becomes "7", because
								// the save request sends it as a string parameter.
								ll.add(obj3.getInt("id") + "");
								zylxList.add(ll);
							}

							for (int i = 0; i < zwzlArr.length(); i++) {
								JSONObject obj3 = zwzlArr.getJSONObject(i);
								List<String> ll = new ArrayList<String>();
								ll.add(obj3.getString("name"));
								ll.add(obj3.getInt("id") + "");
								zwzlList.add(ll);
							}
							// Both lists are filled on this worker thread before the message is
							// sent; a picker opened earlier shows only the rows present at that
							// moment.
							handler_lxsucc2.sendEmptyMessage(0);
						} else {
							handler_lxfail2.sendEmptyMessage(1);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that creates it. These fields are
	 * initialised while the activity is constructed on the main thread, so the handlers may touch
	 * views.
	 */
	private Handler handler_lxsucc2 = new Handler() {
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
		}
	};

	private Handler handler_lxfail2 = new Handler() {
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			String ztm = (String) msg.obj;
			Toast.makeText(NongJiGuanSYJLXinZengActivity.this, "请求数据失败," + ztm, Toast.LENGTH_LONG).show();
		}
	};

	private Handler handler_xxfail = new Handler() {
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(NongJiGuanSYJLXinZengActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};

	private Handler handler_xxcf = new Handler() {
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(NongJiGuanSYJLXinZengActivity.this, "已存在", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Result code 10 with an empty Intent tells the caller that a record was added; the caller
	 * only receives it if it started this screen for a result.
	 */
	private Handler handler_xxsuccess = new Handler() {
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(NongJiGuanSYJLXinZengActivity.this, "添加成功", Toast.LENGTH_LONG).show();
			Intent intent = new Intent();
			setResult(10, intent);
			finish();
		}
	};

	// 判断是否有网络连接
	public boolean isNetConnected(final Context context) {
		if (context == null)
			return false;

		final ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
		if (mNetInfo == null)
			return false;

		if (!mNetInfo.isConnected())
			return false;

		return mNetInfo.isAvailable();
	}

}

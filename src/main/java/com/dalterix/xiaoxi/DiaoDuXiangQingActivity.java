/*
 * Shows one dispatch item received as the string-list extra "xinxi". Entries 0 to 3 fill the
 * sender, time, title and content views, and entry 4 is the item id used in both request URLs.
 * onCreate fills the header, shows the overlay and starts httpHuiFuData, whose worker thread
 * fetches the replies and hands the parsed rows to handler_rehfsucc or handler_rehffail on the UI
 * thread. Confirming the reply dialog sets hfUrl and hfparams and starts httpUpdateHuiFu. A
 * successful post clears the list and fetches it again, so the overlay shown at submit stays up
 * until that fetch's handler hides it.
 */
package com.dalterix.xiaoxi;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.adapter.DiaoDuXiangQingHuiFuAdapter;
import com.dalterix.other.HttpGetRequest;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.ZuoYeLeiBieAddDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调度详情
 */
public class DiaoDuXiangQingActivity extends Activity implements View.OnClickListener {

	private TextView biaotiText;
	private ImageView blackImage;
	private TextView rightText;

	private View blackView;
	private ProgressBar proBar;

	private TextView ddtitleText;
	private TextView ddneirongText;
	private TextView ddsendrenText;
	private TextView ddsendtimeText;
	private ListView mListView;
	/**
	 * Reply rows, each a message then its timemark. The adapter shares this list, so it is changed
	 * only in UI-thread handlers, each followed by notifyDataSetChanged.
	 */
	private List<List<String>> hfDataList;
	private DiaoDuXiangQingHuiFuAdapter mAdapter;

	private String fuwuqi_url;
	private String uid; // 用户id

	/**
	 * Needs at least five entries, since indices 0 to 4 are read in onCreate and in both request
	 * builders.
	 */
	private ArrayList<String> itemList;// 接收

	private String hfUrl;// 回复
	/**
	 * Form fields for the reply POST: emptied when the dialog opens, given one msg pair on
	 * confirm, then read by the worker thread in httpUpdateHuiFu.
	 */
	private List<NameValuePair> hfparams = new ArrayList<NameValuePair>();
	private ZuoYeLeiBieAddDialog zylbDialog;

	/**
	 * The list is emptied and the adapter told before the fetch starts again, so the fetched rows
	 * replace the old ones rather than duplicating them; the overlay is left for that fetch's
	 * handler to hide.
	 */
	private Handler handler_hfsucc = new Handler() {
		public void handleMessage(Message msg) {
			Toast.makeText(DiaoDuXiangQingActivity.this, "添加成功", Toast.LENGTH_LONG).show();
			hfDataList.clear();
			mAdapter.notifyDataSetChanged();
			httpHuiFuData();
		}
	};
	private Handler handler_hffail = new Handler() {
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(DiaoDuXiangQingActivity.this, "添加失败", Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * msg.obj carries the row list built on the worker thread; the cast matches what httpHuiFuData
	 * passes to obtainMessage.
	 */
	@SuppressWarnings("unchecked")
	private Handler handler_rehfsucc = new Handler() {
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			hfDataList.addAll((List<List<String>>) msg.obj);
			mAdapter.notifyDataSetChanged();
		}
	};
	private Handler handler_rehffail = new Handler() {
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(DiaoDuXiangQingActivity.this, "获取回复信息失败", Toast.LENGTH_LONG).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diaoduxiangqing);
		// Supplies the user id and server base URL that prefix both request URLs.
		SharedPreferences share = getSharedPreferences("njjkzhlogin_success", Activity.MODE_PRIVATE);
		uid = share.getString("userid", "");
		fuwuqi_url = share.getString("fuwuqi_url", "");

		itemList = getIntent().getStringArrayListExtra("xinxi");

		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("调度详情");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		rightText = (TextView) findViewById(R.id.biaoti_title_right);
		rightText.setText("回复");
		rightText.setOnClickListener(this);

		blackView = findViewById(R.id.diaoduxiangqing_blackview);
		proBar = (ProgressBar) findViewById(R.id.diaoduxiangqing_probar);

		ddtitleText = (TextView) findViewById(R.id.diaoduxiangqing_title);
		ddneirongText = (TextView) findViewById(R.id.diaoduxiangqing_conent);
		ddsendrenText = (TextView) findViewById(R.id.diaoduxiangqing_ren);
		ddsendtimeText = (TextView) findViewById(R.id.diaoduxiangqing_time);
		hfDataList = new ArrayList<List<String>>();
		mListView = (ListView) findViewById(R.id.diaoduxiangqing_listView);
		mAdapter = new DiaoDuXiangQingHuiFuAdapter(DiaoDuXiangQingActivity.this, hfDataList);
		mListView.setAdapter(mAdapter);
		ddsendrenText.setText(itemList.get(0));
		ddsendtimeText.setText(itemList.get(1));
		ddtitleText.setText(itemList.get(2));
		ddneirongText.setText(itemList.get(3));

		// Overlay and spinner stay visible until a handler hides them.
		blackView.setVisibility(View.VISIBLE);
		proBar.setVisibility(View.VISIBLE);
		httpHuiFuData();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.biaoti_titleblack_image:
			finish();
			break;
		case R.id.biaoti_title_right:
			// Each opening builds a fresh dialog and empties hfparams, so a reply confirmed
			// earlier is not posted again alongside the new msg.
			hfparams.clear();
			zylbDialog = null;
			zylbDialog = new ZuoYeLeiBieAddDialog(DiaoDuXiangQingActivity.this, "回复");
			zylbDialog.setOnPositiveListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					EditText editT = zylbDialog.getEditKouLing();
					// The URL is built at confirm time from the item id in entry 4 and the user
					// id; the typed text goes in the POST body as msg.
					hfUrl = fuwuqi_url + "NDiaodu.do?m=huifu&id=" + itemList.get(4) + "&u=" + uid;
					hfparams.add(new BasicNameValuePair("msg", editT.getText().toString()));
					blackView.setVisibility(View.VISIBLE);
					proBar.setVisibility(View.VISIBLE);
					httpUpdateHuiFu();
					zylbDialog.dismiss();
				}
			});
			zylbDialog.setOnNegativeListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					zylbDialog.dismiss();
				}
			});
			zylbDialog.show();
			break;
		}
	}

	// 回复信息
	private void httpHuiFuData() {
		// Runs the network call off the UI thread. Rows are collected on this thread and added to
		// hfDataList in the handler on the UI thread, where the adapter is told.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String allUrl = fuwuqi_url + "NDiaodu.do?m=huifuxinxi&id=" + itemList.get(4) + "&u=" + uid;
				MyLog.e("tag", "请求回复信息链接:" + allUrl);
				HttpGetRequest getRe = new HttpGetRequest(DiaoDuXiangQingActivity.this);
				String result = getRe.httpGetRequest(allUrl);
				MyLog.e("tag", "结果:" + result);
				// A null or empty response goes to the failure handler with no change to the list.
				if (result == null || (result != null && result.length() == 0)) {
					// None of these handlers reads msg.what, so the numbers passed here and below
					// have no effect; only the chosen handler and msg.obj matter.
					handler_rehffail.sendEmptyMessage(4);
					return;
				}
				try {
					JSONObject obj = new JSONObject(result);
					String ztm = obj.getString("ztm");
					// Only ztm "0" counts as success. A missing ztm or data key throws
					// JSONException and also ends at handler_rehffail. A reply like
					// {"ztm":"0","data":[]} still reaches the success handler, which hides the
					// overlay and adds no rows.
					if (ztm.equals("0")) {
						JSONArray arr = obj.getJSONArray("data");
						List<List<String>> rows = new ArrayList<List<String>>();
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj2 = arr.getJSONObject(i);
							List<String> ll = new ArrayList<String>();
							ll.add(obj2.getString("msg"));
							ll.add(obj2.getString("timemark"));
							rows.add(ll);
						}
						handler_rehfsucc.obtainMessage(3, rows).sendToTarget();
					} else {
						handler_rehffail.sendEmptyMessage(4);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler_rehffail.sendEmptyMessage(4);
				}
			}
		}).start();
	}

	// 提交回复
	private void httpUpdateHuiFu() {
		// hfUrl and hfparams are set on the UI thread just before this thread starts; the thread
		// only reads them.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpPostRequest postRe = new HttpPostRequest(DiaoDuXiangQingActivity.this);
				String result = postRe.httpPostRequest(hfUrl, hfparams);
				// With an empty or missing response, the failure handler hides the spinner set by
				// the dialog.
				if (result == null || (result != null && result.length() == 0)) {
					handler_hffail.sendEmptyMessage(2);
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					String ztm = json.getString("ztm");
					// On ztm "0" the success handler fetches the replies again. Any other code or
					// a parse error ends at handler_hffail, which hides the overlay and shows a
					// toast.
					if (ztm.equals("0")) {
						handler_hfsucc.sendEmptyMessage(1);
					} else {
						handler_hffail.sendEmptyMessage(2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler_hffail.sendEmptyMessage(2);
				}
			}
		}).start();
	}
}

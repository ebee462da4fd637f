/*
 * Loads named rows from the server, lets the user mark one, and on confirm saves its id and full
 * name to prefs before returning. Subclasses reshape the picker through four hooks: title text,
 * prefs key, which reply arrays are read, and the request itself. dataList, idList and bzList stay
 * parallel by index, and bzList holds at most one true.
 */
package com.dalterix.hezuosheguanli;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.adapter.XuanZeKeMuListBaseAdapter;
import com.dalterix.other.CloseActivityClass;
import com.dalterix.other.HttpGetRequest;
import com.dalterix.other.PublicClass;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last step of the subject picker for 应收款/应付款: picks one customer (往来客户), stores its id
 * as kemuid4 and the full path as kmname in prefs "kemuid", then returns result 2.
 */
public class XuanZeKeMuWangLaiKeHuActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView mListView;
	private XuanZeKeMuListBaseAdapter mAdapter;
	private View blackView;
	private ProgressBar proBar;
	/**
	 * dataList feeds the adapter by reference, and idList holds the matching server ids as text.
	 */
	private List<String> dataList, idList;
	private List<Boolean> bzList;
	protected String uid, fuwuqi_url;
	/**
	 * The path of levels picked so far, shown above the list and used as the prefix of kmname.
	 */
	private String kemujbStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hzsxitongshezhi);
		CloseActivityClass.activityList.add(this);
		uid = getSharedPreferences("hzszhlogin_success", Context.MODE_PRIVATE).getString("userid2", "");
		fuwuqi_url = new PublicClass().TDFUWUQI;
		kemujbStr = getIntent().getStringExtra("kemujbStr");

		((TextView) findViewById(R.id.biaoti_title)).setText(name());
		findViewById(R.id.biaoti_titleblack_image).setOnClickListener(this);
		blackView = findViewById(R.id.hzsxitongshezhi_blackview);
		proBar = (ProgressBar) findViewById(R.id.hzsxitongshezhi_probar);
		LinearLayout addLinear = (LinearLayout) findViewById(R.id.hzxxitongshezhi_addLinear);
		addLinear.setOnClickListener(this);
		findViewById(R.id.hzxxitongshezhi_jiahaoimage).setVisibility(View.GONE);
		((TextView) findViewById(R.id.hzxxitongshezhi_jiatextview)).setText("确定");
		TextView kemuallText = (TextView) findViewById(R.id.hzxxitongshezhi_kemuquancheng);
		kemuallText.setText(kemujbStr);

		dataList = new ArrayList<String>();
		idList = new ArrayList<String>();
		bzList = new ArrayList<Boolean>();
		mListView = (ListView) findViewById(R.id.hzxxitongshezhi_listView);
		mAdapter = new XuanZeKeMuListBaseAdapter(this, dataList, bzList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		httpData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.biaoti_titleblack_image:
			finish();
			break;
		case R.id.hzxxitongshezhi_addLinear:
			// With nothing marked there is no row to save, so the screen stays open and shows a
			// prompt.
			if (!bzList.contains(true)) {
				Toast.makeText(this, "请选择" + name(), Toast.LENGTH_SHORT).show();
				return;
			}
			int aa = bzList.indexOf(true);
			SharedPreferences.Editor editorkmid = getSharedPreferences("kemuid", Context.MODE_PRIVATE).edit();
			// kmname is plain concatenation with no separator added: path "X/" and row "Y" give
			// "X/Y".
			editorkmid.putString("kmname", kemujbStr + dataList.get(aa));
			editorkmid.putString(key(), idList.get(aa));
			// commit writes synchronously, so the caller can read the prefs as soon as result 2
			// arrives.
			editorkmid.commit();
			setResult(2, new Intent());
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
		// Clearing the previous mark first keeps at most one true flag, so the tapped row becomes
		// the only selection.
		if (bzList.contains(true)) {
			bzList.set(bzList.indexOf(true), false);
		}
		bzList.set(index, true);
		mAdapter.notifyDataSetChanged();
	}

	/** What is picked, as the title and the messages name it. */
	protected String name() {
		return "往来客户";
	}

	/** The prefs key that gets the picked id. */
	protected String key() {
		return "kemuid4";
	}

	/** The reply's arrays of rows, each with mingcheng and id. */
	protected String[] arrays() {
		return new String[] { "data" };
	}

	/** Asks the server for the rows; runs on a worker thread. */
	protected String request() {
		// A GET with uid in the query string; overrides may use another transport, since only the
		// returned text matters.
		return new HttpGetRequest(this).httpGetRequest(fuwuqi_url + "HzsXiTongSheZhi.do?method=kehu&m=list&u=" + uid);
	}

	private void httpData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = request();
				// A null or empty reply is treated as failure before any parsing.
				if (result == null || result.length() == 0) {
					handler_fail.sendEmptyMessage(0);
					return;
				}
				try {
					JSONObject obj = new JSONObject(result);
					// Any ztm other than "0" counts as failure, and the rows are ignored.
					if (!obj.getString("ztm").equals("0")) {
						handler_fail.sendEmptyMessage(0);
						return;
					}
					List<String> names = new ArrayList<String>(), ids = new ArrayList<String>();
					// Rows from each listed array are appended in order, so with two arrays the
					// first array's rows come first.
					for (String key : arrays()) {
						JSONArray arr = obj.getJSONArray(key);
						for (int i = 0; i < arr.length(); i++) {
							names.add(arr.getJSONObject(i).getString("mingcheng"));
							ids.add(arr.getJSONObject(i).getInt("id") + "");
						}
					}
					// Both lists are built off the UI thread and handed over whole; the shown
					// lists are changed only in the handler on the main thread.
					handler_succ.obtainMessage(1, new List[] { names, ids }).sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private Handler handler_fail = new Handler() {
		public void handleMessage(Message msg) {
			// The overlay and the spinner are hidden on both outcomes, success and failure.
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(XuanZeKeMuWangLaiKeHuActivity.this, "获取" + name() + "失败", Toast.LENGTH_SHORT).show();
		}
	};

	private Handler handler_succ = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			List<String>[] lists = (List<String>[]) msg.obj;
			dataList.addAll(lists[0]);
			idList.addAll(lists[1]);
			// One false flag per new row keeps bzList the same length as dataList for onItemClick
			// and the confirm step.
			for (int i = 0; i < lists[0].size(); i++) {
				bzList.add(false);
			}
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
		}
	};
}

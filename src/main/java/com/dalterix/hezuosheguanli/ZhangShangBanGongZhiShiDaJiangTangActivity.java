/*
 * Shows a paged list of articles fetched from the server for the stored user, with a last marker
 * row, "有" or "无", telling whether another page can be loaded. onCreate builds the list and calls
 * httpData, which requests a page on a worker thread, fills itemList and posts a merge of itemList
 * into dataList. A message then hides the loading overlay and refreshes the adapter. Tapping "有"
 * loads the next page after lastid, and tapping an article opens its detail. A publish that
 * returns result 7 reloads from the start, and the loading flag keeps item clicks and that reload
 * from starting a second request.
 */
package com.dalterix.hezuosheguanli;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.adapter.ZhangShangBnaGongZSDJTBaseAdapter;
import com.dalterix.other.CloseActivityClass;
import com.dalterix.other.HttpGetRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhangShangBanGongZhiShiDaJiangTangActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	// 标题
	private TextView biaotiText;
	// 标题黑色图标
	private ImageView blackImage;
	// 标题右侧文字
	private TextView rightText;

	/**
	 * Overlay shown with proBar while a reload runs; hidden by both handlers.
	 */
	private View blackView;
	private ProgressBar proBar;

	private ListView mListView;
	private ZhangShangBnaGongZSDJTBaseAdapter mAdapter;
	/**
	 * Rows bound to the adapter: each article row is [title, fbdate, id], followed by one
	 * single-element marker row.
	 */
	private List<List<String>> dataList;
	/**
	 * The page most recently parsed; it is cleared before each next-page or reload request, so
	 * only new rows are merged.
	 */
	private List<List<String>> itemList;
	private String fuwuqi_url;
	private String uid;

	/**
	 * Page size sent as tiao; the merge compares page sizes against the literal 15, not against
	 * this field.
	 */
	private String tiao = "15";
	/**
	 * Id of the last item received; "0" requests from the beginning.
	 */
	private String lastid = "0";
	// 是否正在加载数据
	private volatile boolean loading = false;
	private String type = "2";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nongshianpai);
		CloseActivityClass.activityList.add(this);

		SharedPreferences spre = getSharedPreferences("hzszhlogin_success", Context.MODE_PRIVATE);
		// Empty when no login was stored; sent as the u parameter either way.
		uid = spre.getString("userid2", "");

		PublicClass pc = new PublicClass();
		fuwuqi_url = pc.TDFUWUQI;

		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("知识大讲堂");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		rightText = (TextView) findViewById(R.id.biaoti_title_right);
		rightText.setText("发布文章");
		blackImage.setOnClickListener(this);
		rightText.setOnClickListener(this);

		blackView = findViewById(R.id.nongshianpai_blackview);
		proBar = (ProgressBar) findViewById(R.id.nongshianpai_probar);

		dataList = new ArrayList<List<String>>();
		itemList = new ArrayList<List<String>>();
		mListView = (ListView) findViewById(R.id.nongshianpai_listView);
		mAdapter = new ZhangShangBnaGongZSDJTBaseAdapter(this, dataList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		// Only warns; httpData still runs and reports its own failure.
		if (!isNetConnected(this)) {
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
		}

		httpData();

	}

	@Override
	public void onClick(View vv) {
		switch (vv.getId()) {
		case R.id.biaoti_titleblack_image:
			finish();
			break;
		case R.id.biaoti_title_right:
			Intent ii_fabu = new Intent(this,
					ZhangShangBanGongFaBuActivity.class);
			ii_fabu.putExtra("bz", "zsdjt");
			startActivityForResult(ii_fabu, 8);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 8 matches the publish screen started in onClick.
		if (requestCode == 8 && resultCode == 7 && !loading) {
			// 刷新页面
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);

			// With both lists empty and lastid back at "0", the merge takes its first-load branch.
			lastid = "0";
			dataList.clear();
			mAdapter.notifyDataSetChanged();
			itemList.clear();

			httpData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// 最后一项是"有/无"更多数据的标记
		if (arg2 == dataList.size() - 1
				&& dataList.get(arg2).get(0).equals("无")) {
			Toast.makeText(this, "已全部加载完成", Toast.LENGTH_SHORT).show();
		} else if (arg2 == dataList.size() - 1
				&& dataList.get(arg2).get(0).equals("有")) {
			if (!isNetConnected(this)) {
				Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
			} else if (!loading) {
				// Set here as well as in httpData so a second tap before the thread starts is
				// already ignored.
				loading = true;
				itemList.clear();

				httpData();
			}
		} else {
			// Article rows carry the server id at index 2, passed on as wzid.
			Intent ii = new Intent(this,
					ZhangShangBanGongZSDJTXQActivity.class);
			ii.putExtra("wzid", dataList.get(arg2).get(2));
			startActivity(ii);
		}
	}

	/**
	 * Created while the activity is built on the main thread, so its messages and posted runnables
	 * run there.
	 */
	private Handler handler_requstsucc = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loading = false;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);

			mAdapter.notifyDataSetChanged();
		}
	};

	private Handler handler_requestfail = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loading = false;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);

			// obj holds ztm only for replies with a non-"0" ztm; the empty messages sent on other
			// failures leave it unset.
			String ztm = (String) msg.obj;
			Toast.makeText(ZhangShangBanGongZhiShiDaJiangTangActivity.this,
					"返回失败,返回ztm为" + ztm, Toast.LENGTH_LONG).show();
		}
	};

	private void httpData() {
		loading = true;
		// The request and JSON parsing run on a worker thread; dataList is changed and the adapter
		// told through handler_requstsucc, on the thread that created the handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// For example, tiao 15, lastId 0 and type 2 request the first page for user uid.
				String all_url = fuwuqi_url + "HzsZskt.do?" + "m=listByMe&"
						+ "tiao=" + tiao + "&" + "lastId=" + lastid + "&"
						+ "type=" + type + "&" + "u=" + uid;
				HttpGetRequest getRe = new HttpGetRequest(
						ZhangShangBanGongZhiShiDaJiangTangActivity.this);
				String result = getRe.httpGetRequest(all_url);
				MyLog.e("tag", "结果:" + result);
				// A null or empty response, or a JSONException, ends as a failed reply does.
				if (result != null && result.length() != 0) {
					try {
						JSONObject obj = new JSONObject(result);
						String ztm = obj.getString("ztm");
						if (ztm.equals("0")) {
							JSONArray arr = obj.getJSONArray("data");
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj2 = arr.getJSONObject(i);
								String title = obj2.getString("title");
								String fbtime = obj2.getString("fbdate");
								String ids = obj2.getInt("id") + "";

								List<String> ll = new ArrayList<String>();
								ll.add(title);
								ll.add(fbtime);
								ll.add(ids);

								itemList.add(ll);

								// The next page request continues after this id; an empty array
								// leaves lastid unchanged.
								if (i == arr.length() - 1) {
									lastid = obj2.getInt("id") + "";
								}
							}
							handler_requstsucc.post(new Runnable() { @Override public void run() {
							// First load: an empty page gives only "无", exactly 15 items give the
							// items plus "有", and any other count gives the items plus "无".
							if (dataList.size() == 0) {
								if (itemList.size() == 0) {
									List<String> ll = new ArrayList<String>();
									ll.add("无");
									dataList.add(ll);
								} else if (itemList.size() == 15) {
									dataList.addAll(itemList);
									List<String> ll = new ArrayList<String>();
									ll.add("有");
									dataList.add(ll);
								} else if (itemList.size() < 15) {
									dataList.addAll(itemList);
									List<String> ll = new ArrayList<String>();
									ll.add("无");
									dataList.add(ll);
								} else {
									dataList.addAll(itemList);
									List<String> ll = new ArrayList<String>();
									ll.add("无");
									dataList.add(ll);
								}
							} else {
								if (itemList.size() == 0) {
									// Later pages drop the old marker first. For example, 15 rows
									// plus "有" (16 rows), then a page of 7, give 22 articles plus
									// "无" (23 rows).
									dataList.remove(dataList.size() - 1);

									List<String> ll = new ArrayList<String>();
									ll.add("无");
									dataList.add(ll);
								} else if (itemList.size() == 15) {
									dataList.remove(dataList.size() - 1);

									dataList.addAll(itemList);
									List<String> ll = new ArrayList<String>();
									ll.add("有");
									dataList.add(ll);
								} else if (itemList.size() < 15) {
									dataList.remove(dataList.size() - 1);

									dataList.addAll(itemList);
									List<String> ll = new ArrayList<String>();
									ll.add("无");
									dataList.add(ll);
								} else {
									dataList.remove(dataList.size() - 1);

									dataList.addAll(itemList);
									List<String> ll = new ArrayList<String>();
									ll.add("无");
									dataList.add(ll);
								}
							}
							}});
							// Queued on the same handler after the posted merge, so
							// notifyDataSetChanged and the loading reset run only after dataList
							// has changed.
							handler_requstsucc.sendEmptyMessage(0);
						} else {
							Message mes = new Message();
							mes.obj = ztm;
							handler_requestfail.sendMessage(mes);
						}
					} catch (JSONException e) {
						// loading is cleared here on the worker thread and again by the fail
						// handler.
						loading = false;
						e.printStackTrace();
						handler_requestfail.sendEmptyMessage(0);
					}
				} else {
					loading = false;
					handler_requestfail.sendEmptyMessage(0);
				}
			}

		}).start();
	}

	/** 验证网络连接是否可用 */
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

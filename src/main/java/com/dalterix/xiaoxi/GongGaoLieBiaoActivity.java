/*
 * Lists notices fetched in pages of up to tiao rows, ending dataList with one marker row whose
 * first string is "有" after a full page and "无" otherwise. httpData runs the GET on a worker
 * thread, adds the parsed rows to itemList and moves lastid to the last row's id. It then posts a
 * runnable that rebuilds the tail of dataList on the UI thread. Tapping the "有" row clears
 * itemList and calls httpData for the next page, and the loading flag keeps one page request at a
 * time until a handler clears it. isNetConnected gates the first load and every later page.
 */
package com.dalterix.xiaoxi;

import android.app.Activity;
import android.content.Context;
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
import com.dalterix.adapter.GongGaoDiaoDuBaseAdapter;
import com.dalterix.other.HttpGetRequest;
import com.dalterix.other.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告
 */
public class GongGaoLieBiaoActivity extends Activity implements AdapterView.OnItemClickListener {

	private TextView biaotiText;
	private ImageView blackImage;

	private View blackView;
	private ProgressBar proBar;

	private List<List<String>> dataList;
	private GongGaoDiaoDuBaseAdapter mAdapter;
	private ListView mListView;

	/**
	 * Rows of one page, each send_user, send_time, title, neirong and id in that order. Filled on
	 * the worker thread, then copied into dataList by the posted runnable.
	 */
	private List<List<String>> itemList;// 用于存储请求返回的列表数据

	private String fuwuqi_url;
	private String uid; // 用户id

	// --------------加载更多参数------------------------------
	private String tiao = "15"; // 每次加载行数
	/**
	 * Paging cursor sent as the lastid parameter; set to the id of the final row of each nonempty
	 * page and left unchanged when a page is empty.
	 */
	private String lastid = "0";// 数据库中的id值
	/**
	 * Set in onItemClick before a page request and cleared by every handler. Volatile because the
	 * worker thread also clears it on its failure paths.
	 */
	private volatile boolean loading = false;// 是否正在加载下一页

	// ---ztm返回参数--0数据正确看data 000103参数错误
	private Handler handler_ztmother = new Handler() {
		// msg.obj is the ztm string, or the literal "null" when the response was missing or empty
		// or its JSON failed to parse.
		public void handleMessage(Message msg) {
			loading = false;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			String ztm = (String) msg.obj;
			Toast.makeText(GongGaoLieBiaoActivity.this, ("ztm为" + ztm), Toast.LENGTH_SHORT).show();
		}
	};
	private Handler handler_ztmcanshu = new Handler() {
		public void handleMessage(Message msg) {
			loading = false;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(GongGaoLieBiaoActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Both the posted runnable and the message sent after it go to this handler's queue in order,
	 * so this runs after dataList already holds the new page and its marker.
	 */
	@SuppressWarnings("unchecked")
	private Handler handler_ztmzq = new Handler() {
		public void handleMessage(Message msg) {
			loading = false;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhaononghuo);
		SharedPreferences share = getSharedPreferences("njjkzhlogin_success", Activity.MODE_PRIVATE);
		uid = share.getString("userid", "");
		fuwuqi_url = share.getString("fuwuqi_url", "");

		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("公告");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		blackView = findViewById(R.id.zhaononghuo_blackview);
		proBar = (ProgressBar) findViewById(R.id.zhaononghuo_probar);

		dataList = new ArrayList<List<String>>();
		itemList = new ArrayList<List<String>>();
		mListView = (ListView) findViewById(R.id.zhaononghuo_listView);
		mAdapter = new GongGaoDiaoDuBaseAdapter(GongGaoLieBiaoActivity.this, dataList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		if (!isNetConnected(GongGaoLieBiaoActivity.this)) {
			Toast.makeText(GongGaoLieBiaoActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
		} else {
			httpData();// 获取公告数据
		}

	}

	// 获取公告信息
	private void httpData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Example: with lastid "0" and tiao "15", the first request asks for up to 15
				// notices; a full page moves lastid to the 15th row's id for the next request.
				String allUrl = fuwuqi_url + "NDiaodu.do?m=top&info_type=NOTICE&lastid=" + lastid + "&tiao=" + tiao
						+ "&u=" + uid;
				HttpGetRequest getRe = new HttpGetRequest(GongGaoLieBiaoActivity.this);
				String result = getRe.httpGetRequest(allUrl);
				MyLog.e("tag", "----" + result);
				// A null or empty response reports "null" through handler_ztmother, leaving
				// dataList and lastid unchanged.
				if (result == null || (result != null && result.length() == 0)) {
					loading = false;
					handler_ztmother.sendMessage(handler_ztmother.obtainMessage(0, "null"));
					return;
				}
				try {
					JSONObject obj = new JSONObject(result);
					String ztm = obj.getString("ztm");
					if (ztm.equals("0")) {
						JSONArray arr = obj.getJSONArray("data");
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj2 = arr.getJSONObject(i);
							List<String> ll = new ArrayList<String>();
							ll.add(obj2.getString("send_user"));
							ll.add(obj2.getString("send_time"));
							ll.add(obj2.getString("title"));
							ll.add(obj2.getString("neirong"));
							ll.add(obj2.getInt("id") + "");
							itemList.add(ll);
							if (i == (arr.length() - 1)) {
								lastid = obj2.getInt("id") + "";
							}
						}

						// On the first load the marker is only appended. On later pages the old
						// marker, always the last element, is removed before the new rows and
						// marker are added.
						handler_ztmzq.post(new Runnable() { @Override public void run() {
						if (dataList.size() == 0) {// 第一次加载数据
							// An empty first page leaves dataList as a single "无" row, so tapping
							// it reports that everything is loaded.
							if (itemList.size() == 0) {// 当前无数据
								List<String> ll = new ArrayList<String>();
								ll.add("无");
								dataList.add(ll);
							} else if (itemList.size() == 15) {// 当前满15个数据,有加载更多按钮
								dataList.addAll(itemList);
								List<String> ll = new ArrayList<String>();
								ll.add("有");
								dataList.add(ll);
							} else if (itemList.size() < 15) {// 当前少于15
								dataList.addAll(itemList);
								List<String> ll = new ArrayList<String>();
								ll.add("无");
								dataList.add(ll);
							} else {// 其他
								dataList.addAll(itemList);
								List<String> ll = new ArrayList<String>();
								ll.add("无");
								dataList.add(ll);
							}
						} else {
							if (itemList.size() == 0) {// 当前无数据
								dataList.remove(dataList.size() - 1);
								List<String> ll = new ArrayList<String>();
								ll.add("无");
								dataList.add(ll);
							} else if (itemList.size() == 15) {// 当前满15个数据,有加载更多按钮
								dataList.remove(dataList.size() - 1);
								dataList.addAll(itemList);
								List<String> ll = new ArrayList<String>();
								ll.add("有");
								dataList.add(ll);
							} else if (itemList.size() < 15) {// 当前少于15
								dataList.remove(dataList.size() - 1);
								dataList.addAll(itemList);
								List<String> ll = new ArrayList<String>();
								ll.add("无");
								dataList.add(ll);
							} else {// 其他
								dataList.remove(dataList.size() - 1);
								dataList.addAll(itemList);
								List<String> ll = new ArrayList<String>();
								ll.add("无");
								dataList.add(ll);
							}
						}
						}});
						handler_ztmzq.sendEmptyMessage(1);
					} else if (ztm.equals("000103")) {
						handler_ztmcanshu.sendEmptyMessage(2);
					} else {
						// Any other ztm goes as msg.obj to handler_ztmother, which shows it in a
						// toast.
						Message mess = new Message();
						mess.obj = ztm;
						handler_ztmother.sendMessage(mess);
					}
				} catch (JSONException e) {
					loading = false;
					e.printStackTrace();
					handler_ztmother.sendMessage(handler_ztmother.obtainMessage(0, "null"));
				}
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Only the last position can hold a marker, and its first string decides between reporting
		// the end and loading the next page. Taps on ordinary rows just show a toast.
		if (position == (dataList.size() - 1) && dataList.get(position).get(0).equals("无")) {// 加载到最后列表
			Toast.makeText(GongGaoLieBiaoActivity.this, "已全部加载完成", Toast.LENGTH_SHORT).show();
		} else if (position == (dataList.size() - 1) && dataList.get(position).get(0).equals("有")) {// 点击加载更多
			if (!isNetConnected(GongGaoLieBiaoActivity.this)) {
				Toast.makeText(GongGaoLieBiaoActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
				return;
			}
			if (loading) {
				return;
			}
			loading = true;
			// Cleared before each later page so the runnable copies only that page's rows into
			// dataList.
			itemList.clear();
			httpData();
		} else {
			Toast.makeText(GongGaoLieBiaoActivity.this, "已全部显示", Toast.LENGTH_SHORT).show();
		}
	}

	// 网络是否连接
	public boolean isNetConnected(Context context) {
		// Returns true only when a context is given and the active network exists, is connected
		// and is available; every other case returns false.
		if (context != null) {
			ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			if (mNetInfo != null && mNetInfo.isConnected()) {
				return mNetInfo.isAvailable();
			}
		}
		return false;
	}

}

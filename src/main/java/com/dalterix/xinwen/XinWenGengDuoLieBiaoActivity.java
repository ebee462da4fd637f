/*
 * Shows a paged news list for the province, city and county passed in the launching intent. Each
 * page is fetched on a background thread by an HTTP POST, and the list is resumed from the id of
 * the last item already shown. A successful page is merged into dataList on the UI thread, and a
 * one-cell row, "有" or "无", is then placed at the end. Tapping that last row either loads the next
 * page or reports that everything is loaded. Tapping any other row opens the detail screen. The
 * three handlers hide the progress views and clear the loading flag for success, parameter-error
 * and other outcomes.
 */
package com.dalterix.xinwen;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.adapter.XinWenGengDuoLieBiaoBaseAdapter;
import com.dalterix.other.CloseActivityClass;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻资讯列表界面
 */

public class XinWenGengDuoLieBiaoActivity extends Activity implements AdapterView.OnItemClickListener {

	private TextView biaotiText;
	private ProgressBar proBar;//进度条
	private ImageView blackImage;
	private ListView mListView;
	private View blackView;
	private XinWenGengDuoLieBiaoBaseAdapter mAdapter;
	/**
	 * List given to the adapter; after each successful load its last row is a one-element marker,
	 * "有" if more may exist or "无" if not.
	 */
	private List<List<String>> dataList;//存放数据的
	/**
	 * Holds only the rows parsed from the current response; it is cleared before each further page
	 * is requested.
	 */
	private List<List<String>> itemList;
	private String fuwuqi_url;// 服务器地址
	/**
	 * Appended to fuwuqi_url to form the request address.
	 */
	private String xinwenUrl = "XXinWenZiXun.do";
	/**
	 * Page size; it is sent as a parameter and also compared with the number of rows returned.
	 */
	private String tiao = "15";
	/**
	 * Paging cursor; it starts at "0" and then holds the id of the last row received.
	 */
	private String lastid = "0";
	// 是否正在加载下一页
	private volatile boolean loading = false;
	private String chuan_sheng;//传过来的所选择的省名字
	private String chuan_shi;//传过来的所选择的市名字
	private String chuan_xian;//传过来的所选择的县名字


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, which is why it precedes the layout call.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhaononghuo);
		CloseActivityClass.activityList.add(this);

		Intent ii = getIntent();
		this.chuan_sheng = ii.getStringExtra("sheng");//取得字符串
		this.chuan_shi = ii.getStringExtra("shi");//取得字符串
		this.chuan_xian = ii.getStringExtra("xian");//取得字符串

		PublicClass pc = new PublicClass();
		this.fuwuqi_url = pc.TDFUWUQI;

		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("新闻资讯");

		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		blackView = findViewById(R.id.zhaononghuo_blackview);
		proBar = (ProgressBar) findViewById(R.id.zhaononghuo_probar);

		dataList = new ArrayList<List<String>>();
		itemList = new ArrayList<List<String>>();

		mListView = (ListView) findViewById(R.id.zhaononghuo_listView);
		mAdapter = new XinWenGengDuoLieBiaoBaseAdapter(this, dataList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		// The first load does not set loading, so only later pages are guarded by it.
		if(!isNetConnected(XinWenGengDuoLieBiaoActivity.this)){
			Toast.makeText(XinWenGengDuoLieBiaoActivity.this, "请连接网络", Toast.LENGTH_SHORT)
			.show();
		}else {
			httpData();
		}
	}

	/**
	 * Runs the request off the UI thread; all view and dataList changes go through the handlers
	 * created with the activity.
	 */
	private void httpData() {

		new Thread(new Runnable() {// 开启线程

			@Override
			public void run() {
				String url = fuwuqi_url + xinwenUrl;

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", "getAll"));
				params.add(new BasicNameValuePair("tiao", tiao));
				params.add(new BasicNameValuePair("lastID", lastid));
				params.add(new BasicNameValuePair("sheng", chuan_sheng));
				params.add(new BasicNameValuePair("shi", chuan_shi));
				params.add(new BasicNameValuePair("xian", chuan_xian));

				HttpPostRequest postRe = new HttpPostRequest(
						XinWenGengDuoLieBiaoActivity.this);
				String result = postRe.httpPostRequest(url, params);
				MyLog.e("tag", "----" + result);
				// A null or empty reply ends the load as an unknown status does.
				if (result == null || result.length() == 0) {
					loading = false;
					handler_ztmother.sendMessage(handler_ztmother.obtainMessage(0, "null"));
				}else {
					try {
						// A reply without "ztm" or "data" throws JSONException and is handled like
						// an empty reply.
						JSONObject obj = new JSONObject(result);
						String ztm = obj.getString("ztm");
						if (ztm.equals("0")) {
							JSONArray arr = obj.getJSONArray("data");
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj2 = arr.getJSONObject(i);
								String title = obj2.getString("title");
								String futitle = obj2.getString("author");//作者
								String time = obj2.getString("time");//时间
								int xwid = obj2.getInt("id");//新闻id

								// Row layout: index 0 is the title, 1 is the author and time
								// joined by a space, and 2 is the id as text, which onItemClick
								// reads.
								List<String> ll = new ArrayList<String>();
								ll.add(title);
								ll.add(futitle+" "+time);//作者和时间合成一个串
								ll.add(""+xwid);
								itemList.add(ll);
								// Only the last element's id becomes the cursor for the next
								// request.
								if (i == arr.length() - 1) {//lastid是所有item中最后一个item的id
									lastid = obj2.getInt("id")+"";
								}
							}
							// The merge is posted so dataList is only changed on the handler's
							// thread; the empty message sent after it is queued behind it, so
							// notifyDataSetChanged sees the merged list.
							handler_ztmzq.post(new Runnable() { @Override public void run() {
							// First load: for example, 15 rows (equal to tiao) gives 15 items plus
							// "有", 16 rows in total; 7 rows gives 7 items plus "无"; 0 rows gives
							// only "无".
							if(dataList.size()==0){//第一次
								if(itemList.size()==0){//一个都没有的时候
									List<String> ll = new ArrayList<String>();
									ll.add("无");
									dataList.add(ll);
								}else if (itemList.size()==Integer.parseInt(tiao)) {//如果是正好一样，也是还可以加载
									dataList.addAll(itemList);
									List<String> ll = new ArrayList<String>();
									ll.add("有");
									dataList.add(ll);
								}else if (itemList.size()<Integer.parseInt(tiao)) {//比tiao小
									dataList.addAll(itemList);
									List<String> ll = new ArrayList<String>();
									ll.add("无");
									dataList.add(ll);
								}else {//比tiao大
									dataList.addAll(itemList);
									List<String> ll = new ArrayList<String>();
									ll.add("无");
									dataList.add(ll);
								}
							}else {//不是第一次加载
								// Later loads first drop the previous marker. For example, 16 rows
								// followed by a page of 7 gives 15 + 7 items plus "无", 23 rows in
								// total.
								if (itemList.size()==0) {
									dataList.remove(dataList.size()-1);
									List<String> ll1 = new ArrayList<String>();
									ll1.add("无");
									dataList.add(ll1);
								}else if (itemList.size()==Integer.parseInt(tiao)) {
									dataList.remove(dataList.size()-1);
									dataList.addAll(itemList);
									List<String> ll1 = new ArrayList<String>();
									ll1.add("有");
									dataList.add(ll1);
								}else if (itemList.size()<Integer.parseInt(tiao)) {//比tiao小
									dataList.remove(dataList.size()-1);
									dataList.addAll(itemList);
									List<String> ll1 = new ArrayList<String>();
									ll1.add("无");
									dataList.add(ll1);
								}else {//比tiao大
									dataList.remove(dataList.size()-1);
									dataList.addAll(itemList);
									List<String> ll1 = new ArrayList<String>();
									ll1.add("无");
									dataList.add(ll1);
								}
							}
							}});
							handler_ztmzq.sendEmptyMessage(1);
						}else if (ztm.equals("000103")) {// 参数错误
							// The status code "000103" is treated as a parameter error.
							handler_ztmcanshu.sendEmptyMessage(2);
						}else {
							// Any other status code is shown to the user as text in a toast.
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
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// A marker row is only ever the last row, so the position check separates markers from
		// news items.
		if ((position == dataList.size() - 1) && (dataList.get(position).get(0).equals("无"))) {
			Toast.makeText(this, "已全部加载完成", Toast.LENGTH_SHORT).show();
		}else if ((position == dataList.size() - 1) && (dataList.get(position).get(0).equals("有"))) {//加载更多
			// The network check and the loading flag keep repeated taps from starting overlapping
			// requests.
			if(!isNetConnected(XinWenGengDuoLieBiaoActivity.this)){
				Toast.makeText(XinWenGengDuoLieBiaoActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
			}else if (!loading) {
				// Set before the thread starts, and cleared again by whichever handler finishes
				// the request.
				loading = true;
				itemList.clear();
				httpData();
			}
		}else {//点击某个listitem，进入详情
			Intent ii_xwxq = new Intent(this,XinWenXiangQingActivity.class);
			// Index 2 holds the id; marker rows have one element but never reach this branch.
			ii_xwxq.putExtra("xwid", dataList.get(position).get(2));
			startActivity(ii_xwxq);
		}

	}

	/**
	 * Created during activity construction, so it is bound to that thread's looper and can touch
	 * views; the message content is ignored.
	 */
	private Handler handler_ztmzq = new Handler()// 数据加载成功
	{
		public void handleMessage(android.os.Message msg) {// 隐藏加载提示并刷新列表
			loading = false;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);

			mAdapter.notifyDataSetChanged();
		};
	};

	/**
	 * Receives either a status code or the text "null" for an empty or unparseable reply.
	 */
	private Handler handler_ztmother = new Handler()// 其他状态码
	{
		public void handleMessage(android.os.Message msg) {
			loading = false;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			String ztm = (String) msg.obj;
			Toast.makeText(XinWenGengDuoLieBiaoActivity.this, "ztm为" + ztm, Toast.LENGTH_SHORT)
			.show();
		};
	};

	private Handler handler_ztmcanshu = new Handler()// 参数错误
	{
		public void handleMessage(android.os.Message msg) {
			loading = false;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(XinWenGengDuoLieBiaoActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
		};
	};

	/**
	 * 判断是否有网络连接
	 */
	public boolean isNetConnected(Context context) {
		// A null context, no active network, or a network that is not connected all return false.
		if (context != null) {

			ConnectivityManager mCnnManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			if (mNetInfo != null && mNetInfo.isConnected()) {
				// Connected is not enough; the network must also report itself as available.
				return mNetInfo.isAvailable();
			}
		}
		return false;
	}

}

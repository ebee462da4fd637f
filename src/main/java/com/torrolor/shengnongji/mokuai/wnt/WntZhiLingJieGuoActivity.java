/*
 * Sends a device command through a server, polls for the command's result, and lists each result
 * row. When launched as the unique-code screen, it pulls a hex code out of the reply and returns
 * it to the caller. httpFirstUrlData calls the URL passed in the intent until it yields a command
 * id in reId. chaxunHandler then starts httpZhiLingResult, which asks for that id's result and
 * hands an eight-line row to handler, or retries through errorHandler. Network calls run on new
 * threads, the handlers run on the main thread and touch the views, and onDestroy sets isStop,
 * which each poll checks before it starts.
 */
package com.torrolor.shengnongji.mokuai.wnt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.dalterix.R;
import com.torrolor.adapter.WntZhiLingJieGuoBaseAdapter;
import com.dalterix.other.CloseActivityClass;
import com.torrolor.other.HttpGetRequest;
import com.dalterix.other.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 唯一码界面
 * 下发指令后查询结果，将唯一码取出来返回
 */
public class WntZhiLingJieGuoActivity extends Activity implements View.OnClickListener {
	private TextView biaoti_title, rightText, text_zhuangtai;
	private ImageView blackImage;
	private ProgressBar proBar;
	private ListView mListView;
	/**
	 * Each row holds the eight strings built in httpZhiLingResult, a label from firstArr followed
	 * by its value; the adapter shows this same list.
	 */
	private List<List<String>> mList;
	private WntZhiLingJieGuoBaseAdapter mAdapter;
	/**
	 * Command id returned by the first request and used in every result query URL.
	 */
	private int reId;
	private String url_all;
	private String url_dukongmanzhi = "ZhiLing.do?m=fasong&nr=!B0000*&zl=qt_901&imei=";// 读控满值
	private String url_ducanshu = "ZhiLing.do?m=fasong&nr=!C0000*&zl=qt_901&imei=";// 读参数
	private String url_bufen1 = "ZhiLing.do?m=result&command=all&imei=";
	private String url_bufen2 = "&id=";
	private String url_fuwuqi, url_format, imei_format, name_format, firstUrl;
	private String message;
	/**
	 * While true, the handler keeps reading and checking each new row for a unique code.
	 */
	private boolean biaoZhi = true; // 下发成功后置为false
	private boolean isStop = false; // 是否停止
	/**
	 * Labels prefixed to each field; their order fixes the indexes read in handler: 5 receive
	 * result, 6 command, 7 message.
	 */
	private String[] firstArr = { "[发送指令结果]:", "时间:", "发送状态:", "发送结果:", "接收状态:", "接收结果:", "指令内容:", "消息内容:" };

	private Handler chaxunHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			text_zhuangtai.setText("下发指令完成,进行查询指令");
			httpZhiLingResult();
		}
	};
	private Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			text_zhuangtai.setText("查询结果为空,继续查询中");
			httpZhiLingResult();
		}
	};
	// 显示查询结果
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			proBar.setVisibility(View.GONE);
			// msg.obj is the List<String> posted by httpZhiLingResult.
			mList.add((List<String>) msg.obj);
			mAdapter.notifyDataSetChanged();
			if (biaoZhi) {
				int len = mList.size();
				List<String> ll = mList.get(len - 1);
				// message holds the newest row's eighth entry, e.g. "消息内容:I" when the server's
				// message field is I.
				message = ll.get(7);
			}

			// Only the unique-code screen checks replies; for any other name the row is shown and
			// polling stops at this point.
			if (name_format.equals("唯一码") && biaoZhi) {
				int len = mList.size();
				List<String> ll = mList.get(len - 1);
				String command = ll.get(6);
				if (message.equals("消息内容:I") || command.equals("指令内容:I2")) {
					text_zhuangtai.setText("下发成功");
					biaoZhi = false;
					String result = ll.get(5);
					// substring(5) drops the five-character label "接收结果:". E.g.
					// "接收结果:5A-49-49-01-AB" gives "5A-49-49-01-AB", then "01-AB", then "01AB".
					String weiyima = result.substring(5);	//提取唯一码16进制
					if(weiyima.startsWith("5A-49-49-")){
						weiyima=weiyima.substring(9);
					}else if(weiyima.startsWith("49-")){
						weiyima=weiyima.substring(3);
					}
					weiyima = weiyima.replaceAll("-", "");
					// More than 24 hex digits is cut to the first 24; shorter codes are returned
					// as they are.
					if (weiyima.length() > 24) {
						weiyima = weiyima.substring(0, 24); // 只取前24位
					}
					Intent ff = new Intent();
					ff.putExtra("weiyima", weiyima);
					// The calling activity receives result code 2 with the code in the "weiyima"
					// extra.
					setResult(2, ff);
					finish();
					
				} else {
					// No match: the same id is queried again at once, and each reply adds another
					// row to the list.
					text_zhuangtai.setText("再次查询");
					httpZhiLingResult();
				}
				return;
			}
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wnt_zhilingjieguo);
		CloseActivityClass.activityList.add(this);
		biaoti_title = (TextView) findViewById(R.id.biaoti_title);
		biaoti_title.setText("唯一码");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);

		rightText = (TextView) findViewById(R.id.biaoti_title_right);
		rightText.setText("清除结果");
		rightText.setOnClickListener(this);
		SharedPreferences sharedP1 = getSharedPreferences("fuwuqi_name_url", Context.MODE_PRIVATE);
		url_fuwuqi = sharedP1.getString("fuwuqi_url", null);
		Intent intent = getIntent();
		url_format = intent.getStringExtra("url");
		imei_format = intent.getStringExtra("imei");
		name_format = intent.getStringExtra("name");
		proBar = (ProgressBar) findViewById(R.id.wnt_zhilingjieguo_probar);
		text_zhuangtai = (TextView) findViewById(R.id.wnt_zhilingjieguo_zhuangtai);
		mListView = (ListView) findViewById(R.id.wnt_zhilingjieguo_listview);
		mList = new ArrayList<List<String>>();
		mAdapter = new WntZhiLingJieGuoBaseAdapter(this, mList);
		mListView.setAdapter(mAdapter);

		text_zhuangtai.setText("下发指令中");

		// The first request uses the full URL supplied by the caller in the "url" extra, not
		// url_fuwuqi.
		firstUrl = url_format;
		httpFirstUrlData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.biaoti_titleblack_image:
			this.finish();
			break;
		case R.id.biaoti_title_right:
			// Clearing only empties the shown rows; polling and the unique-code check go on with
			// new rows.
			mList.clear();
			mAdapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * This retries immediately, on a new thread and with no delay, until ztm is "0" and an id is
	 * present. A reply that is not JSON is retried too; no reply at all ends the retries.
	 */
	private void httpFirstUrlData() {
		if (!isStop) {// 如果不停止则继续联网查询指令下发结果
			new Thread(new Runnable() {

				@Override
				public void run() {
					HttpGetRequest httpGetRe = new HttpGetRequest(
							WntZhiLingJieGuoActivity.this);
					String result = httpGetRe
							.httpGetRequest(firstUrl);
					if (result == null)
						return;
					try {
						JSONObject obj = new JSONObject(result);
						if (obj.has("ztm")&&!obj.isNull("ztm")) {
							if (obj.getString("ztm").equals("0")) {
								if(obj.has("id")&&!obj.isNull("id")){
									// The id is kept for httpZhiLingResult, which chaxunHandler
									// starts on the main thread.
									reId = obj.getInt("id");
									chaxunHandler.sendEmptyMessage(1);
								}else{
									httpFirstUrlData(); 
								}
								
							}else {
								httpFirstUrlData();
							}
						}else{
							httpFirstUrlData();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						httpFirstUrlData();
					}
				}
			}).start();
		}
	}

	/*
	 * 查询指令反馈结果
	 */
	private void httpZhiLingResult() {
		if (!isStop) {
			// Rebuilt on each call from the stored server base, the imei extra and reId, and kept
			// in a field that the worker thread reads.
			url_all = url_fuwuqi + url_bufen1 + imei_format + url_bufen2 + reId;
			new Thread(new Runnable() {

				@Override
				public void run() {
					HttpGetRequest httpGetRe = new HttpGetRequest(
							WntZhiLingJieGuoActivity.this);
					String result = httpGetRe
							.httpGetRequest(url_all);
					MyLog.e("tag", result);
					if (result == null)
						return;
					try {
						JSONObject obj = new JSONObject(result);
						if (obj.has("ztm")&&!obj.isNull("ztm")) {
							if (obj.getString("ztm").equals("0")) {
								
								if(obj.has("data")&&!obj.isNull("data")){
									JSONArray arr = obj.getJSONArray("data");
									// An empty data array or a first element without createtime
									// counts as no result yet. Both go through errorHandler, which
									// updates the status text before retrying.
									if (arr.length() == 0) {
										errorHandler.sendEmptyMessage(2);
									} else {
										// Only the first element of data is read; any later ones
										// are ignored.
										JSONObject obj2 = arr.getJSONObject(0);
										if (obj2.has("createtime")&&!obj2.isNull("createtime")) {
											List<String> list = new ArrayList<String>();
											list.add(firstArr[0]);
											list.add(firstArr[1] + obj2.getString("createtime"));
											list.add(firstArr[2] + obj2.getString("flag"));
											list.add(firstArr[3] + obj2.getString("result"));
											list.add(firstArr[4] + obj2.getString("recvflag"));
											list.add(firstArr[5] + obj2.getString("recvresult"));
											list.add(firstArr[6] + obj2.getString("command"));
											list.add(firstArr[7] + obj2.getString("message"));
											// The handler appends the row on the main thread, so
											// it is the last element of mList there.
											handler.obtainMessage(0, list).sendToTarget();
										} else {
											errorHandler.sendEmptyMessage(2);
										}
									}
								}else{
									// A missing data field, a ztm other than 0 or no ztm is
									// retried straight away from this worker thread, without a
									// status update.
									httpZhiLingResult();
								}
							}else {
								httpZhiLingResult();
							}
						}else{
							httpZhiLingResult();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Unlike httpFirstUrlData, a reply that is not JSON is retried here
						// through errorHandler on the main thread.
						errorHandler.sendEmptyMessage(2);
					}
				}
			}).start();
		}
	}

	@Override
	protected void onDestroy() {
		// Set before super so any poll that starts afterwards returns at once; a request already
		// running still completes and may post to the handlers.
		isStop = true;
		super.onDestroy();
	}

}

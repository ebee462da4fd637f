/*
 * Loads a paged list for one office module from a server and shows it with a trailing marker row
 * that either offers more pages or says there are none. The "bt" extra sets both the title and the
 * endpoint, and the user id and server base URL come from shared preferences. httpData sends a
 * POST on a background thread and parses the JSON there, then posts back to the main thread. On
 * the main thread the page is merged into dataList and the adapter is refreshed. Two tabs switch
 * type between "1" and "0" and restart paging, and requestSeq discards responses from superseded
 * requests.
 */
package com.dalterix.wangshangbangong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import com.dalterix.adapter.WangShangBanGongDatatLieBiaoBaseAdapter;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WangShangBanGongDataLieBiaoActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView biaotiText,wjsText1,wfbText1;
	private ImageView blackImage;
	private ProgressBar proBar;
	private View blackView;
	/**
	 * Sent as a string, and parsed with Integer.parseInt during the merge to decide whether a full
	 * page came back.
	 */
	private String pageSize ="15";
	/**
	 * Next page to request. Tab clicks reset it to 1, and it only advances on the main thread
	 * after a non-empty page.
	 */
	private int curPage=1;						
	private String type="1"; //0未发布1未收到
	/**
	 * Never changed here, so every request sends "0".
	 */
	private String zNum = "0";
	
	/**
	 * itemList holds the most recent page only. dataList backs the adapter: rows of [title,
	 * timemark, id] followed by one single-element marker row.
	 */
	private List<List<String>> itemList;
	private List<List<String>> dataList;
	
	/**
	 * Endpoint suffixes are appended directly to fuwuqi_url, and chuan_bt picks which one is used.
	 */
	private String uid, chuan_bt,wjxf_bufenurl="CdWenjianxiafa.do",
			gzhb_bufenurl="CdGongzuohuibao.do",fash_bufenurl="CdFanganshenhe.do";

	private WangShangBanGongDatatLieBiaoBaseAdapter mAdapter;
	private ListView mListView;
	
	private String fuwuqi_url;
	/**
	 * Incremented on each httpData call. A response is applied only if its captured seq still
	 * equals this, so switching tabs mid-request drops the older page.
	 */
	private int requestSeq;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wangshangbangongdataliebiao);

		chuan_bt = getIntent().getStringExtra("bt");

		SharedPreferences share = getSharedPreferences("wsbgzhlogin_success",
				MODE_PRIVATE);
		uid = share.getString("userid", "");
		fuwuqi_url=share.getString("fuwuqi_url","");
		
		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText(chuan_bt);
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		
		wjsText1 = (TextView) findViewById(R.id.wsbgdataliebiao_xuqiubu);
		wfbText1 = (TextView) findViewById(R.id.wsbgdataliebiao_gongyingbu);
		wjsText1.setOnClickListener(this);
		wfbText1.setOnClickListener(this);
		
		blackView = findViewById(R.id.wsbgdataliebiao_blackview);
		proBar = (ProgressBar) findViewById(R.id.wsbgdataliebiao_probar);

		//适配
		dataList = new ArrayList<List<String>>();
		itemList= new ArrayList<List<String>>();
		
		mListView = (ListView) findViewById(R.id.wsbgdataliebiao_listView);
		// The adapter receives dataList itself, so changes to it only show after
		// notifyDataSetChanged.
		mAdapter = new WangShangBanGongDatatLieBiaoBaseAdapter(this, dataList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		//判断网络
		if (!isNetConnected(this)) {
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
			return;
		}
		httpData();
	}

	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wsbgdataliebiao_xuqiubu:
			wjsText1.setTextColor(getResources().getColor(R.color.while_color));
			wjsText1.setBackgroundColor(Color.parseColor("#16A672"));
			wfbText1.setTextColor(getResources().getColor(R.color.marker_qingse));
			wfbText1.setBackgroundColor(Color.parseColor("#f9faf9"));
			
			if (!isNetConnected(this)) {
				Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
			}
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			//加载条归为初始
			curPage=1;
			type="1";
			
			// Emptying dataList makes the next merge take the first-load path, which adds no old
			// marker to remove.
			dataList.clear();
			itemList.clear();
			httpData();
			break;
		case R.id.wsbgdataliebiao_gongyingbu:
			wfbText1.setTextColor(getResources().getColor(R.color.while_color));
			wfbText1.setBackgroundColor(Color.parseColor("#16A672"));
			wjsText1.setTextColor(getResources().getColor(R.color.marker_qingse));
			wjsText1.setBackgroundColor(Color.parseColor("#f9faf9"));
			if (!isNetConnected(this)) {
				Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
			}
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			//加载条归为初始
			curPage=1;
			type="0";
			
			dataList.clear();
			itemList.clear();
			httpData();
			break;
		case R.id.biaoti_titleblack_image:
			finish();
			break;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The last row is the marker. "无" only shows a toast, "有" requests the page at curPage,
		// and any other row opens details.
		if(position==dataList.size()-1&&dataList.get(position).get(0).equals("无")){
			Toast.makeText(this, "已全部加载完成", Toast.LENGTH_SHORT).show();
		}else if(position==dataList.size()-1&&dataList.get(position).get(0).equals("有")){
			if (!isNetConnected(this)) {
				Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
				return;
			}
			itemList.clear();
			httpData();
		}else{
			Intent ii=new Intent(WangShangBanGongDataLieBiaoActivity.this,WangShangBanGongXiangQingActivity.class);
			// Index 2 is the id string stored while parsing.
			ii.putExtra("xwid", dataList.get(position).get(2));
			ii.putExtra("lx", chuan_bt);
			startActivity(ii);
		}
	}
	private void httpData() {
		// Paging state is captured on the UI thread, so the worker uses the values as they were
		// when this call was made.
		final int seq = ++requestSeq;
		final String reqPage = curPage+"";
		final String reqType = type;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String allUrl;
				// Any title other than the first two selects the plan-review endpoint.
				if(chuan_bt.equals("文件下发")){
					allUrl=fuwuqi_url+wjxf_bufenurl;
				}else if(chuan_bt.equals("工作汇报")){
					allUrl=fuwuqi_url+gzhb_bufenurl;
				}else{
					allUrl=fuwuqi_url+fash_bufenurl;
				}
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", "list"));
				
				params.add(new BasicNameValuePair("pageSize",pageSize));//每页显示多少行数据
				params.add(new BasicNameValuePair("curPage",reqPage));   //当前页号
				
				params.add(new BasicNameValuePair("type", reqType));
				params.add(new BasicNameValuePair("zNum", zNum));
				params.add(new BasicNameValuePair("u", uid));
				MyLog.e("tag", allUrl+"?m=list&pageSize"+pageSize+"&curPage="+reqPage+"&type="+reqType+"&zNum="+zNum+"&u="+uid);
				HttpPostRequest postRe = new HttpPostRequest(WangShangBanGongDataLieBiaoActivity.this);
				String result = postRe.httpPostRequest(allUrl, params);
				
		MyLog.e("tag","----"+result);
				
				// A null or empty response takes the same error path as unparsable JSON.
				if (result == null|| result.length() == 0) {
					handler_null.sendEmptyMessage(3);
					return;
				}
				try {
					JSONObject obj = new JSONObject(result);
					// "0" continues to parsing and "000103" is reported as a parameter error. Any
					// other code is shown in a toast. If the key is missing, getString throws and
					// lands in the catch.
					String ztm=obj.getString("ztm");
					if (ztm.equals("0")) {

					} else if (ztm.equals("000103")) {
						handler_ztmcanshu.sendEmptyMessage(2);
						return;
					} else {
						Message mess = new Message();
						mess.obj=ztm;
						handler_ztmother.sendMessage(mess);
						return;
					}
					JSONArray arr=obj.getJSONArray("data");
					// The page is built in a local list so that dataList and itemList are only
					// touched on the main thread.
					final List<List<String>> page = new ArrayList<List<String>>();
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj2=arr.getJSONObject(i);
						List<String> ll=new ArrayList<String>();
						
						ll.add(obj2.getString("title"));
						ll.add(obj2.getString("timemark")); //发起时间
						// The id is read as an int and stored as its decimal string.
						ll.add(obj2.getInt("id")+"");
						page.add(ll);
						
					}
					// handler_ztmzq was created during field initialization on the main thread, so
					// this Runnable runs there.
					handler_ztmzq.post(new Runnable() {
						@Override
						public void run() {
					if (seq != requestSeq) {
						return;
					}
					itemList.clear();
					itemList.addAll(page);
					// 本页有数据时页号加一
					// curPage advances only when the page returned at least one item. An
					// empty page leaves the page number unchanged.
					if (page.size() > 0) {
						// An empty page leaves curPage unchanged.
						curPage++;
					}
					// Example with pageSize 15: a first load of 15 rows gives 15 rows plus "有" (16
					// entries). Tapping "有" requests page 2. If 7 rows return, the marker is
					// removed, the 7 are appended and "无" is added, for 23 entries. A page larger
					// than pageSize is also treated as the last page.
					if (dataList.size() == 0) {// 第一次加载
						if (itemList.size() == 0) {// 数据中没有数据
							List<String> ll=new ArrayList<String>();
							ll.add("无");
							dataList.add(ll);
						} else if (itemList.size() == Integer.parseInt(pageSize)) {// 数据为pageSize条数据
							// 直接适配
							dataList.addAll(itemList);
							List<String> ll=new ArrayList<String>();
							ll.add("有");
							dataList.add(ll);
						} else if (itemList.size() < Integer.parseInt(pageSize)) {// 数据为小于pageSize条数据
							dataList.addAll(itemList);
							List<String> ll=new ArrayList<String>();
							ll.add("无");
							dataList.add(ll);
						} else {// 大于pageSize条数据
							dataList.addAll(itemList);
							List<String> ll=new ArrayList<String>();
							ll.add("无");
							dataList.add(ll);
						}
					} else if (dataList.size() != 0) {// 不是第一次加载
						if (itemList.size() == 0) {// 数据中没有数据
							// Each later load removes the previous marker before appending, so
							// exactly one marker stays at the end.
							dataList.remove(dataList.size() - 1);
							List<String> ll=new ArrayList<String>();
							ll.add("无");
							dataList.add(ll);
						} else if (itemList.size() == Integer.parseInt(pageSize)) {// 数据为pageSize条数据
							dataList.remove(dataList.size() - 1);
							dataList.addAll(itemList);
							List<String> ll=new ArrayList<String>();
							ll.add("有");
							dataList.add(ll);
						} else if (itemList.size() < Integer.parseInt(pageSize)) {// 数据为小于pageSize条数据
							dataList.remove(dataList.size() - 1);
							dataList.addAll(itemList);
							List<String> ll=new ArrayList<String>();
							ll.add("无");
							dataList.add(ll);
						} else {// 大于pageSize条数据
							dataList.remove(dataList.size() - 1);
							dataList.addAll(itemList);
							List<String> ll=new ArrayList<String>();
							ll.add("无");
							dataList.add(ll);
						}
					}
					// handleMessage is called directly rather than sent, so the overlay hides and
					// the adapter refreshes in the same main-thread step as the merge.
					handler_ztmzq.handleMessage(handler_ztmzq.obtainMessage(1));
						}
					});

				} catch (JSONException e) {
					e.printStackTrace();
					// Parse failures, including missing "data", "title", "timemark" or "id" keys,
					// are reported as a null response.
					handler_null.sendEmptyMessage(3);
				}
			}

		}).start();
	}

	/*
	 * 判断网络
	 */
	public boolean isNetConnected(Context context) {
		// A null context yields false.
		if (context != null) {
			ConnectivityManager mCnnManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			if (mNetInfo != null && mNetInfo.isConnected()) {
				// The network must be both connected and available.
				return mNetInfo.isAvailable(); // 当前网络是否可用
			}
		}
		return false;
	}
	
	
	// 请求成功，刷新列表
	private Handler handler_ztmzq= new Handler() {
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
		};
	};
	// 返回数据为null
	private Handler handler_null = new Handler() {
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(WangShangBanGongDataLieBiaoActivity.this, "返回数据为null",
					Toast.LENGTH_SHORT).show();
		};
	};
	// 参数错误
	private Handler handler_ztmcanshu = new Handler() {
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(WangShangBanGongDataLieBiaoActivity.this, "参数错误",
					Toast.LENGTH_SHORT).show();
		};
	};
	// 其他错误
	private Handler handler_ztmother = new Handler() {
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			// The worker thread puts the raw ztm string in obj.
			String ztm=(String)msg.obj;
			Toast.makeText(WangShangBanGongDataLieBiaoActivity.this, "ztm为"+ztm, Toast.LENGTH_SHORT).show();
		};
	};

}

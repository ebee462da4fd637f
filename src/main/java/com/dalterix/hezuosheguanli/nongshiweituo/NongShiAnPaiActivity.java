/*
 * Shows the user's own farm-work orders in a paged list with two tabs: current (state "0") and
 * closed (state "1"). httpData runs the GET request on a background thread. It parses each JSON
 * item into a five-string row in itemList, advances lastid, then posts a runnable that merges
 * itemList into dataList and ends it with one sentinel row, "有" when more may follow or "无" when
 * all are loaded. A second message on the same handler then hides the overlay and refreshes the
 * adapter. Tab clicks and a matching return from the publish screen reset paging and reload, while
 * tapping the "有" row fetches the next page.
 */
package com.dalterix.hezuosheguanli.nongshiweituo;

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
import com.dalterix.adapter.NongShiAnPaiBaseAdapter;
import com.dalterix.other.CloseActivityClass;
import com.dalterix.other.HttpGetRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NongShiAnPaiActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private ImageView blackImage;//返回按钮
	private TextView biaotiText;
	private TextView rightText;
	
	private String uid;//用户id
	private String fuwuqi_url;
	
	private ListView mListView;
	private NongShiAnPaiBaseAdapter mAdapter;
	
	/**
	 * Each data row holds, by index, work category, publisher, the daiduiren value, publish date
	 * and id. After each successful load the last row is a one-element sentinel, which onItemClick
	 * checks by position. The adapter shares this instance, so it is changed in place and never
	 * reassigned.
	 */
	private List<List<String>> dataList ; // 存放数据
	
	private View blackView;//黑色透明View
	private ProgressBar proBar;//加载进度条
	
	/**
	 * Sent as the page size. The merge step compares against the literal 15 on its own, so the two
	 * values must change together.
	 */
	private String tiao="15";//每次返回的条数
	/**
	 * Paging cursor: "0" asks for the first page. After a page is parsed it becomes that page's
	 * last item id, so a page ending with id 26 leaves "26" for the next request.
	 */
	private String lastid="0";//上次请求最后一个数据的id
	/**
	 * Volatile because the worker thread and the main thread both read and write it. httpData sets
	 * it, and it is cleared by either handler or by the worker on failure; every load trigger
	 * checks it first.
	 */
	private volatile boolean loading=false;//是否正在加载数据
	
	private String state="0";//数据状态标记
	//0:当前
	//1:已关闭
	
	private TextView dqText,dqlText,ygbText,ygblText;
	
	/**
	 * Holds only the page being fetched. It is filled on the worker thread and copied into
	 * dataList on the main thread, so each trigger clears it before the request.
	 */
	private List<List<String>> itemList;//本次请求返回的条目数据
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nongshianpai_new);
		CloseActivityClass.activityList.add(this);
		SharedPreferences preferences = getSharedPreferences("hzszhlogin_success", MODE_PRIVATE);
		// Falls back to an empty string when no id is stored, and that value is still sent as the
		// u parameter.
		uid = preferences.getString("userid2", "");
		PublicClass pc = new PublicClass();
		fuwuqi_url = pc.TDFUWUQI;
		
		biaotiText = (TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText("订单");
		blackImage = (ImageView)findViewById(R.id.biaoti_titleblack_image);
		rightText = (TextView)findViewById(R.id.biaoti_title_right);
		rightText.setText("发布农事");
		blackImage.setOnClickListener(this);
		rightText.setOnClickListener(this);
		
		dataList = new ArrayList<List<String>>();
		itemList = new ArrayList<List<String>>();
		
		//分页刷新
		mListView = (ListView)findViewById(R.id.nongshianpai_listView);
		// The adapter receives the dataList instance itself, so in-place changes plus
		// notifyDataSetChanged are enough to redraw the list.
		mAdapter = new NongShiAnPaiBaseAdapter(this, dataList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		dqText = (TextView)findViewById(R.id.nongshianpai_new_dangqian);
		dqlText = (TextView)findViewById(R.id.nongshianpai_new_dangqianline);
		ygbText = (TextView)findViewById(R.id.nongshianpai_new_yiguanbi);
		ygblText = (TextView)findViewById(R.id.nongshianpai_new_yiguanbiline);
		blackView = findViewById(R.id.nongshianpai_new_blackview);
		proBar = (ProgressBar)findViewById(R.id.nongshianpai_new_probar);
		dqText.setOnClickListener(this);
		ygbText.setOnClickListener(this);
		
		//初始化加载数据
		if(!isNetConnected(this)){
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
		}
		httpData();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.biaoti_titleblack_image:
			finish();
			break;
		case R.id.nongshianpai_new_dangqian:
			// Ignores tab switches while a load runs, so a reset cannot clear lists the worker is
			// still filling.
			if(loading) break;
			dqText.setTextColor(getResources().getColor(R.color.heise_color));
			dqlText.setBackgroundColor(Color.parseColor("#639fd7"));
			ygbText.setTextColor(getResources().getColor(R.color.tabbar_huisecolor));
			ygblText.setBackgroundColor(Color.parseColor("#6a6a6a"));
			if(!isNetConnected(this)){
				Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
			}
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			// Restarts paging for this tab. The adapter is notified at once so the emptied list
			// shows before the reply arrives, and the empty dataList makes the merge treat the
			// reply as a first page.
			lastid = "0";
			state = "0";
			dataList.clear();
			mAdapter.notifyDataSetChanged();
			itemList.clear();
			httpData();
			break;
		case R.id.nongshianpai_new_yiguanbi:
			if(loading) break;
			dqText.setTextColor(getResources().getColor(R.color.tabbar_huisecolor));
			dqlText.setBackgroundColor(Color.parseColor("#6a6a6a"));
			ygbText.setTextColor(getResources().getColor(R.color.heise_color));
			ygblText.setBackgroundColor(Color.parseColor("#639fd7"));
			if(!isNetConnected(this)){
				Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
			}
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			lastid = "0";
			state = "1";
			dataList.clear();
			mAdapter.notifyDataSetChanged();
			itemList.clear();
			httpData();
			break;
		case R.id.biaoti_title_right:
			Intent ii = new Intent(NongShiAnPaiActivity.this,FaBuNongShiActvity.class);
			// Request code 6 is matched in onActivityResult.
			startActivityForResult(ii, 6);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list is reloaded only when the publish screen returns result code 6 and the current
		// tab is shown, because a new order appears in the current list; not while a load runs.
		if(requestCode==6&&resultCode==6){
			if(state.equals("0")&&!loading){
				blackView.setVisibility(View.VISIBLE);
				proBar.setVisibility(View.VISIBLE);
				lastid = "0";
				dataList.clear();
				mAdapter.notifyDataSetChanged();
				itemList.clear();
				httpData();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The last row is the sentinel. "无" means nothing more to load, while "有" fetches the next
		// page using the stored lastid and state.
		if(position==dataList.size()-1&&dataList.get(position).get(0).equals("无")){
			Toast.makeText(this, "已全部加载完成", Toast.LENGTH_SHORT).show();
		}else if(position==dataList.size()-1&&dataList.get(position).get(0).equals("有")){
			if(!isNetConnected(NongShiAnPaiActivity.this)){
				Toast.makeText(NongShiAnPaiActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
			}else if(!loading){
				loading=true;
				itemList.clear();
				httpData();
			}
		}else{
			// Any other row is a data row: index 4 is the order id sent as nsid, and the current
			// tab state goes along with it.
			Intent ii = new Intent(NongShiAnPaiActivity.this,NongShiAnPaiXiangQingActivity.class);
			ii.putExtra("state", state);
			ii.putExtra("nsid", dataList.get(position).get(4));
			startActivity(ii);
		}
	}
	
	/**
	 * Runs on the main thread after the merge runnable posted to this handler, because runnables
	 * and messages on one looper run in the order they were queued.
	 */
	private Handler handler_requstsucc = new Handler(){
		public void handleMessage(android.os.Message msg) {
			loading=false;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
		};
	};
	
	/**
	 * msg.obj carries the server status code only when ztm is not "0". For an empty reply or a
	 * JSON error it is left unset.
	 */
	private Handler handler_requestfail = new Handler(){
		public void handleMessage(android.os.Message msg) {
			loading=false;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			String ztm = (String) msg.obj;
			Toast.makeText(NongShiAnPaiActivity.this, "返回失败,返回ztm为"+ztm, Toast.LENGTH_LONG).show();
		};
	};

	/**
	 * 获取数据
	 */
	private void httpData(){
		loading=true;
		new Thread(new Runnable() {
			public void run() {
				// Example: the first page of the closed tab for user id 7 ends with
				// ...HzsNsxinxi.do?m=listByMe&tiao=15&lastId=0&state=1&u=7.
				String all_url = fuwuqi_url+"HzsNsxinxi.do?m=listByMe&tiao="+tiao+"&lastId="+lastid+"&state="+state+"&u="+uid;
				HttpGetRequest getRe = new HttpGetRequest(NongShiAnPaiActivity.this);
				String result = getRe.httpGetRequest(all_url);
				MyLog.e("tag", "结果:"+result);
				// An empty reply reports failure without touching lastid or either list.
				if((result==null)||result.length()==0){
					loading=false;
					handler_requestfail.sendEmptyMessage(0);
					return;
				}
				try {
					JSONObject obj = new JSONObject(result);
					String ztm = obj.getString("ztm");
					// Any status other than "0" goes to the fail handler, and dataList keeps its
					// current rows.
					if(!ztm.equals("0")){
						Message mes = new Message();
						mes.obj = ztm;
						handler_requestfail.sendMessage(mes);
						return;
					}
				
					JSONArray arr = obj.getJSONArray("data");
					for (int i = 0; i < arr.length(); i++) {
						obj = arr.getJSONObject(i);
						String zylx = obj.getString("zuoyeleibie");
						String fbr = obj.getString("faburen");
						String ddr = obj.getString("daiduiren");
						String fbtime = obj.getString("fbdate");
						// The id is read as an int and stored as text at index 4.
						String ids = obj.getInt("id")+"";
						
						List<String> ll = new ArrayList<String>();
						ll.add(zylx);
						ll.add(fbr);
						ll.add(ddr);
						ll.add(fbtime);
						ll.add(ids);
						itemList.add(ll);
						// Only the last item sets lastid, so an empty page leaves the cursor
						// unchanged.
						if(i==arr.length()-1){
							lastid=obj.getInt("id")+"";
						}
					}
					
					handler_requstsucc.post(new Runnable() { @Override public void run() {
					// dataList is empty only right after a reset, so this branch builds the first
					// page; otherwise the old sentinel is removed first. Example: 15 items give 15
					// rows plus "有", 9 items give 9 rows plus "无", and 0 items give just "无".
					if(dataList.size()==0){//第一次获取数据
						if(itemList.size()==0){//无数据
							List<String> ll = new ArrayList<String>();
							ll.add("无");
							dataList.add(ll);
						}else if(itemList.size()==15){//满一页，可能还有更多
							dataList.addAll(itemList);
							List<String> ll = new ArrayList<String>();
							ll.add("有");
							dataList.add(ll);
						}else if(itemList.size()<15){//不满一页，已加载完
							dataList.addAll(itemList);
							List<String> ll = new ArrayList<String>();
							ll.add("无");
							dataList.add(ll);
						}else{
							dataList.addAll(itemList);
							List<String> ll = new ArrayList<String>();
							ll.add("无");
							dataList.add(ll);
						}
					}else{//非第一次获取数据，先移除末尾的"有/无"标记
						if(itemList.size()==0){//无数据
							dataList.remove(dataList.size()-1);
							List<String> ll = new ArrayList<String>();
							ll.add("无");
							dataList.add(ll);
						}else if(itemList.size()==15){//满一页，可能还有更多
							dataList.remove(dataList.size()-1);
							dataList.addAll(itemList);
							List<String> ll = new ArrayList<String>();
							ll.add("有");
							dataList.add(ll);
						}else if(itemList.size()<15){//不满一页，已加载完
							dataList.remove(dataList.size()-1);
							dataList.addAll(itemList);
							List<String> ll = new ArrayList<String>();
							ll.add("无");
							dataList.add(ll);
						}else{
							dataList.remove(dataList.size()-1);
							dataList.addAll(itemList);
							List<String> ll = new ArrayList<String>();
							ll.add("无");
							dataList.add(ll);
						}
					}
					}});
					// dataList is changed on the main thread by the runnable posted above, and the
					// adapter is notified right afterwards through this handler.
					handler_requstsucc.sendEmptyMessage(0);
				} catch (JSONException e) {
					// A missing field or malformed JSON lands here. Rows parsed before the error
					// stay in itemList but are never merged, because the merge runnable is not
					// posted; the next trigger clears them.
					loading=false;
					e.printStackTrace();
					handler_requestfail.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	
	//判断网络是否连接的方法
		public boolean isNetConnected(Context context) {
			// Returns true only when an active network reports both connected and available; a
			// null context or no active network gives false.
			if (context != null) {
				ConnectivityManager mCnnManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
				if (mNetInfo != null && mNetInfo.isConnected()) {
					return mNetInfo != null && mNetInfo.isAvailable();
				}
			}
			return false;
		}
}

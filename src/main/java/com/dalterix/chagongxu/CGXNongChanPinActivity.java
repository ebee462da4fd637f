/*
 * Shows a paged list of produce listings fetched by HTTP POST, with two tab buttons that switch
 * the request's state parameter between 1 and 0 and restart from the first page. httpData builds
 * the request from the shared fields tiao, lastid and state, and parses each record into itemList
 * on a worker thread. It hands the outcome back to the main thread through one of four Handlers.
 * The list ends with a marker row whose first entry is "有" when more may follow or "无" when not;
 * tapping that row fetches the next page or reports completion, and tapping any other row opens
 * the detail screen with that row's strings. The volatile loading flag is set by httpData and
 * cleared by every handler, and the buttons check it to avoid starting a second request while one
 * is running.
 */
package com.dalterix.chagongxu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.dalterix.adapter.CGXNongChanPinBaseAdapter;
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

public class CGXNongChanPinActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private ListView mListView;
	private CGXNongChanPinBaseAdapter mAdapter;
	/**
	 * dataList is what the adapter displays: listings plus one trailing marker row. itemList holds
	 * only the rows of the page being fetched and is cleared before each new request.
	 */
	private List<List<String>> dataList,itemList;
	private TextView xuqiuText1,gongyingText1;
	private ImageView blackImage;
	private String fuwuqi_url;
	private TextView biaotiText;
	private View blackView;
	private ProgressBar proBar;
	/**
	 * Request parameters shared with the worker thread: tiao is the page size, lastid is the id of
	 * the last row already received (0 for the first page), and state is 1 or 0 depending on which
	 * tab button was last pressed.
	 */
	private String tiao="15",lastid="0",state="1";
	// 是否正在加载数据
	private volatile boolean loading=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cgxnongchanpin);
		CloseActivityClass.activityList.add(this);
	
		PublicClass pc=new PublicClass();
		fuwuqi_url=pc.TDFUWUQI;
		biaotiText=(TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("农产品");
		blackImage=(ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		
		xuqiuText1=(TextView) findViewById(R.id.cgxnongchanpin_xuqiubu);
		gongyingText1=(TextView) findViewById(R.id.cgxnongchanpin_gongyingbu);
		xuqiuText1.setOnClickListener(this);
		gongyingText1.setOnClickListener(this);
		
		blackView=findViewById(R.id.cgxnongchanpin_blackview);
		proBar=(ProgressBar) findViewById(R.id.cgxnongchanpin_probar);
		
		
		dataList=new ArrayList<List<String>>();
		itemList=new ArrayList<List<String>>();
		mListView=(ListView) findViewById(R.id.cgxnongchanpin_listView);
		mAdapter=new CGXNongChanPinBaseAdapter(CGXNongChanPinActivity.this, dataList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		// When offline, onCreate returns before any request, so the list stays empty until a tab
		// button is pressed.
		boolean netSatate = isNetConnected(CGXNongChanPinActivity.this);
		
		if(!netSatate){
			Toast.makeText(CGXNongChanPinActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
			return;
		}
		httpData();
		
	}

	/**
	 * Runs the request on a worker thread and mutates dataList on the main thread through
	 * handler_ztmzq; only the handlers touch views, which is why results go back through Handler
	 * messages.
	 */
	private void httpData() {
		// Set before the thread starts, so a tap arriving during the request already sees it.
		loading=true;
		new Thread(new Runnable() {
			public void run() {
				
				
				String allUrl=fuwuqi_url+"NongZiGongXu.do";
				 List<NameValuePair> params = new ArrayList<NameValuePair>();
				 params.add(new BasicNameValuePair("m", "list"));
				 params.add(new BasicNameValuePair("tiao", tiao));
				 params.add(new BasicNameValuePair("lastID", lastid));
				 params.add(new BasicNameValuePair("state", state));
				 params.add(new BasicNameValuePair("type", "1"));
				 params.add(new BasicNameValuePair("key", ""));
				 
				 HttpPostRequest postRe=new HttpPostRequest(CGXNongChanPinActivity.this);
				 String result=postRe.httpPostRequest(allUrl, params);
				 
				 MyLog.e("tag", "----"+result);
				 
				 // A null or empty response, or a JSON error, is reported via handler_null.
				 if(result!=null&&result.length()!=0){
					 try {
						
						 JSONObject obj=new JSONObject(result);
						 // getString throws JSONException if ztm is missing; that lands in the
						 // catch below and is reported through handler_null.
						 String ztm=obj.getString("ztm");
						
						// Only ztm 0 carries data; 000103 goes to handler_ztmcanshu, and any other
						// code is shown in a toast by handler_ztmother.
						if(ztm.equals("0")){
							JSONArray arr=obj.getJSONArray("data");
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj2= arr.getJSONObject(i);
								
								// Each listing becomes ten strings in a fixed order (0 username, 1
								// lxfs, 2 spzl, 3 spmc, 4 remark, 5 position, 6 fbdate, 7 lng, 8
								// lat, 9 id), which the detail screen reads by index.
								List<String> ll=new ArrayList<String>();
								
								ll.add(obj2.getString("username"));
								ll.add(obj2.getString("lxfs"));
								ll.add(obj2.getString("spzl"));
								ll.add(obj2.getString("spmc"));
								ll.add(obj2.getString("remark"));
								ll.add(obj2.getString("position"));
								ll.add(obj2.getString("fbdate"));
								ll.add(obj2.getDouble("lng")+"");
								ll.add(obj2.getDouble("lat")+"");
								ll.add(obj2.getInt("id")+"");
								
								
								itemList.add(ll);
								
								// The last record's id becomes lastid, so the next request asks
								// for rows after it; an empty array leaves lastid unchanged.
								if(i==arr.length()-1){
									lastid=obj2.getInt("id")+"";
								}
								
							}
							
							
							// The merge runs on the main thread because dataList backs the
							// adapter. This post is queued before the message sent below on the
							// same Handler, so the list is updated before notifyDataSetChanged
							// runs.
							handler_ztmzq.post(new Runnable() { @Override public void run() {
							// First page: append the rows and then a marker row, which is "有" only
							// when exactly 15 rows came back (a full page, matching tiao) and "无"
							// otherwise. For example, 9 rows give 10 entries ending in "无".
							if(dataList.size()==0){
								if(itemList.size()==0){
									List<String> ll=new ArrayList<String>();
									ll.add("无");
									dataList.add(ll);
								}else if(itemList.size()==15){
									
									dataList.addAll(itemList);
									List<String> ll=new ArrayList<String>();
									ll.add("有");
									dataList.add(ll);
									
								}else if(itemList.size()<15){
									
									dataList.addAll(itemList);
									List<String> ll=new ArrayList<String>();
									ll.add("无");
									dataList.add(ll);
								}else{
									dataList.addAll(itemList);
									List<String> ll=new ArrayList<String>();
									ll.add("无");
									dataList.add(ll);
								}
								
							}else{
								// Later pages first drop the existing marker row, then append as
								// above. For example, 16 entries (15 rows plus "有") and a 7-row
								// page give 15 + 7 + "无" = 23 entries.
								if(itemList.size()==0){
									dataList.remove(dataList.size()-1);
									List<String> ll=new ArrayList<String>();
									ll.add("无");
									dataList.add(ll);
								}else if(itemList.size()==15){
									dataList.remove(dataList.size()-1);
									dataList.addAll(itemList);
									List<String> ll=new ArrayList<String>();
									ll.add("有");
									dataList.add(ll);
									
								}else if(itemList.size()<15){
									dataList.remove(dataList.size()-1);
									dataList.addAll(itemList);
									List<String> ll=new ArrayList<String>();
									ll.add("无");
									dataList.add(ll);
								}else{
									
									dataList.remove(dataList.size()-1);
									
									dataList.addAll(itemList);
									
									List<String> ll=new ArrayList<String>();
									ll.add("无");
									dataList.add(ll);
								}

							}
							}});
							
							
							// handler_ztmzq does not read the message's what value; the message
							// only triggers the refresh after the queued merge.
							handler_ztmzq.sendEmptyMessage(1);
						}else if(ztm.equals("000103")){
							handler_ztmcanshu.sendEmptyMessage(2);
						}else{
							Message mess=new Message();
							mess.obj=ztm;
							handler_ztmother.sendMessage(mess);
						}
						
						
						
					} catch (JSONException e) {
						loading=false;
						e.printStackTrace();
						handler_null.sendEmptyMessage(0);
					}
				 }else{
					 handler_null.sendEmptyMessage(0);
				 }
			}
		}).start();
		
	}
	
	/**
	 * Every handler clears loading and hides the overlay and progress bar. They differ only in the
	 * toast shown and, for handler_ztmzq, the list refresh.
	 */
	private Handler handler_null=new Handler(){
		public void handleMessage(android.os.Message msg) {
			loading=false;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(CGXNongChanPinActivity.this, "返回数据为null,请重新查看", Toast.LENGTH_SHORT).show();
		};
	};
	
	/**
	 * msg.obj carries the unrecognised ztm string shown in the toast.
	 */
	private Handler handler_ztmother=new Handler(){
		public void handleMessage(android.os.Message msg) {
			loading=false;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			
			String ztm=(String) msg.obj;
			
			Toast.makeText(CGXNongChanPinActivity.this, "ztm为"+ztm, Toast.LENGTH_SHORT).show();
			
		};
	};
	
	private Handler handler_ztmcanshu=new Handler(){
		public void handleMessage(android.os.Message msg) {
			loading=false;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			
			
			
			Toast.makeText(CGXNongChanPinActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
			
		};
	};
	private Handler handler_ztmzq=new Handler(){
		public void handleMessage(android.os.Message msg) {
			loading=false;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
		};
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cgxnongchanpin_gongyingbu://供应
			// Ignored while loading is true, so the reset below cannot run during a fetch.
			if(loading){
				break;
			}
            gongyingText1.setTextColor(getResources().getColor(R.color.while_color));
            gongyingText1.setBackgroundColor(Color.parseColor("#16A672"));
            xuqiuText1.setTextColor(getResources().getColor(R.color.marker_qingse));
            xuqiuText1.setBackgroundColor(Color.parseColor("#f9faf9"));
            
            boolean netSatateg = isNetConnected(CGXNongChanPinActivity.this);
			
			if(!netSatateg){
				Toast.makeText(CGXNongChanPinActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
			}
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			// Switching tabs restarts paging: lastid goes back to 0, state is set for this tab (0
			// here, 1 for the other button), and both lists are cleared before the request.
			lastid="0";
			state="0";
			dataList.clear();
			mAdapter.notifyDataSetChanged();
			itemList.clear();
			httpData();
			break;
		case R.id.cgxnongchanpin_xuqiubu://需求
			if(loading){
				break;
			}
			xuqiuText1.setTextColor(getResources().getColor(R.color.while_color));
			xuqiuText1.setBackgroundColor(Color.parseColor("#16A672"));
			gongyingText1.setTextColor(getResources().getColor(R.color.marker_qingse));
			gongyingText1.setBackgroundColor(Color.parseColor("#f9faf9"));
			
			boolean netSatate = isNetConnected(CGXNongChanPinActivity.this);
			
			if(!netSatate){
				Toast.makeText(CGXNongChanPinActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
			}
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			lastid="0";
			state="1";
			dataList.clear();
			mAdapter.notifyDataSetChanged();
			itemList.clear();
			httpData();
			break;
			
			
		case R.id.biaoti_titleblack_image://返回
			finish();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the final row can be a marker. Its first string decides between reporting the end
		// and loading the next page.
		if(position==dataList.size()-1&&dataList.get(position).get(0).equals("无")){
			
			Toast.makeText(CGXNongChanPinActivity.this, "已全部加载完成", Toast.LENGTH_SHORT).show();
		}else if(position==dataList.size()-1&&dataList.get(position).get(0).equals("有")){
			boolean netStatef = isNetConnected(CGXNongChanPinActivity.this);
			
			if(!netStatef){
				Toast.makeText(CGXNongChanPinActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
				return;
			}
			if(loading){
				return;
			}
			loading=true;
			// itemList must hold only the new page, because the merge appends all of it to
			// dataList.
			itemList.clear();
			httpData();
		}else {
			Intent ii=new Intent(CGXNongChanPinActivity.this,CGXNongChanPinXiangQingActivity.class);
			// The row is the ArrayList built in httpData, passed whole so the detail screen can
			// read its fields by index.
			ArrayList<String> ll=(ArrayList<String>) dataList.get(position);
			
			ii.putStringArrayListExtra("xinxi", ll);
			startActivity(ii);
		}
		
		
	}

	/**
	 * Returns true only when a context is given, there is an active network, and that network
	 * reports both connected and available; otherwise returns false.
	 */
	public boolean isNetConnected(Context context) {
		if(context != null){
			ConnectivityManager mCnnManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			if(mNetInfo != null && mNetInfo.isConnected()){
				return mNetInfo.isAvailable();
			}
		}
		return false;
	}
	

}

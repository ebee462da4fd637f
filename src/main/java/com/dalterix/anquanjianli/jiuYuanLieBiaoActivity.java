/*
 * Shows a paged list of rescue requests fetched from the server, split into two tabs by the state
 * parameter, and lets a row be marked done. httpData runs on a worker thread, posts m=list with
 * the cursor lastid, buffers the page in itemList, then posts a merge into dataList and a message
 * to handler_ztmzq, both handled on the main thread. After each successful load, dataList ends
 * with a one-element sentinel row, "有" (more) or "无" (no more), which onItemClick uses for paging.
 * The loading flag keeps tab switches and paging from starting a second load. Marking a row done
 * goes through wanchengclickFun, httpXiuGaiZhangTai and handler_xgsucc, which reloads the first
 * page.
 */
package com.dalterix.anquanjianli;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.dalterix.adapter.JiuYuanLieBiaoBaseAdapter;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class jiuYuanLieBiaoActivity extends Activity implements View.OnClickListener,JiuYuanLieBiaoBaseAdapter.MyJiuYuanLieBiaoListener,AdapterView.OnItemClickListener{


	/**
	 * Both come from the login preferences and default to "" when absent; the request URL is
	 * fuwuqi_url with "XNongJiJiuYuan.do" appended directly.
	 */
	private String uid,fuwuqi_url;
	
	private ImageView blackImage;
	
	private TextView biaotiText;
	
	private TextView yclText,wclText;//已处理,未处理
	
	/**
	 * Page size sent to the server; the merge in httpData compares page sizes against the literal
	 * 15, so both must change together.
	 */
	private String tiao="15";//多少条一页
	/**
	 * Paging cursor: the id of the last row of the previous page, reset to "0" to start again from
	 * the first page.
	 */
	private String lastid="0";//上一次id
	/**
	 * Volatile because the worker threads in httpData clear it on failure while the main thread
	 * reads it.
	 */
	private volatile boolean loading=false;//是否正在加载数据
	/**
	 * "0" is sent by the 未处理 tab and "1" by the 已处理 tab; each row also stores it at index 13.
	 */
	private String state="0";//state=0  state=1
	
	private View blackView;
	private ProgressBar proBar;
	
	/**
	 * Rows shown by the adapter: data rows of 14 strings plus one trailing sentinel row; changed
	 * in place because the adapter was given this same list object.
	 */
	private List<List<String>> dataList;
	/**
	 * Buffer for one fetched page, filled on the worker thread and merged into dataList on the
	 * main thread.
	 */
	private List<List<String>> itemList;
	
	private ListView mListView;
	private JiuYuanLieBiaoBaseAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, otherwise Android throws when the window feature is
		// requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);    
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiuyuanliebiao);
		
		SharedPreferences share_login =getSharedPreferences("aqjlzhlogin_success", MODE_PRIVATE);
		uid=share_login.getString("userid", "");
		fuwuqi_url=share_login.getString("fuwuqi_url", "");
		
		biaotiText=(TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText("救援列表");
		
		blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		
		wclText=(TextView)findViewById(R.id.jiuyuanliebiao_weichulitext);
		yclText=(TextView)findViewById(R.id.jiuyuanliebiao_yichulitext);
		
		wclText.setOnClickListener(this);
		yclText.setOnClickListener(this);
		
		blackView=findViewById(R.id.jiuyuanliebiao_blackview);
		proBar=(ProgressBar)findViewById(R.id.jiuyuanliebiao_probar);
		
		dataList=new ArrayList<List<String>>();
		itemList=new ArrayList<List<String>>();
		
		mListView=(ListView)findViewById(R.id.jiuyuanliebiao_listView);
		mAdapter=new JiuYuanLieBiaoBaseAdapter(this,this, dataList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		// Without a network, the first page is never requested and the list stays empty until a
		// tab is tapped.
		if(isNetConnected(jiuYuanLieBiaoActivity.this)==false){
			Toast.makeText(jiuYuanLieBiaoActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
			return;
		}else{
			httpData();
		}
		
		
		
	}

	@Override
	public void onClick(View vv) {
		switch (vv.getId()) {
		case R.id.biaoti_titleblack_image:
			finish();
			break;
		case R.id.jiuyuanliebiao_weichulitext:
			// Ignores tab taps while a request is running, so two loads never append into itemList
			// at once.
			if(loading){
				break;
			}
			wclText.setTextColor(getResources().getColor(R.color.while_color));
			wclText.setBackgroundColor(Color.parseColor("#16A672"));
			
			yclText.setTextColor(getResources().getColor(R.color.marker_qingse));
			yclText.setBackgroundColor(Color.parseColor("#f9faf9"));
			
			if(isNetConnected(jiuYuanLieBiaoActivity.this)==false){
				Toast.makeText(jiuYuanLieBiaoActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
				return;
			}else{
				blackView.setVisibility(View.VISIBLE);
				proBar.setVisibility(View.VISIBLE);
				// Resetting the cursor and emptying dataList makes the next merge take the
				// first-page branch; the adapter is notified right away so the old rows vanish
				// before the request finishes.
				lastid="0";
				state="0";
				dataList.clear();
				mAdapter.notifyDataSetChanged();
				itemList.clear();
				httpData();
			}
			break;
		case R.id.jiuyuanliebiao_yichulitext:
			if(loading){
				break;
			}
			yclText.setTextColor(getResources().getColor(R.color.while_color));
			yclText.setBackgroundColor(Color.parseColor("#16A672"));
			
			wclText.setTextColor(getResources().getColor(R.color.marker_qingse));
			wclText.setBackgroundColor(Color.parseColor("#f9faf9"));
			
			if(isNetConnected(jiuYuanLieBiaoActivity.this)==false){
				Toast.makeText(jiuYuanLieBiaoActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
				return;
			}else{
				blackView.setVisibility(View.VISIBLE);
				proBar.setVisibility(View.VISIBLE);
				lastid="0";
				state="1";
				dataList.clear();
				mAdapter.notifyDataSetChanged();
				itemList.clear();
				httpData();
			}
			break;
		}
	}


	
	
	/**
	 * Error handler for an empty response, bad JSON or an unknown ztm code; it clears loading and
	 * the overlay. For sendEmptyMessage calls msg.obj is null.
	 */
	private Handler handler_ztmother=new Handler(){
		public void handleMessage(Message msg) {
			loading=false;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			String ztm=(String)msg.obj;
			Toast.makeText(jiuYuanLieBiaoActivity.this, "错误,ztm为"+ztm, Toast.LENGTH_SHORT).show();
		};
	};	

	private Handler handler_ztmcanshu=new Handler(){
		public void handleMessage(Message msg) {
			loading=false;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(jiuYuanLieBiaoActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
		};
	};
	
	/**
	 * Success handler; its message is sent after the merge Runnable on the same queue, so
	 * notifyDataSetChanged always sees the merged dataList.
	 */
	private Handler handler_ztmzq=new Handler(){
		public void handleMessage(Message msg) {
			loading=false;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
		};
	};	
	@Override
	public void wanchengclickFun(final int i) {
		
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("确定完成任务后再修改!");
		builder.setCancelable(false);//强制处理弹框
		builder.setPositiveButton("已完成", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if(isNetConnected(jiuYuanLieBiaoActivity.this)==false){
					Toast.makeText(jiuYuanLieBiaoActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
					return;
				}else{
					blackView.setVisibility(View.VISIBLE);
					proBar.setVisibility(View.VISIBLE);
					httpXiuGaiZhangTai(i);
				}
			}
		});
		builder.setNegativeButton("未完成", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});
		
		AlertDialog ad=builder.create();
		ad.show();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
		MyLog.e("tag", "1111111");
		// Only the last position can be a sentinel, and sentinel rows hold a single element, so
		// get(0) is "无" or "有" there; any other position is a data row whose index 0 is glbm.
		if(arg2==dataList.size()-1&&dataList.get(arg2).get(0).equals("无")){
			Toast.makeText(jiuYuanLieBiaoActivity.this, "已全部加载完成", Toast.LENGTH_SHORT).show();
		}
		else if(arg2==dataList.size()-1&&dataList.get(arg2).get(0).equals("有")){
			//点击加载更多
			if(isNetConnected(jiuYuanLieBiaoActivity.this)==false){
				Toast.makeText(jiuYuanLieBiaoActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
				return;
			}else if(!loading){
				// Set before httpData is called so a second tap on "有" is ignored; itemList is
				// cleared so only the new page gets merged.
				loading=true;
				itemList.clear();
				httpData();
			}
		}
		else {
			//进入详情
			Intent ii=new Intent(jiuYuanLieBiaoActivity.this,JiuYuanLieBiaoXiangQingActivity.class);
			// The cast holds because httpData builds every row as an ArrayList.
			ArrayList<String> ll=(ArrayList<String>) dataList.get(arg2);
			ii.putStringArrayListExtra("xinxi", ll);
			startActivity(ii);
		}
	}
	

	
	//修改任务状态成功
	private Handler handler_xgsucc=new Handler(){
		public void handleMessage(Message msg) {
			Toast.makeText(jiuYuanLieBiaoActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
			if(loading){
				return;
			}
			// After a status change the current tab reloads from the first page (unless a load is
			// already running), so the updated row moves out of the unprocessed list.
			lastid="0";
			dataList.clear();
			mAdapter.notifyDataSetChanged();
			itemList.clear();
			httpData();
		};
	};
	
	/**
	 * Sends m=update with state=1 for the row at position i, using its server id from index 12.
	 * Result codes are handled as in httpData: "0" goes to handler_xgsucc, "000103" to the
	 * parameter-error handler, and anything else to handler_ztmother.
	 */
	private void httpXiuGaiZhangTai(final int i){
		Thread thread=new Thread(new Runnable() {//创建线程
			@Override
			public void run() {//重写run()方法
				String allUrl = fuwuqi_url
						+ "XNongJiJiuYuan.do";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", "update"));
				params.add(new BasicNameValuePair("id", dataList.get(i).get(12)));
				params.add(new BasicNameValuePair("state", "1"));
				params.add(new BasicNameValuePair("u", uid));
				HttpPostRequest postRe = new HttpPostRequest(
						jiuYuanLieBiaoActivity.this);
				String result = postRe.httpPostRequest(allUrl, params);
				MyLog.e("tag", "----" + result);
				if (result == null || result.length() == 0) {
					handler_ztmother.sendEmptyMessage(0);
					return;
				}		
				try {
					JSONObject obj = new JSONObject(result);
					String ztm=obj.getString("ztm");
					if(ztm.equals("0")){
						handler_xgsucc.sendEmptyMessage(3);
						
					}else if(ztm.equals("000103")){
						handler_ztmcanshu.sendEmptyMessage(2);
					}
					else {
						Message mess=new Message();
						mess.obj=ztm;
						handler_ztmother.sendMessage(mess);

						
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler_ztmother.sendEmptyMessage(0);
				}
			}
		});
		thread.start();
	}
	
	
	
	
	/**
	 * 获取信息
	 * m=list
	 * tiao=15
	 * lastID=lastid
	 * state=0未处理0     1已处理1
	 * key=""
	 */
	private void httpData(){
		// Set on the main thread before the worker starts, so the guard in onClick blocks a second
		// load at once.
		loading=true;
		Thread thread=new Thread(new Runnable() {//创建线程
			@Override
			public void run() {//重写run()方法
				String allUrl = fuwuqi_url
						+ "XNongJiJiuYuan.do";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", "list"));
				params.add(new BasicNameValuePair("tiao", tiao));
				params.add(new BasicNameValuePair("lastID", lastid));
				params.add(new BasicNameValuePair("state", state));
				params.add(new BasicNameValuePair("key", ""));
				// Sends the paging cursor and the tab state; key is always empty here.
				params.add(new BasicNameValuePair("u", uid));
				HttpPostRequest postRe = new HttpPostRequest(
						jiuYuanLieBiaoActivity.this);
				String result = postRe.httpPostRequest(allUrl, params);
				MyLog.e("tag", "----" + result);
				if (result == null || result.length() == 0) {
					loading=false;
					handler_ztmother.sendEmptyMessage(0);
					return;
				}		
				try {
					JSONObject obj = new JSONObject(result);
					String ztm=obj.getString("ztm");
					if(ztm.equals("0")){
						// getString, getDouble and getInt throw JSONException on a missing field,
						// which drops the whole page into the error path; only photo uses
						// optString and becomes "" when absent.
						JSONArray arr=obj.getJSONArray("data");
						for(int i=0;i<arr.length();i++){
							JSONObject obj2=arr.getJSONObject(i);
							
							List<String> ll=new ArrayList<String>();
							ll.add(obj2.getString("glbm"));//0
							ll.add(obj2.getString("telephone"));//1
							ll.add(obj2.getString("fixedtel"));//2
							ll.add(obj2.getString("address"));//3
							ll.add(obj2.getString("publisher"));//4
							ll.add(obj2.getString("remark"));//5
							ll.add(obj2.getString("position"));//6
							ll.add(obj2.optString("photo"));//7
							ll.add(obj2.getDouble("lng")+"");//8
							ll.add(obj2.getDouble("lat")+"");//9
							ll.add(obj2.getString("fbdate"));//10
							ll.add(obj2.getString("lxfs"));//11
							ll.add(obj2.getInt("id")+"");//12
							ll.add(state);//13
							
							
							itemList.add(ll);
							// The last row's id becomes the cursor for the next page; an empty
							// array leaves lastid unchanged.
							if(i==arr.length()-1){
								lastid=obj2.getInt("id")+"";
							}
							
						}
						// Runs on the main thread because handler_ztmzq was created there. A page
						// of exactly 15 rows adds the "有" sentinel; fewer or more adds "无".
						// Example: a first page of 15 gives 16 rows ending in "有"; a next page of
						// 7 removes that sentinel, adds the 7 rows and appends "无", giving 23.
						handler_ztmzq.post(new Runnable() { @Override public void run() {
						//添加、刷新列表
						if(dataList.size()==0){
							if(itemList.size()==0){
								List<String> ll=new ArrayList<String>();
								ll.add("无");
								dataList.add(ll);
							}
							else if(itemList.size()==15){
								dataList.addAll(itemList);
								List<String> ll=new ArrayList<String>();
								ll.add("有");
								dataList.add(ll);
							}
							else if(itemList.size()<15){
								dataList.addAll(itemList);
								List<String> ll=new ArrayList<String>();
								ll.add("无");
								dataList.add(ll);
							}
							else{
								dataList.addAll(itemList);
								List<String> ll=new ArrayList<String>();
								ll.add("无");
								dataList.add(ll);
							}
						}
						else{
							
							if(itemList.size()==0){
								// On a later page the old sentinel is removed first, so only one
								// sentinel row ever ends the list.
								dataList.remove(dataList.size()-1);
								List<String> ll=new ArrayList<String>();
								ll.add("无");
								dataList.add(ll);
							}
							else if(itemList.size()==15){
								dataList.remove(dataList.size()-1);
								dataList.addAll(itemList);
								List<String> ll=new ArrayList<String>();
								ll.add("有");
								dataList.add(ll);
							}
							else if(itemList.size()<15){
								dataList.remove(dataList.size()-1);
								dataList.addAll(itemList);
								List<String> ll=new ArrayList<String>();
								ll.add("无");
								dataList.add(ll);
							}
							else{
								dataList.remove(dataList.size()-1);
								dataList.addAll(itemList);
								List<String> ll=new ArrayList<String>();
								ll.add("无");
								dataList.add(ll);
							}
						}
						}});
						handler_ztmzq.sendEmptyMessage(1);
					}else if(ztm.equals("000103")){
						handler_ztmcanshu.sendEmptyMessage(2);
					}
					else {
						Message mess=new Message();
						mess.obj=ztm;
						handler_ztmother.sendMessage(mess);

						
					}
				} catch (JSONException e) {
					// Cleared here and again in handler_ztmother, so loading is false even before
					// that message is handled.
					loading=false;
					e.printStackTrace();
					handler_ztmother.sendEmptyMessage(0);
				}
			}
		});
		thread.start();
	}
	

	/**
	 * Returns false for a null context or when there is no active network; otherwise it returns
	 * isAvailable, but only for a connected network.
	 */
	public  boolean isNetConnected(Context context) { 
	        if (context != null) { 
	            ConnectivityManager mCnnManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
	            NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo(); 
	            if (mNetInfo != null && mNetInfo.isConnected()) { 
	                return mNetInfo.isAvailable(); 
	            } 
	        } 
	        return false; 
	    } 
	
}

/*
 * Shows one ledger list, chosen by the "title" extra, and pages through it from the server fifteen
 * rows at a time. onCreate reads the user id and server base URL from shared preferences, sets up
 * the list, and starts the first request if a network is up. httpData runs on a worker thread,
 * parses each JSON page into itemList, then posts a merge into dataList to the main thread,
 * followed by a refresh message. After each successful load, the last row of dataList is a
 * one-element marker: "有" when more rows may follow and "无" when not. Tapping a "有" marker fetches
 * the page after lastid.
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
import com.dalterix.adapter.CaiWuGuanLiZhangMuMingXiFirstActivityAdapter;
import com.dalterix.other.CloseActivityClass;
import com.dalterix.other.HttpGetRequest;
import com.dalterix.other.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaiWuGuanLiZhangMuMingXiFirstActivity extends Activity implements AdapterView.OnItemClickListener {
	private TextView biaotiText; // 标题栏文字
	private ImageView blackImage; // 标题栏黑色箭头
	
	private ListView mListView;
	/**
	 * Each entry is one row of five strings in a fixed order (date, jingbanren, leibie, zengjia,
	 * jianshao), except the single-string marker row at the end.
	 */
	private List<List<String>> dataList; // 存取在服务器要拿的数据
	private CaiWuGuanLiZhangMuMingXiFirstActivityAdapter mAdapter;
	
	private String chuan_title; // 存取上个页面传递过来的标题
	private String fuwuqi_url;  // 存取服务器数据//服务器地址
	private String all_url;     //判断不同标题，调用不同url
	private String uid; //用户id
	private String tiao="15"; //每次15条
	/**
	 * Starts at "0" for the first page. Each non-empty page replaces it with the id of its last
	 * item, and an empty page leaves it unchanged.
	 */
	private String lastid="0"; //最后拿到数据的最后一条id
	/**
	 * Set on the main thread before a next-page request. It is cleared by both handlers and also
	 * by the worker on an empty or unparsable result, and it is volatile because the worker thread
	 * writes it too.
	 */
	private volatile boolean loading=false; //是否正在加载下一页
	private String yueStr; //存取从服务器拿到的账目结余
	private TextView yueText; //显示余额文字
	
	private View blackView; //黑色阴影
	private ProgressBar proBar; //菊花
	/**
	 * Holds only the rows of the page being fetched. onItemClick clears it before each next-page
	 * request, so the merge appends just the new rows.
	 */
	private List<List<String>>itemList; //存取15条数据
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.caiwuguanlizmmxfirstactivity);
		CloseActivityClass.activityList.add(this);
		
		Intent intent=getIntent();
		chuan_title=intent.getStringExtra("title"); //获取上个页面传递过来的标题
		
	    // Both values fall back to an empty string when nothing has stored them.
	    SharedPreferences share_login=getSharedPreferences("hzszhlogin_success", Context.MODE_PRIVATE);
	    uid=share_login.getString("userid", "");
	    fuwuqi_url=share_login.getString("fuwuqi_url", "");
	    
		biaotiText = (TextView) findViewById(R.id.biaoti_title); // 标题栏文字
		biaotiText.setText(chuan_title); // 设置标题栏文字
		
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image); // 返回按钮
		blackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		dataList=new ArrayList<>();
		itemList=new ArrayList<>();
		
		mListView = (ListView) findViewById(R.id.gongxuliebiao_listView);
		mAdapter = new CaiWuGuanLiZhangMuMingXiFirstActivityAdapter(this, dataList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		yueText=(TextView)findViewById(R.id.caiwuguanlizmmxfirstactivity_yuetext); //显示余额文字
		blackView=findViewById(R.id.caiwuguanlizmmxfirstactivity_blackview); //阴影
		proBar=(ProgressBar)findViewById(R.id.caiwuguanlizmmxfirstactivity_probar); //菊花
		
		// Without a network no request is made, so dataList stays empty and the list shows no
		// rows.
		if(isNetConnected(this)==false){
			Toast.makeText(CaiWuGuanLiZhangMuMingXiFirstActivity.this,"请连接网络", Toast.LENGTH_SHORT).show();
			return;
		}
		
		httpData();
	}
	
	/**
	 * 开启子线程获取服务器数据，拿到数据发送handler到主线程，更新数据
	 */
	private void httpData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(chuan_title.equals("库存表")){
					// all_url is rebuilt on every request, so later pages ask after the current lastid.
					all_url=fuwuqi_url+"HzsKucun.do?m=kucunbiao&tiao="+tiao+"&lastId="+lastid+"&all=1&u="+uid; //库存表
				}else if(chuan_title.equals("应收款")){
					all_url=fuwuqi_url+"HzsCaiwu.do?m=list&type=2&tiao="+tiao+"&lastId="+lastid+"&u="+uid; //应收款
				}else if(chuan_title.equals("应付款")){
					all_url=fuwuqi_url+"HzsCaiwu.do?m=list&type=1&tiao="+tiao+"&lastId="+lastid+"&u="+uid; //应付款
				}else if(chuan_title.equals("钱款流水账")){
					all_url=fuwuqi_url+uid; //钱款流水账
				}else if(chuan_title.equals("成本明细账")){
					all_url=fuwuqi_url+uid; //成本明细账
				}
				HttpGetRequest getRe=new HttpGetRequest(CaiWuGuanLiZhangMuMingXiFirstActivity.this);
				// The call returns the response body directly, which is why it runs on this worker
				// thread and not the main one.
				String result=getRe.httpGetRequest(all_url); //拿到结果
				MyLog.e("tag", "结果:"+result);
				
				try {
					// An empty or null response is reported as a failed request.
					if (result==null||result.length()==0) {
						loading=false;
						handler_refail.sendMessage(handler_refail.obtainMessage(0, "null"));
						return;
					}
					JSONObject obj=new JSONObject(result);
					// A missing ztm throws JSONException and is reported as "null". Any code other
					// than "0" is passed to handler_refail and shown to the user unchanged.
					String ztm=obj.getString("ztm");
					if (ztm.equals("0")) { //成功
						JSONArray arr=obj.getJSONArray("data");
						for(int i=0;i<arr.length();i++){
							JSONObject obj2=arr.getJSONObject(i);
							
							List<String>ll=new ArrayList<>();
							// A missing field becomes "---", so every data row still has exactly
							// five strings.
							if (obj2.has("date")) {
								ll.add(obj2.getString("date"));
							}else{
								ll.add("---");
							}
							
							if(obj2.has("jingbanren")){
								ll.add(obj2.getString("jingbanren"));
							}else{
								ll.add("---");
							}
							
							if (obj2.has("leibie")) {
								ll.add(obj2.getString("leibie"));
							}else{
								ll.add("---");
							}
							
							if(obj2.has("zengjia")){
								// Values go through getDouble, so 12 in the JSON shows as "12.0".
								ll.add(obj2.getDouble("zengjia")+"");
							}else{
								ll.add("---");
							}
							
							if(obj2.has("jianshao")){
								ll.add(obj2.getDouble("jianshao")+"");
							}else{
								ll.add("---");
							}
							
							// Only the last item's id is read. If that item has no id,
							// JSONException is thrown and nothing from this page reaches dataList.
							if(i==arr.length()-1){
								lastid=obj2.getInt("id")+""; //获取最后一条数据的id，用以分页加载
							}
							
							itemList.add(ll); //存取到itemList
						}
						
						if(obj.has("heji")){
							yueStr=obj.getDouble("heji")+""; //存取余额
						}else{
							yueStr="---"; //没有余额的情况
						}
						
						// The merge runs on the main thread because dataList backs the adapter. It
						// is posted before the empty message below, and the handler queue runs
						// them in that order, so the refresh sees the merged rows.
						handler_resucc.post(new Runnable() { @Override public void run() {
						if(dataList.size()==0){
							// First page: 15 rows give 16 entries ending in "有", 9 rows give 10
							// entries ending in "无", and no rows give only the "无" marker.
							if (itemList.size()==0) { //为0时显示无
							    List<String>take=new ArrayList<>();
							    take.add("无");
							    dataList.add(take);
							}else if(itemList.size()==15){
								dataList.addAll(itemList); //需要加载增添数据
								List<String>take=new ArrayList<>();
								take.add("有");
								dataList.add(take);
							}else if(itemList.size()<15){
								dataList.addAll(itemList);
								List<String>take=new ArrayList<>();
								take.add("无");
								dataList.add(take);
							}else{ //大于15条
								dataList.addAll(itemList);
								List<String>take=new ArrayList<>();
								take.add("无");
								dataList.add(take);
							}
						}else{ //已经有数据情况,减去最后一条"有"或"无"，然后加进最新加载数据
							// Example: 16 entries ending in "有" plus a 7-row page drops the
							// marker, adds 7 rows and ends with "无", giving 23 entries.
							if(itemList.size()==0){
								dataList.remove(dataList.size()-1);
								List<String>take=new ArrayList<>();
								take.add("无");
								dataList.add(take);
							}else if(itemList.size()==15){
								dataList.remove(dataList.size()-1);
								dataList.addAll(itemList); //需要加载增添数据
								List<String>take=new ArrayList<>();
								take.add("有");
								dataList.add(take);
							}else if(itemList.size()<15){
								dataList.remove(dataList.size()-1);
								dataList.addAll(itemList);
								List<String>take=new ArrayList<>();
								take.add("无");
								dataList.add(take);
							}else{ //大于15条
								dataList.remove(dataList.size()-1);
								dataList.addAll(itemList);
								List<String>take=new ArrayList<>();
								take.add("无");
								dataList.add(take);
							}
						}
						}});
						
						handler_resucc.sendEmptyMessage(0); //发送handler到主线程
					}else{
						Message mess=new Message();
						mess.obj=ztm;
						handler_refail.sendMessage(mess); //发送handler到主线程
					}
	
				} catch (JSONException e) {
					loading=false;
					e.printStackTrace();
					handler_refail.sendMessage(handler_refail.obtainMessage(0, "null"));
				}
			}
		}).start();
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that creates it, here the main
	 * thread during activity construction, so it may touch views.
	 */
	private Handler handler_resucc=new Handler(){ //发送请求成功，刷新页面
		@Override
		public void handleMessage(Message msg) {
			loading=false;
			blackView.setVisibility(View.GONE); //隐藏阴影
			proBar.setVisibility(View.GONE); //隐藏圆圈
			// yueStr is "---" when the response had no heji.
			yueText.setText(yueStr); //显示余额
			mAdapter.notifyDataSetChanged(); //更新数据
		}
	};
	
	private Handler handler_refail=new Handler(){ //发送请求失败，显示错误信息
		@Override
		public void handleMessage(Message msg) {
			loading=false;
			blackView.setVisibility(View.GONE); //隐藏阴影
			proBar.setVisibility(View.GONE); //隐藏圆圈
			// obj holds either the server's ztm or "null" for an empty or unparsable response.
			String ztm=(String) msg.obj;
			Toast.makeText(CaiWuGuanLiZhangMuMingXiFirstActivity.this,"请求失败,返回ztm为"+ztm, Toast.LENGTH_LONG).show();
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the last row, the marker, reacts to taps, and ordinary rows do nothing. A "有" tap
		// is ignored while loading is true, which keeps two pages from being requested at once.
		if (position==dataList.size()-1&&dataList.get(position).get(0).equals("无")) { //点击无值
			Toast.makeText(CaiWuGuanLiZhangMuMingXiFirstActivity.this,"已全部加载完成", Toast.LENGTH_SHORT).show();
		}else if(position==dataList.size()-1&&dataList.get(position).get(0).equals("有")&&!loading){ //点击有值
			if(isNetConnected(this)==false){
				Toast.makeText(CaiWuGuanLiZhangMuMingXiFirstActivity.this,"请连接网络", Toast.LENGTH_SHORT).show();
				return;
			}
			
			loading=true;
			itemList.clear(); //首先清空内部数据，不然会叠加
			httpData(); //再去服务器获取下面数据
		}
	}
	
	/** 判断是否有网络 */
	public boolean isNetConnected(Context context) {
		// Returns false for a null context, no active network, or a network that is not connected;
		// otherwise it returns isAvailable.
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

/*
 * Shows a device's empty and full value records in a list and lets the user refresh them or open
 * the manual edit page. onCreate reads the server address from shared preferences and vhcid, imei
 * and wnt_weiyima from the intent, binds mList to the adapter and starts the first load.
 * httpDangqianAndLiShiLijuData fetches all records on a worker thread and builds a fresh list of
 * string rows. It sends that list to handler, which replaces the contents of mList on the UI
 * thread, refreshes the adapter and hides the overlay and progress bar. The refresh button shows
 * the overlay and bar again before it reloads.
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
import com.torrolor.adapter.WntKongZhiManZhiBaseAdapter;
import com.dalterix.other.CloseActivityClass;
import com.torrolor.other.HttpGetRequest;
import com.torrolor.other.IntShort;
import com.dalterix.other.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//wnt空值满值页面
public class WntKongZhiManZhiActivity extends Activity implements View.OnClickListener{
	
	private String url_fuwuqi;//服务器
	
	private TextView biaoti_title;//标题
	private TextView right1,right2;//更改空值满值按钮，刷新按钮
	private ImageView blackImage;//返回按钮
	private String vhcid,imei,weiyima;//车辆ID，设备号，唯一码
	private String url_bufen1="NongJuXinXi.do?m=getAll&vhcid=";//查询服务器参数接口
	private String url_bufen2="&imei=";
	
	/**
	 * Shared with the adapter; only the UI-thread handler changes its contents.
	 */
	private List<List<String>> mList;//列表内item数据
	private ListView mListView;//列表
	private WntKongZhiManZhiBaseAdapter mAdapter;//适配器
	
	/**
	 * Set in onDestroy; checked only before a new load thread starts.
	 */
	private boolean isStop=false;
	
	private View blackView;
	private ProgressBar proBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wnt_kongzhimanzhi);
		
		// Adds this page to the activity list held by CloseActivityClass.
		CloseActivityClass.activityList.add(this);
		biaoti_title=(TextView)findViewById(R.id.biaoti_title);
		biaoti_title.setText("wnt空值满值");
		right1=(TextView)findViewById(R.id.biaoti_title_rightbutton1);
		right1.setText("手动修改");
		right1.setOnClickListener(this);
		right2=(TextView)findViewById(R.id.biaoti_title_rightbutton2);
		right2.setText("刷新");
		right2.setOnClickListener(this);
		blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		
		blackView=findViewById(R.id.wnt_kongzhimanzhi_backview);
		proBar=(ProgressBar)findViewById(R.id.wnt_kongzhimanzhi_progressbar);
		
		//获取服务器url
		SharedPreferences shar_url= getSharedPreferences("fuwuqi_name_url", Context.MODE_PRIVATE);
		url_fuwuqi=shar_url.getString("fuwuqi_url", null);
		
		//获取传递过来的参数，车辆id，设备号imei
		Intent ii=getIntent();
		vhcid=ii.getStringExtra("vhcid");
		imei=ii.getStringExtra("imei");
		weiyima=ii.getStringExtra("wnt_weiyima");
		
		mList=new ArrayList<List<String>>();
		mListView=(ListView)findViewById(R.id.wnt_kongzhimanzhi_listview);
		// weiyima goes to the adapter and is also stored as the last field of the first row.
		mAdapter=new WntKongZhiManZhiBaseAdapter(WntKongZhiManZhiActivity.this, mList,weiyima);
		mListView.setAdapter(mAdapter);
		
		httpDangqianAndLiShiLijuData();
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.biaoti_titleblack_image){
			finish();
		}else if(id==R.id.biaoti_title_rightbutton1){
			Intent intent_xiugai=new Intent(WntKongZhiManZhiActivity.this,WntXiuGaiKongManZhiActivity.class);
			startActivity(intent_xiugai);
		}else if(id==R.id.biaoti_title_rightbutton2){
			// The overlay stays until handler hides it; each tap starts another load thread.
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			httpDangqianAndLiShiLijuData();
		}
	}

	/**
	 * 获取当前值和历史的空值满值数据
	 */
	private void httpDangqianAndLiShiLijuData() {
		if(!isStop){
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs on the worker thread, so the rows are collected in a new list and
					// handed to the UI thread instead of touching the list shared with the adapter.
					List<List<String>> newList=new ArrayList<List<String>>();//新集合，便于刷新重新赋值
					
					//拼接URL
					String url_all=url_fuwuqi+url_bufen1+vhcid+url_bufen2+imei;
					
					//GET请求
	        		HttpGetRequest httpgetRe=new HttpGetRequest(WntKongZhiManZhiActivity.this);
	        		// Blocking network call, which is why this runs off the UI thread.
	        		String result=httpgetRe.httpGetRequest(url_all);
	        		
	        		MyLog.e("tag", result);
	        		
	        		//解析数据
	        		try {
						JSONObject obj=new JSONObject(result);
						if(obj.has("data")&&!obj.isNull("data")){
							JSONArray arr=obj.getJSONArray("data");
							// An empty data array, or a missing or null data field, requests again
							// at once with no delay, and this repeats until data arrives or the
							// page is destroyed.
							if(arr.length()!=0){
								for (int i = 0; i < arr.length(); i++) {
									JSONObject obj2=arr.getJSONObject(i);
									// Entries whose manA is absent or null are skipped; the other
									// fields are read as required, so if any one is missing the
									// whole load ends in the catch.
									if(obj2.has("manA")&&!obj2.isNull("manA")){//防止null值
										List<String> ll=new ArrayList<String>();
										
										// Only array index 0 gets the two extra fields, giving 9
										// strings against 7 for every other row; if that entry is
										// skipped, no row has them.
										if(i==0){
											ll.add(""+IntShort.int2Short(obj2.getInt("kongA")));
											ll.add(""+IntShort.int2Short(obj2.getInt("manA")));
											// Each difference is taken between the converted
											// values; e.g. if kongA and manA convert to 100 and
											// 40, the row holds "100", "40", "60".
											ll.add(""+(IntShort.int2Short(obj2.getInt("kongA"))-IntShort.int2Short(obj2.getInt("manA"))));
											ll.add(""+IntShort.int2Short(obj2.getInt("kongB")));
											ll.add(""+IntShort.int2Short(obj2.getInt("manB")));
											ll.add(""+(IntShort.int2Short(obj2.getInt("kongB"))-IntShort.int2Short(obj2.getInt("manB"))));
											ll.add(obj2.getString("gps_time"));
											ll.add(obj2.getString("type_nongju"));
											ll.add(weiyima);
										}else{
											ll.add(""+IntShort.int2Short(obj2.getInt("kongA")));
											ll.add(""+IntShort.int2Short(obj2.getInt("manA")));
											ll.add(""+(IntShort.int2Short(obj2.getInt("kongA"))-IntShort.int2Short(obj2.getInt("manA"))));
											ll.add(""+IntShort.int2Short(obj2.getInt("kongB")));
											ll.add(""+IntShort.int2Short(obj2.getInt("manB")));
											ll.add(""+(IntShort.int2Short(obj2.getInt("kongB"))-IntShort.int2Short(obj2.getInt("manB"))));
											ll.add(obj2.getString("gps_time"));
										}
										newList.add(ll);
									}
								}
								// Sent even when every entry was skipped, in which case the list
								// is cleared.
								handler.obtainMessage(0, newList).sendToTarget();
							}else{
								httpDangqianAndLiShiLijuData();
							}
						}else{
							httpDangqianAndLiShiLijuData();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	//Handler接口,刷新
	private Handler handler = new Handler(){
		// Runs on the UI thread, because the handler was created during construction on that
		// thread.
		public void handleMessage(Message msg) {
			
			// Called on the UI thread with the rows built by the worker; mList is refilled here.
			mList.clear();
			mList.addAll((List<List<String>>)msg.obj);
			mAdapter.notifyDataSetChanged();
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
		};
	};

	@Override
	protected void onDestroy() {
		// Loads that are already running still post their rows to handler.
		isStop=true;
		super.onDestroy();
	}
	
}

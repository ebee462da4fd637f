/*
 * Shows one device's past calibration records, fetched from the server by the unique code passed
 * in the intent. onCreate builds the list and adapter, then calls httpData, which does the request
 * and JSON parsing on a new thread and hands the finished rows to the handler. The handler appends
 * the rows on the main thread and hides the loading overlay. httpData calls itself again when the
 * reply holds no records, and onDestroy sets isStop to end that cycle.
 */
package com.torrolor.shengnongji.mokuai.wnt;

import android.app.Activity;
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
import com.torrolor.adapter.WntLiShiBiaoDingJiLuBaseAdapter;
import com.torrolor.other.HttpGetRequest;
import com.torrolor.other.IntShort;
import com.dalterix.other.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史标定记录
 *
 */
public class WntLiShiBiaoDingJiLuActivity extends Activity {
	private ListView mListView;
	/**
	 * Backs the adapter. Each inner list is one row of seven strings: time, kongA, manA, kongA
	 * minus manA, kongB, manB, kongB minus manB.
	 */
	private List<List<String>> mList;
	private WntLiShiBiaoDingJiLuBaseAdapter mAdapter;
	
	private TextView biaotiText;
	private ImageView blackImage;
	private String url_fuwuqi;
	private String weiyima;
	private View blackView;
	private ProgressBar proBar;
	
	//获取历史标定记录
	private String url_bufen="NongJuXinXi.do?m=getOneHistory&wybm=";
	
	/**
	 * Checked only when httpData starts. A request already running still finishes and may still
	 * post its rows.
	 */
	private boolean isStop = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wnt_lishibiaodingjilu);
		
		biaotiText=(TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("历史标定记录");
		
		blackImage=(ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
					
					finish();
				}
		});
		blackView=findViewById(R.id.wnt_lishibiaodingjilu_backview);
		proBar=(ProgressBar) findViewById(R.id.wnt_lishibiaodingjilu_progressbar);
				
		SharedPreferences sharePrefer=getSharedPreferences("fuwuqi_name_url", Activity.MODE_PRIVATE);
		// Server base address saved under "fuwuqi_url". It is the prefix of the request URL.
		url_fuwuqi=sharePrefer.getString("fuwuqi_url", null);
		
		// The device's unique code. It is appended as the wybm query value.
		weiyima=getIntent().getStringExtra("weiyima");
		
		mList = new ArrayList<List<String>>();
		mListView = (ListView)findViewById(R.id.wnt_lishibiaodingjilu_listview);
		mAdapter = new WntLiShiBiaoDingJiLuBaseAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		
		httpData();
	}
	
	/**
	 * Each call starts one new thread. A reply that parses but has a missing, null or empty "data"
	 * array starts another call, with no delay, until isStop is true.
	 */
	private void httpData(){
		if(!isStop){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					String all_url=url_fuwuqi+url_bufen+weiyima;
					HttpGetRequest getRe=new HttpGetRequest(WntLiShiBiaoDingJiLuActivity.this);
					String result=getRe.httpGetRequest(all_url);
					MyLog.e("tag", result);
					try {
						JSONObject obj;
						obj = new JSONObject(result);
						// A reply that is not JSON throws JSONException. That is only printed, so
						// no retry follows and the overlay stays visible.
						if(obj.has("data")&&!obj.isNull("data")){
							JSONArray arr=obj.getJSONArray("data");
							if(arr.length()!=0){
								List<List<String>> rows=new ArrayList<List<String>>();
								for (int i = 0; i < arr.length(); i++) {
									JSONObject obj2=arr.getJSONObject(i);
									// Records with a missing or null manA are skipped. The other
									// keys are read without a check, so a record lacking one of
									// them throws and drops the whole batch.
									if(obj2.has("manA")&&!obj2.isNull("manA")){
										List<String> ll=new ArrayList<String>();
										ll.add(obj2.getString("gps_time"));
										ll.add(""+IntShort.int2Short(obj2.getInt("kongA")));
										ll.add(""+IntShort.int2Short(obj2.getInt("manA")));
										// Each difference is taken from the two converted values.
										// For example, if kongA converts to 120 and manA converts
										// to 80, this column holds "40".
										ll.add(""+(IntShort.int2Short(obj2.getInt("kongA"))-IntShort.int2Short(obj2.getInt("manA"))));
										ll.add(""+IntShort.int2Short(obj2.getInt("kongB")));
										ll.add(""+IntShort.int2Short(obj2.getInt("manB")));
										ll.add(""+(IntShort.int2Short(obj2.getInt("kongB"))-IntShort.int2Short(obj2.getInt("manB"))));
										rows.add(ll);
									}
								}
								// Rows are collected on the worker thread and added to the
								// adapter list through the handler on the main thread.
								handler.obtainMessage(0, rows).sendToTarget();
							}else{
								httpData();
							}
						}else{
							httpData();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	private Handler handler=new Handler(){

		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Appends rather than replaces. The rows are built off-thread and passed as msg.obj,
			// so mList itself is only changed on the main thread.
			mList.addAll((List<List<String>>) msg.obj);
			mAdapter.notifyDataSetChanged();
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onDestroy() {
		isStop = true;
		super.onDestroy();
	}
}

/*
 * Shows a list of area names loaded from the server's ReportAreaDeep.do report, filtered by a city
 * name from the Intent or by "no" at the top level. The fetch runs on a background thread and
 * starts a new attempt whenever the reply lacks the expected keys or holds no rows, until the
 * activity is destroyed. A successful reply also sets the level field, which later decides where a
 * tapped row leads. At city level the row opens another copy of this screen for that city, and at
 * county level it opens the vehicle selection screen.
 */
package com.torrolor.shengnongji.diaoduzhihui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.dalterix.R;
import com.torrolor.adapter.DiaoDuZhiHuiShiXianListAdapyer;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class DiaoDuZhiHuiShiXianListActivity extends Activity implements OnItemClickListener{

	private TextView biaotiText;
	private ImageView blackImage;
	private ListView mListview;
	private DiaoDuZhiHuiShiXianListAdapyer mAdapter;
	private List<String> mList;
	
	private View blackView;
	private ProgressBar probar;
	
	/**
	 * jibie holds the "jiBie2" level from the last good reply and is written on the worker thread,
	 * while shi is the city filter sent to the server.
	 */
	private String jibie,shi;
	/**
	 * isStop is set in onDestroy and ends the chain of retry attempts.
	 */
	private boolean isStop=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉系统的头部
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diaoduzhihuishixianlist);
		
		Intent ii=getIntent();
		// This local jibie hides the field of the same name, so the Intent value never reaches the
		// field.
		String jibie=ii.getStringExtra("jibie");
		String name=ii.getStringExtra("name");
		// An empty level means the top level, which is sent as "no". The level "shi" sends the
		// chosen city name.
		if(jibie.equals("")){
			this.shi="no";
		}else if(jibie.equals("shi")){
			this.shi=name;
		}
		MyLog.e("tag", "市:"+this.shi);
		
		biaotiText=(TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("调度指挥");
		blackImage=(ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		blackView=findViewById(R.id.diaoduzhihuishixianlist_backview);
		probar=(ProgressBar) findViewById(R.id.diaoduzhihuishixianlist_progressbar);
		
		mList=new ArrayList<String>();
		mListview=(ListView) findViewById(R.id.diaoduzhihuishixianlist_listview);
		mAdapter=new DiaoDuZhiHuiShiXianListAdapyer(this, mList);
		mListview.setAdapter(mAdapter);
		mListview.setOnItemClickListener(this);
		
		// The fetch starts only after mList and mAdapter exist, because the handler writes into
		// them.
		httpData();
	}
	private void httpData(){
		// isStop is checked only as each attempt begins, so a request already running still
		// completes after the screen closes.
		if(!isStop){
			new Thread(new Runnable() {
				@Override
				public void run() {
					SharedPreferences sp=getSharedPreferences("fuwuqi_name_url", MODE_PRIVATE);
					String fuwuqi_url=sp.getString("fuwuqi_url", null);
					SharedPreferences butiesp=getSharedPreferences("butie", MODE_PRIVATE);
					String butie=butiesp.getString("butie", "1");
					SharedPreferences msp=getSharedPreferences("mokuai", MODE_PRIVATE);
					String mokuai=msp.getString("mokuai", "shensong");
					// The subsidy flag is added to the query, so the default "1" ends the URL with
					// "&subsidy=1". The area filters travel as POST parameters.
					String url=fuwuqi_url+"ReportAreaDeep.do?che=-1&che2=no&jiBie=all&&jiBie2=all&sheng=no&&t=nongjinum&cun=no&region=no&type=4&m=all&subsidy="+butie;
					List<NameValuePair> params=new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("shi", shi));
					params.add(new BasicNameValuePair("xian", "no"));
					params.add(new BasicNameValuePair("xiang", "no"));
					params.add(new BasicNameValuePair("hezuoshe", "no"));
					HttpPostRequest post=new HttpPostRequest(DiaoDuZhiHuiShiXianListActivity.this);
					String result=post.httpPostRequest(url, params);
					Log.e("tag", "result:"+result);
					try {
						JSONObject obj = new JSONObject(result);
						// Each retry calls httpData again from this worker, which starts a new
						// thread right away with no delay.
						if(obj.has("data")&&obj.has("jiBie")&&obj.has("jiBie2")){
							JSONArray arr=obj.getJSONArray("data");
							if(arr.length()!=0){
								// The level of the listed rows is kept for onItemClick to use.
								jibie=obj.getString("jiBie2");
								Log.e("tag", "jibie---"+jibie);
								List<String> names=new ArrayList<String>();
								for(int i=0;i<arr.length();i++){
									JSONObject obj1=arr.getJSONObject(i);
									if(obj1.has("name")){
										String name=obj1.getString("name");
										// Names are collected on the worker thread and handed to
										// mList on the UI thread, through handler.
										names.add(name);
									}else{
										// Names collected before the bad item are dropped, and
										// the retry starts over.
										httpData();
										return;
									}
								}
								// The complete name list is sent as msg.obj, so mList changes only
								// on the UI thread.
								handler.obtainMessage(0, names).sendToTarget();
							}else{
								httpData();
							}
						}else{
							httpData();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	private Handler handler=new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			// New rows are appended to the list, which starts empty for each screen.
			mList.addAll((List<String>) msg.obj);
			mAdapter.notifyDataSetChanged();
			blackView.setVisibility(View.GONE);
			probar.setVisibility(View.GONE);
		};
	};
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// A row at "shi" level opens this screen again with that city as the filter. A row at
		// "xian" level opens vehicle selection with the marker "xiantwo", and a row at any other
		// level does nothing.
		if(jibie.equals("shi")){
			Intent ii_shi=new Intent(this,DiaoDuZhiHuiShiXianListActivity.class);
			ii_shi.putExtra("jibie", "shi");
			ii_shi.putExtra("name", mList.get(position));
			startActivity(ii_shi);
		}else if(jibie.equals("xian")){
			Intent ii_xian=new Intent(this,DiaoDuZhiHuiXuanCheActivity.class);
			ii_xian.putExtra("biaozhi", "xiantwo");
			ii_xian.putExtra("name", mList.get(position));
			startActivity(ii_xian);
		}
	}
	@Override
	protected void onDestroy() {
		// Setting the flag before super.onDestroy stops any later attempt from starting a new
		// thread.
		isStop=true;
		super.onDestroy();
	}
}

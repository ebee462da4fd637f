/*
 * Shows a list of servers fetched as JSON and returns the chosen one to the calling activity. On
 * create, and on the title-bar refresh, it checks connectivity and starts a background thread that
 * downloads an array of [name, url] rows. The parsed rows are copied into mList and urlList on the
 * main thread, and the two lists stay index-aligned so that a list position selects the matching
 * URL. Three handlers report empty data, success or failure. Tapping a row with a non-empty URL
 * finishes the activity with result code 5 and the name and URL as extras.
 */
package com.example.dalterix;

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

import com.dalterix.adapter.FuWuQiBaseAdapter;
import com.dalterix.other.PublicClass;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class FuWuQiActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	private ImageView blackImage;
	private TextView rightText;
	private TextView biaotiText;
	private ProgressBar proBar;
	private ListView mListView;
	//当前服务器地址
	private String fuwuqiurl=PublicClass.host("http://203.0.113.10:89/xxdz/ServersUrl.action");
	
	private FuWuQiBaseAdapter mAdapter;
	private List<String> mList;
	/**
	 * Parallel to mList: index i in both lists describes the same server, and onItemClick relies
	 * on that.
	 */
	private List<String> urlList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This runs before setContentView because window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fuwuqi);
		biaotiText=(TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText("服务器列表");
		blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
		rightText=(TextView)findViewById(R.id.biaoti_title_right);
		rightText.setText("刷新");
		blackImage.setOnClickListener(this);
		rightText.setOnClickListener(this);
		
		proBar=(ProgressBar)findViewById(R.id.fuwuqi_probar);
		mListView=(ListView)findViewById(R.id.fuwuqi_listview);
		mListView.setOnItemClickListener(this);
		
		mList=new ArrayList<String>();
		urlList=new ArrayList<String>();	
		mAdapter=new FuWuQiBaseAdapter(FuWuQiActivity.this, mList);
		mListView.setAdapter(mAdapter);
		
		// Without a connection no load starts, and the user must tap refresh later.
		boolean isNetworkOK=isNetConnected(FuWuQiActivity.this);
		if(!isNetworkOK){
			Toast.makeText(FuWuQiActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
		}else{
			httpData();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.biaoti_titleblack_image:
			finish();
			break;
		case R.id.biaoti_title_right:
			boolean isNetworkOK=isNetConnected(FuWuQiActivity.this);
			if(!isNetworkOK){
				Toast.makeText(FuWuQiActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
			}else{
				// Both lists are emptied and the list view hidden before the reload, so old rows
				// are not shown while the fetch runs.
				mList.clear();
				urlList.clear();
				proBar.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				httpData();
			}
			break;
		}
	}
	
	/**
	 * Used when the array, or any row in it, is empty. It only shows a toast and changes neither
	 * the progress bar nor the list visibility.
	 */
	private Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			Toast.makeText(FuWuQiActivity.this, "数据为空,请刷新", Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Shows the list only after the loaded rows have been copied into both lists on the main thread;
	 * the adapter shares mList by reference.
	 */
	private Handler handler2 = new Handler() {
		public void handleMessage(Message msg) {
			proBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mAdapter.notifyDataSetChanged();
		}
	};
	/**
	 * Runs on the main thread when loading fails, hiding the progress bar and telling the user.
	 */
	private Handler handler3 = new Handler() {
		public void handleMessage(Message msg) {
			proBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mAdapter.notifyDataSetChanged();
			Toast.makeText(FuWuQiActivity.this, "加载失败,请刷新", Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * The request runs on a new thread so the network call stays off the main thread. Results
	 * reach the UI only through the three handlers, which were created with the activity on the
	 * main thread and so run there.
	 */
	private void httpData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpGet hg = null;
					hg = new HttpGet(fuwuqiurl);
					HttpClient client = new DefaultHttpClient();
					HttpResponse httpRes = client.execute(hg);
					String result = EntityUtils.toString(httpRes.getEntity());
					// An empty body is treated as a failure (handler3), not as empty data.
					if (result == null || result.length() == 0){
						handler3.sendEmptyMessage(3);
						return;
					}
					// A body that is not a JSON array throws JSONException and ends in handler3.
					JSONArray arr = new JSONArray(result);
					if(arr.length()==0){
						handler1.sendEmptyMessage(1);
						return;
					}
					final List<String> names=new ArrayList<String>();
					final List<String> urls=new ArrayList<String>();
					// The loop starts at index 1, so element 0 is never read. An array of length 1
					// yields no rows, and handler2 still shows the now-empty list.
					for(int i=1; i<arr.length(); i++){
						JSONArray jj=arr.getJSONArray(i);
						// One empty row aborts the whole load; the rows read so far are dropped.
						if(jj.length()==0){
							handler1.sendEmptyMessage(1);
							return;
						}
						// A row with a single element makes getString(1) throw JSONException,
						// which fails the whole load through handler3.
						String fuwuqiname=jj.getString(0);
						
						// This local shadows the field of the same name. An empty second element
						// keeps "", which onItemClick treats as an unusable server.
						String fuwuqiurl="";
						if(!jj.getString(1).isEmpty()){
							fuwuqiurl=jj.getString(1);
						}
						names.add(fuwuqiname);
						urls.add(fuwuqiurl);
					}
					// This runnable and the message below go into the same main-thread queue in
					// order. The copy therefore finishes before handleMessage calls
					// notifyDataSetChanged.
					handler2.post(new Runnable() {
						@Override
						public void run() {
							mList.clear();
							urlList.clear();
							mList.addAll(names);
							urlList.addAll(urls);
						}
					});
					handler2.sendEmptyMessage(2);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler3.sendEmptyMessage(3);
				} catch (IOException e) {
					e.printStackTrace();
					handler3.sendEmptyMessage(3);
				} catch (JSONException e) {
					e.printStackTrace();
					handler3.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes urlList directly, so it depends on urlList and mList having been
		// filled together.
		if(urlList.get(position).equals("")){
			Toast.makeText(FuWuQiActivity.this, "此服务器不能使用", Toast.LENGTH_SHORT).show();
		}else{
			Intent intent=new Intent();
			intent.putExtra("fuwuqi_name", mList.get(position));
			intent.putExtra("fuwuqi_url", urlList.get(position));
			// The caller receives result code 5, with the selected name and URL under
			// "fuwuqi_name" and "fuwuqi_url".
			setResult(5, intent);
			finish();
		}
	}
	
	/***判断是否有网络*/
	public boolean isNetConnected(Context context){
		// Returns false for a null context or when there is no active network. Otherwise it
		// returns true only when the active network is both connected and available.
		if(context != null){
			ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
	 
			if(mNetInfo != null && mNetInfo.isConnected()){
				return mNetInfo.isAvailable();
			}
		}
		return false;
	}
}

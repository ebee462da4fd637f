/*
 * Fetches a server list as JSON on a background thread, shows it in a list, and saves the tapped
 * entry's name, URL, IP and fourth field into the preferences file that NongjiSheZhiActivity reads
 * the URL from. Four parallel lists hold one column each. They must stay index-aligned because
 * onItemClick reads all four at the same position. handler1 reports failure or empty data, and
 * handler2 reveals the list once new data is in place. Refresh clears the lists and repeats the
 * fetch.
 */
package com.torrolor.shengnongji;

import android.app.Activity;
import android.content.Context;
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
import com.torrolor.adapter.FuWuQiNewBaseAdapter;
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

public class FuWuQiNewActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {

	private TextView biaotiText,rightText;
	private ImageView blackImage;
	private ProgressBar proBar;
	private ListView mListView;
	
	private String fuwuqiurl = PublicClass.host("http://203.0.113.10:89/xxdz/ServersUrl.action");
	private List<String> mList;
	/**
	 * These hold row fields 1, 2 and 3 beside the names in mList, and are only written on the main
	 * thread.
	 */
	private List<String> urlList,ipList,postList;
	private FuWuQiNewBaseAdapter mAdapter;
	
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fuwuqinew);
		
		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("服务器列表");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		rightText = (TextView) findViewById(R.id.biaoti_title_right);
		rightText.setText("刷新");
		blackImage.setOnClickListener(this);
		rightText.setOnClickListener(this);
		
		proBar = (ProgressBar) findViewById(R.id.fuwuqi_probar);
		mListView = (ListView) findViewById(R.id.fuwuqi_listview);
		mListView.setOnItemClickListener(this);
		
		mList = new ArrayList<String>();
		urlList = new ArrayList<String>();
		ipList = new ArrayList<String>();
		postList = new ArrayList<String>();
		
		mAdapter = new FuWuQiNewBaseAdapter(FuWuQiNewActivity.this, mList);
		mListView.setAdapter(mAdapter);
		
		if (! isNetConnected(FuWuQiNewActivity.this)) {
			Toast.makeText(FuWuQiNewActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
		}else{
			httpData();
		}
	}
	
	public void onClick(View vv) {
		int id = vv.getId();
		if (id == R.id.biaoti_titleblack_image) {
			finish();
		} else if (id == R.id.biaoti_title_right) {
			if (! isNetConnected(FuWuQiNewActivity.this)) {
				Toast.makeText(FuWuQiNewActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
				return;
			}
			// All four lists are cleared together to stay aligned, and the list is hidden while
			// loading until handler2 shows it again.
			mList.clear();urlList.clear();ipList.clear();postList.clear();
			proBar.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			httpData();
		}
	}
	private void httpData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpGet httpget = new HttpGet(fuwuqiurl);
					HttpClient httpclient = new DefaultHttpClient();
					HttpResponse httpRes = httpclient.execute(httpget);
					String result = EntityUtils.toString(httpRes.getEntity());
					// Code 3 means failure: an empty body, a network error or malformed JSON. That
					// includes a row with fewer than four entries, since getString throws on a
					// missing index.
					if (result == null || result.length() ==0) {
						handler1.sendEmptyMessage(3);
						return;
					}
					JSONArray arr = new JSONArray(result);
					// Code 1 means no data: an empty outer array, or any empty row, aborts the
					// whole load.
					if (arr.length() == 0) {
						handler1.sendEmptyMessage(1);
						return;
					}
					// Rows are collected into local lists so the shared lists are never touched
					// off the main thread.
					final List<String> names = new ArrayList<String>(),urls = new ArrayList<String>(),ips = new ArrayList<String>(),posts = new ArrayList<String>();
					// Reading starts at index 1, so the outer array's first entry is never read;
					// an array of three entries yields two rows.
					for(int i = 1;i < arr.length();i++) {
						JSONArray arr2 = arr.getJSONArray(i);
						if (arr2.length() == 0) {
							handler1.sendEmptyMessage(1);
							return;
						}
						// Each row is read as name, url, ip and a fourth field. An empty url is
						// kept and later marks the server as unusable.
						String name = arr2.getString(0);                    
						String urlS = "";if (! arr2.getString(1).isEmpty()) {urlS = arr2.getString(1);}
						String ipStr = "";if (! arr2.getString(2).isEmpty()) {ipStr = arr2.getString(2);}
						String postStr = "";if (! arr2.getString(3).isEmpty()) {postStr = arr2.getString(3);}
						names.add(name);
						urls.add(urlS);
						ips.add(ipStr);
						posts.add(postStr);
					}
					// The copy is queued on handler2 before message 2 is sent, so it runs first
					// and notifyDataSetChanged sees the new rows.
					handler2.post(new Runnable() {
						@Override
						public void run() {
							mList.clear();urlList.clear();ipList.clear();postList.clear();
							mList.addAll(names);urlList.addAll(urls);ipList.addAll(ips);postList.addAll(posts);
						}
					});
					handler2.sendEmptyMessage(2);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler1.sendEmptyMessage(3);
				}catch (IOException e) {
					e.printStackTrace();
					handler1.sendEmptyMessage(3);
				} catch (JSONException e) {
					e.printStackTrace();
					handler1.sendEmptyMessage(3);
				}
			}
		}).start();
	}
	private Handler handler1 = new Handler(){
		public void handleMessage(Message msge) {
			// Code 3 also hides the progress bar. Code 1 only shows the empty-data toast.
			if (msge.what == 3) {
				mAdapter.notifyDataSetChanged();
				proBar.setVisibility(View.GONE);
				Toast.makeText(FuWuQiNewActivity.this, "加载失败,请刷新", Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(FuWuQiNewActivity.this, "数据为空,请刷新", Toast.LENGTH_SHORT).show();
		}
	};
	private Handler handler2 = new Handler(){
		public void handleMessage(Message msge) {
			proBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mAdapter.notifyDataSetChanged();
		}
	};
	
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// An empty URL means the server cannot be picked, so nothing is saved.
		if (urlList.get(position).equals("")) {
			Toast.makeText(FuWuQiNewActivity.this, "此服务器不能使用", Toast.LENGTH_SHORT).show();
			return;
		}
		// These keys are shared with NongjiSheZhiActivity, which builds its page address from
		// fuwuqi_url. commit writes synchronously before finish.
		SharedPreferences share = getSharedPreferences("fuwuqi_name_url", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putString("fuwuqi_name", mList.get(position));
		editor.putString("fuwuqi_url", urlList.get(position));
		editor.putString("fuwuqi_ip", ipList.get(position));
		editor.putString("fuwuqi_post", postList.get(position));
		editor.commit();
		finish();
	}
	
	/**
	 * Returns true only when a context is given and the active network exists, is connected and is
	 * available.
	 */
	public boolean isNetConnected(Context context) {
    	if (context != null) {
    		ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    		NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
    		if (mNetInfo != null) {
				if(mNetInfo.isConnected()){
					return mNetInfo.isAvailable();
				}
			}
    	}
    	return false;
    }
}

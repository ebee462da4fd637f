/*
 * Shows a list of cooperative notices fetched from the server and opens a detail screen for a
 * tapped item. onCreate derives the server and image base addresses, binds the adapter to the
 * shared dataList and imageList, and starts httpData when a network is present. httpData parses
 * rows on a worker thread and hands them to handler_data, which starts a one-at-a-time image
 * chain: httpImage fetches the picture for imgindex, and handler_succ or handler_fail records it
 * and requests the next until every row has an entry. All list changes happen in the handlers, on
 * the main thread.
 */
package com.dalterix.hezuosheguanli;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.adapter.HeZuoSheNeiBuPeiXunBaseAdapter;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeZuoSheTongZhiGongGaoActivity extends Activity implements AdapterView.OnItemClickListener{
	private View blackView;//透明框
	private ProgressBar proBar;//加载中
	private TextView biaotiText;//标题
	private ImageView blackImage;//返回按钮
	private ImageView rightImage;//下拉图标
	private ListView mListView;//内容列表
	/**
	 * Each row holds five strings: index 0 is empty, then title, text, release time and photo file
	 * name, in that order.
	 */
	private List<List<String>> dataList;//数据
	private String uid,fuwuqi_url,image_url;//用户id，服务器地址,获取图片的服务器
	/**
	 * Kept index-aligned with dataList: entry i is row i's picture, or null when there is none or
	 * it failed to load.
	 */
	private List<Bitmap> imageList;//图片 
	private HeZuoSheNeiBuPeiXunBaseAdapter mAdapter;
	/**
	 * Row whose image is fetched next; it always equals imageList.size() because each handler adds
	 * one entry before incrementing it.
	 */
	private int imgindex=0;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Must run before setContentView, which the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nongjiguanlisyjl);
		
		//获取该用户id
		SharedPreferences sharePreferences = getSharedPreferences("hzszhlogin_success", MODE_PRIVATE);
		uid = sharePreferences.getString("userid2", "");
		//获取服务器地址
		PublicClass pc = new PublicClass();
		fuwuqi_url = pc.TDFUWUQI;
		String [] one = fuwuqi_url.split("//");
		String [] two = one[1].split("/");
		image_url = one[0]+"//"+two[0]+"/";
		
		biaotiText = (TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText("通知公告");
		
		blackImage= (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View vv) {
				finish();
			}
		});
		
		rightImage = (ImageView)findViewById(R.id.biaoti_title_right);
		rightImage.setImageResource(R.drawable.xialatu);
		rightImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The "tzgg" flag tells the publishing screen to post a notice rather than another
				// kind of item.
				Intent ii = new Intent(HeZuoSheTongZhiGongGaoActivity.this,HeZuoSheNeiBuPeiXunFaBuActivity.class);
				ii.putExtra("bz", "tzgg");
				startActivity(ii);
			}
		});
		
		dataList=new ArrayList<List<String>>();
		imageList=new ArrayList<Bitmap>();
		
		blackView=findViewById(R.id.nongjiguanlisyjl_blackview);
		proBar=(ProgressBar) findViewById(R.id.nongjiguanlisyjl_probar);
		mListView=(ListView) findViewById(R.id.nongjiguanlisyjl_listView);
		
		// The adapter receives the same list objects, so changes made later by the handlers appear
		// after notifyDataSetChanged.
		mAdapter=new HeZuoSheNeiBuPeiXunBaseAdapter(HeZuoSheTongZhiGongGaoActivity.this, dataList, imageList, "tzgg");
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		if(isNetConnected(HeZuoSheTongZhiGongGaoActivity.this)){
			httpData();
		}else{
			Toast.makeText(HeZuoSheTongZhiGongGaoActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent ii = new Intent(HeZuoSheTongZhiGongGaoActivity.this,HeZuoSheTongYongXiangQingActivity.class);
		// Indexes 1 to 3 match the row layout built in httpData.
		ii.putExtra("title", dataList.get(position).get(1));
		ii.putExtra("text", dataList.get(position).get(2));
		ii.putExtra("time", dataList.get(position).get(3));
		// Images load one by one after the text, so a tapped row may have no image entry yet; the
		// size check avoids an index error in that case.
		if (imageList.size() > position) {
			if (imageList.get(position) != null) {
				HeZuoSheTongYongXiangQingActivity.putPhoto(this, ii, imageList.get(position));
			}
		
		}
		startActivity(ii);
	}
	
	/**
	 * 请求网络数据
	 */
	private void httpData(){
		new Thread(new Runnable() {			
			@Override
			public void run() {
				String all_url =fuwuqi_url+"XinWen.do";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("u", uid));
				params.add(new BasicNameValuePair("m", "list"));
				// Type "3" and m "list" select the notice listing; u identifies the user read in
				// onCreate.
				params.add(new BasicNameValuePair("type", "3"));
				HttpPostRequest postRe = new HttpPostRequest(HeZuoSheTongZhiGongGaoActivity.this);
				String result = postRe.httpPostRequest(all_url, params);
				if (result != null && result.length() != 0) {
					try {
						JSONObject obj = new JSONObject(result);
						if(obj.has("ztm")){
							String ztm = obj.getString("ztm");
							if(ztm.equals("0")){
								JSONArray arr = obj.getJSONArray("data");
								List<List<String>> newRows = new ArrayList<List<String>>();
								// An empty array gets its own message so the user sees "no data"
								// instead of an empty list with no explanation.
								if(arr.length()==0){
									handler_data0.sendEmptyMessage(2);
									return;
								}
								for(int i=0;i<arr.length();i++){
									JSONObject obj2 = arr.getJSONObject(i);
									List<String> ll = new ArrayList<String>();
									// Index 0 is left empty so the other fields stay at the
									// positions onItemClick and httpImage read.
									ll.add("");
									ll.add(obj2.getString("title"));
									ll.add(obj2.getString("text"));
									ll.add(obj2.getString("releasetime"));
									// getString throws if any key is missing, which drops the
									// whole batch and ends in handler_null.
									ll.add(obj2.getString("photo"));
									// Rows are collected here and added to dataList in
									// handler_data on the main thread.
									newRows.add(ll);
								}
								// The rows are passed as the message object so dataList is only
								// touched on the main thread.
								handler_data.obtainMessage(3, newRows).sendToTarget();
							}else{
								handler_ztmfail.sendEmptyMessage(4);
							}
						}else{
							handler_ztmfail.sendEmptyMessage(4);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						handler_null.sendEmptyMessage(1);
					}
				} else {// 返回为null
					// Null or empty replies hide the loading cover and show a toast.
					handler_null.sendEmptyMessage(1);
				}
			}
		}).start();
	}
	
	//请求网络，接收图片
		private void httpImage(){
			new Thread(new Runnable() {				
				@Override
				public void run() {
					// Rows without a photo go straight to handler_fail, which adds a null entry so
					// the chain stays aligned.
					if(dataList.get(imgindex).get(4).equals("")){//没有图片
						handler_fail.sendEmptyMessage(0);
						return;
					}
					try {
						String url = image_url+"photos2/"+dataList.get(imgindex).get(4);
						MyLog.e("tag", "--------"+url);
						URL mUrl = new URL(url);
						HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
						conn.setConnectTimeout(8000);
						conn.setRequestMethod("GET");
						MyLog.e("tag", "状态码:"+conn.getResponseCode());
						if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
							InputStream ins = conn.getInputStream();
							// decodeStream can return null for undecodable data; handler_succ then
							// stores that null like a missing image.
							Bitmap bb = BitmapFactory.decodeStream(ins);
							Message mess = new Message();
							mess.obj = bb;
							handler_succ.sendMessage(mess);
						}else{
							handler_fail.sendEmptyMessage(0);
						}
						
					} catch (Exception e) {
						// 出错时按无图片处理，继续加载后面的图片
						handler_fail.sendEmptyMessage(0);
					}
					
				}
			}).start();
		}
		
		/**
		 * These handlers are created with the activity on the main thread, so their handleMessage
		 * runs there; the "what" codes are not read, and each outcome is told apart only by which
		 * handler gets the message.
		 */
		private Handler handler_null = new Handler(){
			public void handleMessage(android.os.Message msg) {
				blackView.setVisibility(View.GONE);
				proBar.setVisibility(View.GONE);
				Toast.makeText(HeZuoSheTongZhiGongGaoActivity.this, "返回数据为null", Toast.LENGTH_LONG).show();
			};
		};
		private Handler handler_ztmfail = new Handler(){
			public void handleMessage(android.os.Message msg) {
				blackView.setVisibility(View.GONE);
				proBar.setVisibility(View.GONE);
				Toast.makeText(HeZuoSheTongZhiGongGaoActivity.this, "返回ztm不为0", Toast.LENGTH_LONG).show();
			};
		};
		private Handler handler_data0 = new Handler(){
			public void handleMessage(android.os.Message msg) {
				blackView.setVisibility(View.GONE);
				proBar.setVisibility(View.GONE);
				Toast.makeText(HeZuoSheTongZhiGongGaoActivity.this, "没有数据", Toast.LENGTH_LONG).show();
			};
		};
		private Handler handler_data = new Handler(){
			public void handleMessage(android.os.Message msg) {
				blackView.setVisibility(View.GONE);
				proBar.setVisibility(View.GONE);
				// The rows are appended before the chain starts, so the chain's loop bound is the
				// full row count.
				dataList.addAll((List<List<String>>) msg.obj);
				mAdapter.notifyDataSetChanged();
				if(dataList.size()>0){
					// Starts from the current imgindex, which is 0 on the first load.
					httpImage();
				}
			};
		};	
		private Handler handler_succ = new Handler(){
			public void handleMessage(android.os.Message msg) {
				Bitmap bb = (Bitmap) msg.obj;
				imageList.add(bb);
				mAdapter.notifyDataSetChanged();
				imgindex++;
				// Stops once every row has an image entry; each step starts the next thread, so
				// downloads never overlap.
				if(imgindex<dataList.size()){
					httpImage();
				}
			};
		};	
		private Handler handler_fail = new Handler(){
			public void handleMessage(android.os.Message msg) {
				// Null keeps imageList positions matched to rows even when a download fails.
				imageList.add(null);
				imgindex++;
				if(imgindex<dataList.size()){
					httpImage();
				}
			};
		};	
		
		/**
		 * 判断网络连接
		 * @param mContext
		 * @return true -- 有网络  false -- 无网络
		 */
		public boolean isNetConnected(Context mContext) {
			// Returns false for a null context or when there is no active network; otherwise the
			// network must be both connected and available.
			if (mContext != null) {
				ConnectivityManager mCnnManager = (ConnectivityManager) mContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
				if (mNetInfo != null) {
					if (mNetInfo.isConnected()) {
						return mNetInfo.isAvailable();
					}
				}
			}
			return false;
		}
}

/*
 * Shows a paged list of used farm machinery listings, with one image per listing and a tappable
 * last row that loads the next page. httpData posts the page size and the last seen id on a worker
 * thread and parses each record into itemList. It then posts the merge into dataList to the main
 * thread, where dataList ends with a one-element marker row, "有" (more) or "无" (no more).
 * handler_ztmzq then starts a chain of httpImage calls that fetches one image at a time and
 * appends a bitmap or null to dataImgList. Because of this chain, dataImgList index i matches
 * dataList row i.
 */
package com.dalterix.chagongxu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.dalterix.adapter.CGXErShouNongJiBaseAdapter;
import com.dalterix.other.CloseActivityClass;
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

//查供需--二手农机
public class CGXErShouNongJiActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,CGXErShouNongJiBaseAdapter.MyCGXErShouNongJiListener{

	private ListView mListView;
	/**
	 * Rows the adapter shows: each row holds the 14 strings of one record, and the last row is the
	 * single-element "有"/"无" marker.
	 */
	private List<List<String>> dataList;     
	/**
	 * Records of the current page only; filled on the worker thread, then read by the image chain
	 * through imgindex and cleared before the next page.
	 */
	private List<List<String>> itemList;
	/**
	 * One bitmap or null per record row, appended in the same order as dataList, across all pages.
	 */
	private List<Bitmap> dataImgList;
	private String tiao="15";                              //默认显示条数
	/**
	 * Id of the last record of the most recent page, sent as lastID so the server returns the
	 * records after it; stays unchanged when a page is empty or fails to parse.
	 */
	private String lastid="0";
	// 是否正在加载下一页
	private volatile boolean loading=false;
	/**
	 * Position in itemList of the record whose image is being fetched; reset to 0 for each page.
	 */
	private int imgindex=0;
	private CGXErShouNongJiBaseAdapter mAdapter;
	
	private ProgressBar proBar;
	private TextView biaotiText;
	private ImageView blackImage;
	private ImageView bigImage;
	private View blackView;
	
	private String fuwuqi_url;
	/**
	 * Scheme and host of fuwuqi_url with a trailing slash, used as the base for photo URLs.
	 */
	private String imagehttp_url;
	
	/**
	 * Used both for an empty response and for a JSON error; it clears the loading flag and hides
	 * the overlay so another request can start.
	 */
	private Handler handler_null=new Handler(){
		public void handleMessage(Message msg) {
			loading=false;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(CGXErShouNongJiActivity.this, "返回数据为null,请重新查看", Toast.LENGTH_SHORT).show();
		}
	};	
	/**
	 * Handles any status code other than "0" and "000103" and shows it in a toast.
	 */
	private Handler handler_ztmother=new Handler(){
		public void handleMessage(Message msg) {
			loading=false;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			String ztm=(String) msg.obj;
			Toast.makeText(CGXErShouNongJiActivity.this, "ztm为"+ztm, Toast.LENGTH_SHORT).show();
		}
	};
	private Handler handler_ztmcanshu=new Handler(){
		public void handleMessage(Message msg) {
			loading=false;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(CGXErShouNongJiActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
		}
	};	
	/**
	 * Both the merge runnable and this message go to the main looper, in that order, so the
	 * adapter is notified only after dataList has its new rows.
	 */
	private Handler handler_ztmzq=new Handler(){
		public void handleMessage(Message msg) {
			loading=false;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			
			mAdapter.notifyDataSetChanged();			
			if (itemList.size()>0) {
				httpImage();
			}
		}
	};	
	/**
	 * The image may be null if BitmapFactory could not decode the stream. Requests run one after
	 * another, so images arrive in row order.
	 */
	private Handler handler_succ=new Handler(){
		public void handleMessage(Message msg) {
			Bitmap bb=(Bitmap) msg.obj;
			dataImgList.add(bb);
			mAdapter.notifyDataSetChanged();
			
			imgindex++;
			if (imgindex<itemList.size()) {
				httpImage();
			}
		}
	};
	/**
	 * Appending null keeps later images aligned with their rows.
	 */
	private Handler handler_fail=new Handler(){
		public void handleMessage(Message msg) {
			dataImgList.add(null);
			imgindex++;
			if (imgindex<itemList.size()) {
				httpImage();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cgxershounongji);
		CloseActivityClass.activityList.add(this);

		PublicClass pc=new PublicClass();
		fuwuqi_url=pc.TDFUWUQI;
		
		String[] one=fuwuqi_url.split("//");
		String[] two=one[1].split("/");
		imagehttp_url=one[0]+"//"+two[0]+"/";
		
		biaotiText=(TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("二手农机");
		blackImage=(ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		bigImage=(ImageView) findViewById(R.id.cgxershounongji_bigimageview);
		bigImage.setOnClickListener(this);
		blackView=findViewById(R.id.cgxershounongji_blackview);
		proBar=(ProgressBar) findViewById(R.id.cgxershounongji_probar);
		
		dataList=new ArrayList<List<String>>();
		itemList=new ArrayList<List<String>>();
		dataImgList=new ArrayList<Bitmap>();
		mListView=(ListView) findViewById(R.id.cgxershounongji_listView);
		mAdapter=new CGXErShouNongJiBaseAdapter(this,this,dataList,dataImgList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		// With no network, no request is made and the list stays empty, with no marker row.
		if (!isNetConnected(this)) {
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
			return;
		}
		httpData();
	}
	
	
	
	/**
	 * Requests the page after lastid with tiao records, type 1 and an empty key.
	 */
	private void httpData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String allUrl=fuwuqi_url+"NongJiJiaoYi.do";
				
				List<NameValuePair> params=new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", "list"));
				params.add(new BasicNameValuePair("tiao", tiao));
				params.add(new BasicNameValuePair("lastID", lastid));
				params.add(new BasicNameValuePair("type", "1"));
				params.add(new BasicNameValuePair("key", ""));
				
				HttpPostRequest postRe=new HttpPostRequest(CGXErShouNongJiActivity.this);
				String result=postRe.httpPostRequest(allUrl, params);
				MyLog.e("tag", "----"+result);
				if (result==null||result.length()==0) {
					handler_null.sendEmptyMessage(0);
					return;
				}
				try {
					JSONObject obj=new JSONObject(result);
					String ztm=obj.getString("ztm");
					if (ztm.equals("0")) {
						JSONArray arr=obj.getJSONArray("data");
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj2=arr.getJSONObject(i);
							// Fields go in fixed positions 0 to 13, with photo at 9 and id at 13.
							// httpImage reads index 9, so this order must be kept.
							List<String> ll=new ArrayList<String>();
							ll.add(obj2.getString("username"));
							ll.add(obj2.getString("lxfs"));
							ll.add(obj2.getString("njzl"));
							ll.add(obj2.getString("ggxh"));
							ll.add(obj2.getString("njpp"));
							ll.add(obj2.getString("csjg"));
							ll.add(obj2.getString("gmsj"));
							ll.add(obj2.getString("remark"));
							ll.add(obj2.getString("position"));
							// A missing or empty "photo" is stored as "无", which the image and
							// detail code read as no photo.
							if (obj2.optString("photo").length()==0) {
								ll.add("无");
							}else {
								ll.add(obj2.getString("photo"));
							}
							ll.add(obj2.getString("fbdate"));
							ll.add(""+obj2.getDouble("lng"));
							ll.add(""+obj2.getDouble("lat"));
							ll.add(""+obj2.getInt("id"));
							itemList.add(ll);
							
							// Only the last record updates lastid, so the next request continues
							// after this page.
							if (i==arr.length()-1) {
								lastid=""+obj2.getInt("id");
							}
						}
						
						// dataList is read by the adapter on the main thread, so it is changed
						// only inside this posted runnable.
						handler_ztmzq.post(new Runnable() { @Override public void run() {
						// On the first page, a full page gets "有" because more records may exist,
						// and anything else gets "无". Example: with tiao 15, 15 records give rows
						// 0 to 14 plus "有". With 9 records the marker is "无".
						if (dataList.size()==0) {
							if (itemList.size()==0) {
								List<String> ll=new ArrayList<String>();
								ll.add("无");
								dataList.add(ll);
							}else if (itemList.size()==Integer.parseInt(tiao)) {
								dataList.addAll(itemList);
								
								List<String> ll=new ArrayList<String>();
								ll.add("有");
								dataList.add(ll);
							}else if (itemList.size()<Integer.parseInt(tiao)) {
								dataList.addAll(itemList);
								
								List<String> ll=new ArrayList<String>();
								ll.add("无");
								dataList.add(ll);
							}else {
								dataList.addAll(itemList);
								
								List<String> ll=new ArrayList<String>();
								ll.add("无");
								dataList.add(ll);
							}
						}else {
							// On later pages the old marker is removed first, so the new records
							// directly follow the earlier ones and keep their alignment with
							// dataImgList.
							if (itemList.size()==0) {
								//移除末尾的加载标记行
								dataList.remove(dataList.size()-1);
								
								List<String> ll=new ArrayList<String>();
								ll.add("无");
								dataList.add(ll);
							}else if (itemList.size()==Integer.parseInt(tiao)) {
								
								dataList.remove(dataList.size()-1);
								dataList.addAll(itemList);
								
								List<String> ll=new ArrayList<String>();
								ll.add("有");
								dataList.add(ll);
							}else if (itemList.size()<Integer.parseInt(tiao)) {
								dataList.remove(dataList.size()-1);
								dataList.addAll(itemList);
								
								List<String> ll=new ArrayList<String>();
								ll.add("无");
								dataList.add(ll);
							}else {
								dataList.remove(dataList.size()-1);
								dataList.addAll(itemList);
								
								List<String> ll=new ArrayList<String>();
								ll.add("无");
								dataList.add(ll);
							}
						}
						}});
						
						
						// dataList is changed on the main thread by the runnable posted above,
						// and the handler then notifies the adapter.
						handler_ztmzq.sendEmptyMessage(1);
					}else if(ztm.equals("000103")){
						// Status "000103" means a parameter error.
						handler_ztmcanshu.sendEmptyMessage(2);
					}else {
						Message mess=new Message();
						mess.obj=ztm;
						handler_ztmother.sendMessage(mess);
					}
				} catch (JSONException e) {
					// No merge runs, so the marker row and lastid stay as they were, and tapping
					// the marker retries the same page.
					loading=false;
					e.printStackTrace();
					handler_null.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	
	/**
	 * Each call sends exactly one message, to handler_succ or handler_fail, and that handler
	 * starts the next call. The chain therefore runs through the whole page and stops after its
	 * last record.
	 */
	private void httpImage() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Field 9 holds the photo path list, or "无" when the server sent no or an empty
				// photo string. Only the first comma-separated path is fetched.
				if (itemList.get(imgindex).get(9).equals("无")) {
					handler_fail.sendEmptyMessage(0);
					return;
				}
				try {
					String[] pathArr=itemList.get(imgindex).get(9).split(",");
					// Example: "a.jpg,b.jpg" gives imagehttp_url + "photos2/a.jpg".
					String url=imagehttp_url+"photos2/"+pathArr[0];
					MyLog.e("tag", "--------"+url);
					HttpURLConnection conn=(HttpURLConnection) new URL(url).openConnection();
					// Only the connect timeout is set, at 8 seconds.
					conn.setConnectTimeout(8000);
					conn.setRequestMethod("GET");
					MyLog.e("tag", "状态码:"+conn.getResponseCode());
					// A non-200 status counts as a missing image.
					if (conn.getResponseCode()==HttpURLConnection.HTTP_OK) {
						InputStream ins=conn.getInputStream();
						Bitmap bb=BitmapFactory.decodeStream(ins);
						Message mess=new Message();
						mess.obj=bb;
						handler_succ.sendMessage(mess);
					}else {
						handler_fail.sendEmptyMessage(0);
					}
				} catch (Exception w) {
					handler_fail.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.biaoti_titleblack_image:
			finish();
			break;
		case R.id.cgxershounongji_bigimageview:
			// Tapping the enlarged image hides it again.
			bigImage.setVisibility(View.GONE);
			break;
		}
		
	}
	
	@Override
	public void zhaopianclickFun(int position) {
		bigImage.setVisibility(View.VISIBLE);
		if (position>=dataImgList.size()) {
			bigImage.setImageResource(R.drawable.moren);
		}else {
			if (dataImgList.get(position)==null) {
				bigImage.setImageResource(R.drawable.moren);
			}else {
				bigImage.setImageBitmap(dataImgList.get(position));
			}
		}
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A "无" marker means every record has been loaded.
		if (position==dataList.size()-1&&dataList.get(position).get(0).equals("无")) {
			Toast.makeText(this, "已全部加载完成", Toast.LENGTH_SHORT).show();
		}else if (position==dataList.size()-1&&dataList.get(position).get(0).equals("有")) {
			if (!isNetConnected(this)) {
				Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
				return;
			}
			// Until every row shown has its image (or null) in dataImgList, the image chain still
			// reads itemList and imgindex, so the next page waits for it.
			if (loading||dataImgList.size()<dataList.size()-1) {
				return;
			}
			loading=true;
			// Resetting imgindex and itemList before the request, once the previous page's images
			// are done, makes the next image pass index the new page from 0. dataImgList is not
			// cleared, so later images append after earlier pages.
			imgindex=0;
			itemList.clear();
			httpData();
		}else {
			// Any other row opens the detail screen with that row's 14 strings. The cast holds
			// because each row is built as an ArrayList.
			Intent intent=new Intent(this,CGXErShouNongJIXiangQingActivity.class);
			ArrayList<String> ll=(ArrayList<String>) dataList.get(position);
			intent.putStringArrayListExtra("xinxi", ll);
			startActivity(intent);
		}
	}
	
	/**
	 * Returns true only when an active network exists, is connected and reports itself available.
	 */
	public boolean isNetConnected(Context context) {
		if (context==null) {
			return false;
		}else {
			ConnectivityManager mCnnManager=(ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo=mCnnManager.getActiveNetworkInfo();
			
			if (mNetInfo!=null&&mNetInfo.isConnected()) {
				return mNetInfo.isAvailable();
			}
			return false;
		}
	}

}

/*
 * Loads a paged list of nearby entries for the category passed in as "bz". It takes one
 * high-accuracy location fix, then on a worker thread requests a page of up to 15 records from a
 * URL built from lastID, tiao, lng and lat, and parses the JSON into four-string rows. After each
 * load, dataList ends with a one-item marker row. "有" means the last page was exactly full, and
 * "无" means there is nothing more. Tapping "有" fetches the next page, tapping "无" only shows a
 * toast, and tapping any other row offers to call the number in its second column. The worker
 * fills itemList and lastid, then posts a merge runnable to the main handler, followed by a
 * message that hides the overlay and refreshes the adapter.
 */
package com.dalterix.yaoyiyao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.example.dalterix.R;
import com.dalterix.adapter.YaoYiYaoResultBaseAdapter;
import com.dalterix.other.HttpGetRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YaoYiYaoResultActivity extends Activity implements OnItemClickListener {

	private ListView mListView;
	private ProgressBar proBar;
	private View blackView;
	private String chuan_bz;// 获取界面传过来的值,表示是 附近农机 还是 附近农活
	private TextView biaotiText;
	private ImageView blackImage;
	private YaoYiYaoResultBaseAdapter mAdapter;
	/**
	 * Backs the adapter. It holds the data rows plus the trailing marker row and is changed only
	 * inside runnables posted to hansucc, on the main thread.
	 */
	private List<List<String>> dataList;
	/**
	 * Buffer for one fetched page. The worker thread fills it, and it is cleared before each
	 * next-page request.
	 */
	private List<List<String>> itemList;
	private String fuwuqi_url="";
	// 摇一摇 请求 附近农机 或者 附近农活的 分页参数
	private String tiao = "15";
	/**
	 * Paging cursor sent as lastID. It starts at "0" and becomes the id of the last record of each
	 * non-empty page; an empty page leaves it unchanged.
	 */
	private String lastid = "0";
	// 是否正在加载下一页
	private volatile boolean loading = false;
	// 定位相关
	private AMapLocationClient mLocationClient = null;
	/**
	 * Filled from the location fix and inserted into the request URL as text. Both are null until
	 * the first successful fix.
	 */
	private String dwlat;
	private String dwlng;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhaononghuo);
		chuan_bz=getIntent().getStringExtra("bz");
		PublicClass pc=new PublicClass();
		fuwuqi_url=pc.TDFUWUQI;
		
		biaotiText=(TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText(chuan_bz);
		
		blackImage=(ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		blackView = findViewById(R.id.zhaononghuo_blackview);
		proBar = (ProgressBar) findViewById(R.id.zhaononghuo_probar);
		mListView = (ListView) findViewById(R.id.zhaononghuo_listView);
		dataList=new ArrayList<List<String>>();
		itemList=new ArrayList<List<String>>();
		mAdapter=new YaoYiYaoResultBaseAdapter(this, dataList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		
		// With no network, only a toast is shown and no location client is created, so
		// mLocationClient stays null. onDestroy checks for that.
		if (isNetConnected(this) == false) {
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
		} else {
			// 初始化定位
			mLocationClient = new AMapLocationClient(getApplicationContext());
			AMapLocationListener mLocationListener;
			// 设置定位回调监听
			mLocationListener = new AMapLocationListener() {
				@Override
				public void onLocationChanged(AMapLocation amapLocation) {
					if (amapLocation != null) {
						// Only a successful fix starts a request. Any category other than "附近农活"
						// goes to the machinery endpoint.
						if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
							// 定位成功回调信息，设置相关消息
							mLocationClient.stopLocation();
							dwlat = amapLocation.getLatitude() + "";// 获取纬度
							dwlng = amapLocation.getLongitude() + "";// 获取经度
							if(chuan_bz.equals("附近农活")){
								httpFuJinNongHuo();
							}else{
								httpFuJinNongJi();
							}
						} else {
							// 定位失败,提示重新获取
							Toast.makeText(YaoYiYaoResultActivity.this, "获取失败,请重新获取", Toast.LENGTH_LONG).show();
						}
					}
				}
			};
			mLocationClient.setLocationListener(mLocationListener);
			AMapLocationClientOption mLocationOption = null;
			mLocationOption = new AMapLocationClientOption();
			// 设置定位模式为高精度模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 只定位一次
			mLocationOption.setOnceLocation(true);
			// 设置定位参数
			mLocationClient.setLocationOption(mLocationOption);
			mLocationClient.startLocation();
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there. Messages and posted runnables run
	 * in queue order, so each merge runnable finishes before the refresh that follows it.
	 */
	private Handler hansucc=new Handler(){
		public void handleMessage(android.os.Message msg) {
			loading = false;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
		};
	};
	/**
	 * Used for an empty response and for a status code other than "0". It clears loading so a
	 * later tap on "有" can retry.
	 */
	private Handler hanfail=new Handler(){
		public void handleMessage(android.os.Message msg) {
			loading = false;
			Toast.makeText(YaoYiYaoResultActivity.this, "返回数据有误", Toast.LENGTH_LONG).show();
		};
	};

	// 向服务器请求的接口
	private void httpFuJinNongHuo() {
		new Thread(new Runnable() {
			public void run() {
				// Example for the first page:
				// ...NongJiZuoYe.do?m=fjnongshi&lastID=0&tiao=15&lng=<lng>&lat=<lat>.
				String all_url = fuwuqi_url + "NongJiZuoYe.do?m=fjnongshi&lastID=" + lastid + "&tiao=" + tiao + "&lng=" + dwlng + "&lat=" + dwlat;
				HttpGetRequest getRe = new HttpGetRequest(YaoYiYaoResultActivity.this);
				String result = getRe.httpGetRequest(all_url);
				MyLog.e("tag", "结果:" + result);
				if (result == null || result.length() == 0) {
					hanfail.sendEmptyMessage(0);
					return;
				} else {
					try {
						JSONObject obj = new JSONObject(result);
						if (obj.getString("ztm").equals("0")) {
							JSONArray arr = obj.getJSONArray("data");
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj2 = arr.getJSONObject(i);
								List<String> ll=new ArrayList<String>();
								ll.add(obj2.getString("username"));
								ll.add(obj2.getString("lxfs"));
								ll.add(obj2.getString("module"));
								ll.add(obj2.getString("zyposition"));
								// Column 1 holds the number that onItemClick shows and dials.
								itemList.add(ll);

								// Only the last record's id is kept, and it becomes the next
								// request's cursor.
								if (i == arr.length() - 1) {
									lastid = obj2.getInt("id") + "";
								}
							}
							// Example: a first load of 15 gives 15 rows plus "有" (16 rows). A next
							// page of 7 removes "有" and adds 7 rows plus "无" (23 rows). Only
							// exactly 15 items yields "有"; more than 15 is treated like fewer.
							hansucc.post(new Runnable() { @Override public void run() {
							if (dataList.size() == 0) {// 如果是第一次加载
								if (itemList.size() == 0) {
									List<String> ll=new ArrayList<String>();
									ll.add("无");
									dataList.add(ll);
								} else if (itemList.size() == 15) {
									dataList.addAll(itemList);
									List<String> ll=new ArrayList<String>();
									ll.add("有");
									dataList.add(ll);
								} else if (itemList.size() < 15) {
									dataList.addAll(itemList);
									List<String> ll=new ArrayList<String>();
									ll.add("无");
									dataList.add(ll);
								} else {
									dataList.addAll(itemList);
									List<String> ll=new ArrayList<String>();
									ll.add("无");
									dataList.add(ll);
								}
							} else {// 如果不是第一次加载
								if (itemList.size() == 0) {
									dataList.remove(dataList.size() - 1);
									List<String> ll=new ArrayList<String>();
									ll.add("无");
									dataList.add(ll);
								} else if (itemList.size() == 15) {
									dataList.remove(dataList.size() - 1);
									dataList.addAll(itemList);
									List<String> ll=new ArrayList<String>();
									ll.add("有");
									dataList.add(ll);
								} else if (itemList.size() < 15) {
									dataList.remove(dataList.size() - 1);
									dataList.addAll(itemList);
									List<String> ll=new ArrayList<String>();
									ll.add("无");
									dataList.add(ll);
								} else {
									dataList.remove(dataList.size() - 1);
									dataList.addAll(itemList);
									List<String> ll=new ArrayList<String>();
									ll.add("无");
									dataList.add(ll);
								}
							}
							}});

							// Sent after the post, so the queued merge has already run when the
							// adapter is notified.
							hansucc.sendEmptyMessage(1);
						} else {
							hanfail.sendEmptyMessage(0);
						}
					} catch (JSONException e) {
						loading = false;
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	// 向服务器请求的接口
	private void httpFuJinNongJi() {
		new Thread(new Runnable() {
			public void run() {
				String all_url = fuwuqi_url + "TxnsVehicle.do?m=fjnongji&lastID=" + lastid + "&tiao=" + tiao + "&lng=" + dwlng + "&lat=" + dwlat;
				HttpGetRequest getRe = new HttpGetRequest(YaoYiYaoResultActivity.this);
				String result = getRe.httpGetRequest(all_url);
				MyLog.e("tag", "结果:" + result);
				if (result == null || result.length() == 0) {
					hanfail.sendEmptyMessage(0);
					return;
				} else {
					try {
						JSONObject obj = new JSONObject(result);
						if (obj.getString("ztm").equals("0")) {
							JSONArray arr = obj.getJSONArray("data");
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj2 = arr.getJSONObject(i);
								List<String> ll=new ArrayList<String>();
								ll.add(obj2.getString("xingming"));
								ll.add(obj2.getString("phone"));
								ll.add(obj2.getString("module"));
								// The fourth column is built from the record's coordinates,
								// longitude then latitude, joined by two spaces.
								ll.add(obj2.getDouble("lng")+"  "+obj2.getDouble("lat"));
								itemList.add(ll);

								if (i == arr.length() - 1) {
									lastid = obj2.getInt("id") + "";
								}
							}
							// Same merge and marker rules as the farm-work request.
							hansucc.post(new Runnable() { @Override public void run() {
							if (dataList.size() == 0) {// 如果是第一次加载
								if (itemList.size() == 0) {
									List<String> ll=new ArrayList<String>();
									ll.add("无");
									dataList.add(ll);
								} else if (itemList.size() == 15) {
									dataList.addAll(itemList);
									List<String> ll=new ArrayList<String>();
									ll.add("有");
									dataList.add(ll);
								} else if (itemList.size() < 15) {
									dataList.addAll(itemList);
									List<String> ll=new ArrayList<String>();
									ll.add("无");
									dataList.add(ll);
								} else {
									dataList.addAll(itemList);
									List<String> ll=new ArrayList<String>();
									ll.add("无");
									dataList.add(ll);
								}
							} else {// 如果不是第一次加载
								if (itemList.size() == 0) {
									dataList.remove(dataList.size() - 1);
									List<String> ll=new ArrayList<String>();
									ll.add("无");
									dataList.add(ll);
								} else if (itemList.size() == 15) {
									dataList.remove(dataList.size() - 1);
									dataList.addAll(itemList);
									List<String> ll=new ArrayList<String>();
									ll.add("有");
									dataList.add(ll);
								} else if (itemList.size() < 15) {
									dataList.remove(dataList.size() - 1);
									dataList.addAll(itemList);
									List<String> ll=new ArrayList<String>();
									ll.add("无");
									dataList.add(ll);
								} else {
									dataList.remove(dataList.size() - 1);
									dataList.addAll(itemList);
									List<String> ll=new ArrayList<String>();
									ll.add("无");
									dataList.add(ll);
								}
							}
							}});

							hansucc.sendEmptyMessage(1);
						} else {
							hanfail.sendEmptyMessage(0);
						}
					} catch (JSONException e) {
						loading = false;
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Only the last position can hold a marker row, so the first column is checked there
		// alone.
		if(arg2==dataList.size()-1&&dataList.get(arg2).get(0).equals("无")){
			Toast.makeText(this, "已全部加载完成", Toast.LENGTH_SHORT).show();
		}else if(arg2==dataList.size()-1&&dataList.get(arg2).get(0).equals("有")){
			if (isNetConnected(this) == false) {
				Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
			} else if (!loading) {
				// Set before the thread starts, so a second tap during the request is ignored.
				// itemList is cleared so the merge adds only the new page.
				loading = true;
				itemList.clear();
				if(chuan_bz.equals("附近农活")){
					httpFuJinNongHuo();
				}else{
					httpFuJinNongJi();
				}
			}
		}else{
			//跳出对话框 是否拨打电话 
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			// Column 1 of the tapped row is shown here and used as the number to call.
			builder.setTitle("是否拨打"+dataList.get(arg2).get(1));
			builder.setCancelable(false);
			builder.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// ACTION_CALL places the call straight away instead of opening the dialer.
					Intent ii_call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+dataList.get(arg2).get(1)));   
					startActivity(ii_call);  
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
				}
			});
			builder.create().show();
			
		}
	}

	// 判断是否联网
	public boolean isNetConnected(Context context) {
		// Returns true only when an active network exists, is connected and is available. A null
		// context gives false.
		if (context != null) {
			ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			if (mNetInfo != null && mNetInfo.isConnected()) {
				return mNetInfo.isAvailable();
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// This is null when there was no network at start, because no location client was created
		// then.
		if (mLocationClient != null) {
			mLocationClient.onDestroy();
		}
		super.onDestroy();
	}
}

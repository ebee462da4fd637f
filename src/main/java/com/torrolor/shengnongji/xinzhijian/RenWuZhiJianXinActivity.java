/*
 * Shows a paged list of task rows from a server, with a labelled map marker for each row, and
 * keeps a text copy of the rows for offline use. onCreate either starts httpData or, with no
 * network, rebuilds mList from the cached string. httpData parses one page on a worker thread. A
 * posted Runnable then merges the page into mList, and handler4 refreshes the adapter, rewrites
 * the cache and redraws the markers. A successful load leaves a footer row at the end of mList
 * holding only "有" or "无", and onItemClick uses it to decide whether another page can be fetched.
 * The loading flag and lastid are shared between the UI thread and the worker.
 */
package com.torrolor.shengnongji.xinzhijian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.ZoomControls;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.example.dalterix.R;
import com.torrolor.adapter.RenWuZhiJianXinBaseAdapyer;
import com.dalterix.other.HttpGetRequest;
import com.dalterix.other.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RenWuZhiJianXinActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener,RenWuZhiJianXinBaseAdapyer.MyRenWuClickListener {

	/**
	 * Reads mList directly. It also calls yidongditu on this activity when a row asks to move the
	 * map.
	 */
	private RenWuZhiJianXinBaseAdapyer mAdapter;
	private ProgressBar proBar;
	private ListView mListView;
	/**
	 * Each data row holds 15 strings in the order built in httpData: area, njs, "lat/lng", deep,
	 * id, paidanren_name, paidantime, lat, lng, alias, state label, start_time, dianhua, pass
	 * label, vhcid. The footer row has a single element.
	 */
	private List<List<String>> mList;

	/**
	 * The server base URL and the user id, both read from preferences in onCreate; they default to
	 * empty strings.
	 */
	private String fuwuqi_url, uStr;
	private String renwu_url = "DeepAreaCheck.do?m=mypaidan";
	/**
	 * The paging cursor sent as the lastid parameter. "0" requests the first page; after each page
	 * it holds the id of that page's last row.
	 */
	private String lastid = "0";
	// 是否正在加载
	private volatile boolean loading = false;
	/**
	 * Page size sent to the server. A reply with exactly this many rows gets a "有" footer, so
	 * another page may exist; a reply with fewer rows gets "无".
	 */
	private int tiao = 10;
	private TextView biaotiText, rightText,rightText2;
	private ImageView blackImage;
	private String xTigongshang = "0", xZuoYeLeixing = "0",
			xZhongZhiLeixing = "0";

	private MapView mapview = null;
	private BaiduMap baidumap = null;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {

		// Must run before setContentView, because window features cannot be requested once content
		// has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Initialized before setContentView because the layout inflates a MapView, which needs the
		// SDK to be ready.
		SDKInitializer.initialize(getApplicationContext());

		setContentView(R.layout.renwuzhijianxin);

		SharedPreferences share = getSharedPreferences("fuwuqi_name_url", Context.MODE_PRIVATE);
		fuwuqi_url = share.getString("fuwuqi_url", "");
		SharedPreferences share1 = getSharedPreferences("userid", Context.MODE_PRIVATE);
		uStr = share1.getString("userid", "");

		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("任务列表");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		rightText = (TextView) findViewById(R.id.biaoti_title_rightbutton2);
		rightText.setText("刷新任务");
		rightText.setOnClickListener(this);
		
		rightText2=(TextView) findViewById(R.id.biaoti_title_rightbutton1);
		rightText2.setVisibility(View.GONE);

		proBar = (ProgressBar) findViewById(R.id.renwuliebiao_probar);
		mListView = (ListView) findViewById(R.id.renwuliebiao_listview);
		mListView.setOnItemClickListener(this);
		mList = new ArrayList<List<String>>();

		mAdapter = new RenWuZhiJianXinBaseAdapyer(this,mList,this);
		mListView.setAdapter(mAdapter);

		mapview = (MapView) findViewById(R.id.renwuliebiao_mapview);
		baidumap = mapview.getMap();
		// Fixed starting view at zoom 14, used until the rows' markers move the map.
		LatLng sjzLL = new LatLng(38.03, 114.48);
		MapStatusUpdate sjzu = MapStatusUpdateFactory.newLatLngZoom(sjzLL, 14f);
		baidumap.animateMapStatus(sjzu);

		// Hides every ZoomControls and ImageView child that the MapView adds to itself.
		int count = mapview.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = mapview.getChildAt(i);
			if (child instanceof ZoomControls || child instanceof ImageView) {
				child.setVisibility(View.INVISIBLE);
			}
		}
		
		if(isNetConnected(this)){
			httpData();
		}else{
			// Offline path: the cache holds the rows written by handler4, with fields joined by
			// "$" and rows joined by ";".
			SharedPreferences share2 = getSharedPreferences("renwudikaui", Context.MODE_PRIVATE);
			String res=share2.getString("renwudata", "");
			if(res.equals("")){
				Toast.makeText(this, "没有数据,请联网重新请求数据", Toast.LENGTH_SHORT).show();
			}else{
				String[] arr=res.split(";");
				for(int i=0;i<arr.length;i++){
					List<String> ll=new ArrayList<String>();
					// The split pattern is "[$]" because a bare "$" is a regex end anchor and
					// would not split the string.
					String[] arr2=arr[i].split("[$]");
					for(int j=0;j<arr2.length;j++){
						ll.add(arr2[j]);
					}
					mList.add(ll);
				}
				// Adds a "无" footer so tapping the last entry never starts a fetch, and so the
				// marker loop below, which stops at size()-1, skips it.
				List<String> ll=new ArrayList<String>();
				ll.add("无");
				mList.add(ll);
			}
			
			mAdapter.notifyDataSetChanged();
			
			proBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			
			baidumap.clear();
			// With an empty cache mList is empty and this loop runs zero times. Otherwise, each
			// data row's GPS lat/lng at indices 7 and 8 is converted to Baidu coordinates and
			// labelled with its id plus "号地".
			for(int i=0;i<mList.size()-1;i++){
				LatLng gps_latlng = new LatLng(Double.parseDouble(mList.get(i).get(7)),Double.parseDouble(mList.get(i).get(8)));
				
				// 将GPS转换成百度坐标
				CoordinateConverter converter = new CoordinateConverter();
				converter.from(CoordinateConverter.CoordType.GPS);
				// 需转换的源坐标
				converter.coord(gps_latlng);
				LatLng baidu_dkLatLng =converter.convert();
				
				OverlayOptions textOption = new TextOptions()
						.bgColor(Color.BLUE).fontSize(38).fontColor(Color.WHITE)
						.text(mList.get(i).get(4)+"号地").position(baidu_dkLatLng);
				baidumap.addOverlay(textOption);
				
				// The map zooms to 16 on the first row only.
				if(i==0){
					MapStatusUpdate	u = MapStatusUpdateFactory.newLatLngZoom(baidu_dkLatLng, 16f);
					baidumap.animateMapStatus(u);
				}
			}
		}
		
	}

	/**
	 * Shown when the response is null or unreadable, or lacks "ztm" or "data". The progress bar is
	 * hidden and the list shown, as on success.
	 */
	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loading = false;
			proBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);

			Toast.makeText(RenWuZhiJianXinActivity.this, "数据为null,重新刷新任务",
					Toast.LENGTH_SHORT).show();
		}
	};

	private Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loading = false;
			proBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);

			// msg.obj carries the non-"0" ztm value that the server returned.
			String ztm=(String) msg.obj;
			Toast.makeText(RenWuZhiJianXinActivity.this, "ztm为"+ztm+",重新刷新任务",
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Runs on the UI thread right after the posted change to mList, then refreshes the list,
	 * rewrites the offline cache and redraws the markers.
	 */
	private Handler handler4 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loading = false;

			mAdapter.notifyDataSetChanged();

			proBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			
			// Rows loaded this way end with a footer, so the cache and marker loops below stop at
			// size()-1 and leave the footer out.
			if(mList.size()==0){
				Toast.makeText(RenWuZhiJianXinActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
			}else{
				SharedPreferences share2 = getSharedPreferences("renwudikaui", Context.MODE_PRIVATE);
				share2.getString("renwudata", "");
				SharedPreferences.Editor edit2 = share2.edit();
				
				// Example: two rows [a,b] and [c,d] are written as "a$b;c$d", which is the format
				// onCreate splits when offline.
				String ss="";
				for(int k=0;k<mList.size()-1;k++){
					String ll="";
					for(String s:mList.get(k)){
						if(ll.equals("")){
							ll=s;
						}else{
							ll+="$"+s;
						}
					}
					
					if(ss.equals("")){
						ss=ll;
					}else{
						ss+=";"+ll;
					}
				}
				edit2.putString("renwudata", ss);
				edit2.commit();
				
			}

			// Clears every overlay before redrawing, so markers from earlier pages are replaced by
			// markers for all rows currently in mList.
			baidumap.clear();
			for(int i=0;i<mList.size()-1;i++){
				LatLng gps_latlng = new LatLng(Double.parseDouble(mList.get(i).get(7)),Double.parseDouble(mList.get(i).get(8)));
				
				// 将GPS转换成百度坐标
				CoordinateConverter converter = new CoordinateConverter();
				converter.from(CoordinateConverter.CoordType.GPS);
				// 需转换的源坐标
				converter.coord(gps_latlng);
				LatLng baidu_dkLatLng =converter.convert();
				
				OverlayOptions textOption = new TextOptions()
						.bgColor(Color.BLUE).fontSize(38).fontColor(Color.WHITE)
						.text(mList.get(i).get(4)+"号地").position(baidu_dkLatLng);
				baidumap.addOverlay(textOption);
				
				if(i==0){
					MapStatusUpdate	u = MapStatusUpdateFactory.newLatLngZoom(baidu_dkLatLng, 16f);
					baidumap.animateMapStatus(u);
				}
			}
		}
	};

	@Override
	public void yidongditu(int index) {
		LatLng gps_latlng = new LatLng(Double.parseDouble(mList.get(index).get(7)),Double.parseDouble(mList.get(index).get(8)));
		
		// 将GPS转换成百度坐标
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
		// 需转换的源坐标
		converter.coord(gps_latlng);
		LatLng baidu_dkLatLng =converter.convert();
		
		MapStatusUpdate	u = MapStatusUpdateFactory.newLatLngZoom(baidu_dkLatLng, 16f);
		baidumap.animateMapStatus(u);
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.biaoti_titleblack_image:
			finish();
			break;

			// Refresh is ignored while a fetch is running. Clearing mList before fetching sends
			// the merge code down its empty-list branch, and resetting lastid to "0" makes the
			// server return the first page again.
			case R.id.biaoti_title_rightbutton2:
			if (!isNetConnected(RenWuZhiJianXinActivity.this)) {
				Toast.makeText(RenWuZhiJianXinActivity.this, "没有连接网络",
						Toast.LENGTH_SHORT).show();
			} else if (!loading) {
				proBar.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);

				mList.clear();
				mAdapter.notifyDataSetChanged();

				lastid = "0";
				httpData();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The last position is the footer. It starts the next page only when it reads "有" and no
		// fetch is running; every other position opens the detail screen.
		if (position == mList.size() - 1) {
			if (mList.get(position).get(0).equals("有") && !loading) {
				httpData();
			}
		} else {

			Intent ii = new Intent(RenWuZhiJianXinActivity.this,
					OneRenWuSelectXinActivity.class);
			// Extras are taken by row index: 9 as dkid, 0 as zjms, 7 and 8 as lat and lng, 10 as
			// mokuai, 14 as vhcid.
			ii.putExtra("dkid", mList.get(position).get(9));
			ii.putExtra("zjms", mList.get(position).get(0));
			ii.putExtra("lat", mList.get(position).get(7));
			ii.putExtra("lng", mList.get(position).get(8));
			ii.putExtra("mokuai", mList.get(position).get(10));
			ii.putExtra("vhcid", mList.get(position).get(14));
			startActivity(ii);
		}
	}

	/**
	 * Fetches one page on a background thread. The rows are read there and added to mList on the
	 * UI thread, right before handler4 calls notifyDataSetChanged.
	 */
	private void httpData() {
		// Set on the UI thread before the worker starts. Each handler and the JSON error path
		// clear it again.
		loading = true;

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Example with tiao 10 and the default filters: base +
				// "DeepAreaCheck.do?m=mypaidan&u=<user>&tiao=10&iszj=0&lastid=0&gongsi=0&zuoye=0&zuowu=0".
				String all_url = fuwuqi_url + renwu_url + "&u=" + uStr
						+ "&tiao=" + tiao + "&iszj=" + 0 + "&lastid=" + lastid
						+ "&gongsi=" + xTigongshang + "&zuoye="
						+ xZuoYeLeixing + "&zuowu=" + xZhongZhiLeixing;
				MyLog.e("tag", "任务url:" + all_url);
				HttpGetRequest getRe = new HttpGetRequest(
						RenWuZhiJianXinActivity.this);
				String result = getRe.httpGetRequest(all_url);
				MyLog.e("tag", result);

				// A null result reports through handler1. Any missing key or wrong type in the
				// JSON throws JSONException, which also reports through handler1, so a partly
				// parsed page is discarded.
				if (result == null) {
					handler1.sendEmptyMessage(1);
				} else {

					try {
						JSONObject obj = new JSONObject(result);
						if (obj.has("ztm")) {

							if (obj.getString("ztm").equals("0")) {

								if (obj.has("data")) {

									JSONArray arr = obj.getJSONArray("data");

									String xhid, msStr, zyjs, dklat, dklng, tsr, tssj, sdStr, alias,state,dabiaoState;
									int module, vhcid;
									String time;
									List<List<String>> itemList = new ArrayList<List<String>>();
									for (int i = 0; i < arr.length(); i++) {
										
										JSONObject obj2 = arr.getJSONObject(i);
										xhid = obj2.getInt("id") + "";
										msStr = obj2.getDouble("area") + "";
										zyjs = obj2.getString("njs");
										alias = obj2.getString("alias");
										dklat = obj2.getDouble("lat") + "";
										dklng = obj2.getDouble("lng") + "";
										tsr = obj2.getString("paidanren_name");
										tssj = obj2.getString("paidantime");
										sdStr = obj2.getDouble("deep") + "";
										
										module=obj2.getInt("module");
										vhcid=obj2.getInt("vhcid");
										
										time=obj2.getString("start_time");
										
										String phone=obj2.getString("dianhua");
										// A pass_rate of 85 or more gets "已达标", otherwise "未达标";
										// for example, 84.9 gets "未达标".
										if(obj2.getDouble("pass_rate")>=85){
											dabiaoState="已达标";
										}else{
											dabiaoState="未达标";
										}
										
										// Module codes 1, 8, and 2/57/61 map to text labels; any
										// other code is kept as its number in string form.
										if(module==1){
											state="深松管理";
										}else if(module==8){
											state="深耕管理";
										}else if(module==2||module==57||module==61){
											state="农田施药";
										}else{
											state=module+"";
										}
										
										// The last row's id becomes the cursor for the next
										// request. An empty page leaves lastid unchanged.
										if(i==arr.length()-1){
											lastid=xhid;
										}
										
										
										List<String> ll = new ArrayList<String>();
										ll.add(msStr);
										ll.add(zyjs);
										ll.add(dklat + "/" + dklng);
										ll.add(sdStr);
										ll.add(xhid);
										ll.add(tsr);
										ll.add(tssj);
										ll.add(dklat);
										ll.add(dklng);
										ll.add(alias);
										ll.add(state);
										ll.add(time);
										ll.add(phone);
										ll.add(dabiaoState);
										ll.add(vhcid+"");
										
										itemList.add(ll);
									}

									// The merge is posted to the UI thread so that mList is only
									// changed there. If mList is not empty, the old footer is
									// removed before the new rows are added. Example: 10 rows,
									// then a next page of 4, gives 10 + 4 rows plus a "无" footer,
									// 15 entries in all.
									handler4.post(new Runnable() { @Override public void run() {
									if (mList.size() == 0) {
										if (itemList.size() == 0) {
											List<String> ll = new ArrayList<String>();
											ll.add("无");
											mList.add(ll);

										} else if (itemList.size() == tiao) {
											mList.addAll(itemList);

											List<String> ll = new ArrayList<String>();
											ll.add("有");
											mList.add(ll);

										} else if (itemList.size() < tiao) {
											mList.addAll(itemList);

											List<String> ll = new ArrayList<String>();
											ll.add("无");
											mList.add(ll);

										} else {
											mList.addAll(itemList);

											List<String> ll = new ArrayList<String>();
											ll.add("无");
											mList.add(ll);

										}
									} else {
										if (itemList.size() == 0) {
											mList.remove(mList.size() - 1);
											List<String> ll = new ArrayList<String>();
											ll.add("无");
											mList.add(ll);

										} else if (itemList.size() == tiao) {
											mList.remove(mList.size() - 1);
											mList.addAll(itemList);

											List<String> ll = new ArrayList<String>();
											ll.add("有");
											mList.add(ll);

										} else if (itemList.size() < tiao) {
											mList.remove(mList.size() - 1);
											mList.addAll(itemList);

											List<String> ll = new ArrayList<String>();
											ll.add("无");
											mList.add(ll);

										} else {
											mList.remove(mList.size() - 1);
											mList.addAll(itemList);

											List<String> ll = new ArrayList<String>();
											ll.add("无");
											mList.add(ll);

										}
									}
									}});

									// Sent after the post to the same handler, so it is queued
									// behind the merge and handleMessage sees the updated mList.
									handler4.sendEmptyMessage(4);

								} else {
									handler1.sendEmptyMessage(1);
								}

							} else {
								// Any ztm other than "0" is passed as the message object to
								// handler2, which shows it in a toast.
								Message mes = new Message();
								mes.obj = obj.getString("ztm");
								handler2.sendMessage(mes);
								
							}
						} else {
							handler1.sendEmptyMessage(1);
						}

					} catch (JSONException e) {
						loading = false;
						e.printStackTrace();
						handler1.sendEmptyMessage(1);
					}
				}
			}
		}).start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// MapView must receive the activity's resume, pause and destroy calls to manage its own
		// rendering and resources.
		mapview.onResume();
	}

	@Override
	protected void onPause() {
		mapview.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mapview.onDestroy();
		super.onDestroy();
	}

	/**
	 * Returns false for a null context or when there is no active network. It returns true only
	 * when the active network is both connected and available.
	 */
	public boolean isNetConnected(Context context) {
		if (context!=null) {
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

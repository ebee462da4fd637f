/*
 * Finds places near the device: it takes one GPS fix, marks it on an AMap map, and asks the server
 * for nearby entries around that position. A worker thread parses the reply and converts each
 * entry's coordinates to the map's system. It sorts each entry by its type into one of three
 * lists, then reports success or failure through two main-thread handlers. ggList is the single
 * shared list behind the ListView adapter and the numbered markers. The three category buttons and
 * the success handler copy one category into ggList and redraw the markers. Row callbacks from the
 * adapter index into ggList to dial or start navigation.
 */
package com.dalterix.chazhoubian;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.example.dalterix.R;
import com.dalterix.adapter.ChaZhouBianNewBaseAdapter;
import com.dalterix.other.CloseActivityClass;
import com.dalterix.other.HttpGetRequest;
import com.dalterix.other.JianKongDaoHangActivity;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChaZhouBianNewActivity extends Activity implements View.OnClickListener, ChaZhouBianNewBaseAdapter.MyChaZhouBianListener {

	private String fuwuqi_url;
	//控件
	private TextView biaotiText;
	private ImageView blackImage;
	private View blackView;
	private ProgressBar proBar;
	private LinearLayout hzsLinear;
	private LinearLayout wxdLinear;
	private LinearLayout jyzLinear;
	private MapView mapView;
	private ListView mListView;
	private LocationManager locManager;
	private LocationListener gpsListener;
	//集合
	private List<List<String>>hzsList;
	private List<List<String>>wxdList;
	private List<List<String>>jyzList;
	/**
	 * Holds references to rows of the three category lists, not copies; index i here is the
	 * adapter row i and marker label i+1.
	 */
	private List<List<String>>ggList;//用于展示的
	private ChaZhouBianNewBaseAdapter mAdapter;
	private AMap amap;
	/**
	 * Raw GPS coordinates as strings, unconverted; they stay empty until the first fix.
	 */
	private String loc_gpslat = "";
	private String loc_gpslng = "";
	//mark点集合
	private List<Marker>markerList;
	
	protected void onCreate(Bundle savedInstanceState) {
		// 设置无标题
		requestWindowFeature( Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chazhoubiannew);
		// 添加Activity到堆栈
		CloseActivityClass.activityList.add(this);
		//拿到服务器
		PublicClass pc = new PublicClass();
		// Base address for the request built in httpData.
		fuwuqi_url = pc.TDFUWUQI;
		
		biaotiText = (TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText("一公里");
		blackImage = (ImageView)findViewById(R.id.biaoti_titleblack_image); 
		blackImage.setOnClickListener(this);
		blackView = findViewById(R.id.chazhoubiannew_blackview);
		proBar = (ProgressBar)findViewById(R.id.chazhoubiannew_probar);
		hzsLinear = (LinearLayout)findViewById(R.id.chazhoubiannew_hzslinear);
		wxdLinear = (LinearLayout)findViewById(R.id.chazhoubiannew_wxdlinear);
		jyzLinear = (LinearLayout)findViewById(R.id.chazhoubiannew_jyzlinear);
		hzsLinear.setOnClickListener(this);
		wxdLinear.setOnClickListener(this);
		jyzLinear.setOnClickListener(this);
		
		hzsList = new ArrayList<List<String>>();
		wxdList = new ArrayList<List<String>>();
		jyzList = new ArrayList<List<String>>();
		ggList = new ArrayList<List<String>>();
		markerList = new ArrayList<Marker>();
		mListView = (ListView)findViewById(R.id.chazhoubiannew_listView);
		// The adapter gets ggList itself, so clearing and refilling it followed by
		// notifyDataSetChanged is how the shown category changes.
		mAdapter = new ChaZhouBianNewBaseAdapter(this, ggList, this);
		mListView.setAdapter(mAdapter);
		
		mapView = (MapView)findViewById(R.id.chazhoubiannew_mapview);
		mapView.onCreate(savedInstanceState);
		amap = mapView.getMap();
		//调用gps监听
		locManager = (LocationManager)getSystemService(LOCATION_SERVICE);
		// Only a warning: updates are still requested below and simply never arrive while GPS is
		// off.
		if (!locManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)){
    		Toast.makeText(ChaZhouBianNewActivity.this, "请打开GPS定位", Toast.LENGTH_LONG).show();
    	}
		gpsListener = new LocationListener() {
			@Override
			public void onStatusChanged(String arg0, int arg1, Bundle arg2) {}
			@Override
			public void onProviderEnabled(String arg0) {}
			@Override
			public void onProviderDisabled(String arg0) {}
			@Override
			public void onLocationChanged(Location arg0) {
				// The listener removes itself on the first fix, so the camera move, marker and
				// server request happen once per screen.
				locManager.removeUpdates(gpsListener);
				loc_gpslat = "" + arg0.getLatitude();
				loc_gpslng = "" + arg0.getLongitude();
				LatLng ll = new LatLng(arg0.getLatitude(), arg0.getLongitude());
				// 将gps定位的点转换成高德地图点
				CoordinateConverter converter = new CoordinateConverter(ChaZhouBianNewActivity.this);
				converter.from(CoordinateConverter.CoordType.GPS);
				converter.coord(ll);
				// The raw values stay in loc_gpslat/lng, and only the map uses the converted
				// point.
				LatLng gdll = converter.convert();
				// Zoom is set first and the camera is then centred on the converted position.
				amap.moveCamera(CameraUpdateFactory.zoomTo(13));
				amap.moveCamera(CameraUpdateFactory.changeLatLng(gdll));
				amap.addMarker(new MarkerOptions()
				.position(gdll)
				.title("我的位置")
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
				//有网访问数据
				if(isNetConnected(ChaZhouBianNewActivity.this) == true){
					httpData();
				}
				else{
					Toast.makeText(ChaZhouBianNewActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
					// The overlay and progress bar are hidden here and in both handlers, so every
					// outcome after a fix clears them.
					blackView.setVisibility(View.GONE);
					proBar.setVisibility(View.GONE);
				}
			}
		};
		// minTime为更新周期，单位毫秒； minDistance为更新距离，单位米
		locManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 1000, 0, gpsListener);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Covers the case where the screen closes before any fix arrived and the listener never
		// removed itself.
		locManager.removeUpdates(gpsListener);
		mapView.onDestroy();
		super.onDestroy();
	}
	
	@Override
	public void onClick(View vv) {
		switch(vv.getId()){
		case R.id.biaoti_titleblack_image:
			finish();
			break;
		case R.id.chazhoubiannew_hzslinear:
			// Each category button follows the same sequence: clear the shared list, copy in that
			// category's rows, notify the adapter, then rebuild the markers.
			ggList.clear();
			for(int i=0;i<hzsList.size();i++){
				ggList.add(hzsList.get(i));
			}
			mAdapter.notifyDataSetChanged();
			//添加标记点
			xunhuanAddMarker();
			break;
		case R.id.chazhoubiannew_wxdlinear:
			ggList.clear();
			for(int i=0;i<wxdList.size();i++){
				ggList.add(wxdList.get(i));
			}
			mAdapter.notifyDataSetChanged();
			//添加标记点
			xunhuanAddMarker();
			break;
		case R.id.chazhoubiannew_jyzlinear:
			ggList.clear();
			for(int i=0;i<jyzList.size();i++){
				ggList.add(jyzList.get(i));
			}
			mAdapter.notifyDataSetChanged();
			//添加标记点
			xunhuanAddMarker();
			break;
		}
	}
	
	private void httpData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The server receives the raw GPS coordinates, not the converted ones.
				String all_url = fuwuqi_url+"NBzgl.do?m=list&lat="+loc_gpslat+"&lng="+loc_gpslng+"&r=500";
				
				HttpGetRequest getRe = new HttpGetRequest(ChaZhouBianNewActivity.this);
				// Runs on this worker thread; the UI is only touched later through the handlers.
				String resultStr = getRe.httpGetRequest(all_url);
				
				MyLog.e("tag", "结果:"+resultStr);
				// An empty or null response, or a JSON error, goes to the failure handler, which
				// hides the progress overlay.
				if(resultStr != null && resultStr.length() != 0 ){
					try {
						JSONObject obj =new JSONObject(resultStr);
						String ztm = obj.getString("ztm");
						// A "ztm" other than "0", or a missing "data" key, goes to the failure
						// handler with the ztm text as the message.
						if(ztm.equals("0") && obj.has("data")){
							JSONArray arr = obj.getJSONArray("data");
							for(int i=0;i<arr.length();i++){
								JSONObject objItem = arr.getJSONObject(i);
								String name = objItem.getString("name");
								String lxr = objItem.getString("lxr");
								String lxfs = objItem.getString("lxfs");
								String position = objItem.getString("position");
								// getDouble throws JSONException when lat or lng is missing, which
								// abandons the whole reply, including any rows already added.
								double lat = objItem.getDouble("lat");
								double lng = objItem.getDouble("lng");
								//将gps定位的点转换成高德地图点
								LatLng gpsll = new LatLng(lat, lng);
								CoordinateConverter converter = new CoordinateConverter(ChaZhouBianNewActivity.this);
								converter.from(CoordinateConverter.CoordType.GPS);
								converter.coord(gpsll);
								LatLng gdll = converter.convert();
								
								// Row layout used everywhere else: 0 name, 1 lxr, 2 lxfs
								// (dialled), 3 position, and 4 and 5 the converted latitude and
								// longitude as strings.
								List<String>ll = new ArrayList<String>();
								ll.add(name);
								ll.add(lxr);
								ll.add(lxfs);
								ll.add(position);
								ll.add(""+gdll.latitude);
								ll.add(""+gdll.longitude);
								
								// Type 1 goes to wxdList, 2 to hzsList and 3 to jyzList; any other
								// type is parsed but dropped.
								switch(objItem.getInt("type")){
								case 1:
									wxdList.add(ll);
									break;
								case 2:
									hzsList.add(ll);
									break;
								case 3:
									jyzList.add(ll);
									break;
								}
							}
							// The lists are filled on this thread before the message is sent, so
							// the handler reads them complete.
							handler_succ.sendEmptyMessage(0);
						}
						else{
							Message mess = new Message();
							mess.obj = obj.getString("ztm");
							hanlder_fail.sendMessage(mess);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						hanlder_fail.sendEmptyMessage(0);
					}
				}
				else{
					hanlder_fail.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there even
	 * though the worker thread sends the message.
	 */
	private Handler handler_succ = new Handler(){
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			
			// After a successful load the hzsList category is shown first.
			ggList.clear();
			for(int i=0;i<hzsList.size();i++){
				ggList.add(hzsList.get(i));
			}
			mAdapter.notifyDataSetChanged();
			//添加标记点
			xunhuanAddMarker();
		}
	};
	
	private Handler hanlder_fail = new Handler(){
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			
			// For an empty reply or a JSON error the message carries no obj, so the text ends in
			// "null".
			String ztm = (String)msg.obj;
			Toast.makeText(ChaZhouBianNewActivity.this, "获取失败,ztm="+ztm, Toast.LENGTH_LONG).show();
		}
	};
	
	// 添加mark点
	private void xunhuanAddMarker() {
		// The previous category's markers are removed from the map before the list is cleared,
		// otherwise they would stay drawn.
		for (int i = 0; i < markerList.size(); i++) {
			markerList.get(i).remove();
		}
		markerList.clear();

		for (int i = 0; i < ggList.size(); i++) {
			LatLng ll = new LatLng(Double.parseDouble(ggList.get(i).get(4)), Double.parseDouble(ggList.get(i).get(5)));
			// Each marker is labelled with its 1-based row position, so the third row in ggList
			// gets a marker showing "3".
			Marker marker = amap.addMarker(new MarkerOptions().position(ll)
							.icon(myMarker(i + 1)).draggable(true).zIndex(101)
							.anchor(0, 0.1f));
			markerList.add(marker);
		}
	}

	// 设置mark图片
	private BitmapDescriptor myMarker(int title) {
		// A fresh view is inflated for each marker, because fromView turns the view's current look
		// into a fixed bitmap.
		View vv = getLayoutInflater().inflate(R.layout.mymarker, null);
		TextView textV = (TextView) vv.findViewById(R.id.mymarker_textview);
		textV.setText(String.valueOf(title));
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(vv);
		return bitmap;
	}
	
	@Override
	public void onClickTelOrDaoHangFun(int type, final int index) {
		switch(type){
		case 1: //打电话
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setTitle("是否拨打" + ggList.get(index).get(2));
			builder.setCancelable(false);
			builder.setPositiveButton("拨打",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Intent ii_call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ggList.get(index).get(2)));
							startActivity(ii_call);
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
			builder.create().show();
			break;
		case 2: //导航
			// 将gps定位的点转换成高德地图点
			LatLng ll = new LatLng(Double.parseDouble(loc_gpslat), Double.parseDouble(loc_gpslng));
			CoordinateConverter converter = new CoordinateConverter(this);
			converter.from(CoordinateConverter.CoordType.GPS);
			converter.coord(ll);
			LatLng desLatLng = converter.convert();
			Intent ii = new Intent(ChaZhouBianNewActivity.this, JianKongDaoHangActivity.class);
			ii.putExtra("startLat", desLatLng.latitude);
			ii.putExtra("startLng", desLatLng.longitude);
			ii.putExtra("endLat", Double.parseDouble(ggList.get(index).get(4)));
			ii.putExtra("endLng", Double.parseDouble(ggList.get(index).get(5)));
			startActivity(ii);
			break;
		}
	}
	
	// 判断手机是否联网
	public boolean isNetConnected(Context context) {
		// A null context, no active network, or an unconnected network all return false; otherwise
		// the result is isAvailable().
		if (context != null) {
			// 获取手机所有链接管理对象
			ConnectivityManager mCnnManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// 获取网络连接对象
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			if (mNetInfo != null && mNetInfo.isConnected()) {
				return mNetInfo.isAvailable();
			}
		}
		return false;
	}
}

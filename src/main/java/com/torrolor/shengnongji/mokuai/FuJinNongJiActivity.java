/*
 * Shows nearby farm machines on a Baidu map around the phone's GPS position and offers routing, a
 * satellite view, voice navigation or a quality-check screen for a chosen machine. A GPS fix from
 * mLocationListener is converted into Baidu coordinates in addGPSMark and stored in baidu_lation,
 * which later serves as both the search centre and the route start. The "fujin" button starts
 * httpGetRequest on a worker thread; it fills five parallel lists that fujinHandler turns into
 * markers on the UI thread. Tapping a marker opens a bubble whose button records the destination
 * and opens the choice dialog. Its confirm handler acts on the static WEIXINGORLUXIAN value. A
 * position fix must exist before a search can run, and a search must finish before any routing is
 * possible.
 */
package com.torrolor.shengnongji.mokuai;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.amap.api.maps.CoordinateConverter;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNaviSettingManager;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.example.dalterix.R;
import com.dalterix.other.CloseActivityClass;
import com.torrolor.other.HttpGetRequest;
import com.torrolor.other.LuXianDialog;
import com.dalterix.other.MyLog;
import com.torrolor.other.WeiXingOrLuXianOrZhiJianDialog;
import com.torrolor.shengnongji.GuGeWeiXingActivity;
import com.torrolor.shengnongji.nongji.BNDemoGuideActivity;
import com.torrolor.shengnongji.nongji.DrivingRouteOverlay;
import com.torrolor.shengnongji.xinzhijian.OneFuJinNongJiShenSongShenGengSelectActivity;
import com.dalterix.other.JianKongDaoHangActivity;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类是附近农机
 */
public class FuJinNongJiActivity extends Activity implements View.OnClickListener {
	/**
	 * Bundle key under which DemoRoutePlanListener hands the start node to BNDemoGuideActivity.
	 */
	public static final String ROUTE_PLAN_NODE = "routePlanNode";

	public static final String TAG = "NaviSDkDemo";

	private TextView biaoti_title, biaoti_rightBu;
	private ImageView biaoti_blackImage, dingweiImage, fujinImage;
	private TextView juliTextView;

	private WeiXingOrLuXianOrZhiJianDialog weixingorluxianorzhijianDialog;
	private RadioGroup weixingorluxianorzhijianGroup;

	private LuXianDialog luxianDialog;
	private RadioGroup mRadioGroup;
	/**
	 * Created in onCreate; its listener draws the first route line of each successful driving
	 * search that doRouteSearch starts.
	 */
	private RoutePlanSearch routeSearch;
	// The route drawn last, taken off the map before the next one is drawn.
	private DrivingRouteOverlay routeOverlay;
	/* 距离和数量spinner */
	private Spinner juliSpinner = null;
	private Spinner numSpinner = null;
	private SimpleAdapter juliAdapter = null;
	private SimpleAdapter numAdapter = null;
	/**
	 * Spinner labels that are also parsed as numbers: splitting on "米" turns "1500米" into 1500 for
	 * mi. initSpinner walks both arrays with one index, so the two must keep the same length
	 * (eight each).
	 */
	private String[] juliArr = { "500米", "1000米", "1500米", "2000米", "2500米", "3000米",
			"4000米", "5000米" };
	/**
	 * Splitting on "辆" turns "25辆" into 25 for tiao.
	 */
	private String[] numArr = { "10辆", "20辆", "25辆", "30辆", "35辆", "40辆", "45辆",
			"50辆" };
	/**
	 * One map per label under the key "title", which SimpleAdapter binds to item_spinner_textView.
	 */
	private List<Map<String, Object>> juliList = new ArrayList<Map<String, Object>>();// 距离
	private List<Map<String, Object>> numList = new ArrayList<Map<String, Object>>();// 数量

	
	/*百度地图变量*/
	private MapView mapView = null;
	private BaiduMap baidumap = null;
	private LocationManager locaManager;
	/**
	 * Latest raw GPS fix; null until mLocationListener receives one. addGPSMark, the "fujin"
	 * button and the voice option all read it.
	 */
	private Location location = null;
	/**
	 * The phone's own position marker, replaced on every addGPSMark. It is given no extra info,
	 * which is how OnMarkerClickListener tells it apart from machine markers.
	 */
	private Marker marker = null;

	/**
	 * Static list of live instances of this screen. onCreate adds the instance and onDestroy
	 * removes it, and onJumpToNavigator scans it by class name.
	 */
	public static List<Activity> activityList = new LinkedList<Activity>();

	/* 附近农机信息变量 */
	private List<Map<String, Double>> fujinList = new ArrayList<Map<String, Double>>();
	private List<String> fujinTitleList = new ArrayList<String>();
	private List<String> vhcidList = new ArrayList<String>();
	private List<String> sbcsList = new ArrayList<String>();
	/**
	 * Each inner list holds xian, hezuoshe, zt and ms in that order, and fujinHandler reads them
	 * back by positions 0 to 3.
	 */
	private List<List<String>> otherDataList = new ArrayList<List<String>>();
	/**
	 * Defaults equal spinner position 0 (500 and 10). Both are sent as the mi and tiao query
	 * parameters.
	 */
	private int mi = 500;
	private int tiao = 10;
	/**
	 * Machine markers from the last search; onClick removes them before a new request.
	 */
	private List<Marker> markerList = new ArrayList<Marker>();

	/**
	 * Static, so the choices outlive any one instance. A marker button resets WEIXINGORLUXIAN to
	 * "卫星" and the route option resets LUXIANPOLICY to "dis" before each dialog, so an untouched
	 * dialog always acts on those defaults.
	 */
	private static String WEIXINGORLUXIAN = "卫星", LUXIANPOLICY = "dis";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The Baidu map SDK is initialised before the layout, which contains a MapView, is
		// inflated.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.nongji_fujinnongji);
		
		// The instance is registered both in CloseActivityClass's shared list and in this class's
		// own static list.
		CloseActivityClass.activityList.add(this);
		activityList.add(this);

		// The navigation engine is only initialised when initDirs finds external storage and
		// prepares its folder, since initNavi passes mSDCardPath on.
		if (initDirs()) {
			initNavi();
		}

		biaoti_title = (TextView) findViewById(R.id.biaoti_title);
		biaoti_title.setText("附近农机");
		biaoti_rightBu = (TextView) findViewById(R.id.biaoti_title_right);
		biaoti_rightBu.setVisibility(View.GONE);
		biaoti_blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		biaoti_blackImage.setOnClickListener(this);

		initSpinner();// 初始化距离和数量的spinner

		mapView = (MapView) findViewById(R.id.nongji_fujinnongji_mapview);
		baidumap = mapView.getMap();

		/* 隐藏百度地图的logo图标和等比例尺 */
		mapView.showScaleControl(false);
		// Hides every zoom control and ImageView child of the MapView, which covers the SDK's logo
		// image.
		int count = mapView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = mapView.getChildAt(i);
			if (child instanceof ZoomControls
					|| child instanceof android.widget.ImageView) {
				child.setVisibility(View.INVISIBLE);
			}
		}

		// Tapping empty map closes any open machine bubble; POI taps return false and are not
		// consumed.
		baidumap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}

			@Override
			public void onMapClick(LatLng arg0) {
				baidumap.hideInfoWindow();
			}
		});

		// Created here but attached to the map only by fujinHandler, once machine markers exist.
		bdMarkerClickListener = new OnMarkerClickListener();

		dingweiImage = (ImageView) findViewById(R.id.nongji_fujinnongji_dingwei);
		dingweiImage.setOnClickListener(this);
		fujinImage = (ImageView) findViewById(R.id.nongji_fujinnongji_fujin);
		fujinImage.setOnClickListener(this);

		juliTextView = (TextView) findViewById(R.id.nongji_fujinnongji_juli);

		// GPS is the only provider used, so with GPS off the screen just warns and never locates.
		locaManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		if (!locaManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Toast.makeText(this, "请打开GPS才能定位", Toast.LENGTH_LONG).show();
		} else {
			if (ActivityCompat.checkSelfPermission(FuJinNongJiActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(FuJinNongJiActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				// Without either location permission, the permissions are requested; the locate
				// button starts GPS once one is granted.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 103);
			} else {
			// Updates are asked every 1000 ms or 1 m. mLocationListener unregisters itself on its
			// first fix, so this yields a single position.
			locaManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					1000, 1, mLocationListener);
			try {
				// Waits 500 ms, then draws the mark at once if a fix has already been stored;
				// otherwise onLocationChanged draws it when the fix arrives.
				Thread.sleep(500);
				if (location == null) {
					Toast.makeText(this, "正在GPS定位", Toast.LENGTH_LONG).show();
				} else {
					addGPSMark();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			}
		}

		routeSearch = RoutePlanSearch.newInstance();
		OnGetRoutePlanResultListener routeSearchLister = new OnGetRoutePlanResultListener() {

			@Override
			public void onGetWalkingRouteResult(WalkingRouteResult arg0) {

			}

			@Override
			public void onGetTransitRouteResult(TransitRouteResult arg0) {

			}

			@Override
			public void onGetMassTransitRouteResult(MassTransitRouteResult arg0) {

			}

			@Override
			public void onGetIndoorRouteResult(IndoorRouteResult arg0) {

			}

			@Override
			public void onGetDrivingRouteResult(DrivingRouteResult result) {
				// A null result and an error code both end in the same "not found" toast.
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					Toast.makeText(FuJinNongJiActivity.this, "抱歉,未找到结果",
							Toast.LENGTH_SHORT).show();
				}
				if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
					// Only one route is kept on the map: the previous overlay is removed before
					// the new one is added.
					if (routeOverlay != null) {
						routeOverlay.removeFromMap();
					}
					DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(
							baidumap);
					routeOverlay = overlay;
					// The overlay takes over marker clicks from bdMarkerClickListener.
					// fujinHandler puts the machine listener back after the next search.
					baidumap.setOnMarkerClickListener(overlay);
					// Only the first route line of the result is drawn, and zoomToSpan then fits
					// the map to it.
					overlay.setData(result.getRouteLines().get(0));
					overlay.addToMap();
					overlay.zoomToSpan();
				}
			}

			@Override
			public void onGetBikingRouteResult(BikingRouteResult arg0) {

			}

		};
		routeSearch.setOnGetRoutePlanResultListener(routeSearchLister);

		// Only a warning; the screen still finishes setting up without a network.
		if (!getNetworkType().equals("connect")) {
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 初始化数量和距离的spinner
	 */
	private void initSpinner() {
		juliSpinner = (Spinner) findViewById(R.id.nongji_fujinnongji_julispinner);
		numSpinner = (Spinner) findViewById(R.id.nongji_fujinnongji_numspinner);

		// Uses juliArr's length for both arrays, pairing distance and count labels by index.
		for (int i = 0; i < juliArr.length; i++) {
			Map<String, Object> map1 = new HashMap<String, Object>();
			Map<String, Object> map2 = new HashMap<String, Object>();

			map1.put("title", juliArr[i]);
			map2.put("title", numArr[i]);

			juliList.add(map1);
			numList.add(map2);
		}

		juliAdapter = new SimpleAdapter(this, juliList,
				R.layout.item_spinner_njcx, new String[] { "title" },
				new int[] { R.id.item_spinner_textView });
		numAdapter = new SimpleAdapter(this, numList,
				R.layout.item_spinner_njcx, new String[] { "title" },
				new int[] { R.id.item_spinner_textView });

		juliSpinner.setAdapter(juliAdapter);
		numSpinner.setAdapter(numAdapter);

		// Position 0 matches the field defaults mi=500 and tiao=10, so the values agree whether or
		// not the listeners fire for this first selection.
		juliSpinner.setSelection(0, true);// 默认为500米
		numSpinner.setSelection(0, true);// 默认为10辆车

		juliSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long id) {
						// "2000米".split("米") gives ["2000"], so mi becomes 2000.
						String[] miArr = juliArr[position].split("米");
						mi = Integer.parseInt(miArr[0]);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
		numSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// "35辆".split("辆") gives ["35"], so tiao becomes 35.
				String[] tiaoArr = numArr[position].split("辆");
				tiao = Integer.parseInt(tiaoArr[0]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

	}

	
	/**
	 * 卫星 or 路线 or 语音导航 or 质检的dialog
	 */
	private void weixingOrluxianDialog() {
		// A new dialog is built on every call. It relies on clicked_vv and the mouche_baidu
		// coordinates that the bubble button sets just before calling this.
		weixingorluxianorzhijianDialog = new WeiXingOrLuXianOrZhiJianDialog(
				this);
		weixingorluxianorzhijianGroup = weixingorluxianorzhijianDialog
				.getRadioGroup();
		weixingorluxianorzhijianGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each radio choice only records its option; nothing runs until the
						// positive button is pressed.
						if (checkedId == R.id.weixingorluxianorzhijiandialog_weixing) {
							WEIXINGORLUXIAN = "卫星";
							return;
						}
						if (checkedId == R.id.weixingorluxianorzhijiandialog_luxian) {
							WEIXINGORLUXIAN = "路线";
							return;
						}
						if (checkedId == R.id.weixingorluxianorzhijiandialog_yuyin) {
							WEIXINGORLUXIAN = "语音";
							return;
						}
						if (checkedId == R.id.weixingorluxianorzhijiandialog_zhijian) {
							WEIXINGORLUXIAN = "质检";
							return;
						}
					}
				});
		weixingorluxianorzhijianDialog
				.setOnPositiveListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The four checks are separate ifs, but WEIXINGORLUXIAN holds one value,
						// so at most one branch runs.
						if (WEIXINGORLUXIAN.equals("卫星")) {
							jumpWeiXingActivity();
						}
						if (WEIXINGORLUXIAN.equals("路线")) {
							LUXIANPOLICY = "dis";
							luxianguihuaDialog();
						}
						if (WEIXINGORLUXIAN.equals("语音")) {
					        // The AMap converter is used twice: the raw GPS fix is converted from
					        // GPS, then the machine's Baidu position from BAIDU. Each call to from
					        // and coord resets the input before convert.
					        CoordinateConverter converter  = new CoordinateConverter(FuJinNongJiActivity.this);
					        converter.from(CoordinateConverter.CoordType.GPS);
					        converter.coord(new com.amap.api.maps.model.LatLng(location.getLatitude(), location.getLongitude()));
					        com.amap.api.maps.model.LatLng startll = converter.convert();
					        converter.from(CoordinateConverter.CoordType.BAIDU);
					        converter.coord(new com.amap.api.maps.model.LatLng(mouche_baidu_lat, mouche_baidu_lng));
					        com.amap.api.maps.model.LatLng endll = converter.convert();
					        
					        // JianKongDaoHangActivity receives AMap-converted start and end points
					        // as four doubles.
					        Intent ii = new Intent(FuJinNongJiActivity.this, JianKongDaoHangActivity.class);
					        ii.putExtra("startLat", startll.latitude);
					        ii.putExtra("startLng", startll.longitude);
					        ii.putExtra("endLat", endll.latitude);
					        ii.putExtra("endLng", endll.longitude);
					        FuJinNongJiActivity.this.startActivity(ii);
						}
						if(WEIXINGORLUXIAN.equals("质检")){//质检
							// An empty vhcidList means no vehicle ids came back. The early return
							// skips dismiss, so the dialog stays open.
							if(vhcidList.size() == 0){
								Toast.makeText(FuJinNongJiActivity.this, "请联系负责人更新后台程序", Toast.LENGTH_SHORT).show();
								return;
							}else{
								// A quality-check login counts as present only when "userid" in
								// these preferences is non-empty.
								SharedPreferences sp = getSharedPreferences("rgzjzhlogin_success", Context.MODE_PRIVATE);
								String userid = sp.getString("userid", "");
								if(userid.equals("")){//未登录
									Toast.makeText(FuJinNongJiActivity.this, "请登录人工质检账号", Toast.LENGTH_LONG).show();
									return;
								}else{
									Button bb = (Button) clicked_vv;
									// Field 4 of the bubble button's tag
									// (lat,lng,gugelat,gugelng,vhcid,sbcs) is the vehicle id.
									String vhcid =  ((String) bb.getTag()).split(",")[4];
									
									Intent ii = new Intent(FuJinNongJiActivity.this, OneFuJinNongJiShenSongShenGengSelectActivity.class);
									ii.putExtra("vhcid", vhcid);
									FuJinNongJiActivity.this.startActivity(ii);
								}
							}
						}
						// Reached for the satellite, route and voice options and after a
						// successful quality-check launch; both early returns above skip it.
						weixingorluxianorzhijianDialog.dismiss();
					}
				});
		weixingorluxianorzhijianDialog.show();
	}

	/**
	 * 跳转卫星活动
	 */
	private void jumpWeiXingActivity() {
		Button bb = (Button) clicked_vv;
		// Fields 2 and 3 of the tag are the second coordinate pair. For the tag
		// "34.7,113.6,34.69,113.59,12,3" the activity gets 34.69 and 113.59.
		String[] ss = ((String) bb.getTag()).split(",");
		Double gugelat = Double.parseDouble(ss[2]);
		Double gugelng = Double.parseDouble(ss[3]);
		MyLog.e("tag", "谷歌纬度:" + gugelat + ";经度:" + gugelng);
		Intent intt = new Intent(FuJinNongJiActivity.this, GuGeWeiXingActivity.class);
		intt.putExtra("gugelat", gugelat);
		intt.putExtra("gugelng", gugelng);
		FuJinNongJiActivity.this.startActivity(intt);
	}

	/**
	 * 路线规划的dialog
	 */
	private void luxianguihuaDialog() {
		// Each radio choice records a LUXIANPOLICY value. Confirming calls doRouteSearch, which
		// dismisses this dialog only when a network is connected.
		luxianDialog = new LuXianDialog(this);
		mRadioGroup = luxianDialog.getRadioGroup();
		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.luxiandialog_dis) {
							LUXIANPOLICY = "dis";
						}
						if (checkedId == R.id.luxiandialog_time) {
							LUXIANPOLICY = "time";
						}
						if (checkedId == R.id.luxiandialog_free) {
							LUXIANPOLICY = "free";
						}
						if (checkedId == R.id.luxiandialog_buyongdu) {
							LUXIANPOLICY = "buyongdu";
						}
					}
				});

		luxianDialog.setOnPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doRouteSearch(clicked_vv);
			}
		});
		luxianDialog.show();
	}

	/**
	 * 路线规划
	 * 
	 * @param vv
	 */
	private void doRouteSearch(View vv) {
		if (!getNetworkType().equals("connect")) {
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
		} else {
			// The start is the phone's Baidu-converted position from addGPSMark; the end is the
			// machine chosen through the bubble button.
			PlanNode sNode = PlanNode.withLocation(new LatLng(
					baidu_lation.latitude, baidu_lation.longitude));
			PlanNode eNode = PlanNode.withLocation(new LatLng(
					mouche_baidu_lat, mouche_baidu_lng));
			// Each policy string maps to one DrivingPolicy, and the result arrives asynchronously
			// in onGetDrivingRouteResult.
			if (LUXIANPOLICY.equals("dis")) {
				routeSearch.drivingSearch(new DrivingRoutePlanOption().from(
						sNode).to(eNode).policy(
						DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST));
			}
			if (LUXIANPOLICY.equals("time")) {
				routeSearch.drivingSearch(new DrivingRoutePlanOption().from(
						sNode).to(eNode).policy(
						DrivingRoutePlanOption.DrivingPolicy.ECAR_TIME_FIRST));
			}
			if (LUXIANPOLICY.equals("free")) {
				routeSearch.drivingSearch(new DrivingRoutePlanOption().from(
						sNode).to(eNode).policy(
						DrivingRoutePlanOption.DrivingPolicy.ECAR_FEE_FIRST));
			}
			if (LUXIANPOLICY.equals("buyongdu")) {
				routeSearch.drivingSearch(new DrivingRoutePlanOption().from(
						sNode).to(eNode).policy(
						DrivingRoutePlanOption.DrivingPolicy.ECAR_AVOID_JAM));
			}
			// 设置显示距离
			LatLng p1 = new LatLng(baidu_lation.latitude, baidu_lation.longitude);
			LatLng p2 = new LatLng(mouche_baidu_lat, mouche_baidu_lng);
			// Straight-line distance, not route length. DistanceUtil returns metres, which are
			// divided by 1000 and rounded half-up to two decimals, so 1234.5 m becomes 1.2345 and
			// then 1.23, shown as "1.23公里".
			double dis = DistanceUtil.getDistance(p1, p2)/1000;
			BigDecimal b = new BigDecimal(dis);
			double dis_2 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			
			juliTextView.setText(dis_2 + "公里");
			// The distance text is set before the route arrives, since drivingSearch only starts
			// the request.
			luxianDialog.dismiss();
		}
	}


	/**
	 * Converts the raw GPS fix into Baidu coordinates, stores the result as baidu_lation, centres
	 * the map on it at zoom 15 and swaps the own-position marker. Every later search and route
	 * uses baidu_lation, so it is set only here.
	 */
	private void addGPSMark() {
		double gps_lat = location.getLatitude();
		double gps_lng = location.getLongitude();
		LatLng gps_latlng = new LatLng(gps_lat, gps_lng);
		com.baidu.mapapi.utils.CoordinateConverter converter = new com.baidu.mapapi.utils.CoordinateConverter();
		converter.from(com.baidu.mapapi.utils.CoordinateConverter.CoordType.GPS);
		converter.coord(gps_latlng);
		LatLng baidu_latlng = converter.convert();
		baidu_lation = baidu_latlng;
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(baidu_latlng,
				15.0f);
		baidumap.animateMapStatus(u);

		// Removing the old marker keeps exactly one own-position mark on the map.
		if (marker != null) {
			marker.remove();
		}
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_gcoding);
		OverlayOptions option = new MarkerOptions().position(baidu_latlng)
				.icon(bitmap);
		marker = (Marker) (baidumap.addOverlay(option));
	}

	
	@Override
	public void onClick(View v) {
		// Handles three ids: back closes the screen, "dingwei" re-locates, and "fujin" searches
		// for machines.
		int id = v.getId();
		if (id == R.id.biaoti_titleblack_image) {
			this.finish();
		} else if (id == R.id.nongji_fujinnongji_dingwei) {
			// Only warns; locating goes on without a network.
			if (!getNetworkType().equals("connect")) {
				Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
			}
			if (!locaManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				Toast.makeText(this, "请打开GPS才能定位", Toast.LENGTH_LONG).show();
			} else {
				if (ActivityCompat.checkSelfPermission(FuJinNongJiActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(FuJinNongJiActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					// Without a location permission the press does nothing.
					return;
				}
				// Asks for a fresh fix every 500 ms with no minimum distance. The listener removes
				// itself after one fix, so each press yields one new position.
				locaManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
						500, 0, mLocationListener);
				// A fix stored earlier is drawn at once; the fresh one redraws when it arrives.
				if (location == null) {
					Toast.makeText(this, "正在GPS定位", Toast.LENGTH_LONG).show();
				} else {
					addGPSMark();
				}
			}
		} else if (id == R.id.nongji_fujinnongji_fujin) {
			// A search needs a stored fix, since the request is centred on baidu_lation.
			if (location == null) {
				Toast.makeText(this, "正在GPS定位", Toast.LENGTH_LONG).show();
			} else {
				if (!getNetworkType().equals("connect")) {
					Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
				} else {
					/* 清除之前的marker */
					for (int i = 0; i < markerList.size(); i++) {
						Marker mar = markerList.get(i);
						mar.remove();
					}
					baidumap.removeMarkerClickListener(bdMarkerClickListener);
					/* 开启服务器线程访问数据 */
					httpGetRequest();
				}
			}
		}
	}

	private void httpGetRequest() {
		// The request and parsing run on a worker thread. Results are handed to the UI thread only
		// through the four Handlers.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String ditu = "baidu";
				SharedPreferences sh = getSharedPreferences("butie", Context.MODE_PRIVATE);
				// The subsidy filter comes from the "butie" preferences and defaults to "1".
				String butie = sh.getString("butie", "1");
				// 服务器地址
				SharedPreferences sp = getSharedPreferences(
						"fuwuqi_name_url", Context.MODE_PRIVATE);
				String fuwuqi_url = sp.getString("fuwuqi_url", null);
				// Example: with base B, position (34.7, 113.6), mi 500 and tiao 10 the request
				// becomes B +
				// "Vehicle.do?m=near&lng=113.6&lat=34.7&mi=500&tiao=10&ditu=baidu&subsidy=1".
				String url = fuwuqi_url + "Vehicle.do?m=near&lng="
						+ baidu_lation.longitude + "&lat="
						+ baidu_lation.latitude + "&mi=" + mi + "&tiao=" + tiao
						+ "&ditu=" + ditu + "&subsidy=" + butie;
				MyLog.e("tag", "请求附近农机的url:" + url);
				HttpGetRequest getReq = new HttpGetRequest(FuJinNongJiActivity.this);
				String result = getReq.httpGetRequest(url);
				MyLog.e("tag", "附近农机返回来的数据:" + result);
				// A null or empty reply posts message 1 to handler_null and leaves the lists
				// untouched.
				if (result == null || result.length() == 0) {
					handler_null.sendEmptyMessage(1);
				} else {
					// The lists are cleared before parsing, so a successful reply replaces the
					// previous results instead of adding to them.
					fujinList.clear();
					fujinTitleList.clear();
					vhcidList.clear();
					sbcsList.clear();
					otherDataList.clear();

					try {
						JSONObject obj = new JSONObject(result);
						// Only a "ztm" of "0" counts as success; any other value is shown to the
						// user through handler_ztm.
						if (obj.has("ztm") && obj.getString("ztm").equals("0")) {//ztm为0
							if (obj.has("data")) {//有data
								// 解析成功，保存数据
								JSONArray jsonarr = obj
										.getJSONArray("data");
								for (int i = 0; i < jsonarr.length(); i++) {
									JSONObject chedata = jsonarr
											.getJSONObject(i);
									// Every record must carry all thirteen keys. One incomplete
									// record ends the whole parse with message 2 and no markers
									// are drawn, although records parsed before it stay in the
									// lists.
									if (chedata.has("lat")
											&& chedata.has("lng")
											&& chedata.has("lat3")
											&& chedata.has("lng3")
											&& chedata.has("lat2")
											&& chedata.has("lng2")
											&& chedata.has("cphm")
											&& chedata.has("vhcid")
											&& chedata.has("sbcs")
											&& chedata.has("xian")
											&& chedata.has("hezuoshe")
											&& chedata.has("ms")
											&& chedata.has("zt")) {

										// 根据标签加载
										Double lat = chedata
												.getDouble("lat");
										Double lng = chedata
												.getDouble("lng");
										Double lat3 = chedata
												.getDouble("lat3");
										Double lng3 = chedata
												.getDouble("lng3");
										Double lat2 = chedata
												.getDouble("lat2");
										Double lng2 = chedata
												.getDouble("lng2");
										// Display coordinates are the base position plus the
										// lat3/lng3 offsets, and the second pair uses lat2/lng2.
										// For example, lat 34.70 with lat3 0.006 gives 34.706.
										Double all_lat = lat + lat3;
										Double all_lng = lng + lng3;
										Double guge_lat = lat + lat2;
										Double guge_lng = lng + lng2;

										Map<String, Double> map = new HashMap<String, Double>();
										map.put("lat", all_lat);
										map.put("lng", all_lng);
										map.put("gugelat", guge_lat);
										map.put("gugelng", guge_lng);
										fujinList.add(map);
										String title = chedata
												.getString("cphm");
										fujinTitleList.add(title);

										// Always true here because the check above already
										// requires "vhcid", so vhcidList and sbcsList grow in step
										// with the other lists.
										if (chedata.has("vhcid")) {
											String vhcid = chedata
													.getInt("vhcid") + "";
											String sbcs = chedata
													.getInt("sbcs") + "";
											vhcidList.add(vhcid);
											sbcsList.add(sbcs);
										}

										String xian = chedata
												.getString("xian");
										String hzs = chedata
												.getString("hezuoshe");
										// ms is read as a double, so a value of 12 becomes the
										// string "12.0".
										String ms = chedata
												.getDouble("ms") + "";
										String zt = chedata.getString("zt");
										List<String> ll = new ArrayList<String>();
										ll.add(xian);
										ll.add(hzs);
										ll.add(zt);
										ll.add(ms);
										otherDataList.add(ll);

									} else {
										handler_wucanshu.sendEmptyMessage(2);
										return;
									}
								}
								fujinHandler.sendEmptyMessage(0);
							} else {
								handler_wucanshu.sendEmptyMessage(2);
							}
						} else {//无ztm或ztm不等于0
							// Passes the returned ztm string to handler_ztm, which puts it in the
							// error toast.
							Message mes = new Message();
							mes.obj = obj.getString("ztm");
							handler_ztm.sendMessage(mes);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();

	}

	/**
	 * Built during field initialisation on the UI thread, so its work runs there. It reads the
	 * lists the worker filled before it posted message 0.
	 */
	private Handler fujinHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (fujinList.size() == 0) {
				Toast.makeText(FuJinNongJiActivity.this, "附近无农机", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(FuJinNongJiActivity.this, "附近有农机", Toast.LENGTH_LONG).show();
			}
			// The old markers were already removed in onClick; clearing here only drops their
			// references.
			markerList.clear();
			for (int i = 0; i < fujinList.size(); i++) {
				Map<String, Double> map = fujinList.get(i);
				Double lat = map.get("lat");
				Double lng = map.get("lng");
				Double gugelat = map.get("gugelat");
				Double gugelng = map.get("gugelng");
				String xian = otherDataList.get(i).get(0);
				String hzs = otherDataList.get(i).get(1);
				String zt = otherDataList.get(i).get(2);
				String ms = otherDataList.get(i).get(3);

				LatLng latlng = new LatLng(lat, lng);
				BitmapDescriptor bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.icon_marka);
				OverlayOptions option = new MarkerOptions().position(latlng)
						.icon(bitmap);
				// Each machine marker carries its full record in a Bundle, which
				// OnMarkerClickListener reads back when it is tapped.
				Marker marker = (Marker) (baidumap.addOverlay(option));
				Bundle bundle = new Bundle();
				bundle.putDouble("lat", lat);
				bundle.putDouble("lng", lng);
				bundle.putDouble("gugelat", gugelat);
				bundle.putDouble("gugelng", gugelng);
				bundle.putString("title", fujinTitleList.get(i));
				bundle.putString("xian", xian);
				bundle.putString("hzs", hzs);
				bundle.putString("zt", zt);
				bundle.putString("ms", ms);
				// Vehicle id and sbcs are attached only when ids were parsed, and the click
				// listener applies the same size check.
				if (vhcidList.size() != 0) {
					bundle.putString("vhcid", vhcidList.get(i));
					bundle.putString("sbcs", sbcsList.get(i));
				}
				marker.setExtraInfo(bundle);
				markerList.add(marker);
			}
			// Machine markers become clickable only after all of them have been added.
			baidumap.setOnMarkerClickListener(bdMarkerClickListener);
		};
	};
	/**
	 * Receives message 1, posted for an empty server reply.
	 */
	private Handler handler_null = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Toast.makeText(FuJinNongJiActivity.this, "服务器异常,请重新请求", Toast.LENGTH_LONG)
					.show();
		};
	};
	/**
	 * Receives a Message whose obj is the returned ztm string.
	 */
	private Handler handler_ztm = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String str = (String) msg.obj;
			Toast.makeText(FuJinNongJiActivity.this, "返回ztm为" + str + ",返回数据不正确",
					Toast.LENGTH_LONG).show();
		};
	};
	/**
	 * Receives message 2, posted for missing "data" or an incomplete record.
	 */
	private Handler handler_wucanshu = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Toast.makeText(FuJinNongJiActivity.this, "返回的数据不正确", Toast.LENGTH_LONG)
					.show();
		};
	};

	/**
	 * 定位
	 */
	public LocationListener mLocationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onLocationChanged(Location location_) {
			// Unregistering on the first callback limits each request to a single fix, which
			// matches the one-shot locate button.
			locaManager.removeUpdates(mLocationListener);
			location = location_;
			addGPSMark();
		}
	};

	/**
	 * marker的点击事件
	 */
	private OnMarkerClickListener bdMarkerClickListener;

	/**
	 * Destination in Baidu coordinates, set by the bubble button and read by doRouteSearch and the
	 * voice option.
	 */
	private double mouche_baidu_lat, mouche_baidu_lng;
	/**
	 * The bubble button last pressed; its tag is parsed again by the satellite and quality-check
	 * options.
	 */
	private View clicked_vv;

	private final class OnMarkerClickListener implements
			com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener {

		public boolean onMarkerClick(final Marker mark) {

			// Only the own-position marker lacks extra info; returning false leaves the tap
			// unconsumed.
			if (mark.getExtraInfo() == null) {
				Toast.makeText(FuJinNongJiActivity.this, "这是手机定位位置",
						Toast.LENGTH_LONG).show();
				return false;
			} else {
				Double lat = mark.getExtraInfo().getDouble("lat");
				Double lng = mark.getExtraInfo().getDouble("lng");
				Double guge_lat = mark.getExtraInfo().getDouble("gugelat");
				Double guge_lng = mark.getExtraInfo().getDouble("gugelng");
				String title = mark.getExtraInfo().getString("title");
				String xian = mark.getExtraInfo().getString("xian");
				String hzs = mark.getExtraInfo().getString("hzs");
				String zt = mark.getExtraInfo().getString("zt");
				String ms = mark.getExtraInfo().getString("ms");
				String vhcid = "";
				String sbcs = "";
				if (vhcidList.size() != 0) {
					vhcid = mark.getExtraInfo().getString("vhcid");
					sbcs = mark.getExtraInfo().getString("sbcs");
				}

				View view = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.myqipao_njcx, null);
				TextView cphmText = (TextView) view
						.findViewById(R.id.myqipao_chepaihao);
				TextView xianText = (TextView) view
						.findViewById(R.id.myqipao_xian);
				TextView hzsText = (TextView) view
						.findViewById(R.id.myqipao_hezuoshe);
				TextView ztText = (TextView) view
						.findViewById(R.id.myqipao_zhuangtai);
				TextView msText = (TextView) view
						.findViewById(R.id.myqipao_mushu);

				cphmText.setText("车牌号:" + title);
				xianText.setText("所属县:" + xian);
				hzsText.setText("合作社:" + hzs);
				ztText.setText("状态:" + zt);
				msText.setText("亩数:" + ms);
				Button bu = (Button) view.findViewById(R.id.myqipao_button);
				// Six comma-joined fields, lat,lng,gugelat,gugelng,vhcid,sbcs. The dialogs split
				// the tag and read it by index, so this order must not change. When no ids were
				// parsed, the last two fields are empty strings.
				bu.setTag(lat + "," + lng + "," + guge_lat + "," + guge_lng
						+ "," + vhcid + "," + sbcs);
				bu.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View vv) {
						Button bb = (Button) vv;
						String[] ss = ((String) bb.getTag()).split(",");
						// Fields 0 and 1 become the destination, for example "34.706,113.6,..."
						// gives 34.706 and 113.6.
						mouche_baidu_lat = Double.parseDouble(ss[0]);
						mouche_baidu_lng = Double.parseDouble(ss[1]);
						// Resetting the choice means a confirm without touching the radio group
						// opens the satellite view.
						WEIXINGORLUXIAN = "卫星";
						clicked_vv = vv;
						weixingOrluxianDialog();
					}

				});

				LatLng ll = new LatLng(lat, lng);
				// 创建InfoWindow
				InfoWindow mInfoWin = new InfoWindow(view, ll, -110);
				baidumap.showInfoWindow(mInfoWin);
				return true;
			}
		}
	}

	/**
	 * Route overlay used for driving results. Its start and terminal marker methods return null in
	 * place of icons.
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

		public MyDrivingRouteOverlay(BaiduMap arg0) {
			super(arg0);
		}

		public BitmapDescriptor getStartMarker() {
			return null;
		}

		public BitmapDescriptor getTerminalMarker() {
			return null;
		}
	}


	/**
	 * 百度导航
	 */

	private static final String APP_FOLDER_NAME = "BNFuJinNongji";

	/**
	 * Set by initDirs to the external storage root, or null when storage is not mounted.
	 */
	private String mSDCardPath = null;

	String authinfo = null;

	/**
	 * The phone's position in Baidu coordinates, written only by addGPSMark.
	 */
	private LatLng baidu_lation;

	/**
	 * Starts the navigation engine with the storage root and the BNFuJinNongji folder name. The
	 * callbacks only report status by toast, apart from initSuccess, which also sets the speech
	 * parameter.
	 */
	private void initNavi() {
		BaiduNaviManager.getInstance().init(this, mSDCardPath,
				APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {
					// status 0 means the key check passed; the message is stored in authinfo and
					// shown through runOnUiThread.
					public void onAuthResult(int status, String msg) {
						if (status == 0) {
							authinfo = "key校验成功";
						} else {
							authinfo = "key校验失败" + msg;
						}
						FuJinNongJiActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(FuJinNongJiActivity.this, authinfo, Toast.LENGTH_SHORT).show();
							}
						});
					}

					public void initSuccess() {
						Toast.makeText(FuJinNongJiActivity.this, "百度导航引擎初始化成功",Toast.LENGTH_SHORT).show();
						// 设置语音播报的应用ID
						Bundle bundle = new Bundle();
						bundle.putString("tts_app_id", "YOUR_TTS_APP_ID");
						BNaviSettingManager.setNaviSdkParam(bundle);
					}

					public void initStart() {
						Toast.makeText(FuJinNongJiActivity.this, "百度导航引擎初始化开始",Toast.LENGTH_SHORT).show();
					}

					public void initFailed() {
						Toast.makeText(FuJinNongJiActivity.this, "百度导航引擎初始化失败",
								Toast.LENGTH_SHORT).show();
					}
				}, null);
	}

	private String getSdcardDir() {
		// Returns the external storage path only when the storage is mounted, and null otherwise.
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	/**
	 * Returns false when there is no mounted storage, or when creating the folder throws. An
	 * existing folder is reused.
	 */
	private boolean initDirs() {
		mSDCardPath = getSdcardDir();
		if (mSDCardPath == null) {
			return false;
		}
		File f = new File(mSDCardPath, APP_FOLDER_NAME);
		if (!f.exists()) {
			try {
				f.mkdir();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	private void routeplanToNavi(double lat, double lng) {
		BNRoutePlanNode sNode = null;
		BNRoutePlanNode eNode = null;
		// BNRoutePlanNode takes longitude before latitude; both nodes use BD09LL, the same system
		// as baidu_lation.
		sNode = new BNRoutePlanNode(baidu_lation.longitude, baidu_lation.latitude, "起始点", "起始点" , BNRoutePlanNode.CoordinateType.BD09LL);
		eNode = new BNRoutePlanNode(lng, lat, "终点", "终点", BNRoutePlanNode.CoordinateType.BD09LL);

		if (sNode != null && eNode != null) {
			List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
			list.add(sNode);
			list.add(eNode);
			// DemoRoutePlanListener receives the start node, which it passes on to the guide
			// screen.
			BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true, new DemoRoutePlanListener(sNode));
		}	
	}

	/**
	 * Reacts to the navigation engine's route planning. It opens the guide screen with the start
	 * node or shows a failure toast.
	 */
	public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

		private BNRoutePlanNode mBNRoutePlanNode = null;

		public DemoRoutePlanListener(BNRoutePlanNode node) {
			mBNRoutePlanNode = node;
		}

		@Override
		public void onJumpToNavigator() {
			// Does nothing if any registered activity's class name ends with
			// "BNDemoGuideActivity", so the guide screen is not opened twice.
			for(Activity ac : activityList){
				if(ac.getClass().getName().endsWith("BNDemoGuideActivity")){
					return ;
				}
			}
			Intent intentdaohang = new Intent(FuJinNongJiActivity.this,BNDemoGuideActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable(ROUTE_PLAN_NODE, mBNRoutePlanNode);
			// Tells the guide screen which screen launched it.
			bundle.putString("activity", "fujinnongji");
			intentdaohang.putExtras(bundle);
			FuJinNongJiActivity.this.startActivity(intentdaohang);
		}

		@Override
		public void onRoutePlanFailed() {
			Toast.makeText(FuJinNongJiActivity.this, "算路失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops GPS updates and detaches the marker listener before the map view is destroyed.
		locaManager.removeUpdates(mLocationListener);
		baidumap.removeMarkerClickListener(bdMarkerClickListener);
		bdMarkerClickListener = null;
		mapView.onDestroy();
		mapView = null;
		// Only the class's own static list is updated here; CloseActivityClass's list is left as
		// it is.
		activityList.remove(this);
		super.onDestroy();
	}
	
	/**
	 * 此方法用来判断当前网络类型
	 * 
	 * @return
	 */
	public String getNetworkType() {
		// Returns "connect" when an active network is connected and "no" otherwise; callers
		// compare the result against "connect".
		ConnectivityManager mCnnManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
		if (mNetInfo != null && mNetInfo.isConnected()) {
			return "connect";
		}
		return "no";
	}
	
}

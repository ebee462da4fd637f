/*
 * Shows a Baidu map that guides the user from their current position to a plot of land. The plot's
 * GPS coordinates arrive in the launching intent and are converted once into Baidu coordinates. A
 * location client reports a fix every 3 seconds; each fix is stored in baidu_lation, recentres the
 * map and redraws the user's marker. The route button opens a policy dialog, and confirming it
 * runs a driving search from the last fix to the plot. It then shows the straight-line distance,
 * stops location updates and sets isLuXianGH so later fixes refresh that distance, while the
 * search listener draws the first returned route.
 */
package com.torrolor.shengnongji.xinzhijian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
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
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.example.dalterix.R;
import com.torrolor.other.LuXianDialog;
import com.torrolor.shengnongji.nongji.DrivingRouteOverlay;
import com.dalterix.other.MyLog;

import java.math.BigDecimal;

public class RenWuDiKuaiDaoHangActivity extends Activity implements View.OnClickListener {
	
	private MapView mapview = null;
	private BaiduMap baidumap = null;
	private LocationClient locClient = null;
	private Marker locMaker = null;
	private ImageView blackImage;
	private TextView rightText;
	private TextView biaotiText;
	private ImageView dingweiImage;
	private ImageView luxianghImage;
	private Button qieDiTuButton;
	private TextView juliText;
	private RoutePlanSearch routeSearch;
	// The route drawn last, taken off the map before the next one is drawn.
	private DrivingRouteOverlay routeOverlay;
	private Marker endMarker = null;
	/**
	 * Set true by startluxianguihua and never cleared; while true, every location fix recomputes
	 * the distance text.
	 */
	private boolean isLuXianGH = false;
	private LuXianDialog luxianDialog;
	private RadioGroup mRadioGroup;
	/**
	 * Holds one of the keys "dis", "time", "free" or "buyongdu", each mapped to a driving policy
	 * in startluxianguihua; it is static, so its value is shared by every instance of this
	 * activity.
	 */
	private static String LUXIANPOLICY = "dis";
	private Button gugeWXButton;
	
	private String dkid;
	private String zjms;
	private String dklat;
	private String dklng;
	private String vhcid;
	private String mokuai;
	
	/**
	 * Latest fix in bd09ll, the type requested in setLocationParam; it stays null until the first
	 * fix, and both route planning and the locate button do nothing map-related while it is null.
	 */
	private LatLng baidu_lation;
	/**
	 * The plot position in Baidu's coordinate system, so it lines up with the bd09ll fixes when
	 * distances and routes are computed.
	 */
	private LatLng baidu_dkLatLng;
	
	protected void onCreate(Bundle savedInstanceState) {
		
		// A window feature has to be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// The SDK is initialised before setContentView because the inflated layout contains a
		// MapView.
		SDKInitializer.initialize(getApplicationContext());
		
		setContentView(R.layout.renwuditudaohang);

		
		Intent intent = getIntent();
		dkid = intent.getStringExtra("dkid");
		zjms = intent.getStringExtra("zjms");
		dklat = intent.getStringExtra("dklat");
		dklng = intent.getStringExtra("dklng");
		vhcid = intent.getStringExtra("vhcid");
		mokuai = intent.getStringExtra("mokuai");
		
	    // Both extras must be decimal strings: a missing one makes parseDouble throw
	    // NullPointerException, and a non-numeric one throws NumberFormatException, either of
	    // which ends onCreate.
	    LatLng gps_latlng = new LatLng(Double.parseDouble(dklat), Double.parseDouble(dklng));
        
	    CoordinateConverter converter  = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
		converter.coord(gps_latlng);
		baidu_dkLatLng = converter.convert();
		
		init();
		
	}
	


	private void init(){
		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("地块导航");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		rightText = (TextView) findViewById(R.id.biaoti_title_right);
		rightText.setVisibility(View.GONE);
		mapview = (MapView) findViewById(R.id.diturenwu_mapview);
		baidumap = mapview.getMap();
		
		// Hides every ZoomControls or ImageView child that MapView adds on its own, leaving only
		// the map surface and this layout's own buttons.
		int count = mapview.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = mapview.getChildAt(i);
			if (child instanceof ZoomControls || child instanceof ImageView) {
				child.setVisibility(View.INVISIBLE);
			}
		}
		baidumap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}
			
			// Tapping anywhere on the map closes an open info window; returning false from
			// onMapPoiClick leaves POI taps unhandled here.
			public void onMapClick(LatLng arg0) {	
				baidumap.hideInfoWindow();
				
			}
		});
		
		//启用地图定位图层
		baidumap.setMyLocationEnabled(true);
		
		// The listener is registered and the options are set before start() so that the first fix
		// already uses them and reaches myListener.
		locClient = new LocationClient(getApplicationContext());
		locClient.registerLocationListener(myListener);
		setLocationParam();
		locClient.start();
		
		dingweiImage = (ImageView) findViewById(R.id.diturenwu_dingwei);
		dingweiImage.setOnClickListener(this);
		
		juliText = (TextView) findViewById(R.id.diturenwu_juliText);
		juliText.setText("0公里");
		
		luxianghImage = (ImageView) findViewById(R.id.diturenwu_luxianguihua);
		luxianghImage.setOnClickListener(this);
		
		qieDiTuButton = (Button) findViewById(R.id.diturenwu_changditu);
		qieDiTuButton.setOnClickListener(this);
		
		gugeWXButton = (Button) findViewById(R.id.diturenwu_gugewxdt);
		gugeWXButton.setOnClickListener(this);
		
		// One search instance serves every route request; results come back asynchronously through
		// the listener set below, not from drivingSearch.
		routeSearch = RoutePlanSearch.newInstance();
		
		OnGetRoutePlanResultListener routSearchListener = new OnGetRoutePlanResultListener() {
			
			public void onGetWalkingRouteResult(WalkingRouteResult arg0) {}
			
			public void onGetTransitRouteResult(TransitRouteResult arg0) {}
			
			public void onGetMassTransitRouteResult(MassTransitRouteResult arg0) {}
			
			public void onGetIndoorRouteResult(IndoorRouteResult arg0) {}
			
			public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
	            // On a null or failed result only a toast is shown, and any route already drawn
	            // stays on the map.
	            if (drivingRouteResult == null || drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
	                Toast.makeText(RenWuDiKuaiDaoHangActivity.this, "抱歉,未找到结果", Toast.LENGTH_SHORT).show();
	                return;
	            }
	            if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
	            	
	                // The previous overlay is removed first so that only one route is ever drawn.
	                if (routeOverlay != null) {
	                	routeOverlay.removeFromMap();
	                }
	                DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(baidumap);
	                routeOverlay = overlay;
	                baidumap.setOnMarkerClickListener(overlay);
	                // Only the first route line of the result is drawn, even when the search
	                // returns several.
	                overlay.setData(drivingRouteResult.getRouteLines().get(0));
	                overlay.addToMap();
	                overlay.zoomToSpan();

	            }
	        }
			
			public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {}

			
		};
		routeSearch.setOnGetRoutePlanResultListener(routSearchListener);
		
	}
	
	/**
	 * Route overlay that supplies no icon for the route's start or terminal; the user's position
	 * and the plot have their own markers drawn by this activity.
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return null;
		}
		
		@Override
		public BitmapDescriptor getTerminalMarker() {
			return null;
		}
		
	}
	
	
	
private void setLocationParam(){
		
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		// A scan span of 3000 ms makes the client report fixes repeatedly, every 3 seconds,
		// instead of once.
		option.setScanSpan(3000);
		
		locClient.setLocOption(option);
	}
	
private BDLocationListener myListener = new BDLocationListener() {
	
	public void onReceiveLocation(BDLocation location) {
		// A null fix, or a fix arriving when mapview is null, is ignored, so baidu_lation keeps
		// its last value.
		if (location == null || mapview == null) {
			return;
		}
		MyLog.e("tag",location.getLatitude()+"---"+location.getLongitude());
		
		LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
		
		baidu_lation = latLng;
		
		MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(latLng, 18.0f);
		
		baidumap.animateMapStatus(update);
		
	    // The old marker is removed before a new one is added, so at most one user marker is on
	    // the map.
	    if (locMaker != null) {
	    	locMaker.remove();
		}
		
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
		
		MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(bitmap).zIndex(0).period(10);
		
		markerOptions.animateType(MarkerOptions.MarkerAnimateType.grow);
		
		locMaker = (Marker) baidumap.addOverlay(markerOptions);
		
		
		if (isLuXianGH) {
			LatLng p1 = new LatLng(baidu_lation.latitude, baidu_lation.longitude);
			LatLng p2 = new LatLng(baidu_dkLatLng.latitude, baidu_dkLatLng.longitude);
			
			// DistanceUtil returns metres, so dividing by 1000 gives kilometres; for example
			// 12345.6789 m becomes 12.3456789 and is rounded half-up at three places to 12.346,
			// shown as "12.346公里".
			double dis = DistanceUtil.getDistance(p1, p2)/1000;
			
			BigDecimal bi = new BigDecimal(dis);
			double dis_2 = bi.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
			juliText.setText(dis_2 + "公里");
		}
		
		
		
	}
	public void onConnectHotSpotMessage(String arg0, int arg1) {}
};

	public void onClick(View view) {
		
		switch (view.getId()) {
		// Toggles only between the normal and satellite types; any other map type is left
		// unchanged.
		case R.id.diturenwu_changditu:
			
			if (baidumap.getMapType() == BaiduMap.MAP_TYPE_NORMAL) {
				baidumap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
			}else if(baidumap.getMapType() == BaiduMap.MAP_TYPE_SATELLITE){
				baidumap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
			}
			
			break;
		case R.id.diturenwu_dingwei:
			
			// Restarts updates, which startluxianguihua stops, and, if a fix is already known,
			// recentres at once instead of waiting for the next one.
			locClient.start();
			
			if (baidu_lation == null) {
				break;
			}
			
			MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(baidu_lation, 18.0f);
			
			baidumap.animateMapStatus(update);
			
		    if (locMaker != null) {
		    	locMaker.remove();
			}
		    
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
			
			MarkerOptions markerOptions = new MarkerOptions().position(baidu_lation).icon(bitmap).zIndex(0).period(10);
			
			markerOptions.animateType(MarkerOptions.MarkerAnimateType.grow);
			
			locMaker = (Marker) baidumap.addOverlay(markerOptions);
			
			
			
			break;
		case R.id.diturenwu_gugewxdt:
			
			// Without a network only a toast is shown and nothing is started.
			if (!isNetConnected(this)) {
				Toast.makeText(this, "请链接网络", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The new activity receives the plot id, zjms, vehicle id and module, plus a fixed
			// "biaozhi" value; the plot coordinates are not passed on.
			Intent intent2 = new Intent(this, WeiZhiJianDiTuXinActivity.class);
			intent2.putExtra("dkid", dkid);
			intent2.putExtra("zjms", zjms);
			intent2.putExtra("biaozhi", "renwu");
			intent2.putExtra("vhcid", vhcid);
			intent2.putExtra("mokuai", mokuai);
			startActivity(intent2);
			
			break;
			
		case R.id.diturenwu_luxianguihua:
			
			// Every opening starts from distance-first, whatever was chosen last time; only a
			// change of radio selection alters the policy before confirming.
			LUXIANPOLICY = "dis";
			
			luxianDialog();
			
			
			break;
		case R.id.biaoti_titleblack_image:
			finish();
			break;
		default:
			break;
		}
		
	}

	
	private void luxianDialog() {

		// A new dialog is built on each call, and the field keeps the latest one so
		// startluxianguihua can dismiss it.
		luxianDialog = new LuXianDialog(RenWuDiKuaiDaoHangActivity.this);

		mRadioGroup = luxianDialog.getRadioGroup();

		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					public void onCheckedChanged(RadioGroup arg0, int radiobutton) {

						if (radiobutton == R.id.luxiandialog_dis) {
							LUXIANPOLICY = "dis";
						}

						if (radiobutton == R.id.luxiandialog_time) {
							LUXIANPOLICY = "time";
						}

						if (radiobutton == R.id.luxiandialog_free) {
							LUXIANPOLICY = "free";
						}

						if (radiobutton == R.id.luxiandialog_buyongdu) {
							LUXIANPOLICY = "buyongdu";
						}

					}
				});

		// The dialog is dismissed only at the end of startluxianguihua, so it stays open when
		// there is no network or no fix yet.
		luxianDialog.setOnPositiveListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				
			
				startluxianguihua();

			}
		});

		luxianDialog.show();

	}
	
	private void startluxianguihua() {

		if (!isNetConnected(this)) {
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
			return;
		}

		// With no fix yet the method returns silently: no search, no marker, and location updates
		// keep running.
		if (baidu_lation == null) {
			return;
		}

		Toast.makeText(this, "请稍等", Toast.LENGTH_SHORT).show();
        
		PlanNode sNode = PlanNode.withLocation(new LatLng(baidu_lation.latitude, baidu_lation.longitude));

		PlanNode eNode = PlanNode.withLocation(new LatLng(baidu_dkLatLng.latitude, baidu_dkLatLng.longitude));

		// The policy key selects exactly one search; an unknown key starts none, yet the distance,
		// marker and state changes below still happen.
		if (LUXIANPOLICY.equals("dis")) {
			
			routeSearch.drivingSearch(new DrivingRoutePlanOption()
			.from(sNode)
			.to(eNode)
			.policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST));
		}

		if (LUXIANPOLICY.equals("time")) {
			
			routeSearch.drivingSearch(new DrivingRoutePlanOption()
			.from(sNode)
			.to(eNode)
			.policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_TIME_FIRST));
		}

		if (LUXIANPOLICY.equals("free")) {
			
			routeSearch.drivingSearch(new DrivingRoutePlanOption()
			.from(sNode)
			.to(eNode)
			.policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_FEE_FIRST));
		}

		if (LUXIANPOLICY.equals("buyongdu")) {
			
			routeSearch.drivingSearch(new DrivingRoutePlanOption()
			.from(sNode)
			.to(eNode)
			.policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_AVOID_JAM));
		}
		
		// This is the straight-line distance to the plot, not the length of the driving route.
		LatLng p1 = new LatLng(baidu_lation.latitude, baidu_lation.longitude);
		LatLng p2 = new LatLng(baidu_dkLatLng.latitude, baidu_dkLatLng.longitude);
		
		double dis = DistanceUtil.getDistance(p1, p2)/1000;
		
		BigDecimal bi = new BigDecimal(dis);
		double dis_2 = bi.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
		
		juliText.setText(dis_2 + "公里");
		
		// Updates stop once a route is planned; fixes, and with them distance refreshes, resume
		// only after the locate button restarts the client.
		locClient.stop();
		
		isLuXianGH = true;

		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_markb);
		
		LatLng point = new LatLng(baidu_dkLatLng.latitude, baidu_dkLatLng.longitude);
		
		MarkerOptions markerOptions = new MarkerOptions().position(point).icon(bitmap).zIndex(0).period(10);
		
		markerOptions.animateType(MarkerOptions.MarkerAnimateType.grow);
		
		// A new plot marker is added on every confirmed planning.
		endMarker = (Marker) baidumap.addOverlay(markerOptions);
        
		luxianDialog.dismiss();

	}
	
	
	/**
	 * Returns true only when a context is given and the active network is both connected and
	 * available; a missing active network counts as offline.
	 */
	public boolean isNetConnected(Context context) {
		if (context != null) {

			ConnectivityManager mCnnManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			if (mNetInfo != null && mNetInfo.isConnected()) {
				return mNetInfo.isAvailable();
			}
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		// The listener is unregistered and the client stopped before the map view is destroyed, so
		// no later fix reaches a destroyed map.
		locClient.unRegisterLocationListener(myListener);
		locClient.stop();
		mapview.onDestroy();
		super.onDestroy();
	}
	
	
}

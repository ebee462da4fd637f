/*
 * Shows a driving navigation screen between a start and an end coordinate passed as Intent extras,
 * using the AMap navigation SDK. onCreate builds one-point start and end lists, ties the navi view
 * to the activity lifecycle, and registers this activity and the TTS controller as listeners on
 * the shared AMapNavi instance. The SDK then drives the flow through callbacks: onInitNaviSuccess
 * calculates a driving route, onCalculateRouteSuccess starts navigation, and onStartNavi and the
 * two failure callbacks show toasts. All other listener callbacks have empty bodies.
 */
package com.dalterix.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviStaticInfo;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.autonavi.tbt.NaviStaticInfo;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.example.dalterix.R;

import java.util.ArrayList;
import java.util.List;

public class JianKongDaoHangActivity extends Activity implements
		AMapNaviListener {
	private AMapNaviView mAMapNaViView;
	private AMapNavi mAMapNavi;
	private List<NaviLatLng> mStartList;
	private List<NaviLatLng> mEndList;
	private TTSController mTTs;
	
	private TextView biaotiText;
	private ImageView blackImage;
	
	/**
	 * A missing extra defaults to 0, giving coordinate 0,0 rather than an error.
	 */
	private double start_lat,start_lng,end_lat,end_lng;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiankongdaohang);
		CloseActivityClass.activityList.add(this);
		Intent intent = getIntent();
		start_lat = intent.getDoubleExtra("startLat", 0);
		start_lng = intent.getDoubleExtra("startLng", 0);
		
		end_lat = intent.getDoubleExtra("endLat", 0);
		end_lng = intent.getDoubleExtra("endLng", 0);
		MyLog.e("tag", "---"+start_lat+"--"+start_lng+"--"+end_lat+"--"+end_lng);
		
		initBiaoTi();
		
		mStartList = new ArrayList<NaviLatLng>();
		mEndList = new ArrayList<NaviLatLng>();
		// NaviLatLng takes latitude first, then longitude, matching the extras read above.
		mStartList.add(new NaviLatLng(start_lat,start_lng)); // 开始坐标点
		mEndList.add(new NaviLatLng(end_lat, end_lng)); // 结束坐标点
		mAMapNaViView = (AMapNaviView) findViewById(R.id.jiankongdaohang_naviview);
		// Gets the saved state here; the onResume, onPause and onDestroy overrides below forward
		// the matching lifecycle calls.
		mAMapNaViView.onCreate(savedInstanceState);
		// 初始化语音模块
				mTTs = TTSController.getInstance(getApplicationContext());
				mTTs.init();
				// 实例化AMapNavi
				mAMapNavi = AMapNavi.getInstance(getApplicationContext());
				mAMapNavi.addAMapNaviListener(this);
				mAMapNavi.addAMapNaviListener(mTTs);
		Toast.makeText(JianKongDaoHangActivity.this, "请稍等", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 初始化标题
	 */
	private void initBiaoTi(){
		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("实时导航");
		
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mAMapNaViView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAMapNaViView.onPause();
		// Stops speech in progress when the screen leaves the foreground; navigation itself keeps
		// running.
		mTTs.stopSpeaking();
	}

	@Override
	protected void onDestroy() {
		// Tears down in order: the view, the navigation session, the navi instance, then TTS.
		super.onDestroy();
		mAMapNaViView.onDestroy();
		mAMapNavi.stopNavi();
		mAMapNavi.destroy();
		mTTs.destroy();
	}

	@Override
	public void onArriveDestination() {

	}

	@Override
	public void onArrivedWayPoint(int arg0) {

	}

	@Override
	public void onGetNavigationText(int arg0, String arg1) {

	}

	@Override
	public void onGpsOpenStatus(boolean arg0) {

	}

	@Override
	public void onInitNaviFailure() {
		// After this no route is calculated, so the screen never starts guidance.
		Toast.makeText(JianKongDaoHangActivity.this, "初始化navi失败",
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onInitNaviSuccess() {
		// If strategyConvert throws, strategy stays 0 and route calculation still runs with it.
		// The five flags are passed with only the first one set.
		int strategy = 0;
		try {
			strategy = mAMapNavi.strategyConvert(true, false, false, false,
					false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// null means no waypoints: a single leg from the Intent's start point to its end point.
		mAMapNavi.calculateDriveRoute(mStartList, mEndList, null, strategy);
	}

	@Override
	public void onLocationChange(AMapNaviLocation arg0) {

	}

	@Override
	public void onNaviInfoUpdate(NaviInfo arg0) {

	}

	@Override
	public void onReCalculateRouteForTrafficJam() {

	}

	@Override
	public void onReCalculateRouteForYaw() {

	}

	@Override
	@Deprecated
	public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo arg0) {

	}

	@Override
	@Deprecated
	public void OnUpdateTrafficFacility(TrafficFacilityInfo arg0) {

	}

	@Override
	public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] infos) {

	}

	@Override
	public void onCalculateMultipleRoutesSuccess(int[] arg0) {

	}

	@Override
	public void onCalculateRouteFailure(int errorInfo) {
		// errorInfo is not shown; every failure gives the same toast and navigation never starts.
		Toast.makeText(JianKongDaoHangActivity.this, "算路失败",
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCalculateRouteSuccess() {
		Toast.makeText(JianKongDaoHangActivity.this, "算路成功",
				Toast.LENGTH_SHORT).show();
		// 算路成功后开始GPS导航
		
		mAMapNavi.startNavi(1);

	}

	@Override
	public void notifyParallelRoad(int arg0) {

	}

	@Override
	public void onEndEmulatorNavi() {

	}

	@Override
	@Deprecated
	public void onNaviInfoUpdated(AMapNaviInfo arg0) {

	}

	@Override
	public void onStartNavi(int arg0) {
		Toast.makeText(JianKongDaoHangActivity.this, "开始导航",
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onTrafficStatusUpdate() {

	}

	@Override
	public void showCross(AMapNaviCross arg0) {

	}

	@Override
	public void hideCross() {

	}

	@Override
	public void showLaneInfo(AMapLaneInfo[] arg0, byte[] arg1, byte[] arg2) {

	}

	@Override
	public void hideLaneInfo() {

	}

	@Override
	@Deprecated
	public void onArriveDestination(NaviStaticInfo arg0) {

	}

	@Override
	public void onArriveDestination(AMapNaviStaticInfo arg0) {

	}

	@Override
	public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo arg0) {

	}

	@Override
	public void updateAimlessModeStatistics(AimLessModeStat arg0) {

	}

}

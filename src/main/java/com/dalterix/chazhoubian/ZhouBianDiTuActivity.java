/*
 * Shows a map centred on the device's current position, with red markers for nearby places
 * matching the keyword passed in the "biaozhi" extra. onCreate sets up the map view and starts a
 * one-shot location request. On a successful fix, its listener moves the camera and starts an
 * asynchronous POI search, whose results come back to onPoiSearched because this activity is the
 * search listener. The activity forwards each lifecycle callback to the MapView so the map can run
 * and release its resources.
 */
package com.dalterix.chazhoubian;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.example.dalterix.R;
import com.dalterix.other.CloseActivityClass;

public class ZhouBianDiTuActivity extends Activity implements PoiSearch.OnPoiSearchListener{
	private TextView biaotiText;
	private ImageView blackImage;
	private MapView mapView;
	private AMap amap;
	/**
	 * Serves as both the title text and the POI search keyword; it is null when the caller put no
	 * "biaozhi" extra.
	 */
	private String chuan_str;

	private AMapLocationClient mLocationClient = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhoubianditu);
		CloseActivityClass.activityList.add(this);
		chuan_str=getIntent().getStringExtra("biaozhi");
		biaotiText=(TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText(chuan_str);
		blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mapView = (MapView) findViewById(R.id.zhoubianditu_mapview);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		amap = mapView.getMap();
		
		// The application context is passed so the location client does not keep a reference to
		// this activity.
		mLocationClient = new AMapLocationClient(getApplicationContext());
		//设置定位回调监听
		AMapLocationListener mLocationListener = new AMapLocationListener() {
			
			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				if(null != amapLocation){
					if(amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS){//可在其中解析amapLocation获取相应内容。
						
						// The client is stopped on the first successful fix, so later updates
						// cannot start another search or move the camera again.
						mLocationClient.stopLocation();
						//获取到定位信息
						LatLng dingwei_latlng=new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
						// The camera jumps with no animation: first to zoom level 14, then to
						// centre on the fix.
						amap.moveCamera(CameraUpdateFactory.zoomTo(14));
						amap.moveCamera(CameraUpdateFactory.changeLatLng(dingwei_latlng));
						//搜索周边，关键字、分类、坐标
						PoiSearch.Query qu = new PoiSearch.Query(chuan_str,"","");
						PoiSearch poiSearch = new PoiSearch(ZhouBianDiTuActivity.this, qu);
						poiSearch.setOnPoiSearchListener(ZhouBianDiTuActivity.this); 
						// Limits results to a circle of radius 4000 metres around the same fix the
						// camera was centred on.
						poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude()), 4000));
						poiSearch.searchPOIAsyn();// 异步搜索  
					}else {
						//定位失败
						Toast.makeText(ZhouBianDiTuActivity.this, "定位失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		//设置定位监听
		mLocationClient.setLocationListener(mLocationListener);
		//设置为高精度定位模式
		AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		//设置为单次定位
		mLocationOption.setOnceLocation(true);
		mLocationClient.setLocationOption(mLocationOption);
		mLocationClient.startLocation();
	}

	/**
	 * Runs when the asynchronous search finishes. A null result or a null list returns silently.
	 * An empty list shows a toast, and the loop then adds nothing. Each returned POI becomes a red
	 * default marker at its coordinates, titled with its name, added alongside any markers already
	 * on the map.
	 */
	@Override
	public void onPoiSearched(PoiResult poiResult, int rCode) {
		//搜索失败时没有结果
		if(poiResult==null||poiResult.getPois()==null){
			return;
		}
		int firIn=poiResult.getPois().size();
		if(firIn==0){
			Toast.makeText(ZhouBianDiTuActivity.this, "附近没有搜索到", Toast.LENGTH_SHORT).show();
		}
		for(int i=0;i<poiResult.getPois().size();i++){
			PoiItem poiitem=poiResult.getPois().get(i);
			LatLng ll=new LatLng(poiitem.getLatLonPoint().getLatitude(), poiitem.getLatLonPoint().getLongitude());

			amap.addMarker(new MarkerOptions()
			.position(ll)
			.title(poiitem.getTitle())
			.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
		}
	}

	/**
	 * Required by the search listener interface for single-item lookups; the code here only starts
	 * list searches.
	 */
	@Override
	public void onPoiItemSearched(PoiItem arg0, int arg1) {
		
	}

	/**
	 * The MapView must receive the activity's resume, pause, save and destroy callbacks in step
	 * with the activity for the map to render and release its resources.
	 */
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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
	
}

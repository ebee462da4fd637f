/*
 * Lets the user pick a position on an AMap map and hands it back to the calling activity. On
 * start, a one-shot high-accuracy location fix places a red marker and fills the address text,
 * unless the user has already tapped the map. Each tap replaces the marker and starts an
 * asynchronous reverse geocode, whose callback rewrites the address text. The latitude, longitude
 * and address text are shared fields that both paths write, so whichever wrote last wins. Leaving
 * through the title back image or the Back key returns all three with result code 7.
 */
package com.dalterix.fabu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.example.dalterix.R;
import com.dalterix.other.CloseActivityClass;

public class XuanQuWeiZhiActivity extends Activity implements OnMapClickListener,OnGeocodeSearchListener{

	private TextView biaotiText;
	private ImageView blackImage;
	
	private TextView wzTextView;
	
	/**
	 * The only marker on the map; it is null until a fix or a tap places one, and the location
	 * callback treats a non-null marker as a sign that a tap came first.
	 */
	private Marker marker;
	/**
	 * Chosen coordinates in degrees; they stay 0.0 until a fix or a tap sets them, so the caller
	 * can receive 0,0.
	 */
	private double xqlat,xqlng;
	private MapView mMapView;
	private AMap amap;
	
	//声明AMapLocationClient类对象，定位发起端
	private AMapLocationClient mLocaClient = null;
	private GeocodeSearch geoSearch = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, or the window rejects
		// the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.xuanquweizhi);
		
		CloseActivityClass.activityList.add(this);
		
		biaotiText=(TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText("选取位置");
		
		blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent ii=new Intent();
				ii.putExtra("xqlat", xqlat);
				ii.putExtra("xqlng", xqlng);
				ii.putExtra("xqwzstr", wzTextView.getText().toString());
				setResult(7,ii);
				finish();
			}
		});
		
		wzTextView=(TextView)findViewById(R.id.xuanquweizhi_textview);
		
		//初始化地图
		mMapView = (MapView)findViewById(R.id.xuanquweizhi_mapview);
		//显示地图
        mMapView.onCreate(savedInstanceState);
        amap=mMapView.getMap();
        amap.setOnMapClickListener(this);
        
        //初始化定位  
        mLocaClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听  
        AMapLocationListener mLocationListener = new AMapLocationListener(){  
            @Override  
            public void onLocationChanged(AMapLocation amapLocation) {  
                if (amapLocation != null ) {  
                    if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {  
                        // Stopping after the first success means no later fix can move a marker
                        // the user has placed.
                        mLocaClient.stopLocation();	// 关闭定位
                        // A position the user already tapped takes precedence over the fix.
                        if (marker != null) {
                            return;
                        }
                        
                        //获取当地经纬度
                      	LatLng dingwei_latlng=new LatLng(amapLocation.getLatitude(),amapLocation.getLongitude());
                        xqlat=amapLocation.getLatitude();
                        xqlng=amapLocation.getLongitude();
                        marker=amap.addMarker(new MarkerOptions()
    					.position(dingwei_latlng)
    					.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                    	//设置缩放级别
                    	amap.moveCamera(CameraUpdateFactory.zoomTo(16));
                    	amap.moveCamera(CameraUpdateFactory.changeLatLng(dingwei_latlng));
                    	
                    	wzTextView.setText(amapLocation.getAddress());
                    } else {  
                        //定位失败  
                    	Toast.makeText(XuanQuWeiZhiActivity.this, "定位失败", Toast.LENGTH_SHORT).show();  
                    }  
                }  
            }  
        };
        mLocaClient.setLocationListener(mLocationListener);  
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();  
        //设置定位模式为高精度模式  
        mLocationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);   
        // Only one fix is requested, and the stopLocation call in the callback ends the client
        // after a success either way.
        mLocationOption.setOnceLocation(true);
        mLocaClient.setLocationOption(mLocationOption);
        mLocaClient.startLocation();
        
      //初始化地址反编译
        geoSearch=new GeocodeSearch(XuanQuWeiZhiActivity.this);
        // The listener has to be set here, before any tap, because onMapClick sends its query
        // straight to geoSearch.
        geoSearch.setOnGeocodeSearchListener(XuanQuWeiZhiActivity.this);
	}

	@Override
	public void onMapClick(LatLng latLng) {
		if (marker != null) {
			// Removing the previous marker first keeps exactly one marker on the map.
			marker.remove();
		}
		xqlat=latLng.latitude;
		xqlng=latLng.longitude;
		marker=amap.addMarker(new MarkerOptions()
		.position(latLng)
		.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
		amap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
		
		LatLonPoint llp=new LatLonPoint(xqlat, xqlng);
		// Asks for the address within 100 metres of the tapped point, using AMap's own coordinate
		// system; the answer comes back through onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(llp, 100f,GeocodeSearch.AMAP);//latlon反编译，范围多少米
	    geoSearch.getFromLocationAsyn(query);
	}	
	
	/**
	 * Forward geocoding is never requested here, so this callback has nothing to handle.
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
		
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
		// On failure the text becomes a prompt to pick again, and that prompt is what gets
		// returned as the address if the user leaves at this point.
		if (rCode == AMapException.CODE_AMAP_SUCCESS) {
			RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
			wzTextView.setText(regeocodeAddress.getFormatAddress());
		}else {
			wzTextView.setText("获取失败,请重新选取");
		}


	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same result as the title back image; the text is whatever the view holds right now,
			// so a reverse geocode still in flight is not waited for.
			Intent ii=new Intent();
			ii.putExtra("xqlat", xqlat);
			ii.putExtra("xqlng", xqlng);
			ii.putExtra("xqwzstr", wzTextView.getText().toString());
			setResult(7,ii);
			finish();
			// Returning true consumes the key, so the default Back handling does not run as well.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() 
	{
	        super.onDestroy();
	        mMapView.onDestroy();
	}

}

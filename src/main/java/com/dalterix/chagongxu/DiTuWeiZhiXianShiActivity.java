/*
 * Displays a map centered on the lat and lng passed in the Intent, zoomed to level 15, with one
 * red marker titled at that point. The activity forwards its own onCreate, onResume, onPause and
 * onDestroy to the MapView, which needs these calls to manage its rendering.
 */
package com.dalterix.chagongxu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.example.dalterix.R;
import com.dalterix.other.CloseActivityClass;

/**
 * //查看地图的位置
 */
public class DiTuWeiZhiXianShiActivity extends Activity {
	private TextView biaotiText;
	private ImageView blackImage;
	//地图
	private MapView mapView;
	private AMap amap;

	/**
	 * Missing extras default to 0, so the map then centers on latitude 0, longitude 0.
	 */
	private Double chuan_lat,chuan_lng;
	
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
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhoubianditu);
		CloseActivityClass.activityList.add(this);
		Intent ii=getIntent();
		chuan_lat=ii.getDoubleExtra("lat", 0);
		chuan_lng=ii.getDoubleExtra("lng", 0);

		
		biaotiText=(TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("地图");
		blackImage=(ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//地图
		mapView = (MapView) findViewById(R.id.zhoubianditu_mapview);
		// The map view has to receive onCreate with the saved state before getMap is used.
		mapView.onCreate(savedInstanceState);
		amap = mapView.getMap(); 
		LatLng latlng = new LatLng(chuan_lat,chuan_lng); 
		amap.moveCamera(CameraUpdateFactory.zoomTo(15)); 
		amap.moveCamera(CameraUpdateFactory.changeLatLng(latlng));
		amap.addMarker(new MarkerOptions().position(latlng).title("发布位置").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
	
	}

	
	
}

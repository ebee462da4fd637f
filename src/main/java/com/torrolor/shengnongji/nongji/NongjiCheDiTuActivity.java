/*
 * Reads the vehicle position and two pairs of offsets as string extras. It places a marker at the
 * first offset position and centres the map there. The second offset position is kept in fields
 * for the title bar button, which passes it as double extras to GuGeWeiXingActivity. Resume, pause
 * and destroy are forwarded to the MapView.
 */
package com.torrolor.shengnongji.nongji;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.example.dalterix.R;
import com.torrolor.shengnongji.GuGeWeiXingActivity;

/**
 * 车辆在百度地图上的位置:坐标加偏移(che_lat_off/che_lng_off)为百度坐标,
 * 加第二组偏移(che_lat_off2/che_lng_off2)为卫星图坐标。
 */
public class NongjiCheDiTuActivity extends Activity implements OnClickListener {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private double gugelat, gugelng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The Baidu SDK has to be initialized before the layout containing the MapView is
		// inflated.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.nongji_cheditu);
		Bundle bundle = getIntent().getExtras();
		// All six extras must be present numeric strings; a missing or non-numeric one makes
		// parseDouble throw, and onCreate fails.
		double lat = Double.parseDouble(bundle.getString("che_lat"));
		double lng = Double.parseDouble(bundle.getString("che_lng"));
		// For example, che_lat 30.000 with che_lat_off 0.006 puts the marker at latitude 30.006.
		LatLng cheLatLng = new LatLng(lat + Double.parseDouble(bundle.getString("che_lat_off")),
				lng + Double.parseDouble(bundle.getString("che_lng_off")));
		gugelat = lat + Double.parseDouble(bundle.getString("che_lat_off2"));
		gugelng = lng + Double.parseDouble(bundle.getString("che_lng_off2"));

		((TextView) findViewById(R.id.biaoti_title)).setText("农机位置");
		((ImageView) findViewById(R.id.biaoti_titleblack_image)).setOnClickListener(this);
		TextView rightText = (TextView) findViewById(R.id.biaoti_title_right);
		rightText.setText("卫星");
		rightText.setOnClickListener(this);

		mMapView = (MapView) findViewById(R.id.nongji_cheditu_mapview);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.addOverlay(new MarkerOptions().position(cheLatLng)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marka)));
		// Zoom 16 is applied together with the centre, so the marker starts in view.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(cheLatLng, 16));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.biaoti_titleblack_image) {
			finish();
		} else if (v.getId() == R.id.biaoti_title_right) {
			Intent intt = new Intent(this, GuGeWeiXingActivity.class);
			// Sent as doubles, so the receiver must read them with getDoubleExtra.
			intt.putExtra("gugelat", gugelat);
			intt.putExtra("gugelng", gugelng);
			startActivity(intt);
		}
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
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}
}

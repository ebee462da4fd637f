/*
 * Reads a target latitude and longitude from the extras, then waits for a GPS fix. On the first
 * fix it starts JianKongDaoHangActivity with the fix as the start point and the target as the end
 * point, then closes itself. The listener unregisters itself on that fix, and onDestroy removes it
 * again for the case where the user leaves first. Without fine-location permission no updates are
 * requested and the screen only shows a message.
 */
package com.torrolor.shengnongji.shouye;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalterix.other.JianKongDaoHangActivity;
import com.example.dalterix.R;

/**
 * 首页网页里的导航:GPS定位到当前位置后,打开从当前位置到(gpslat,gpslng)的导航。
 */
public class ShouYeDaoHangActivity extends Activity {
	private double gpslat, gpslng;
	private LocationManager locManager;
	private TextView weizhiText;
	private LocationListener gpsListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location loc) {
			// Only the first fix is used. Removing updates here keeps a later fix from starting a
			// second navigation screen.
			locManager.removeUpdates(this);
			Intent ii = new Intent(ShouYeDaoHangActivity.this, JianKongDaoHangActivity.class);
			ii.putExtra("startLat", loc.getLatitude());
			ii.putExtra("startLng", loc.getLongitude());
			ii.putExtra("endLat", gpslat);
			ii.putExtra("endLng", gpslng);
			startActivity(ii);
			finish();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shouyedaohang);
		Bundle bundle = getIntent().getExtras();
		// getDouble gives 0 for a missing key, so an intent without these extras would route to
		// 0,0.
		gpslat = bundle.getDouble("gpslat");
		gpslng = bundle.getDouble("gpslng");
		((TextView) findViewById(R.id.biaoti_title)).setText("导航");
		((ImageView) findViewById(R.id.biaoti_titleblack_image)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		weizhiText = (TextView) findViewById(R.id.shouyedaohang_text);
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// This is only a warning: the code continues and still requests GPS updates when the
			// provider is off.
			Toast.makeText(this, "请打开GPS定位", Toast.LENGTH_LONG).show();
		}
		if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			weizhiText.setText("没有定位权限");
			return;
		}
		// The minimum interval is 2000 ms and the minimum distance is 0 m, so time alone limits
		// how often fixes arrive.
		locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);
		weizhiText.setText("GPS定位中......");
	}

	@Override
	protected void onDestroy() {
		// Covers leaving before any fix arrived, so the listener does not outlive the activity.
		locManager.removeUpdates(gpsListener);
		super.onDestroy();
	}
}

// Stand-in for the Baidu Map SDK, which no package registry serves: only the members this app calls.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.platform.comapi.util.CoordTrans;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the device's position from Android's LocationManager (GPS when the option opens it,
 * and the network provider unless the mode is Device_Sensors), converted to the option's
 * coordinate system ("wgs84", "gcj02" or "bd09ll").
 */
public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final LocationListener systemListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			report(location);
			if (option.scanSpan < 1000) {
				stop();
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return;
		}
		started = true;
		List<String> providers = new ArrayList<String>();
		if (option.openGps) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		if (option.locationMode != LocationClientOption.LocationMode.Device_Sensors) {
			providers.add(LocationManager.NETWORK_PROVIDER);
		}
		Location last = null;
		try {
			for (String p : providers) {
				if (lm.getAllProviders().contains(p)) {
					lm.requestLocationUpdates(p, Math.max(option.scanSpan, 1000), 0, systemListener, Looper.getMainLooper());
					Location l = lm.getLastKnownLocation(p);
					if (l != null && (last == null || l.getTime() > last.getTime())) {
						last = l;
					}
				}
			}
		} catch (SecurityException e) {
			// without the location permission there is no fix to report
		}
		// With no cached fix and no later update, no listener is ever called here, unlike Baidu's
		// client, which reports a failed attempt as a BDLocation carrying an error type.
		if (last != null) {
			// The cached fix reaches the listeners synchronously inside start() here, unlike
			// Baidu's client, whose first result arrives later through its callback.
			systemListener.onLocationChanged(last);
		}
	}

	public void stop() {
		if (!started) {
			return;
		}
		started = false;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		lm.removeUpdates(systemListener);
	}

	private void report(Location location) {
		LatLng p = new LatLng(location.getLatitude(), location.getLongitude());
		String coor = option.coorType == null ? "gcj02" : option.coorType.toLowerCase();
		if (!coor.equals("wgs84")) {
			p = CoordTrans.wgsToGcj(p);
			if (coor.startsWith("bd09")) {
				p = CoordTrans.gcjToBaidu(p);
			}
		}
		BDLocation bd = new BDLocation();
		bd.setLatitude(p.latitude);
		bd.setLongitude(p.longitude);
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
			l.onReceiveLocation(bd);
		}
	}
}

package com.dalterix.yaoyiyao;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Location client without a device: a test hands the started client a fix with fix(). */
@Implements(AMapLocationClient.class)
public class ShadowAMapLocationClient {
	private static AMapLocationListener started;
	private AMapLocationListener listener;

	@Implementation
	protected void __constructor__(Context context) {
	}

	@Implementation
	protected void setLocationListener(AMapLocationListener l) {
		listener = l;
	}

	@Implementation
	protected void setLocationOption(AMapLocationClientOption option) {
	}

	@Implementation
	protected void startLocation() {
		started = listener;
	}

	@Implementation
	protected void stopLocation() {
	}

	@Implementation
	protected void onDestroy() {
	}

	/** Gives the last started client a successful fix at lat/lng; false if none was started. */
	public static boolean fix(double lat, double lng) {
		if (started == null) {
			return false;
		}
		AMapLocation loc = new AMapLocation("gps");
		loc.setErrorCode(0);
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		AMapLocationListener l = started;
		started = null;
		l.onLocationChanged(loc);
		return true;
	}
}

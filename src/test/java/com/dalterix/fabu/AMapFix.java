package com.dalterix.fabu;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Test shadow of the AMap location client: it keeps the listeners the screens register, and fix()
 * hands them a location as the SDK would. Use with
 * {@code @Config(shadows = AMapFix.class, instrumentedPackages = "com.amap.api.location")}.
 */
@Implements(AMapLocationClient.class)
public class AMapFix {
	private static final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();

	@Implementation
	protected void __constructor__(Context context) {
	}

	@Implementation
	protected void setLocationListener(AMapLocationListener listener) {
		listeners.add(listener);
	}

	@Implementation
	protected void setLocationOption(AMapLocationClientOption option) {
	}

	@Implementation
	protected void startLocation() {
	}

	@Implementation
	protected void stopLocation() {
	}

	@Implementation
	protected void onDestroy() {
	}

	/** Delivers one successful fix to every listener registered so far. */
	public static void fix(double lat, double lng, String address) {
		AMapLocation loc = new AMapLocation("gps");
		loc.setErrorCode(0);
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		loc.setAddress(address);
		for (AMapLocationListener l : new ArrayList<AMapLocationListener>(listeners)) {
			l.onLocationChanged(loc);
		}
	}

	@Resetter
	public static void reset() {
		listeners.clear();
	}
}

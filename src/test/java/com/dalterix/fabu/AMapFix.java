/*
 * Robolectric shadows that replace the AMap location client, reverse geocoding and POI search in
 * tests. The client shadow stores every listener a screen registers in one static list, and fix()
 * hands each of them a successful location, as the SDK would. Poi records each search keyword in a
 * static list that tests read. reset empties both lists between tests.
 */
package com.dalterix.fabu;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Test shadow of the AMap location client: it keeps the listeners the screens register, and fix()
 * hands them a location as the SDK would. Use with
 * {@code @Config(shadows = AMapFix.class, instrumentedPackages = "com.amap.api.location")}.
 * Geo and Poi keep the AMap searches off the network (add "com.amap.api.services").
 */
@Implements(AMapLocationClient.class)
public class AMapFix {
	/**
	 * Static so that fix(), a static call from tests, can reach listeners from any client
	 * instance; reset empties it.
	 */
	private static final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();

	/**
	 * An empty constructor keeps the real client's setup from running.
	 */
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
		// Error code 0 marks the location as successful for screens that check it.
		loc.setErrorCode(0);
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		loc.setAddress(address);
		// A copy is iterated, so a listener that registers another client while handling the fix
		// does not change the list being looped over.
		for (AMapLocationListener l : new ArrayList<AMapLocationListener>(listeners)) {
			l.onLocationChanged(loc);
		}
	}

	@Resetter
	public static void reset() {
		listeners.clear();
		Poi.searched.clear();
	}

	@Implements(GeocodeSearch.class)
	public static class Geo {
		/**
		 * Does nothing, so reverse-geocode requests never call back in tests.
		 */
		@Implementation
		protected void getFromLocationAsyn(RegeocodeQuery query) {
		}
	}

	/** Keeps each POI search's keyword. */
	@Implements(PoiSearch.class)
	public static class Poi {
		public static final List<String> searched = new ArrayList<String>();
		/**
		 * Saved by the constructor so searchPOIAsyn can record the query's keyword.
		 */
		private PoiSearch.Query query;

		@Implementation
		protected void __constructor__(Context context, PoiSearch.Query query) {
			this.query = query;
		}

		@Implementation
		protected void searchPOIAsyn() {
			searched.add(query.getQueryString());
		}
	}
}

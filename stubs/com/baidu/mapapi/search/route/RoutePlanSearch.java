// Stand-in for the Baidu Map SDK, which no package registry serves: only the members this app calls.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Arrays;

/**
 * Route planning, on the main thread. With no map data here, a driving route is the straight line
 * from the start given to the end given (NO_ERROR, one route line); a search missing either place
 * is answered as the SDK answers when offline (no route, NETWORK_ERROR).
 */
public class RoutePlanSearch {
	private OnGetRoutePlanResultListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		if (option == null || option.from == null || option.to == null) {
			return false;
		}
		final LatLng start = option.from.getLocation();
		final LatLng end = option.to.getLocation();
		handler.post(new Runnable() {
			public void run() {
				if (listener == null) {
					return;
				}
				if (start == null || end == null) {
					listener.onGetDrivingRouteResult(new DrivingRouteResult(SearchResult.ERRORNO.NETWORK_ERROR));
					return;
				}
				DrivingRouteResult result = new DrivingRouteResult(SearchResult.ERRORNO.NO_ERROR);
				result.getRouteLines().add(new DrivingRouteLine(start, end, Arrays.asList(start, end)));
				listener.onGetDrivingRouteResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}

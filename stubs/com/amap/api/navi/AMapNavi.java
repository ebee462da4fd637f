// Stand-in for the AMap navigation SDK: the served com.amap.api:navi-3dmap (10.0.800 only) has another listener API and bundles its own 3dmap; only the members this app calls.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation engine. It starts without anything to load, so initialisation succeeds. With no
 * map data here, a drive route is the straight line from the start given to the end given: a
 * request with both succeeds, one with no start fails with NETWORK_ERROR, and navigation starts
 * once a route is ready. All events reach the listeners on the main thread.
 */
public class AMapNavi {
	public static final int NETWORK_ERROR = 2;

	private static AMapNavi instance;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
	private List<NaviLatLng> routeFrom;
	private List<NaviLatLng> routeTo;
	private boolean routeReady;
	private boolean navigating;

	private AMapNavi(Context context) {
		handler.post(new Runnable() {
			public void run() {
				for (AMapNaviListener l : new ArrayList<AMapNaviListener>(listeners)) {
					l.onInitNaviSuccess();
				}
			}
		});
	}

	public static synchronized AMapNavi getInstance(Context context) {
		if (instance == null) {
			instance = new AMapNavi(context.getApplicationContext());
		}
		return instance;
	}

	public void addAMapNaviListener(AMapNaviListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/** The strategy number for the given preferences (congestion, no highway, less cost, prefer highway, multiple routes). */
	public int strategyConvert(boolean avoidCongestion, boolean avoidHighway, boolean avoidCost,
			boolean prioritiseHighway, boolean multipleRoute) {
		int s = (avoidCongestion ? 1 : 0) | (avoidHighway ? 2 : 0) | (avoidCost ? 4 : 0)
				| (prioritiseHighway ? 8 : 0);
		return multipleRoute ? 10 + s : s;
	}

	public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to,
			List<NaviLatLng> wayPoints, int strategy) {
		if (to == null || to.isEmpty()) {
			return false;
		}
		routeFrom = from;
		routeTo = to;
		final boolean found = from != null && !from.isEmpty();
		routeReady = found;
		handler.post(new Runnable() {
			public void run() {
				for (AMapNaviListener l : new ArrayList<AMapNaviListener>(listeners)) {
					if (found) {
						l.onCalculateRouteSuccess();
					} else {
						l.onCalculateRouteFailure(NETWORK_ERROR);
					}
				}
			}
		});
		return true;
	}

	/** The start and end points of the last drive route asked for. */
	public List<NaviLatLng> getRouteStartPoints() {
		return routeFrom;
	}

	public List<NaviLatLng> getRouteEndPoints() {
		return routeTo;
	}

	/**
	 * Only onStartNavi is sent here, unlike the AMap SDK, whose emulated navigation goes on to
	 * report location changes, guidance and arrival to the listeners.
	 */
	public boolean startNavi(final int naviType) {
		if (!routeReady) {
			return false;
		}
		navigating = true;
		handler.post(new Runnable() {
			public void run() {
				for (AMapNaviListener l : new ArrayList<AMapNaviListener>(listeners)) {
					l.onStartNavi(naviType);
				}
			}
		});
		return true;
	}

	public void stopNavi() {
		navigating = false;
	}

	public synchronized void destroy() {
		stopNavi();
		listeners.clear();
		handler.removeCallbacksAndMessages(null);
		if (instance == this) {
			instance = null;
		}
	}
}

/*
 * Puts one driving route on a BaiduMap and takes it off again. setData stores the route, addToMap
 * builds overlays from it and records each one the map returns, and removeFromMap and
 * onMarkerClick work only from that record. addToMap and zoomToSpan do nothing until a route is
 * set.
 */
package com.torrolor.shengnongji.nongji;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one driving route on a BaiduMap: its path as a line, and its start and end as markers
 * when getStartMarker/getTerminalMarker give an icon (null leaves that end unmarked).
 */
public class DrivingRouteOverlay implements BaiduMap.OnMarkerClickListener {
	private final BaiduMap mBaiduMap;
	private DrivingRouteLine mRouteLine;
	/**
	 * Each overlay addToMap created, in order; kept here until removeFromMap takes them off. A
	 * second addToMap before removal adds a second set, and both sets are tracked.
	 */
	private final List<Overlay> mOverlayList = new ArrayList<Overlay>();

	public DrivingRouteOverlay(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	public void setData(DrivingRouteLine line) {
		mRouteLine = line;
	}

	public BitmapDescriptor getStartMarker() {
		return null;
	}

	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	public final void addToMap() {
		if (mRouteLine == null) {
			return;
		}
		List<LatLng> points = mRouteLine.getPoints();
		// A line needs at least two points, so a null or one-point path draws no line, though
		// markers can still be added.
		if (points != null && points.size() >= 2) {
			mOverlayList.add(mBaiduMap.addOverlay(new PolylineOptions().points(points).width(10).color(0xAA2F7BD8)));
		}
		// A marker needs both a position and an icon; the getter is called once to test and again
		// to draw.
		if (mRouteLine.getStarting() != null && getStartMarker() != null) {
			mOverlayList.add(mBaiduMap.addOverlay(new MarkerOptions().position(mRouteLine.getStarting()).icon(getStartMarker()).zIndex(10)));
		}
		if (mRouteLine.getTerminal() != null && getTerminalMarker() != null) {
			mOverlayList.add(mBaiduMap.addOverlay(new MarkerOptions().position(mRouteLine.getTerminal()).icon(getTerminalMarker()).zIndex(10)));
		}
	}

	/** Takes this route's line and markers off the map again. */
	public final void removeFromMap() {
		for (Overlay o : mOverlayList) {
			o.remove();
		}
		// Clearing makes a second call do nothing and stops onMarkerClick claiming removed
		// markers.
		mOverlayList.clear();
	}

	/** Centres the map on the middle of the route's span. */
	public void zoomToSpan() {
		if (mRouteLine == null || mRouteLine.getPoints() == null || mRouteLine.getPoints().isEmpty()) {
			return;
		}
		// Each bound starts at the opposite extreme, so the first point sets all four; points
		// (36.0,117.0) and (37.0,118.0) give the centre (36.5,117.5).
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		for (LatLng p : mRouteLine.getPoints()) {
			minLat = Math.min(minLat, p.latitude);
			maxLat = Math.max(maxLat, p.latitude);
			minLng = Math.min(minLng, p.longitude);
			maxLng = Math.max(maxLng, p.longitude);
		}
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2)));
	}

	public boolean onMarkerClick(Marker marker) {
		// Compares against the record, so this is true only for a marker this overlay added and
		// false for any other marker.
		return mOverlayList.contains(marker);
	}
}

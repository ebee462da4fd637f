// Stand-in for the Baidu Map SDK, which no package registry serves: only the members this app calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** Keeps the overlays, camera, map type and info window it is given. */
public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final List<OnMarkerClickListener> markerClickListeners = new ArrayList<OnMarkerClickListener>();
	private OnMapClickListener mapClickListener;
	private MapStatus mapStatus = new MapStatus(null, 12f);
	private int mapType = MAP_TYPE_NORMAL;
	private InfoWindow infoWindow;

	BaiduMap() {
	}

	public final Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		overlay.map = this;
		overlays.add(overlay);
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		overlays.remove(overlay);
	}

	/** The overlays now on the map, in the order they were added. */
	public final List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(overlays);
	}

	public final void clear() {
		for (Overlay o : new ArrayList<Overlay>(overlays)) {
			o.map = null;
		}
		overlays.clear();
		infoWindow = null;
	}

	/**
	 * Takes effect at once here, unlike the Baidu SDK, which moves the camera over an animation.
	 */
	public final void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public final void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.apply(mapStatus);
	}

	public final int getMapType() {
		return mapType;
	}

	public final void setMapType(int type) {
		mapType = type;
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	/**
	 * Does nothing here; in the Baidu SDK this turns on the layer that draws the user's location.
	 */
	public final void setMyLocationEnabled(boolean enabled) {
	}

	public final void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
		if (listener != null && !markerClickListeners.contains(listener)) {
			markerClickListeners.add(listener);
		}
	}

	public final void removeMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListeners.remove(listener);
	}

	/** A tap on the map: a marker on it goes to the marker listeners, anything else to the map listener. */
	public boolean performClick(Overlay tapped, LatLng point) {
		if (tapped instanceof Marker && overlays.contains(tapped)) {
			for (OnMarkerClickListener l : new ArrayList<OnMarkerClickListener>(markerClickListeners)) {
				if (l.onMarkerClick((Marker) tapped)) {
					return true;
				}
			}
			return false;
		}
		if (mapClickListener != null) {
			mapClickListener.onMapClick(point);
		}
		return true;
	}
}

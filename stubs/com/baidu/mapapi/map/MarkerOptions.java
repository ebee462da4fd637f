// Stand-in for the Baidu Map SDK, which no package registry serves: only the members this app calls.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
	public enum MarkerAnimateType {
		none, drop, grow, jump
	}

	private LatLng position;
	private BitmapDescriptor icon;
	private int zIndex;
	private int period = 20;
	private MarkerAnimateType animateType = MarkerAnimateType.none;
	private Bundle extraInfo;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public MarkerOptions period(int period) {
		this.period = period;
		return this;
	}

	/**
	 * The type is stored but never passed to the marker here, so none of the drop, grow or jump
	 * animations the Baidu SDK plays ever runs.
	 */
	public MarkerOptions animateType(MarkerAnimateType type) {
		animateType = type;
		return this;
	}

	public MarkerOptions extraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
		return this;
	}

	@Override
	Overlay newOverlay() {
		if (position == null || icon == null) {
			throw new IllegalArgumentException("when you add a marker, you must set its position and icon");
		}
		Marker m = new Marker();
		m.position = position;
		m.icon = icon;
		m.zIndex = zIndex;
		m.period = period;
		m.extraInfo = extraInfo;
		return m;
	}
}

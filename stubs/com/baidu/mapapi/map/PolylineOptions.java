// Stand-in for the Baidu Map SDK, which no package registry serves: only the members this app calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class PolylineOptions extends OverlayOptions {
	private List<LatLng> points;
	private int color = 0xFF000000;
	private int width = 5;

	public PolylineOptions points(List<LatLng> points) {
		this.points = points;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	@Override
	Overlay newOverlay() {
		if (points == null || points.size() < 2) {
			throw new IllegalArgumentException("when you add a polyline, it must have at least 2 points");
		}
		// The color and width set above are not copied to the Polyline in this stub, unlike the
		// SDK's Polyline, which keeps them.
		Polyline p = new Polyline();
		p.points = points;
		return p;
	}
}

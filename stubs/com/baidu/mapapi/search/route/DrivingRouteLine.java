// Stand-in for the Baidu Map SDK, which no package registry serves: only the members this app calls.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/** One driving route: its start, its end and the points of its path in order. */
public class DrivingRouteLine {
	private final LatLng starting;
	private final LatLng terminal;
	private final List<LatLng> points;

	public DrivingRouteLine(LatLng starting, LatLng terminal, List<LatLng> points) {
		this.starting = starting;
		this.terminal = terminal;
		this.points = points;
	}

	public LatLng getStarting() {
		return starting;
	}

	public LatLng getTerminal() {
		return terminal;
	}

	public List<LatLng> getPoints() {
		return points;
	}
}

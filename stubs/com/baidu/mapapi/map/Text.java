// Stand-in for the Baidu Map SDK, which no package registry serves: only the members this app calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Text extends Overlay {
	String text;
	LatLng position;

	public String getText() {
		return text;
	}

	public LatLng getPosition() {
		return position;
	}
}

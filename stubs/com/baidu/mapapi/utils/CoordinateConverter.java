// Stand-in for the Baidu Map SDK, which no package registry serves: only the members this app calls.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.platform.comapi.util.CoordTrans;

/** Converts a point to Baidu's BD09LL: GPS is WGS84, COMMON is GCJ02 (AMap, Google China). */
public class CoordinateConverter {
	public enum CoordType {
		GPS, COMMON
	}

	private CoordType from;
	private LatLng coord;

	public CoordinateConverter from(CoordType type) {
		from = type;
		return this;
	}

	public CoordinateConverter coord(LatLng latLng) {
		coord = latLng;
		return this;
	}

	public LatLng convert() {
		if (coord == null || from == null) {
			return null;
		}
		LatLng gcj = from == CoordType.GPS ? CoordTrans.wgsToGcj(coord) : coord;
		return CoordTrans.gcjToBaidu(gcj);
	}
}

// Stand-in for the Baidu Map SDK, which no package registry serves: only the members this app calls.
package com.baidu.location;

/** One fix, in the coordinate system the client's option asked for. */
public class BDLocation {
	private double latitude;
	private double longitude;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}

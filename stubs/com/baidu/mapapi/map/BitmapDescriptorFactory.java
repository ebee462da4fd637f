// Stand-in for the Baidu Map SDK, which no package registry serves: only the members this app calls.
package com.baidu.mapapi.map;

public final class BitmapDescriptorFactory {
	/**
	 * Only keeps the id here; the Baidu SDK decodes the resource into a bitmap.
	 */
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}

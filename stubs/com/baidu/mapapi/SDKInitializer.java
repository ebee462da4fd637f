// Stand-in for the Baidu Map SDK, which no package registry serves: only the members this app calls.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	/** The stand-in needs no native engine or key check, so there is nothing to start. */
	public static void initialize(Context context) {
	}

	/**
	 * Always BD09LL here; the Baidu SDK returns whatever setCoordType chose, with BD09LL as its
	 * default.
	 */
	public static CoordType getCoordType() {
		return CoordType.BD09LL;
	}
}

// Stand-in for the AMap navigation SDK: the served com.amap.api:navi-3dmap (10.0.800 only) has another listener API and bundles its own 3dmap; only the members this app calls.
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The guidance view; a plain view here, as no map tiles or guidance panels are drawn. */
public class AMapNaviView extends FrameLayout {
	public AMapNaviView(Context context) {
		super(context);
	}

	public AMapNaviView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Empty here; the AMap SDK view runs its map through these calls.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}

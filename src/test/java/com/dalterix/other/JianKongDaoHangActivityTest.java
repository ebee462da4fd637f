/*
 * Starts the guidance screen with start and end coordinates as intent extras. It runs the queued
 * main-looper work, then reads the points the AMapNavi instance was asked to route between. The
 * points must match the extras exactly, and the toasts must show a successful route calculation
 * followed by the start of navigation as the latest toast.
 */
package com.dalterix.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviLatLng;
import com.example.dalterix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The guidance screen routes between the start and end points it is given, then starts navigating. */
@RunWith(RobolectricTestRunner.class)
public class JianKongDaoHangActivityTest {

	@Test
	public void routesFromGivenStartToGivenEndAndNavigates() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), JianKongDaoHangActivity.class);
		i.putExtra("startLat", 38.03);
		i.putExtra("startLng", 114.48);
		i.putExtra("endLat", 38.10);
		i.putExtra("endLng", 114.52);
		JianKongDaoHangActivity a = Robolectric.buildActivity(JianKongDaoHangActivity.class, i).setup().get();
		assertEquals("实时导航", ((TextView) a.findViewById(R.id.biaoti_title)).getText().toString());
		// Work posted to the main looper runs here, before the route points and toasts are read.
		shadowOf(Looper.getMainLooper()).idle();

		// The screen is passed in to get the AMapNavi instance, and the test reads that instance's
		// first start and end points.
		AMapNavi navi = AMapNavi.getInstance(a);
		NaviLatLng start = navi.getRouteStartPoints().get(0), end = navi.getRouteEndPoints().get(0);
		// Delta 0 because the coordinates must pass through unchanged from the extras.
		assertEquals(38.03, start.getLatitude(), 0);
		assertEquals(114.48, start.getLongitude(), 0);
		assertEquals(38.10, end.getLatitude(), 0);
		assertEquals(114.52, end.getLongitude(), 0);
		assertTrue(ShadowToast.showedToast("算路成功"));
		// The start-navigation toast comes after the route-success toast, so it must be the
		// latest.
		assertEquals("开始导航", ShadowToast.getTextOfLatestToast());
	}
}

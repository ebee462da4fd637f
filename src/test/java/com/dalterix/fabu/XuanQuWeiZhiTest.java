/*
 * Checks that the place picker returns the most recently chosen point. AMapFix and its Geo shadow
 * stand in for the location and geocode services, and those AMap packages are instrumented so the
 * shadows apply. The device location is reported first, then a map tap and its reverse-geocoded
 * address; the back key must return result 7 with the tapped point.
 */
package com.dalterix.fabu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.example.dalterix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 选取位置: the fix, then a tap and its address, go back as result 7. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AMapFix.class, AMapFix.Geo.class }, instrumentedPackages = { "com.amap.api.location", "com.amap.api.services" })
public class XuanQuWeiZhiTest {

	@Test
	public void returnsFixThenTappedPlace() {
		XuanQuWeiZhiActivity a = Robolectric.buildActivity(XuanQuWeiZhiActivity.class).setup().get();
		// The reported location's address text appears in the screen's text view straight away.
		AMapFix.fix(36.5, 117.25, "东关村");
		assertEquals("东关村", ((TextView) a.findViewById(R.id.xuanquweizhi_textview)).getText().toString());
		// The tap records a new point; its address arrives only through the onRegeocodeSearched
		// callback delivered next.
		a.onMapClick(new LatLng(36.75, 117.5));
		RegeocodeAddress addr = new RegeocodeAddress();
		addr.setFormatAddress("西关村");
		a.onRegeocodeSearched(new RegeocodeResult(new RegeocodeQuery(new LatLonPoint(36.75, 117.5), 100f, GeocodeSearch.AMAP), addr), 1000);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key ends the screen with result 7 instead of cancelling.
		assertEquals(7, shadowOf(a).getResultCode());
		Intent r = shadowOf(a).getResultIntent();
		// The tapped 36.75/117.5 replaces the earlier 36.5/117.25.
		assertEquals(36.75, r.getDoubleExtra("xqlat", 0), 0);
		assertEquals(117.5, r.getDoubleExtra("xqlng", 0), 0);
		assertEquals("西关村", r.getStringExtra("xqwzstr"));
	}
}

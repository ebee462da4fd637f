/*
 * Robolectric test of the farm-job detail screen. It is built directly from an 11-element string
 * list, and its navigation uses an AMap fix from AMapFix.
 */
package com.dalterix.chagongxu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalterix.fabu.AMapFix;
import com.example.dalterix.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The farm-job detail that nothing starts yet: its fields and the route to the job. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AMapFix.class, instrumentedPackages = "com.amap.api.location")
public class ZhaoNongHuoXiangQingTest {

	@Test
	public void showsJobAndRoutesToIt() {
		// Positions matter. Index 8 is the work place shown as 作业位置, index 9 is the longitude and
		// index 10 is the latitude used as the route end.
		ArrayList<String> job = new ArrayList<String>(Arrays.asList("李四", "139", "深松", "小麦", "50亩", "2026-06-01",
				"2026-6-9至2026-6-12", "深松作业", "西岭", "117.25", "36.5"));
		ZhaoNongHuoXiangQingActivity a = Robolectric.buildActivity(ZhaoNongHuoXiangQingActivity.class,
				new Intent().putStringArrayListExtra("xinxi", job)).setup().get();
		assertEquals("作业位置:西岭", ChaGongXuTest.text(a, R.id.zhaononghuoxiangqing_zywz));
		AMapFix.fix(36.0, 117.0, "");
		a.findViewById(R.id.zhaononghuoxiangqing_daohangBu).performClick();
		Intent nav = shadowOf(a).getNextStartedActivity();
		// The start point comes from the fix and the end point from the list, so 36.0 and 36.5
		// tell them apart.
		assertEquals(36.0, nav.getDoubleExtra("startLat", 0), 0);
		assertEquals(36.5, nav.getDoubleExtra("endLat", 0), 0);
		assertEquals(117.25, nav.getDoubleExtra("endLng", 0), 0);
	}
}

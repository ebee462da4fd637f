/*
 * Runs the splash against a BackEnd, waits for it to finish, and builds TotalsActivity from the
 * intent the splash started, so the banner data reaches Totals only through that intent. setUp
 * gives each test its own back end and tearDown stops it.
 */
package com.example.dalterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackEnd;
import testing.Ui;

/** The splash asks for the banners and opens TotalsActivity with them, or without them when the reply fails. */
@RunWith(RobolectricTestRunner.class)
public class HuanYingYeActivityTest {
	private BackEnd be;

	@Before
	public void setUp() throws Exception {
		be = new BackEnd();
	}

	@After
	public void tearDown() {
		be.stop();
	}

	/**
	 * Path shared by both tests; it fails if the splash opens anything other than TotalsActivity.
	 */
	private TotalsActivity splashToTotals() {
		HuanYingYeActivity splash = Robolectric.buildActivity(HuanYingYeActivity.class).setup().get();
		Ui.waitUntil(() -> splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(TotalsActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(TotalsActivity.class, next).setup().get();
	}

	@Test
	public void bannersReachTotals() {
		be.reply("XLunBoTu.do", "get", "{\"ztm\":\"0\",\"data\":["
				+ "{\"imglink\":\"http://a.example/1\",\"sildimg\":\"b1.jpg\",\"title\":\"春耕\"},"
				+ "{\"imglink\":\"http://a.example/2\",\"sildimg\":\"b2.jpg\",\"title\":\"夏收\"},"
				+ "{\"imglink\":\"http://a.example/3\",\"sildimg\":\"b3.jpg\",\"title\":\"秋种\"}]}");
		TotalsActivity totals = splashToTotals();
		// The splash asks for num=3 banners, and the first title is shown before any paging.
		assertEquals("3", be.requests("XLunBoTu.do").get(0).get("num"));
		assertEquals("春耕", ((TextView) totals.findViewById(R.id.tv_msg)).getText().toString());
		ViewPager banners = (ViewPager) totals.findViewById(R.id.shouye_viewPage);
		assertEquals(3, banners.getAdapter().getCount());
		// Moving the pager to index 2 switches the caption to the third title.
		banners.setCurrentItem(2);
		assertEquals("秋种", ((TextView) totals.findViewById(R.id.tv_msg)).getText().toString());
		assertEquals("首页", ((TextView) totals.findViewById(R.id.biaoti_title)).getText().toString());
		String[] urls = totals.getIntent().getStringArrayExtra("lbturl");
		// Image URLs join be.url(), /photos/ and the sildimg, so entry 1 is built from b2.jpg.
		assertEquals(be.url() + "/photos/b2.jpg", urls[1]);
	}

	@Test
	public void failedReplyStillOpensTotals() {
		be.reply("XLunBoTu.do", "get", "<html>500</html>");
		TotalsActivity totals = splashToTotals();
		// After the unreadable reply, the intent still carries a lbttitle array but its entries
		// are null, and the caption stays empty.
		assertNull(totals.getIntent().getStringArrayExtra("lbttitle")[0]);
		assertEquals("", ((TextView) totals.findViewById(R.id.tv_msg)).getText().toString());
	}
}

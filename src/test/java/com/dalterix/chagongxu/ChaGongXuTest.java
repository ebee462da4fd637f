/*
 * Robolectric tests for three listing screens (machines, farm products, operator ads), each run
 * against a local BackEnd with canned replies per path and method. A test builds the list
 * activity, waits for its rows, opens a row's detail through open, and checks the shown text, the
 * navigation Intent and the dial Intent. Failure tests feed non-JSON, empty or non-zero-status
 * replies and wait for the progress bar to be hidden. Each test gets a fresh BackEnd, which
 * tearDown stops.
 */
package com.dalterix.chagongxu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackEnd;
import com.dalterix.fabu.AMapFix;
import com.dalterix.other.JianKongDaoHangActivity;
import com.example.dalterix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testing.Ui;

/** 逛街: second-hand machines, farm products and operator ads, each opened with call and navigation. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AMapFix.class, instrumentedPackages = "com.amap.api.location")
public class ChaGongXuTest {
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
	 * Waits until the list has more than row items, clicks that row, checks the class of the
	 * started activity, and returns that activity built and set up; ZhaoNongHuoTest uses it too.
	 */
	static <T extends Activity> T open(Activity from, int listId, int row, Class<T> type) {
		ListView list = (ListView) from.findViewById(listId);
		Ui.waitUntil(() -> list.getCount() > row);
		shadowOf(list).performItemClick(row);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	static String text(Activity a, int id) {
		// Reads a TextView's text as a String, so labels can be compared to literal strings.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void machineWithPhotosCallAndRoute() {
		be.reply("NongJiJiaoYi.do", "list", "{\"ztm\":\"0\",\"data\":[{\"username\":\"张三\",\"lxfs\":\"138\",\"njzl\":\"拖拉机\","
				+ "\"ggxh\":\"804\",\"njpp\":\"东方红\",\"csjg\":\"30000\",\"gmsj\":\"2020-5-7\",\"remark\":\"九成新\",\"position\":\"东关\","
				+ "\"photo\":\"a.jpg,b.jpg\",\"fbdate\":\"2026-06-01\",\"lng\":117.25,\"lat\":36.5,\"id\":41}]}");
		CGXErShouNongJiActivity list = Robolectric.buildActivity(CGXErShouNongJiActivity.class).setup().get();
		CGXErShouNongJIXiangQingActivity a = open(list, R.id.cgxershounongji_listView, 0, CGXErShouNongJIXiangQingActivity.class);
		// The first page is asked for with lastID 0.
		assertEquals("0", be.requests("NongJiJiaoYi.do").get(0).get("lastID"));
		assertEquals("出售价格:30000", text(a, R.id.cgxershounongjixiangqing_csjg));
		// Once the second photo has been asked for, every .jpg request must be under /photos2/.
		Ui.waitUntil(() -> be.requests("b.jpg").size() == 1);
		for (BackEnd.Request r : be.requests()) {
			if (r.path.endsWith(".jpg")) {
				assertTrue(r.path, r.path.startsWith("/photos2/"));
			}
		}
		a.findViewById(R.id.cgxershounongjixiangqing_daohangBu).performClick();
		// Without a location, navigation shows only a toast.
		assertEquals("未定位成功", ShadowToast.getTextOfLatestToast());
		AMapFix.fix(36.0, 117.0, "");
		a.findViewById(R.id.cgxershounongjixiangqing_daohangBu).performClick();
		Intent nav = shadowOf(a).getNextStartedActivity();
		// With a location set, navigation starts with the row's own lat and lng as the
		// destination.
		assertEquals(JianKongDaoHangActivity.class.getName(), nav.getComponent().getClassName());
		assertEquals(36.5, nav.getDoubleExtra("endLat", 0), 0);
		assertEquals(117.25, nav.getDoubleExtra("endLng", 0), 0);
		a.findViewById(R.id.cgxershounongjixiangqing_dadianhuaBu).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Polls for the dial Intent rather than reading it once, since it may not be started by
		// the time the click returns.
		Ui.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		// The dial number is the row's lxfs.
		assertEquals("tel:138", shadowOf(a).getNextStartedActivity().getData().toString());
	}

	@Test
	public void machineWithoutPhotoFieldIsListed() {
		be.reply("NongJiJiaoYi.do", "list", "{\"ztm\":\"0\",\"data\":[{\"username\":\"张三\",\"lxfs\":\"138\",\"njzl\":\"拖拉机\","
				+ "\"ggxh\":\"804\",\"njpp\":\"东方红\",\"csjg\":\"30000\",\"gmsj\":\"2020-5-7\",\"remark\":\"九成新\",\"position\":\"东关\","
				+ "\"fbdate\":\"2026-06-01\",\"lng\":117.25,\"lat\":36.5,\"id\":41}]}");
		CGXErShouNongJiActivity list = Robolectric.buildActivity(CGXErShouNongJiActivity.class).setup().get();
		CGXErShouNongJIXiangQingActivity a = open(list, R.id.cgxershounongji_listView, 0, CGXErShouNongJIXiangQingActivity.class);
		// A row without a photo key still appears; with the extra item the count is 2.
		assertEquals(2, ((ListView) list.findViewById(R.id.cgxershounongji_listView)).getCount());
		assertEquals("出售价格:30000", text(a, R.id.cgxershounongjixiangqing_csjg));
	}

	@Test
	public void machineListFailureRepliesHideTheOverlay() {
		// A non-JSON reply must end with the bar hidden and the null-data toast shown.
		be.reply("NongJiJiaoYi.do", "list", "<html>502 Bad Gateway</html>");
		CGXErShouNongJiActivity list = Robolectric.buildActivity(CGXErShouNongJiActivity.class).setup().get();
		Ui.waitUntil(() -> list.findViewById(R.id.cgxershounongji_probar).getVisibility() == View.GONE);
		assertEquals("返回数据为null,请重新查看", ShadowToast.getTextOfLatestToast());
		// Each status reply is tried on a fresh activity, so one result can't hide another's bar.
		for (String reply : new String[] { "{\"ztm\":\"9\"}", "{\"ztm\":\"000103\"}" }) {
			be.reply("NongJiJiaoYi.do", "list", reply);
			CGXErShouNongJiActivity a = Robolectric.buildActivity(CGXErShouNongJiActivity.class).setup().get();
			Ui.waitUntil(() -> a.findViewById(R.id.cgxershounongji_probar).getVisibility() == View.GONE);
		}
	}

	@Test
	public void machineLoadMoreWaitsForThePagesPhotos() throws Exception {
		// Ui.page fills %1$d in the template for each row, giving the photo name and id; the list
		// then shows 16 items.
		be.reply("NongJiJiaoYi.do", "list", Ui.page("{\"username\":\"张三\",\"lxfs\":\"138\",\"njzl\":\"拖拉机\",\"ggxh\":\"804\","
				+ "\"njpp\":\"东方红\",\"csjg\":\"30000\",\"gmsj\":\"2020-5-7\",\"remark\":\"九成新\",\"position\":\"东关\","
				+ "\"photo\":\"p%1$d.jpg\",\"fbdate\":\"2026-06-01\",\"lng\":117.25,\"lat\":36.5,\"id\":%1$d}"));
		CGXErShouNongJiActivity a = Robolectric.buildActivity(CGXErShouNongJiActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.cgxershounongji_listView);
		Ui.waitUntil(() -> list.getCount() == 16);
		// The photos are fetched one by one, each started from the main thread, which hasn't run
		// since the rows came: 有 asks for nothing until they are done.
		shadowOf(list).performItemClick(15);
		Thread.sleep(300);
		// Clicking the last item while the photos are still loading sent no second list request.
		assertEquals(1, be.requests("NongJiJiaoYi.do").size());
		Ui.waitUntil(() -> be.requests("p15.jpg").size() == 1);
		Thread.sleep(300);
		// After the last photo arrives, the main looper is run so the list can finish before the
		// second click.
		ShadowLooper.idleMainLooper();
		shadowOf(list).performItemClick(15);
		// Only now does the last item ask for the next page.
		Ui.waitUntil(() -> be.requests("NongJiJiaoYi.do").size() == 2);
	}

	@Test
	public void farmProductsDemandThenSupply() {
		be.reply("NongZiGongXu.do", "list", "{\"ztm\":\"0\",\"data\":[{\"username\":\"王五\",\"lxfs\":\"137\",\"spzl\":\"粮食\","
				+ "\"spmc\":\"小麦\",\"remark\":\"收购\",\"position\":\"粮站\",\"fbdate\":\"2026-06-02\",\"lng\":117.25,\"lat\":36.5,\"id\":52}]}");
		CGXNongChanPinActivity list = Robolectric.buildActivity(CGXNongChanPinActivity.class).setup().get();
		Ui.waitUntil(() -> ((ListView) list.findViewById(R.id.cgxnongchanpin_listView)).getCount() == 2);
		list.findViewById(R.id.cgxnongchanpin_gongyingbu).performClick();
		// Both waits are needed: the second request can arrive before the adapter is refilled.
		Ui.waitUntil(() -> be.requests("NongZiGongXu.do").size() == 2
				&& ((ListView) list.findViewById(R.id.cgxnongchanpin_listView)).getAdapter().getCount() == 2);
		// The first load asks for state 1; the supply tab asks for state 0 and starts from lastID
		// 0.
		assertEquals("1", be.requests("NongZiGongXu.do").get(0).get("state"));
		assertEquals("0", be.requests("NongZiGongXu.do").get(1).get("state"));
		assertEquals("0", be.requests("NongZiGongXu.do").get(1).get("lastID"));
		CGXNongChanPinXiangQingActivity a = open(list, R.id.cgxnongchanpin_listView, 0, CGXNongChanPinXiangQingActivity.class);
		assertEquals("交易位置:粮站", text(a, R.id.cgxnongchanpinxiangqing_jywz));
		assertEquals("商品名称:小麦", text(a, R.id.cgxnongchanpinxiangqing_spmc));
	}

	@Test
	public void farmProductsFailureRepliesHideTheOverlay() {
		// The first reply is used by the load on creation; each later reply is set before the tab
		// click that uses it.
		be.reply("NongZiGongXu.do", "list", "{\"ztm\":\"9\"}");
		CGXNongChanPinActivity a = Robolectric.buildActivity(CGXNongChanPinActivity.class).setup().get();
		View probar = a.findViewById(R.id.cgxnongchanpin_probar);
		for (String reply : new String[] { "{\"ztm\":\"000103\"}", "", "<html>502</html>" }) {
			// Waiting for the bar to hide before each click keeps only one request running at a
			// time.
			Ui.waitUntil(() -> probar.getVisibility() == View.GONE);
			be.reply("NongZiGongXu.do", "list", reply);
			a.findViewById(R.id.cgxnongchanpin_gongyingbu).performClick();
		}
		Ui.waitUntil(() -> probar.getVisibility() == View.GONE);
	}

	@Test
	public void farmProductsTabTappedTwiceAsksOnce() throws Exception {
		be.reply("NongZiGongXu.do", "list", Ui.page("{\"username\":\"王五\",\"lxfs\":\"137\",\"spzl\":\"粮食\",\"spmc\":\"小麦\","
				+ "\"remark\":\"收购\",\"position\":\"粮站\",\"fbdate\":\"2026-06-02\",\"lng\":117.25,\"lat\":36.5,\"id\":%d}"));
		CGXNongChanPinActivity a = Robolectric.buildActivity(CGXNongChanPinActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.cgxnongchanpin_listView);
		Ui.waitUntil(() -> list.getCount() == 16);
		a.findViewById(R.id.cgxnongchanpin_gongyingbu).performClick();
		a.findViewById(R.id.cgxnongchanpin_gongyingbu).performClick();
		// The adapter and ListView counts must agree straight after the double tap.
		assertEquals(list.getAdapter().getCount(), list.getCount());
		Ui.waitUntil(() -> be.requests("NongZiGongXu.do").size() >= 2 && list.getAdapter().getCount() >= 16);
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		// Both taps together made only one request after the first load, and the list holds the
		// single page.
		assertEquals(2, be.requests("NongZiGongXu.do").size());
		assertEquals(16, list.getAdapter().getCount());
	}

	@Test
	public void operatorAd() {
		be.reply("ZhaoPinJiShou.do", "list", "{\"ztm\":\"0\",\"data\":[{\"username\":\"赵六\",\"lxfs\":\"136\",\"baochou\":\"300\","
				+ "\"clms\":\"收割机\",\"zyqy\":\"南洼\",\"remark\":\"麦收\",\"fbdate\":\"2026-06-03\",\"lng\":117.25,\"lat\":36.5,\"id\":63}]}");
		ZhaoPinJiShouActivity list = Robolectric.buildActivity(ZhaoPinJiShouActivity.class).setup().get();
		ZhaoPinJiShouXiangQingActivity a = open(list, R.id.zhaononghuo_listView, 0, ZhaoPinJiShouXiangQingActivity.class);
		assertEquals("报酬(天):300", text(a, R.id.cgxzhaopinjishouxiangqing_baochou));
		AMapFix.fix(36.0, 117.0, "");
		a.findViewById(R.id.cgxzhaopinjishouxiangqing_daohangBu).performClick();
		// As with machines, the destination latitude is the row's lat.
		assertEquals(36.5, shadowOf(a).getNextStartedActivity().getDoubleExtra("endLat", 0), 0);
	}

	@Test
	public void operatorAdListFailureRepliesHideTheOverlay() {
		// Each reply gets its own activity, and every one must leave the bar hidden.
		for (String reply : new String[] { "{\"ztm\":\"9\"}", "{\"ztm\":\"000103\"}", "", "<html>502</html>" }) {
			be.reply("ZhaoPinJiShou.do", "list", reply);
			ZhaoPinJiShouActivity a = Robolectric.buildActivity(ZhaoPinJiShouActivity.class).setup().get();
			Ui.waitUntil(() -> a.findViewById(R.id.zhaononghuo_probar).getVisibility() == View.GONE);
		}
	}
}

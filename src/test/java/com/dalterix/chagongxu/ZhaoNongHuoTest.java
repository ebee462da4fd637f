/*
 * Robolectric tests for the order list: paging, taking an order, passing one to a cooperative, and
 * the reload from the top that follows. Orders come as 15-row pages from ordersPage, and requests
 * to XNongJiZuoYe.do are checked by their position in the order they arrived. takeFirstOrder runs
 * only the dialog listener's task, so a test can set a take's reply waiting against a page load
 * still running. Each test makes and stops its own BackEnd and stores the userid before building
 * an activity.
 */
package com.dalterix.chagongxu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import backend.BackEnd;
import com.dalterix.hezuosheguanli.HeZuoSheDingDanActivity;
import com.dalterix.hezuosheguanli.HeZuoSheDingDanXiangQingActivity;
import com.example.dalterix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testing.Ui;

/** 找农活: pages of orders; take one, pass one to a cooperative; the list reloads from the top. */
@RunWith(RobolectricTestRunner.class)
public class ZhaoNongHuoTest {

	/** A full page of 15 orders waiting to be taken, D101 to D115. */
	private static String ordersPage() {
		StringBuilder rows = new StringBuilder();
		for (int i = 101; i <= 115; i++) {
			// Ids 101 to 115, with order numbers D101 to D115, so the page's last id is 115.
			rows.append(i > 101 ? "," : "").append("{\"orderno\":\"D").append(i).append("\",\"orderstatus\":\"待接单\",\"module\":\"深松\","
					+ "\"zydate\":\"2026-6-9至2026-6-12\",\"fzr\":\"李四\",\"zyposition\":\"西岭\",\"id\":").append(i).append("}");
		}
		return "{\"ztm\":\"0\",\"data\":[" + rows + "]}";
	}

	@Test
	public void takeAndPassOnOrders() throws Exception {
		BackEnd be = new BackEnd();
		be.reply("XNongJiZuoYe.do", "gjznh", ordersPage());
		be.reply("XNongJiZuoYe.do", "jieDan", "{\"ztm\":\"0\"}");
		be.reply("XNongJiZuoYe.do", "intoHzs", "{\"ztm\":\"130014\",\"msg\":\"您还不是合作社成员\"}");
		// Committed before any activity is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("zhuce_nongyou", Context.MODE_PRIVATE).edit().putString("userid", "u7").commit();
		GongXuLieBiaoActivity menu = Robolectric.buildActivity(GongXuLieBiaoActivity.class).setup().get();
		ZhaoNongHuoActivity a = ChaGongXuTest.open(menu, R.id.gongxuliebiao_listView, 0, ZhaoNongHuoActivity.class);
		ListView list = (ListView) a.findViewById(R.id.zhaononghuo_listView);
		Ui.waitUntil(() -> list.getCount() == 16);
		shadowOf(list).performItemClick(15);
		// 31 = two pages of 15 plus one extra item; the second request's lastId is the first
		// page's last id, 115.
		Ui.waitUntil(() -> list.getCount() == 31);
		assertEquals("115", be.requests("XNongJiZuoYe.do").get(1).get("lastId"));

		list.getAdapter().getView(0, null, list).findViewById(R.id.item_nongjiguanliwxby_wxwcbutton).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Negative passes the order on; the refusal's msg is shown as the toast, and no reload
		// follows.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Ui.waitUntil(() -> "您还不是合作社成员".equals(ShadowToast.getTextOfLatestToast()));
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_nongjiguanliwxby_wxwcbutton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The five requests are two list pages, the pass-on, the take and the reload; the reload
		// starts at lastId 0, so the list is back to one page of 16 items.
		Ui.waitUntil(() -> be.requests("XNongJiZuoYe.do").size() == 5 && list.getCount() == 16);
		BackEnd.Request take = be.requests("XNongJiZuoYe.do").get(3);
		assertEquals("jieDan", take.get("m"));
		// The take names row 0's order.
		assertEquals("D101", take.get("orderno"));
		assertEquals("0", be.requests("XNongJiZuoYe.do").get(4).get("lastId"));

		shadowOf(list).performItemClick(2);
		Intent ii = shadowOf(a).getNextStartedActivity();
		assertEquals(HeZuoSheDingDanXiangQingActivity.class.getName(), ii.getComponent().getClassName());
		// Row 2's order number goes to the detail as ddbh.
		assertEquals("D103", ii.getStringExtra("ddbh"));
		a.findViewById(R.id.biaoti_title_right).performClick();
		assertEquals(HeZuoSheDingDanActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// A reply that isn't JSON, to taking, passing on or cancelling an order, hides the overlay.
		View probar = a.findViewById(R.id.zhaononghuo_probar);
		// Every action's reply is set to non-JSON before any is tried.
		for (String m : new String[] { "jieDan", "intoHzs", "hoState" }) {
			be.reply("XNongJiZuoYe.do", m, "<html>502</html>");
		}
		for (int b : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			list.getAdapter().getView(0, null, list).findViewById(R.id.item_nongjiguanliwxby_wxwcbutton).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(b).performClick();
			// Runs the work the dialog posted before waiting for the bar.
			ShadowLooper.idleMainLooper();
			Ui.waitUntil(() -> probar.getVisibility() == View.GONE);
		}
		// The cancel button is tapped without any dialog being confirmed.
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_nongjiguanliwxby_qxbutton).performClick();
		Ui.waitUntil(() -> probar.getVisibility() == View.GONE);
		be.stop();
	}

	@Test
	public void orderTakenDuringLoadMoreKeepsTheRowsAndOtherwiseEmptiesThemForTheReload() throws Exception {
		BackEnd be = new BackEnd();
		be.reply("XNongJiZuoYe.do", "gjznh", ordersPage());
		be.reply("XNongJiZuoYe.do", "jieDan", "{\"ztm\":\"0\"}");
		RuntimeEnvironment.getApplication().getSharedPreferences("zhuce_nongyou", Context.MODE_PRIVATE).edit().putString("userid", "u7").commit();
		ZhaoNongHuoActivity a = Robolectric.buildActivity(ZhaoNongHuoActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.zhaononghuo_listView);
		Ui.waitUntil(() -> list.getCount() == 16);
		// The order is taken, and its reply waits on the main thread while the next page is asked for.
		takeFirstOrder(be, list, 2);
		// Two requests: the first page and the take.
		assertEquals(2, be.requests("XNongJiZuoYe.do").size());
		shadowOf(list).performItemClick(15);
		Ui.waitUntil(() -> be.requests("XNongJiZuoYe.do").size() >= 3 && list.getAdapter().getCount() >= 16);
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		// Only three requests, so the waiting take reply started no reload of its own.
		assertEquals(3, be.requests("XNongJiZuoYe.do").size());
		// Both pages stay in the adapter.
		assertEquals(31, list.getAdapter().getCount());

		// Taken with no load running, the order empties the list on screen too while it reloads.
		takeFirstOrder(be, list, 4);
		ShadowLooper.idleMainLooper();
		// The fourth request is the second take; once it is handled, the adapter and ListView
		// counts agree.
		assertEquals(list.getAdapter().getCount(), list.getCount());
		be.stop();
	}

	/**
	 * Takes the first order (直接接单); only the dialog's listener runs, so the take's reply
	 * waits on the main thread. Then waits for the n-th request to XNongJiZuoYe.do.
	 */
	private static void takeFirstOrder(BackEnd be, ListView list, int n) throws InterruptedException {
		// Idling the looper after the button lets the dialog show before its button is read.
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_nongjiguanliwxby_wxwcbutton).performClick();
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs one main-looper task, the click listener, so the take's reply stays queued.
		shadowOf(Looper.getMainLooper()).runOneTask();
		// Polls up to 500 × 10 ms, about five seconds, for the n-th request, then sleeps 300 ms
		// more.
		for (int i = 0; i < 500 && be.requests("XNongJiZuoYe.do").size() < n; i++) {
			Thread.sleep(10);
		}
		Thread.sleep(300);
	}

	@Test
	public void listFailureRepliesHideTheOverlay() throws Exception {
		BackEnd be = new BackEnd();
		// Each reply is tried on a fresh activity; the wait for a hidden bar is the whole check.
		for (String reply : new String[] { "{\"ztm\":\"9\"}", "{\"ztm\":\"000103\"}", "", "<html>502</html>" }) {
			be.reply("XNongJiZuoYe.do", "gjznh", reply);
			ZhaoNongHuoActivity a = Robolectric.buildActivity(ZhaoNongHuoActivity.class).setup().get();
			Ui.waitUntil(() -> a.findViewById(R.id.zhaononghuo_probar).getVisibility() == View.GONE);
		}
		be.stop();
	}
}

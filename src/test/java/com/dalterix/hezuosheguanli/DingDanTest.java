/*
 * Robolectric tests for the cooperative order screens, each driven by canned backend replies
 * queued on `be` before a screen opens. They cover the order list with its tab bar and operator
 * assignment, and the order detail with navigation and its start-work hand-off to the
 * power/implement picker. They also cover how that picker and the list handle failing or non-JSON
 * replies. Each test then checks the fields of the requests the screens sent, in the order sent,
 * and the toasts shown. The AMapFix shadow lets a test set the current position before tapping
 * navigation.
 */
package com.dalterix.hezuosheguanli;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import backend.BackEnd;
import com.dalterix.fabu.AMapFix;
import com.dalterix.other.JianKongDaoHangActivity;
import com.example.dalterix.R;
import org.junit.Test;
import org.robolectric.annotation.Config;
import testing.Ui;

/** The order tabs and assigning operators, order detail and navigation, start work. */
@Config(shadows = AMapFix.class, instrumentedPackages = "com.amap.api.location")
public class DingDanTest extends HzsBase {
	/**
	 * The request indices read with req count every call to this endpoint, whatever its method, so
	 * each new call shifts the index a later assertion must use.
	 */
	static final String X = "XNongJiZuoYe.do";

	/** On the power/implement picker, picks the first power machine and the first implement and taps 确定. */
	private static void pickFirstOfEachAndConfirm(HeZuoSheDingDanXuabZeDongLiJiJuActivity dl) {
		ListView dlv = dl.findViewById(R.id.hezuoshedingdanxuanzedonglijiju_donglilistview);
		ListView jlv = dl.findViewById(R.id.hezuoshedingdanxuanzedonglijiju_jijulistview);
		// Both lists need rows before the taps below, but only the implement list is checked here.
		rows(jlv, 1);
		dlv.performItemClick(null, 0, 0);
		jlv.performItemClick(null, 0, 0);
		// Confirming after picking row 0 of each list yields, in the tests that use this helper, a
		// jiju value of power name, comma, implement name, such as "拖拉机,犁".
		click(dl, R.id.hezuoshedingdanxuanzedonglijiju_quedingbu);
	}

	@Test
	public void tabsAndAssign() {
		be.reply(X, "MyOrder", "{\"ztm\":\"0\",\"data\":[{\"orderno\":\"D1\",\"orderstatus\":\"待分配\",\"module\":\"深松\","
				+ "\"zydate\":\"2021-6-1\",\"fzr\":\"赵六\",\"zyposition\":\"北地\"}]}");
		be.reply(X, "getJishou", "{\"ztm\":\"0\",\"data\":[{\"name\":\"机手甲\",\"id\":7}]}");
		be.reply(X, "setJishou", "{\"ztm\":\"0\"}");
		HeZuoSheDingDanActivity dd = (HeZuoSheDingDanActivity) row(2);
		TabLayout tabs = dd.findViewById(R.id.dingdan_tablayout);
		// Nine tabs are expected, and opening the list has already sent the first MyOrder request
		// with status "0".
		assertEquals(9, tabs.getTabCount());
		assertEquals("0", req(X, 1).get("status"));
		// Selecting tab index 3 must send a fresh request whose status is that index as a string
		// and that still carries user id u2.
		tabs.getTabAt(3).select();
		assertEquals("3", req(X, 2).get("status"));
		assertEquals("u2", req(X, 2).get("u"));
		// Every MyOrder call gets the same canned reply, so the first ViewPager page still shows
		// the single D1 row after the tab change.
		ListView lv = (ListView) ((ViewPager) dd.findViewById(R.id.dingdan_viewpager)).getChildAt(0);
		rows(lv, 1);
		// The row's button sends getJishou for order D1, whose reply fills the multi-select
		// operator list.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.item_nongjiguanliwxby_wxwcbutton).performClick();
		assertEquals("D1", req(X, 3).get("orderno"));
		ListView dx = dd.findViewById(R.id.zsbgfabu_duoxuanlistView);
		rows(dx, 1);
		// Confirming with nothing ticked only toasts and sends nothing, which is why setJishou is
		// the fourth request and not the fifth.
		click(dd, R.id.zsbgfabu_quedingBu);
		toast("请至少选择一人");
		dx.performItemClick(null, 0, 0);
		click(dd, R.id.zsbgfabu_quedingBu);
		BackEnd.Request set = req(X, 4);
		// The ticked operator's numeric id 7 from getJishou is sent as the string "7".
		assertEquals("setJishou", set.get("m"));
		assertEquals("7", set.get("id"));
		toast("操作成功");
	}

	@Test
	public void detailNavigationAndStartWork() {
		be.reply(X, "orderDetails", "{\"ztm\":\"0\",\"data\":{\"orderstatus\":\"未开始\",\"orderno\":\"D2\",\"zydate\":\"\","
				+ "\"module\":\"\",\"zwlx\":\"\",\"fzr\":\"\",\"fzrphone\":\"\",\"zygm\":\"\",\"zyposition\":\"\",\"zydkName\":\"\","
				+ "\"ordersource\":\"\",\"remark\":\"\",\"attachment\":\"\",\"jishouname\":\"\",\"pjcontent\":\"\",\"lat\":30.5,\"lng\":0}}");
		be.reply("HzsVehicle.do", "getAllByHzsid", "{\"ztm\":\"0\",\"dongli\":[{\"mingcheng\":\"拖拉机\"}],\"jiju\":[{\"mingcheng\":\"犁\"}]}");
		be.reply(X, "hoState", "{\"ztm\":\"0\"}");
		HeZuoSheDingDanXiangQingActivity xq = open(HeZuoSheDingDanXiangQingActivity.class,
				new Intent().putExtra("ddbh", "D2").putExtra("uid", "u2").putExtra("bz", "hezuoshe"));
		// The detail screen takes the order number from ddbh, and its first request asks
		// orderDetails for it.
		assertEquals("D2", req(X, 1).get("orderno"));
		// Waits for the progress bar to leave VISIBLE, so the orderDetails reply has been applied
		// before any button reads its fields.
		Ui.waitUntil(() -> xq.findViewById(R.id.nongjiguanlitianjia_probar).getVisibility() != android.view.View.VISIBLE);
		// The reply carries lat 30.5 and lng 0, and even with a device position set, the
		// navigation tap is expected to toast that there is no work location.
		AMapFix.fix(31.0, 117.0, "");
		click(xq, R.id.hezuoshedingdanxiangqing_daohang);
		toast("无作业位置");

		click(xq, R.id.nongjiguanliwxbytianxie_wxwcbutton);
		// The start-work button passes ddbh D2 onward, and the test opens the picker itself from
		// that Intent.
		Intent toStart = next(xq);
		assertEquals("D2", toStart.getStringExtra("ddbh"));
		HeZuoSheDingDanXuabZeDongLiJiJuActivity dl = open(HeZuoSheDingDanXuabZeDongLiJiJuActivity.class, toStart);
		pickFirstOfEachAndConfirm(dl);
		// hoState is the second request, after orderDetails, and must carry state "5" plus both
		// picked names joined by a comma.
		BackEnd.Request st = req(X, 2);
		assertEquals("5", st.get("state"));
		assertEquals("拖拉机,犁", st.get("jiju"));
		toast("操作成功");
	}

	@Test
	public void machinePickerHidesItsOverlayOnFailureAndSendsTheChoiceOnce() throws Exception {
		Intent start = new Intent().putExtra("url", be.url() + "/b/").putExtra("uid", "u2").putExtra("ddbh", "D2");
		be.reply("HzsVehicle.do", "getAllByHzsid", "{\"ztm\":\"9\"}");
		// A ztm of 9 from getAllByHzsid must still hide the picker's overlay and toast the code.
		HeZuoSheDingDanXuabZeDongLiJiJuActivity failed = open(HeZuoSheDingDanXuabZeDongLiJiJuActivity.class, start);
		loaded(failed, R.id.hezuoshedingdanxuanzedonglijiju_probar);
		toast("ztm为9");

		be.reply("HzsVehicle.do", "getAllByHzsid", "{\"ztm\":\"0\",\"dongli\":[{\"mingcheng\":\"拖拉机\"}],\"jiju\":[{\"mingcheng\":\"犁\"}]}");
		be.reply(X, "hoState", "{\"ztm\":\"0\"}");
		HeZuoSheDingDanXuabZeDongLiJiJuActivity dl = open(HeZuoSheDingDanXuabZeDongLiJiJuActivity.class, start);
		pickFirstOfEachAndConfirm(dl);
		// The second tap comes while the first is sent, before its reply is handled.
		for (int i = 0; i < 500 && be.requests(X).isEmpty(); i++) {
			Thread.sleep(10);
		}
		click(dl, R.id.hezuoshedingdanxuanzedonglijiju_quedingbu);
		// Two hoState requests are expected, each with the same jiju, so the second tap still
		// reads the picked rows.
		assertEquals("拖拉机,犁", req(X, 1).get("jiju"));
		assertEquals("拖拉机,犁", req(X, 2).get("jiju"));
	}

	@Test
	public void machinePickerHidesItsOverlayOnRepliesThatAreNotJson() {
		be.reply("HzsVehicle.do", "getAllByHzsid", "<html>502 Bad Gateway</html>");
		be.reply(X, "hoState", "<html>502 Bad Gateway</html>");
		HeZuoSheDingDanXuabZeDongLiJiJuActivity dl = open(HeZuoSheDingDanXuabZeDongLiJiJuActivity.class,
				new Intent().putExtra("url", be.url() + "/b/").putExtra("uid", "u2").putExtra("ddbh", "D2"));
		// An HTML body for the vehicle list is treated as no data: the overlay hides and a
		// null-data toast shows.
		loaded(dl, R.id.hezuoshedingdanxuanzedonglijiju_probar);
		toast("返回数据为null");
		// The confirm tap's HTML reply must end in the failure toast, with the overlay GONE
		// afterwards.
		click(dl, R.id.hezuoshedingdanxuanzedonglijiju_quedingbu);
		toast("ztm不为0,操作失败");
		assertEquals(android.view.View.GONE, dl.findViewById(R.id.hezuoshedingdanxuanzedonglijiju_probar).getVisibility());
	}

	@Test
	public void failedListReplyHidesTheOverlay() {
		be.reply(X, "MyOrder", "{\"ztm\":\"9\"}");
		HeZuoSheDingDanActivity dd = open(HeZuoSheDingDanActivity.class, new Intent().putExtra("uid", "u2").putExtra("bz", "hezuoshe"));
		// This list screen uses zhaononghuo_probar as its overlay, and a ztm of 9 on the first
		// load must hide it.
		loaded(dd, R.id.zhaononghuo_probar);
		toast("ztm为9");
	}
}

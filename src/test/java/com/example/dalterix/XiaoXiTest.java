/*
 * Exercises the 消息 tab of TotalsActivity against a BackEnd fake server. It covers the notice list,
 * the dispatch list with its detail and reply dialog, the failure handling of both lists, and the
 * background poll that posts notifications. messagesTab builds a fresh TotalsActivity and, when
 * asked, seeds a njjkzh login before switching tabs; the list screens read that user id and server
 * address, so every request below reaches this BackEnd. row builds one list entry in the JSON
 * shape both lists take, and each test checks screen contents together with the parameters the
 * server received.
 */
package com.example.dalterix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dalterix.other.ZuoYeLeiBieAddDialog;
import com.dalterix.xiaoxi.DiaoDuLieBiaoActivity;
import com.dalterix.xiaoxi.DiaoDuXiangQingActivity;
import com.dalterix.xiaoxi.GongGaoLieBiaoActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackEnd;
import testing.Ui;

/** The 消息 tab: notices, dispatches with their replies, and the poll's notification. */
@RunWith(RobolectricTestRunner.class)
public class XiaoXiTest {
	/**
	 * A new server for each test, stopped in tearDown, so canned replies and recorded requests
	 * never leak between tests.
	 */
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
	 * The login preferences are written before the tab switch so the tab sees them; with loggedIn
	 * false nothing is written, and the list rows answer with a please-log-in toast.
	 */
	private TotalsActivity messagesTab(boolean loggedIn) {
		TotalsActivity totals = Screens.totals();
		if (loggedIn) {
			// fuwuqi_url points the list screens at the /njjk/ path of this BackEnd.
			totals.getSharedPreferences("njjkzhlogin_success", Context.MODE_PRIVATE).edit().putString("userid", "J1")
					.putString("fuwuqi_url", be.url() + "/njjk/").commit();
		}
		totals.findViewById(R.id.tabbar_text_third).performClick();
		return totals;
	}

	/**
	 * Builds one entry with reply_num 1 and the title plus 内容 as its content; the day digit of
	 * send_time is id % 10, so id 21 gives day 1.
	 */
	private static String row(String user, String title, int id) {
		return "{\"send_user\":\"" + user + "\",\"send_time\":\"2026-06-0" + id % 10 + "\",\"title\":\"" + title
				+ "\",\"neirong\":\"" + title + "内容\",\"id\":" + id + ",\"reply_num\":1}";
	}

	@Test
	public void noticeList() {
		// When not logged in, row 0 only toasts and opens nothing.
		Screens.tap(messagesTab(false), R.id.xinxi_listview, 0);
		assertEquals("请登陆农机监控账号", ShadowToast.getTextOfLatestToast());
		be.reply("NDiaodu.do", "top", "{\"ztm\":\"0\",\"data\":[" + row("站长", "停电通知", 21) + "," + row("站长", "检修", 22) + "]}");
		TotalsActivity totals = messagesTab(true);
		Screens.tap(totals, R.id.xinxi_listview, 0);
		GongGaoLieBiaoActivity notices = Screens.open(totals, GongGaoLieBiaoActivity.class);
		ListView list = (ListView) notices.findViewById(R.id.zhaononghuo_listView);
		// Three rows: the two notices plus a footer row saying everything has loaded.
		Ui.waitUntil(() -> list.getCount() == 3);
		BackEnd.Request asked = be.requests("NDiaodu.do").get(0);
		assertEquals("NOTICE", asked.get("info_type"));
		assertEquals("J1", asked.get("u"));
		assertEquals("停电通知", Screens.row(list, 0, R.id.item_gonggaodiaodu_title));
		assertEquals("检修内容", Screens.row(list, 1, R.id.item_gonggaodiaodu_conent));
		assertEquals("全部加载完成", Screens.row(list, 2, R.id.item_fenyejiazai_text));
	}

	@Test
	public void dispatchReply() {
		// Three methods of NDiaodu.do are answered: top fills the list, huifuxinxi fills the
		// replies, and huifu takes the posted reply.
		be.reply("NDiaodu.do", "top", "{\"ztm\":\"0\",\"data\":[" + row("调度员", "明早收麦", 31) + "]}");
		be.reply("NDiaodu.do", "huifuxinxi", "{\"ztm\":\"0\",\"data\":[{\"msg\":\"收到\",\"timemark\":\"08:00\"}]}");
		be.reply("NDiaodu.do", "huifu", "{\"ztm\":\"0\"}");
		TotalsActivity totals = messagesTab(true);
		// Row 4 of the tab opens the dispatch list, while row 0 opens the notices.
		Screens.tap(totals, R.id.xinxi_listview, 4);
		DiaoDuLieBiaoActivity dispatches = Screens.open(totals, DiaoDuLieBiaoActivity.class);
		// One dispatch plus the footer row.
		Ui.waitUntil(() -> ((ListView) dispatches.findViewById(R.id.zhaononghuo_listView)).getCount() == 2);
		// Same endpoint as the notices, told apart by info_type MANAGE.
		assertEquals("MANAGE", be.requests("NDiaodu.do").get(0).get("info_type"));
		Screens.tap(dispatches, R.id.zhaononghuo_listView, 0);
		DiaoDuXiangQingActivity detail = Screens.open(dispatches, DiaoDuXiangQingActivity.class);
		assertEquals("明早收麦", Screens.text(detail, R.id.diaoduxiangqing_title));
		ListView replies = (ListView) detail.findViewById(R.id.diaoduxiangqing_listView);
		Ui.waitUntil(() -> replies.getCount() == 1);
		assertEquals("收到", Screens.row(replies, 0, R.id.item_diaoduxiangqinghuifuxinxi_hftext));

		detail.findViewById(R.id.biaoti_title_right).performClick();
		ZuoYeLeiBieAddDialog dialog = (ZuoYeLeiBieAddDialog) ShadowDialog.getLatestDialog();
		assertEquals("回复:", shadowOf(dialog).getTitle().toString());
		dialog.getEditKouLing().setText("马上出发");
		dialog.findViewById(R.id.wntkoulingdialog_button_queding).performClick();
		// Requests in order: 0 top, 1 huifuxinxi, 2 huifu, then 3, a second huifuxinxi that
		// reloads the replies after posting.
		Ui.waitUntil(() -> be.requests("NDiaodu.do").size() == 4);
		BackEnd.Request reply = be.requests("NDiaodu.do").get(2);
		assertEquals("huifu", reply.get("m"));
		// id is the dispatch's id from its list row, 31.
		assertEquals("31", reply.get("id"));
		assertEquals("马上出发", reply.get("msg"));
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals("huifuxinxi", be.requests("NDiaodu.do").get(3).get("m"));
	}

	@Test
	public void unreadableReplyPostFreesTheScreen() {
		be.reply("NDiaodu.do", "top", "{\"ztm\":\"0\",\"data\":[" + row("调度员", "明早收麦", 31) + "]}");
		// An empty reply list, so the detail shows no replies before the post.
		be.reply("NDiaodu.do", "huifuxinxi", "{\"ztm\":\"0\",\"data\":[]}");
		be.reply("NDiaodu.do", "huifu", "<html>");
		TotalsActivity totals = messagesTab(true);
		Screens.tap(totals, R.id.xinxi_listview, 4);
		DiaoDuLieBiaoActivity dispatches = Screens.open(totals, DiaoDuLieBiaoActivity.class);
		Ui.waitUntil(() -> ((ListView) dispatches.findViewById(R.id.zhaononghuo_listView)).getCount() == 2);
		Screens.tap(dispatches, R.id.zhaononghuo_listView, 0);
		DiaoDuXiangQingActivity detail = Screens.open(dispatches, DiaoDuXiangQingActivity.class);
		// Waits for the first reply load to end, so that the later wait concerns the post.
		Ui.waitUntil(() -> detail.findViewById(R.id.diaoduxiangqing_probar).getVisibility() == View.GONE);
		detail.findViewById(R.id.biaoti_title_right).performClick();
		ZuoYeLeiBieAddDialog dialog = (ZuoYeLeiBieAddDialog) ShadowDialog.getLatestDialog();
		dialog.getEditKouLing().setText("马上出发");
		dialog.findViewById(R.id.wntkoulingdialog_button_queding).performClick();
		// A huifu body that is not JSON must still hide the bar and toast a failure.
		Ui.waitUntil(() -> detail.findViewById(R.id.diaoduxiangqing_probar).getVisibility() == View.GONE);
		assertEquals("添加失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedListReplyHidesTheOverlay() {
		// Called only to seed the njjkzh login; the activities below are built directly, without
		// the tab.
		messagesTab(true);
		// Four failing bodies: a bad status, the 000103 status, an empty body, and an HTML error
		// page.
		for (String reply : new String[] {"{\"ztm\":\"9\"}", "{\"ztm\":\"000103\"}", "", "<html>502</html>"}) {
			be.reply("NDiaodu.do", "top", reply);
			for (Class<? extends Activity> c : Arrays.asList(DiaoDuLieBiaoActivity.class, GongGaoLieBiaoActivity.class)) {
				// Each list screen is built and started fresh for every body, and it must hide its
				// overlay whatever the failure.
				Activity a = Robolectric.buildActivity(c).setup().get();
				Ui.waitUntil(() -> a.findViewById(R.id.zhaononghuo_probar).getVisibility() == View.GONE);
			}
		}
	}

	@Test
	public void pollNotifies() {
		// realtime reports counts of new notices and dispatches; the first poll should post one
		// notification that names both.
		be.reply("NDiaodu.do", "realtime", "{\"ztm\":\"0\",\"NOTICE\":2,\"MANAGE\":1}");
		TotalsActivity totals = messagesTab(true);
		// The poll starts once the news has been asked for, here after a city is picked.
		totals.findViewById(R.id.tabbar_text_first).performClick();
		totals.findViewById(R.id.biaoti_titleleft_textview).performClick();
		Intent city = shadowOf(totals).getNextStartedActivity();
		// receiveResult hands back request code 7 with province, city and county extras, as the
		// picker would.
		shadowOf(totals).receiveResult(city, 7, new Intent().putExtra("sheng", "河南省").putExtra("shi", "周口市").putExtra("xian", "商水县"));
		NotificationManager nm = (NotificationManager) totals.getSystemService(Context.NOTIFICATION_SERVICE);
		Ui.waitUntil(() -> shadowOf(nm).getAllNotifications().size() == 1);
		// The poll asks as the seeded user J1.
		assertEquals("J1", be.requests("NDiaodu.do").get(0).get("u"));
		assertEquals("接收到公告2个,调度1个", text(shadowOf(nm).getAllNotifications()));

		be.reply("NDiaodu.do", "realtime", "{\"ztm\":\"0\",\"NOTICE\":0,\"MANAGE\":3}");
		// The reply is changed first, then the main looper clock moves 10 seconds so the next poll
		// runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Ui.waitUntil(() -> shadowOf(nm).getAllNotifications().size() == 2);
		// A zero NOTICE count drops that part from the text.
		assertEquals("接收到调度3个", text(shadowOf(nm).getAllNotifications()));
		be.reply("NDiaodu.do", "realtime", "{\"ztm\":\"0\",\"NOTICE\":0,\"MANAGE\":0}");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Ui.waitUntil(() -> be.requests("NDiaodu.do").size() == 4);
		// With both counts zero the poll still calls the server but posts no notification.
		assertEquals(2, shadowOf(nm).getAllNotifications().size());
	}

	/**
	 * Text of the most recent notification, the last one in the shadow's list.
	 */
	private static String text(List<Notification> all) {
		return all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}
}

/*
 * Robolectric tests that log in through stored preferences, open the menu activity and tap its
 * rows to reach the scan, type-in and rescue screens. Each test first sets canned replies on a
 * BackEnd per path and method, then drives the screens and checks the parameters of the requests
 * it received. setUp writes the preferences before building the menu, and tearDown stops the
 * BackEnd after every test. Waits poll through Ui.waitUntil, because replies come back on other
 * threads.
 */
package com.dalterix.anquanjianli;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackEnd;
import com.dalterix.fabu.AMapFix;
import com.example.dalterix.R;
import com.karics.library.zxing.android.CaptureActivity;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testing.Ui;

/** 安全监理: scan or type a code to open its page; handle rescue calls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AMapFix.class, instrumentedPackages = "com.amap.api.location")
public class AnQuanJianLiTest {
	private BackEnd be;
	private String server;
	private AnQuanJianLiLieBiaoActivity menu;

	@Before
	public void setUp() throws Exception {
		be = new BackEnd();
		// Stored as the server address, so every URL the pages load is expected to begin with it.
		server = be.url() + "/aqjl/";
		// Written before the menu is built; the userid and the user name come back later as the u
		// and presenter parameters the tests assert.
		RuntimeEnvironment.getApplication().getSharedPreferences("aqjlzhlogin_success", Context.MODE_PRIVATE).edit().putString("userid", "s1")
				.putString("fuwuqi_url", server).putString("user_name", "监理员").commit();
		menu = Robolectric.buildActivity(AnQuanJianLiLieBiaoActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		be.stop();
	}

	/**
	 * Clicks a menu row and returns the Intent the menu started for it.
	 */
	private Intent tap(int row) {
		shadowOf((ListView) menu.findViewById(R.id.gongxuliebiao_listView)).performItemClick(row);
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void scanOrTypeOpensThePage() {
		Intent scan = tap(1);
		// Row 1 is the scan entry; the extra is checked before the capture activity is built from
		// the same Intent.
		assertEquals("安全监理", scan.getStringExtra("bz"));
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).create().get();
		// The decoded text is relative; the page prefixes it with the server address and appends
		// the user and location parameters.
		capture.handleDecode("XJianLi.do?m=scan&id=9");
		Intent next = shadowOf(capture).getNextStartedActivity();
		SaoYiSaoActivity page = Robolectric.buildActivity(SaoYiSaoActivity.class, next).setup().get();
		// The expected URL carries these exact coordinates and place, so the location must be set
		// before the URL is read; 36.5 and 117.25 appear as lat=36.5&lng=117.25.
		AMapFix.fix(36.5, 117.25, "东关村");
		assertEquals(server + "XJianLi.do?m=scan&id=9&u=s1&presenter=" + Uri.encode("监理员") + "&lat=36.5&lng=117.25&position="
				+ Uri.encode("东关村"), shadowOf((WebView) page.findViewById(R.id.kefudianhua_webview)).getLastLoadedUrl());

		ChaYiChaActivity cha = Robolectric.buildActivity(ChaYiChaActivity.class, tap(2)).setup().get();
		// With the field empty, the click only produces the prompt toast.
		cha.findViewById(R.id.chayicha_bu).performClick();
		assertEquals("请输入二维码下方的编号", ShadowToast.getTextOfLatestToast());
		((EditText) cha.findViewById(R.id.chayicha_edit)).setText("XJianLi.do?m=scan&id=9");
		cha.findViewById(R.id.chayicha_bu).performClick();
		Intent typed = shadowOf(cha).getNextStartedActivity();
		assertEquals(SaoYiSaoActivity.class.getName(), typed.getComponent().getClassName());
		// The typed code reaches the scan page unchanged, just as a scanned one would.
		assertEquals("XJianLi.do?m=scan&id=9", typed.getStringExtra("saoresult"));
	}

	/**
	 * One-row list reply with status 0, id 77 and photo p.jpg; shared by the two rescue tests.
	 */
	private static final String RESCUE = "{\"ztm\":\"0\",\"data\":[{\"glbm\":\"农机站\",\"telephone\":\"135\",\"fixedtel\":\"0531\","
			+ "\"address\":\"东关\",\"publisher\":\"孙七\",\"remark\":\"翻车\",\"position\":\"东关路口\",\"photo\":\"p.jpg\",\"lng\":117.25,"
			+ "\"lat\":36.5,\"fbdate\":\"2026-06-05\",\"lxfs\":\"134\",\"id\":77}]}";

	@Test
	public void rescueCallDoneAndDetail() {
		be.reply("XNongJiJiuYuan.do", "list", RESCUE);
		be.reply("XNongJiJiuYuan.do", "update", "{\"ztm\":\"0\"}");
		be.reply("p.jpg", "jpg");
		jiuYuanLieBiaoActivity list = Robolectric.buildActivity(jiuYuanLieBiaoActivity.class, tap(4)).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.jiuyuanliebiao_listView);
		// The ListView counts one item more than the rows returned: one row gives 2, and fifteen
		// give 16 further on.
		Ui.waitUntil(() -> lv.getCount() == 2);
		assertEquals("s1", be.requests("XNongJiJiuYuan.do").get(0).get("u"));
		// The done button is reached through the adapter's view for row 0, and the confirming
		// dialog's positive button sends the update.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.item_jiuyuanliebiao_wcbutton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Three requests: the first list, the update, and a reload; the reload's lastID of 0 shows
		// it starts again from the top.
		Ui.waitUntil(() -> be.requests("XNongJiJiuYuan.do").size() == 3);
		BackEnd.Request done = be.requests("XNongJiJiuYuan.do").get(1);
		assertEquals("77", done.get("id"));
		// The update carries the row's id and state 1.
		assertEquals("1", done.get("state"));
		assertEquals("0", be.requests("XNongJiJiuYuan.do").get(2).get("lastID"));
		Ui.waitUntil(() -> lv.getAdapter().getCount() == 2);
		shadowOf(lv).performItemClick(0);
		JiuYuanLieBiaoXiangQingActivity a = Robolectric.buildActivity(JiuYuanLieBiaoXiangQingActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("事故位置:东关路口", ((TextView) a.findViewById(R.id.jiuyuanliebiaoxiangqing_sgwz)).getText().toString());
		Ui.waitUntil(() -> be.requests("p.jpg").size() == 1);
		// Photos are fetched under the /photos2/ prefix.
		assertEquals("/photos2/p.jpg", be.requests("p.jpg").get(0).path);
	}

	@Test
	public void rescueFailuresHideTheOverlay() {
		be.reply("XNongJiJiuYuan.do", "list", RESCUE);
		// An empty update reply must still hide the progress bar and show the toast.
		be.reply("XNongJiJiuYuan.do", "update", "");
		jiuYuanLieBiaoActivity list = Robolectric.buildActivity(jiuYuanLieBiaoActivity.class, tap(4)).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.jiuyuanliebiao_listView);
		android.view.View bar = list.findViewById(R.id.jiuyuanliebiao_probar);
		Ui.waitUntil(() -> lv.getCount() == 2);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.item_jiuyuanliebiao_wcbutton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Both conditions are waited for, because the request count alone is reached before the
		// reply is handled.
		Ui.waitUntil(() -> be.requests("XNongJiJiuYuan.do").size() == 2 && bar.getVisibility() == android.view.View.GONE);
		assertEquals("错误,ztm为null", ShadowToast.getTextOfLatestToast());
		// An empty list reply, sent when the other tab is tapped, must also leave the bar hidden.
		be.reply("XNongJiJiuYuan.do", "list", "");
		list.findViewById(R.id.jiuyuanliebiao_yichulitext).performClick();
		Ui.waitUntil(() -> be.requests("XNongJiJiuYuan.do").size() == 3 && bar.getVisibility() == android.view.View.GONE);
		be.reply("XNongJiJiuYuan.do", "list", "{\"ztm\":\"000103\"}");
		list.findViewById(R.id.jiuyuanliebiao_weichulitext).performClick();
		Ui.waitUntil(() -> bar.getVisibility() == android.view.View.GONE);
		assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowWithoutPhotoListedAndTabTappedTwiceAsksOnce() throws Exception {
		// A full page of 15 rows: row 3 has no photo key, and the others have an empty photo.
		StringBuilder page = new StringBuilder("{\"ztm\":\"0\",\"data\":[");
		for (int i = 1; i <= 15; i++) {
			page.append(i > 1 ? "," : "").append("{\"glbm\":\"农机站\",\"telephone\":\"135\",\"fixedtel\":\"0531\",\"address\":\"东关\","
					+ "\"publisher\":\"孙七\",\"remark\":\"翻车\",\"position\":\"东关路口\",").append(i == 3 ? "" : "\"photo\":\"\",")
					.append("\"lng\":117.25,\"lat\":36.5,\"fbdate\":\"2026-06-05\",\"lxfs\":\"134\",\"id\":").append(i).append("}");
		}
		be.reply("XNongJiJiuYuan.do", "list", page.append("]}").toString());
		jiuYuanLieBiaoActivity list = Robolectric.buildActivity(jiuYuanLieBiaoActivity.class, tap(4)).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.jiuyuanliebiao_listView);
		Ui.waitUntil(() -> lv.getCount() == 16);
		list.findViewById(R.id.jiuyuanliebiao_yichulitext).performClick();
		list.findViewById(R.id.jiuyuanliebiao_yichulitext).performClick();
		// Straight after the double tap, the adapter and the ListView must still agree on the
		// count.
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
		Ui.waitUntil(() -> be.requests("XNongJiJiuYuan.do").size() >= 2 && lv.getAdapter().getCount() >= 16);
		// The sleep and the looper run give a late second request or UI update time to show up
		// before counting.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		// The two taps together added only one request to the first one.
		assertEquals(2, be.requests("XNongJiJiuYuan.do").size());
		assertEquals(16, lv.getAdapter().getCount());
	}

	@Test
	public void missingPhotoIsSkipped() {
		be.reply("p.jpg", "jpg");
		// Twelve fields, with field 7 holding two comma-separated photo names; gone.jpg has no
		// canned reply.
		ArrayList<String> xinxi = new ArrayList<String>(Collections.nCopies(12, "1"));
		xinxi.set(7, "gone.jpg,p.jpg");
		Robolectric.buildActivity(JiuYuanLieBiaoXiangQingActivity.class, new Intent().putStringArrayListExtra("xinxi", xinxi)).setup();
		Ui.waitUntil(() -> be.requests("p.jpg").size() == 1);
		// The first photo is still asked for once, and its failure doesn't stop p.jpg from being
		// fetched.
		assertEquals(1, be.requests("gone.jpg").size());
	}
}

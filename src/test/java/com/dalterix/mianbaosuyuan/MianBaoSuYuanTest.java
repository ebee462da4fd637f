/*
 * Robolectric tests of the two 棉包溯源 workflows: the newer record list, scan look-up and data entry
 * on caiMian.do, and the older list, detail and bale map on cMianapp.do. AMapFix is installed as a
 * shadow over the com.amap.api.location classes, so a test can hand the entry screen a position.
 * Setup stores user id m1 and the permissions app1,app2, and gives findXinXi a one-record reply
 * that tests may replace. The scan helper plays the QR scanner: it checks the bz extra the screen
 * sent, decodes the given text and returns the scanner's result to the calling screen. Tests read
 * recorded requests by index, so the order in which the screens send them matters.
 */
package com.dalterix.mianbaosuyuan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import backend.BackEnd;
import com.dalterix.fabu.AMapFix;
import com.example.dalterix.R;
import com.karics.library.zxing.android.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import testing.Ui;

/** 棉包溯源: the record list, a scan look-up, data entry for a scanned bale; the older workflow's bale map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AMapFix.class, instrumentedPackages = "com.amap.api.location")
public class MianBaoSuYuanTest {
	private BackEnd be;

	@Before
	public void setUp() throws Exception {
		be = new BackEnd();
		// The screens read the user id and permission list from these preferences.
		RuntimeEnvironment.getApplication().getSharedPreferences("userid", Context.MODE_PRIVATE).edit().putString("userid", "m1").commit();
		RuntimeEnvironment.getApplication().getSharedPreferences("quanxian_xshgms", Context.MODE_PRIVATE).edit().putString("quanxian", "app1,app2").commit();
		be.reply("caiMian.do", "findXinXi", "{\"ztm\":\"0\",\"data\":[{\"qrcode\":\"MB01\",\"name\":\"周八\",\"areacode\":\"鲁棉\","
				+ "\"area\":12,\"mbsl\":30,\"zcl\":6.5,\"shuifen\":8,\"id\":5}]}");
	}

	@After
	public void tearDown() {
		be.stop();
	}

	/** The scanner as the screen starts it, reading text; its answer goes back to from. */
	private static void scan(Activity from, int button, String bz, String text) {
		// The button press must start the scanner, and its bz extra names the look-up the screen
		// expects.
		from.findViewById(button).performClick();
		Intent ii = shadowOf(from).getNextStartedActivity();
		assertEquals(bz, ii.getStringExtra("bz"));
		// The activity is only created, not set up: handleDecode is called directly instead of
		// reading a camera frame.
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, ii).create().get();
		capture.handleDecode(text);
		// Delivering the scanner's result to from is what starts the look-up or opens the entry
		// screen.
		shadowOf(from).receiveResult(ii, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void listAndScanLookUp() {
		MianBaoSuYuanNewShouYeActivity home = Robolectric.buildActivity(MianBaoSuYuanNewShouYeActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.mianbaosuyuanshouye_listView);
		// One record plus one more row.
		Ui.waitUntil(() -> list.getCount() == 2);
		// lastid 0 asks for the first page.
		assertEquals("0", be.requests("caiMian.do").get(0).get("lastid"));
		shadowOf(list).performItemClick(0);
		MianBaoSuYuanNewXiangQingActivity row = Robolectric.buildActivity(MianBaoSuYuanNewXiangQingActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("鲁棉", text(row, R.id.tianbaoshuju_pinzhongtext));

		// A URL-shaped code is refused on the device: request 1 below is the MB02 look-up, so
		// neither this scan nor the row tap sent a caiMian.do request.
		scan(home, R.id.shouye_saoyisao, "棉包溯源cx", "http://x/MB02");
		assertEquals("请扫描正确的棉包二维码", ShadowToast.getTextOfLatestToast());
		// ztm 000102 marks a code this service did not issue; the detail screen shows that
		// message.
		be.reply("caiMian.do", "findewm", "{\"ztm\":\"000102\"}");
		scan(home, R.id.shouye_saoyisao, "棉包溯源cx", "MB02");
		MianBaoSuYuanNewXiangQingActivity a = Robolectric.buildActivity(MianBaoSuYuanNewXiangQingActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		Ui.waitUntil(() -> "此二维码非天下农事App提供".equals(text(a, R.id.tianbaoshuju_tishitextview)));
		BackEnd.Request r = be.requests("caiMian.do").get(1);
		assertEquals("MB02", r.get("qrcode"));
		assertEquals("1", r.get("view"));
	}

	/** Refresh tapped twice loads the first page once; scrolling while a refresh runs shows no rows that are gone. */
	@Test
	public void refreshTwiceAndScrollDuringRefresh() {
		be.reply("caiMian.do", "findXinXi", Ui.page("{\"qrcode\":\"MB%1$d\",\"name\":\"周八\",\"areacode\":\"鲁棉\",\"area\":12,\"mbsl\":30,\"zcl\":6.5,\"shuifen\":8,\"id\":%1$d}"));
		MianBaoSuYuanNewShouYeActivity home = Robolectric.buildActivity(MianBaoSuYuanNewShouYeActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.mianbaosuyuanshouye_listView);
		View probar = home.findViewById(R.id.probar);
		// Ui.page gives 15 records plus the 有 row.
		Ui.waitUntil(() -> list.getCount() == 16 && probar.getVisibility() == View.GONE);
		// Two taps while the first refresh loads must send exactly one more request, 2 in all, and
		// leave 16 rows rather than a doubled page.
		home.findViewById(R.id.shouye_shuaxin).performClick();
		home.findViewById(R.id.shouye_shuaxin).performClick();
		Ui.waitUntil(() -> list.getCount() >= 16 && probar.getVisibility() == View.GONE);
		assertEquals(2, be.requests("caiMian.do").size());
		assertEquals(16, list.getCount());
		// Scrolling a full height while a refresh runs must still end at 16 rows.
		home.findViewById(R.id.shouye_shuaxin).performClick();
		list.scrollListBy(list.getHeight());
		Ui.waitUntil(() -> list.getCount() == 16 && probar.getVisibility() == View.GONE);
	}

	@Test
	public void enterDataForScannedBale() {
		be.reply("caiMian.do", "findewm", "{\"ztm\":\"0\",\"data\":{\"name\":\"周八\",\"areacode\":\"鲁棉\"}}");
		be.reply("caiMian.do", "saveXinXi", "{\"ztm\":\"0\"}");
		MianBaoSuYuanNewShouYeActivity home = Robolectric.buildActivity(MianBaoSuYuanNewShouYeActivity.class).setup().get();
		// The 填写数据 button scans with bz 棉包溯源bd and then opens the entry form for MB03.
		scan(home, R.id.shouye_tianxieshuju, "棉包溯源bd", "MB03");
		Intent entry = shadowOf(home).getNextStartedActivity();
		MianBaoSuYuanNewLuRuActivity a = Robolectric.buildActivity(MianBaoSuYuanNewLuRuActivity.class, entry).setup().get();
		EditText pinzhong = (EditText) a.findViewById(R.id.tianbaoshuju_pinzhongedit);
		// findewm's areacode pre-fills the 品种 field.
		Ui.waitUntil(() -> "鲁棉".equals(pinzhong.getText().toString()));
		// Give the form a position, which the save later sends as lat 36.5.
		AMapFix.fix(36.5, 117.25, "");
		pinzhong.setText("");
		a.findViewById(R.id.tianbaoshuju_savebutton).performClick();
		assertEquals("请填写品种", ShadowToast.getTextOfLatestToast());
		pinzhong.setText("中棉");
		((EditText) a.findViewById(R.id.tianbaoshuju_mianbaonumedit)).setText("40");
		a.findViewById(R.id.tianbaoshuju_savebutton).performClick();
		Ui.waitUntil(() -> a.isFinishing());
		// caiMian.do requests in order: findXinXi, findewm, then saveXinXi at index 2; areacode
		// carries the edited 品种.
		BackEnd.Request r = be.requests("caiMian.do").get(2);
		assertEquals("saveXinXi", r.get("m"));
		assertEquals("MB03", r.get("qrcode"));
		assertEquals("中棉", r.get("areacode"));
		assertEquals("40", r.get("mbsl"));
		assertEquals("36.5", r.get("lat"));
		// Handing the form's result back makes the home list reload from lastid 0, the fourth
		// request.
		shadowOf(home).receiveResult(entry, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		Ui.waitUntil(() -> be.requests("caiMian.do").size() == 4);
		assertEquals("0", be.requests("caiMian.do").get(3).get("lastid"));
	}

	@Test
	public void olderWorkflowShowsTheBaleOnAMap() {
		be.reply("cMianapp.do", "list", "{\"ztm\":\"0\",\"vdata\":[{\"imei\":\"86001\",\"cphm\":\"鲁A1\",\"vhcid\":3}],"
				+ "\"mhpzdata\":[{\"pinzhong\":\"鲁棉\",\"mhtype\":1}]}");
		be.reply("cMianapp.do", "bdlist", "{\"ztm\":\"0\",\"data\":[{\"imei\":\"86001\",\"phototime\":\"2026-10-01\",\"cphm\":\"鲁A1\","
				+ "\"ymmzj\":2,\"jlr\":\"吴九\",\"id\":21}]}");
		be.reply("cMianapp.do", "findone", "{\"ztm\":\"0\",\"data\":[{\"xxqrcode\":\"\",\"xxcphm\":\"鲁A1\",\"xximei\":\"86001\","
				+ "\"xxvhcid\":3,\"xxmhtype\":1,\"xxjlr\":\"吴九\",\"xxphototime\":\"2026-10-01\",\"xxlng\":\"117.25\",\"xxlat\":\"36.5\","
				+ "\"xxymmzj\":2,\"xxymmjsq\":1,\"xxrmsq\":\"\",\"xxrmzl\":\"\",\"xxremark\":\"\",\"xxid\":21,\"xxphoto\":\"\"}]}");
		MianBaoSuYuanShouYeActivity home = Robolectric.buildActivity(MianBaoSuYuanShouYeActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.mianbaosuyuanshouye_listView);
		Ui.waitUntil(() -> list.getCount() == 2);
		shadowOf(list).performItemClick(0);
		MianBaoSuYuanXiangQingActivity a = Robolectric.buildActivity(MianBaoSuYuanXiangQingActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		Ui.waitUntil(() -> "吴九".equals(text(a, R.id.tianbaoshuju_jiluren)));
		// cMianapp.do requests in order: list, bdlist, then the detail's findone for the row's id
		// 21.
		assertEquals("21", be.requests("cMianapp.do").get(2).get("id"));
		a.findViewById(R.id.tianbaoshuju_mianbaoweizhiimageview).performClick();
		// The map receives the record id as xxid and fetches the record again itself, as request
		// 3.
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals("21", map.getStringExtra("xxid"));
		Robolectric.buildActivity(MianBaoSuYuanMianBaoDiTuActivity.class, map).setup();
		Ui.waitUntil(() -> be.requests("cMianapp.do").size() == 4);
		BackEnd.Request r = be.requests("cMianapp.do").get(3);
		assertEquals("findone", r.get("m"));
		assertEquals("21", r.get("id"));
	}

	/** Older workflow: 待上传 tapped during a 已绑定 load, the 有 row tapped twice, a scroll during a refresh. */
	@Test
	public void olderWorkflowTapsDuringALoad() {
		be.reply("cMianapp.do", "list", "{\"ztm\":\"0\",\"vdata\":[{\"imei\":\"86001\",\"cphm\":\"鲁A1\",\"vhcid\":3}],"
				+ "\"mhpzdata\":[{\"pinzhong\":\"鲁棉\",\"mhtype\":1}]}");
		be.reply("cMianapp.do", "bdlist", Ui.page("{\"imei\":\"86001\",\"phototime\":\"2026-10-01\",\"cphm\":\"鲁A1\",\"ymmzj\":2,\"jlr\":\"吴九\",\"id\":%d}"));
		MianBaoSuYuanShouYeActivity home = Robolectric.buildActivity(MianBaoSuYuanShouYeActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.mianbaosuyuanshouye_listView);
		View probar = home.findViewById(R.id.probar);
		// 16 rows: the first bdlist page of 15 plus the 有 row.
		Ui.waitUntil(() -> list.getCount() == 16 && probar.getVisibility() == View.GONE);
		TextView bound = (TextView) home.findViewById(R.id.mianbaosuyuanshouye_yibangdingtext);
		// Tapping 待上传 while the 已绑定 load runs must leave 已绑定 selected, shown by its green text.
		bound.performClick();
		home.findViewById(R.id.mianbaosuyuanshouye_daishangchuanrelative).performClick();
		Ui.waitUntil(() -> list.getCount() >= 16 && probar.getVisibility() == View.GONE);
		assertEquals(home.getResources().getColor(R.color.title_luse), bound.getCurrentTextColor());
		// The 有 row tapped twice loads one page, giving 31 rows; the four cMianapp.do requests are
		// list, the first bdlist, one load from the tab taps and the one page.
		list.performItemClick(null, 15, 15);
		list.performItemClick(null, 15, 15);
		Ui.waitUntil(() -> list.getCount() >= 31 && probar.getVisibility() == View.GONE);
		assertEquals(4, be.requests("cMianapp.do").size());
		assertEquals(31, list.getCount());
		// A refresh with a scroll during it must end at the first page again.
		home.findViewById(R.id.shouye_shuaxin).performClick();
		list.scrollListBy(list.getHeight());
		Ui.waitUntil(() -> list.getCount() == 16 && probar.getVisibility() == View.GONE);
	}

	@Test
	public void unboundRecordHasNoMap() {
		be.reply("cMianapp.do", "findone", "{\"ztm\":\"000102\"}");
		ArrayList<String> none = new ArrayList<String>();
		// bz 0 and id 22, with every list extra empty.
		Intent ii = new Intent().putExtra("bz", "0").putExtra("id", "22").putStringArrayListExtra("cphm", none)
				.putStringArrayListExtra("imei", none).putStringArrayListExtra("vhcid", none)
				.putStringArrayListExtra("mhtype", none).putStringArrayListExtra("pinzhong", none);
		MianBaoSuYuanXiangQingActivity a = Robolectric.buildActivity(MianBaoSuYuanXiangQingActivity.class, ii).setup().get();
		// findone's ztm 000102 brings up the unbound message.
		Ui.waitUntil(() -> "此二维码未被绑定".equals(text(a, R.id.tianbaoshuju_tishitextview)));
		a.findViewById(R.id.tianbaoshuju_mianbaoweizhiimageview).performClick();
		// With no bound record, the map button must start nothing.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}
}

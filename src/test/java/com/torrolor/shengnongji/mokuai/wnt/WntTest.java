/*
 * Robolectric tests that drive the terminal-module screens against a local BackEnd stub. Each test
 * scripts canned replies per endpoint and method with be.reply, then opens activities with the
 * extras they read and works their views. It then checks toasts, shared preferences, the intents
 * that were started and the form fields of the requests the stub recorded. Background loads finish
 * at unknown times, so checks wait with Ui.waitUntil on a visible effect, such as a progress bar
 * going to GONE or a request being recorded, instead of asserting at once.
 */
package com.torrolor.shengnongji.mokuai.wnt;

import static com.torrolor.shengnongji.Nj.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import backend.BackEnd;
import com.example.dalterix.R;
import com.torrolor.other.SerMap;
import android.view.View;
import android.widget.CheckBox;
import com.torrolor.other.SerMapThree;
import com.torrolor.other.SerMapTwo;
import java.util.Arrays;
import java.util.HashMap;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import testing.Ui;

/** The terminal lookup, commands under the 口令, empty/full calibration, the tool and basic-info records. */
@RunWith(RobolectricTestRunner.class)
public class WntTest {
	/**
	 * One stub per test, made fresh in start, so scripted replies and recorded requests never
	 * carry over from one test to the next.
	 */
	private BackEnd be;

	@Before
	public void start() throws Exception {
		be = new BackEnd();
		// Runs before any screen is opened, so the screens each test opens are set up from this
		// test's own stub URL.
		login(be.url());
	}

	@After
	public void stop() {
		// Some tests also stop the stub midway to make the server unreachable, so in those tests
		// stop runs a second time here.
		be.stop();
	}

	@Test
	public void lookupByDeviceNumberToMachine() {
		// The search answers with vehicle id 88; the opened machine screen must receive that id as
		// its vid extra.
		be.reply("Vehicle.do", "app_search", "{\"ztm\":\"0\",\"vid\":88}");
		// The stub answers KouLing.action with k7; the test later expects that value cached under
		// wnt_kouling/kouling.
		be.reply("KouLing.action", "k7");
		be.reply("Vehicle.do", "xiangxi", "{\"88\":{\"njxx\":{\"shendu25\":\"25\"},\"cphm\":\"冀F88\",\"imei\":\"IM88\"}}");
		// A plain vhc_status of "0", unlike the comma form used in
		// shortDifferentialStatusLeavesItsTextEmpty.
		be.reply("VehicleState.do", "{\"data\":{\"88\":{\"gps_time\":\"t\",\"deep\":\"20\",\"analog1\":\"1\",\"analog2\":\"2\",\"area\":\"3\","
				+ "\"areaall\":\"9\",\"cstate\":\"c\",\"param2\":\"p\",\"posinfo\":\"清苑\",\"vhc_status\":\"0\"}}}");
		WntActivity w = open(WntActivity.class, intent(WntActivity.class).putExtra("shengshixian", new SerMap()));
		// A device number with a letter in it must be refused with a toast, and no machine screen
		// is expected.
		type(w, R.id.wnt_edit_shebeihao, "10a1");
		w.findViewById(R.id.wnt_button_chazhao).performClick();
		assertEquals("设备号不正确", ShadowToast.getTextOfLatestToast());
		type(w, R.id.wnt_edit_shebeihao, "1001");
		w.findViewById(R.id.wnt_button_chazhao).performClick();
		// waitNext blocks until the lookup has finished in the background and started the next
		// screen.
		WntNongJiActivity nj = open(WntNongJiActivity.class, waitNext(w));
		assertEquals("1001", be.requests("Vehicle.do").get(0).get("key"));
		assertEquals("k7", pref("wnt_kouling", "kouling"));
		assertEquals("88", nj.getIntent().getStringExtra("vid"));
		// The command button builds its URL from the imei cached by the details load, so the test
		// waits for that cache and for the first state poll before clicking.
		Ui.waitUntil(() -> pref("wnt_shebeihao", "wnt_sbh").equals("IM88") && be.requests("VehicleState.do").size() > 0);
		nj.findViewById(R.id.wntnongji_huoqu).performClick();
		Intent get = shadowOf(nj).getNextStartedActivityForResult().intent;
		// The command URL carries nr !I0000*, zl qt_901 and the imei IM88 taken from the details
		// reply.
		assertTrue(get.getStringExtra("url").endsWith("ZhiLing.do?m=fasong&nr=!I0000*&zl=qt_901&imei=IM88"));
	}

	@Test
	public void uniqueCodeShowsWhenTheDeviceAnswersOnTheSecondPoll() {
		be.reply("Vehicle.do", "xiangxi", "{\"88\":{\"njxx\":{\"shendu25\":\"25\"},\"cphm\":\"冀F88\",\"imei\":\"IM88\"}}");
		// The send answers with id 5; the result polls that follow are expected to use it.
		be.reply("ZhiLing.do", "fasong", "{\"ztm\":\"0\",\"id\":5}");
		String row = "{\"ztm\":\"0\",\"data\":[{\"createtime\":\"t\",\"flag\":\"1\",\"result\":\"ok\",\"recvflag\":\"1\",\"command\":\"I0\",";
		// First poll reply: an empty recvresult with message B, so the screen shows a row and
		// keeps polling.
		be.reply("ZhiLing.do", "result", row + "\"recvresult\":\"\",\"message\":\"B\"}]}");
		WntNongJiActivity nj = open(WntNongJiActivity.class, intent(WntNongJiActivity.class).putExtra("vid", "88"));
		Ui.waitUntil(() -> pref("wnt_shebeihao", "wnt_sbh").equals("IM88"));
		nj.findViewById(R.id.wntnongji_huoqu).performClick();
		Intent get = shadowOf(nj).getNextStartedActivityForResult().intent;
		WntZhiLingJieGuoActivity jg = open(WntZhiLingJieGuoActivity.class, get);
		ListView rows = (ListView) jg.findViewById(R.id.wnt_zhilingjieguo_listview);
		// Waits until the first poll's row is listed before switching the reply, so the answer
		// lands on a later poll.
		Ui.waitUntil(() -> rows.getAdapter().getCount() > 0);
		// The second poll gets a filled recvresult with message I, and the result screen then
		// finishes by itself.
		be.reply("ZhiLing.do", "result", row + "\"recvresult\":\"5A-49-49-0A-1B-2C\",\"message\":\"I\"}]}");
		Ui.waitUntil(jg::isFinishing);
		// Robolectric does not hand a finished screen's result back to its caller, so the test
		// passes it to the machine screen by hand.
		shadowOf(nj).receiveResult(get, shadowOf(jg).getResultCode(), shadowOf(jg).getResultIntent());
		// Expected text "0A1B2C" is the recvresult "5A-49-49-0A-1B-2C" with its dashes removed
		// ("5A49490A1B2C") and its first six characters dropped.
		assertEquals("0A1B2C", text(nj, R.id.wntnongji_weiyima));
		// Request 0 is the send and request 1 is the first poll; the poll must repeat the device
		// imei.
		assertEquals("IM88", be.requests("ZhiLing.do").get(1).get("imei"));
	}

	@Test
	public void shortDifferentialStatusLeavesItsTextEmpty() {
		be.reply("Vehicle.do", "xiangxi", "{\"88\":{\"njxx\":{\"shendu25\":\"25\"},\"cphm\":\"冀F88\",\"imei\":\"IM88\"}}");
		// vhc_status "0,0109" has a part after the comma; the expected result is an empty
		// differential text, not a crash.
		be.reply("VehicleState.do", "{\"data\":{\"88\":{\"gps_time\":\"t\",\"deep\":\"20\",\"analog1\":\"1\",\"analog2\":\"2\",\"area\":\"3\","
				+ "\"areaall\":\"9\",\"cstate\":\"c\",\"param2\":\"p\",\"posinfo\":\"清苑\",\"vhc_status\":\"0,0109\"}}}");
		WntNongJiActivity nj = open(WntNongJiActivity.class, intent(WntNongJiActivity.class).putExtra("vid", "88"));
		// Waiting for the progress bar to go to GONE means both the details and the state replies
		// have been handled.
		Ui.waitUntil(() -> nj.findViewById(R.id.wnt_nongji_progressbar).getVisibility() == View.GONE);
		assertEquals("", text(nj, R.id.wntnongji_chafensuanfa));
	}

	@Test
	public void unreachableServerCrashesNothing() throws Exception {
		be.reply("Vehicle.do", "xiangxi", "{\"88\":{\"njxx\":{\"shendu25\":\"25\"},\"cphm\":\"冀F88\",\"imei\":\"IM88\"}}");
		be.reply("VehicleState.do", "{\"data\":{\"88\":{\"gps_time\":\"t\",\"deep\":\"20\",\"analog1\":\"1\",\"analog2\":\"2\",\"area\":\"3\","
				+ "\"areaall\":\"9\",\"cstate\":\"c\",\"param2\":\"p\",\"posinfo\":\"清苑\",\"vhc_status\":\"0\"}}}");
		WntNongJiActivity nj = open(WntNongJiActivity.class, intent(WntNongJiActivity.class).putExtra("vid", "88"));
		Ui.waitUntil(() -> nj.findViewById(R.id.wnt_nongji_progressbar).getVisibility() == View.GONE);
		be.reply("ZhiLing.do", "fasong", "{\"ztm\":\"0\",\"id\":5}");
		be.reply("ZhiLing.do", "result", "{}");
		// One-slot array so the lambda handler can record an exception thrown on any thread.
		Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// Replaces the process-wide default handler, so a crash on a background thread is recorded
		// here instead of killing the run.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		try {
			openCommandScreens();
			// Each of the three command screens must have polled at least once before the stub
			// goes down, so later polls fail mid-cycle.
			Ui.waitUntil(() -> polled("Z1") && polled("K1") && polled("G1"));
			// From here every request fails to connect; the screens below are opened or refreshed
			// while the server is unreachable.
			be.stop();
			nj.findViewById(R.id.biaoti_title_right).performClick();
			View bar = open(WntNongJiActivity.class, intent(WntNongJiActivity.class).putExtra("vid", "88")).findViewById(R.id.wnt_nongji_progressbar);
			// Tool-parameter screen with empty width and depth commands, opened while the server
			// is down.
			open(WntNongJuZhiLingJieGuoActivity.class, intent(WntNongJuZhiLingJieGuoActivity.class).putExtra("litype", "!T0001*").putExtra("liwid", "").putExtra("hegedeep", ""));
			openCommandScreens();
			// Both the new machine screen's progress bar and the first screen's back view must end
			// up hidden after their failed requests.
			Ui.waitUntil(() -> bar.getVisibility() == View.GONE && nj.findViewById(R.id.wnt_nongji_backview).getVisibility() == View.GONE);
			// Gives late background failures one more second to reach the handler before the
			// check.
			Thread.sleep(1000);
			assertEquals(null, crash[0]);
		} finally {
			// Restored in finally so a failing assertion does not leave the capturing handler set
			// for later tests.
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
	}

	/** Opens the unique-code, empty/full-value and machine command screens, for devices Z1, K1 and G1. */
	private static void openCommandScreens() {
		// The unique-code screen takes its device and its full send URL from the intent, built on
		// the server base stored in the fuwuqi_name_url preference.
		open(WntZhiLingJieGuoActivity.class, intent(WntZhiLingJieGuoActivity.class).putExtra("name", "唯一码").putExtra("imei", "Z1")
				.putExtra("url", pref("fuwuqi_name_url", "fuwuqi_url") + "ZhiLing.do?m=fasong&nr=!I0000*&zl=qt_901&imei=Z1"));
		// The empty/full and machine screens read the device from the wnt_sbh preference, so it is
		// set just before each of them opens; that is how K1 and G1 reach their polls.
		prefs("wnt_shebeihao", "wnt_sbh", "K1");
		// konga 0064 and mana 00C8 are four-digit hex strings, the form that the calibration
		// screen is expected to pass on.
		open(WntKongManZhiJieGuoActivity.class, intent(WntKongManZhiJieGuoActivity.class).putExtra("biaozhistr", "a").putExtra("konga", "0064").putExtra("mana", "00C8"));
		prefs("wnt_shebeihao", "wnt_sbh", "G1");
		open(WntNongJiAndGengShenJieGuoActivity.class, intent(WntNongJiAndGengShenJieGuoActivity.class).putExtra("biaoti", "农机指令").putExtra("xinxi", "!F0000*"));
	}

	/** Whether device imei's command result has been asked for. */
	private boolean polled(String imei) {
		// Matches only poll requests (m=result), not sends, for the given device.
		return be.requests("ZhiLing.do").stream().anyMatch(r -> "result".equals(r.get("m")) && imei.equals(r.get("imei")));
	}

	@Test
	public void vehicleDetailsNotJsonHideTheOverlay() {
		// HTML error pages in place of JSON for both the details and the state call.
		be.reply("Vehicle.do", "xiangxi", "<html>502</html>");
		be.reply("VehicleState.do", "<html>502</html>");
		WntNongJiActivity nj = open(WntNongJiActivity.class, intent(WntNongJiActivity.class).putExtra("vid", "88"));
		View bar = nj.findViewById(R.id.wnt_nongji_progressbar);
		Ui.waitUntil(() -> bar.getVisibility() == View.GONE);
		nj.findViewById(R.id.biaoti_title_right).performClick();
		// After a refresh the bar must be hidden again once the state call has been recorded
		// exactly once.
		Ui.waitUntil(() -> bar.getVisibility() == View.GONE && be.requests("VehicleState.do").size() == 1);
	}

	@Test
	public void commandNeedsTheKouLing() {
		// The stored kouling is k7, so k8 must be refused and k7 accepted.
		prefs("wnt_kouling", "kouling", "k7");
		prefs("wnt_shebeihao", "wnt_sbh", "IM88");
		be.reply("ZhiLing.do", "fasong", "{\"id\":5}");
		be.reply("ZhiLing.do", "result", "{\"data\":[{\"message\":\"B\"}]}");
		WntNongJiZhiLingActivity z = open(WntNongJiZhiLingActivity.class, intent(WntNongJiZhiLingActivity.class));
		z.findViewById(R.id.wnt_nongjizhiling_nongjizhiling).performClick();
		// Picks the command option before the kouling is entered.
		z.findViewById(R.id.wnt_nongjizhiling_radio2).performClick();
		type(z, R.id.wntbottom_edit, "k8");
		z.findViewById(R.id.wntbottom_button).performClick();
		assertEquals("口令不正确", ShadowToast.getTextOfLatestToast());
		type(z, R.id.wntbottom_edit, "k7");
		z.findViewById(R.id.wntbottom_button).performClick();
		// next returns the intent started by the accepted kouling, which is opened as the result
		// screen.
		WntNongJiAndGengShenJieGuoActivity jg = open(WntNongJiAndGengShenJieGuoActivity.class, next(z));
		// The poll reply with message B is expected to bring the status to 全部完成.
		Ui.waitUntil(() -> text(jg, R.id.wnt_nongjiandgengshenzhilingjieguo_zhuangtai).equals("全部完成"));
		BackEnd.Request send = be.requests("ZhiLing.do").get(0);
		assertEquals("!F0000*", send.get("nr"));
		assertEquals("IM88", send.get("imei"));
		// The poll after the send must use the id 5 from the send reply.
		assertEquals("5", be.requests("ZhiLing.do").get(1).get("id"));
	}

	/** The basic info of vehicle 88, with an empty place list and no record on the server, once its load has ended. */
	private WntJiBenXinXiActivity basicInfo() {
		// The server record has an empty phone, so any phone shown in the form comes from
		// elsewhere.
		be.reply("NongJiXinXi.do", "getOne", "{\"data\":{\"phone\":\"\"}}");
		SerMap sm = new SerMap();
		// An empty place map, so the province/city pickers have nothing to offer.
		sm.setMap(new HashMap<>());
		WntJiBenXinXiActivity j = open(WntJiBenXinXiActivity.class, intent(WntJiBenXinXiActivity.class).putExtra("vhcid", "88").putExtra("shengshixian", sm));
		// Waits for the record request to be made and for the progress bar to be hidden, so
		// callers can read the list at once.
		Ui.waitUntil(() -> be.requests("NongJiXinXi.do").size() > 0 && j.findViewById(R.id.wnt_jibenxinxi_progressbar).getVisibility() != View.VISIBLE);
		return j;
	}

	@Test
	public void basicInfoShowsTheCacheOfThisDevice() {
		// The cached device (wnt_before_jilu) and the owner of the cached form (jibenxinxiWho) are
		// both 1001, so the cached values are expected to be shown.
		prefs("wntbeforejilu", "wnt_before_jilu", "1001");
		prefs("JiBenXinXi", "jibenxinxiWho", "1001");
		prefs("JiBenXinXi", "jibenxinxi0", "13900000000");
		WntJiBenXinXiActivity j = basicInfo();
		ListView l = (ListView) j.findViewById(R.id.wnt_jibenxinxi_listView);
		// Row 0 of the form is the phone field; it must show the cached number, not the empty
		// phone from the server.
		EditText phone = (EditText) l.getAdapter().getView(0, null, l).findViewById(R.id.item_wntshuruedit);
		assertEquals("13900000000", phone.getText().toString());
	}

	@Test
	public void basicInfoNotJsonOrUnansweredHidesTheOverlay() {
		// A non-JSON reply must still hide the overlay.
		be.reply("NongJiXinXi.do", "getOne", "<html>502</html>");
		SerMap sm = new SerMap();
		sm.setMap(new HashMap<>());
		Intent i = intent(WntJiBenXinXiActivity.class).putExtra("vhcid", "88").putExtra("shengshixian", sm);
		View bar = open(WntJiBenXinXiActivity.class, i).findViewById(R.id.wnt_jibenxinxi_progressbar);
		Ui.waitUntil(() -> bar.getVisibility() == View.GONE);
		// With the stub down the request gets no answer, and the reopened screen must still hide
		// its overlay.
		be.stop();
		View bar2 = open(WntJiBenXinXiActivity.class, i).findViewById(R.id.wnt_jibenxinxi_progressbar);
		Ui.waitUntil(() -> bar2.getVisibility() == View.GONE);
	}

	@Test
	public void basicInfoAsksForEachServerPhotoWhateverCameOfTheOnesBefore() {
		// Two photo names in the record; b.jpg has no scripted reply, and the test passes only
		// once c.jpg is asked for too.
		be.reply("NongJiXinXi.do", "getOne", "{\"data\":{\"phone\":\"139\",\"photo_lidao\":\"b.jpg\",\"photo_qianfeng\":\"c.jpg\"}}");
		SerMap sm = new SerMap();
		sm.setMap(new HashMap<>());
		open(WntJiBenXinXiActivity.class, intent(WntJiBenXinXiActivity.class).putExtra("vhcid", "88").putExtra("shengshixian", sm));
		Ui.waitUntil(() -> be.requests("c.jpg").size() > 0);
	}

	@Test
	public void basicInfoSaveNeedsAWholeKouLing() {
		// Two stored kouling entries separated by a space.
		prefs("wnt_kouling", "kouling", "k6 k7");
		WntJiBenXinXiActivity j = basicInfo();
		ListView l = (ListView) j.findViewById(R.id.wnt_jibenxinxi_listView);
		// Row 21 is the bottom row that holds the kouling field and the save button.
		View bottom = l.getAdapter().getView(21, null, l);
		((EditText) bottom.findViewById(R.id.wntbottom_edit)).setText("k");
		// "k" is only part of an entry, so it must be refused.
		bottom.findViewById(R.id.wntbottom_button).performClick();
		assertEquals("口令不正确", ShadowToast.getTextOfLatestToast());
		((EditText) bottom.findViewById(R.id.wntbottom_edit)).setText("k7");
		// "k7" is accepted; the save then stops at the next check, the missing owner-and-machine
		// photo.
		bottom.findViewById(R.id.wntbottom_button).performClick();
		assertEquals("没有上传机手与机械合影照片", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void basicInfoCityPickAfterATypedProvinceAsksForTheProvince() {
		WntJiBenXinXiActivity j = basicInfo();
		ListView l = (ListView) j.findViewById(R.id.wnt_jibenxinxi_listView);
		// The title button is clicked before and after the province row (3) is typed into; the
		// city row (4) must still demand that the province be chosen first.
		j.findViewById(R.id.biaoti_title_right).performClick();
		((EditText) l.getAdapter().getView(3, null, l).findViewById(R.id.item_wntshuruedit)).setText("河北");
		j.findViewById(R.id.biaoti_title_right).performClick();
		l.getAdapter().getView(4, null, l).findViewById(R.id.item_wntxuanzeedit).performClick();
		assertEquals("请先选择上一级", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void toolRecordSavedAndSyncedToPlough() {
		prefs("wnt_kouling", "kouling", "k6 k7");
		// Full server tool record; toolwid 10.5 must go back unchanged in the save request.
		be.reply("NongJuXinXi.do", "getOne", "{\"data\":{\"phone\":\"139\",\"chezhu\":\"王\",\"toolnum\":\"N1\",\"sheng\":\"河北\",\"shi\":\"保定\","
				+ "\"xian\":\"清苑\",\"xiang\":\"镇\",\"hezuoshe\":\"\",\"cun\":\"\",\"type_butie\":\"政府补贴\",\"type_zuoye\":\"深松\","
				+ "\"type_nongju\":\"深松铲\",\"toolwid\":10.5,\"liwid\":30,\"diwid\":20,\"hegedeep\":25,\"bihei\":60}}");
		be.reply("NongJuXinXi.do", "save", "{\"ztm\":\"0\"}");
		SerMap sm = new SerMap();
		sm.setMap(new HashMap<>());
		SerMapTwo s2 = new SerMapTwo();
		s2.setMap(new HashMap<>());
		// Work type 深松 offers the single tool 深松铲, which the tool-number map below links to 12.
		s2.getMap().put("深松", Arrays.asList("深松铲"));
		SerMapThree s3 = new SerMapThree();
		s3.setMap(new HashMap<>());
		// The 12 is expected back zero-padded as the tool type command !T0012*.
		s3.getMap().put("深松铲", 12);
		Intent i = intent(WntTeDingXinXiActivity.class).putExtra("wnt_weiyima", "W1").putExtra("vhcid", "88")
				.putExtra("shengshixian", sm).putExtra("zuoyenongju", s2).putExtra("nongjubianhao", s3);
		WntTeDingXinXiActivity t = open(WntTeDingXinXiActivity.class, i);
		Ui.waitUntil(() -> t.findViewById(R.id.wnt_tedingxinxi_progressbar).getVisibility() != View.VISIBLE);
		ListView l = (ListView) t.findViewById(R.id.wnt_tedingxinxi_listView);
		((EditText) l.getAdapter().getView(15, null, l).findViewById(R.id.item_wntshuruedit)).setText("25.5");
		((CheckBox) l.getAdapter().getView(17, null, l).findViewById(R.id.item_wntgouxuanbox)).setChecked(true);
		View bottom = l.getAdapter().getView(18, null, l);
		((EditText) bottom.findViewById(R.id.wntbottom_edit)).setText("k7");
		bottom.findViewById(R.id.wntbottom_button).performClick();
		// A successful save starts a screen whose extras carry the commands sent on to the device.
		Intent sync = waitNext(t);
		// Request 0 is getOne and request 1 is the save.
		assertEquals("10.5", be.requests("NongJuXinXi.do").get(1).get("toolwid"));
		assertEquals("!T0012*", sync.getStringExtra("litype"));
		assertEquals("!W1050*", sync.getStringExtra("liwid"));
		assertEquals("!S0025*", sync.getStringExtra("hegedeep"));
	}

	/** The tool record of W1 with empty pick-lists, once its load has ended. */
	private static WntTeDingXinXiActivity emptyToolRecord() {
		// Empty place, work-type and tool-number maps, so none of the pick-lists has entries.
		SerMap sm = new SerMap();
		sm.setMap(new HashMap<>());
		SerMapTwo s2 = new SerMapTwo();
		s2.setMap(new HashMap<>());
		SerMapThree s3 = new SerMapThree();
		s3.setMap(new HashMap<>());
		Intent i = intent(WntTeDingXinXiActivity.class).putExtra("wnt_weiyima", "W1").putExtra("vhcid", "88")
				.putExtra("shengshixian", sm).putExtra("zuoyenongju", s2).putExtra("nongjubianhao", s3);
		WntTeDingXinXiActivity t = open(WntTeDingXinXiActivity.class, i);
		// Returns only once the progress bar has been hidden, so
		// toolRecordThatIsNotJsonHidesTheOverlay needs no further assertion.
		Ui.waitUntil(() -> t.findViewById(R.id.wnt_tedingxinxi_progressbar).getVisibility() != View.VISIBLE);
		return t;
	}

	@Test
	public void cityPickAfterATypedProvinceAsksForTheProvince() {
		// A record with only a phone, so every place field starts empty.
		be.reply("NongJuXinXi.do", "getOne", "{\"data\":{\"phone\":\"139\"}}");
		WntTeDingXinXiActivity t = emptyToolRecord();
		ListView l = (ListView) t.findViewById(R.id.wnt_tedingxinxi_listView);
		// Same order as in the basic-info case: title button, typed province in row 3, title
		// button, then a tap on the city row 4.
		t.findViewById(R.id.biaoti_title_right).performClick();
		((EditText) l.getAdapter().getView(3, null, l).findViewById(R.id.item_wntshuruedit)).setText("河北");
		t.findViewById(R.id.biaoti_title_right).performClick();
		l.getAdapter().getView(4, null, l).findViewById(R.id.item_wntxuanzeedit).performClick();
		assertEquals("请先选择上一级", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyFullCalibrationNeedsGapOf20() {
		prefs("wnt_kouling", "kouling", "k7");
		WntXiuGaiKongManZhiActivity x = open(WntXiuGaiKongManZhiActivity.class, intent(WntXiuGaiKongManZhiActivity.class));
		// 100 and 90 differ by 10, below the minimum of 20, so the send is refused with a toast.
		type(x, R.id.wnt_xiugaikongmanzhi_konga, "100");
		type(x, R.id.wnt_xiugaikongmanzhi_mana, "90");
		x.findViewById(R.id.wnt_xiugaikongmanzhi_xiafa).performClick();
		assertEquals("空满差绝对值不能小于20", ShadowToast.getTextOfLatestToast());
		// -5 and 120 differ by 125, so the kouling dialog opens.
		type(x, R.id.wnt_xiugaikongmanzhi_konga, "-5");
		type(x, R.id.wnt_xiugaikongmanzhi_mana, "120");
		x.findViewById(R.id.wnt_xiugaikongmanzhi_xiafa).performClick();
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.wntkoulingdialog_editkouling)).setText("k7");
		d.findViewById(R.id.wntkoulingdialog_button_queding).performClick();
		Intent jg = next(x);
		assertEquals(WntKongManZhiJieGuoActivity.class.getName(), jg.getComponent().getClassName());
		assertEquals("a", jg.getStringExtra("biaozhistr"));
		// -5 goes out as 16-bit two's complement hex: 65536 - 5 = 65531 = FFFB.
		assertEquals("FFFB", jg.getStringExtra("konga"));
		// 120 in hex is 0x78, zero-padded to 0078.
		assertEquals("0078", jg.getStringExtra("mana"));
	}

	@Test
	public void commandIsSentAgainAfterAReplyThatIsNotJson() {
		prefs("wnt_shebeihao", "wnt_sbh", "IM88");
		// The first send gets an HTML page, which cannot be read as JSON.
		be.reply("ZhiLing.do", "fasong", "<html>502</html>");
		be.reply("ZhiLing.do", "result", "{\"data\":[{\"message\":\"B\"}]}");
		Intent i = intent(WntNongJiAndGengShenJieGuoActivity.class).putExtra("biaoti", "农机指令").putExtra("xinxi", "!F0000*");
		WntNongJiAndGengShenJieGuoActivity jg = open(WntNongJiAndGengShenJieGuoActivity.class, i);
		Ui.waitUntil(() -> be.requests("ZhiLing.do").size() > 0);
		// Only after the first failed send is a valid id given; reaching 全部完成 shows the send was
		// made again.
		be.reply("ZhiLing.do", "fasong", "{\"id\":5}");
		Ui.waitUntil(() -> text(jg, R.id.wnt_nongjiandgengshenzhilingjieguo_zhuangtai).equals("全部完成"));
	}

	@Test
	public void toolParameterReadIsSentAgainAfterAReplyThatIsNotJson() {
		prefs("wnt_shebeihao", "wnt_sbh", "IM88");
		be.reply("ZhiLing.do", "fasong", "{\"id\":5}");
		// An empty result reply has no data, so polling goes on.
		be.reply("ZhiLing.do", "result", "{}");
		Intent i = intent(WntNongJuZhiLingJieGuoActivity.class).putExtra("litype", "!T0001*").putExtra("liwid", "").putExtra("hegedeep", "");
		WntNongJuZhiLingJieGuoActivity jg = open(WntNongJuZhiLingJieGuoActivity.class, i);
		// Waits for the send and at least one poll before the replies change.
		Ui.waitUntil(() -> be.requests("ZhiLing.do").size() > 1);
		be.reply("ZhiLing.do", "fasong", "<html>502</html>");
		be.reply("ZhiLing.do", "result", "{\"data\":[{\"message\":\"B\"}]}");
		// With the send failing as HTML, the test waits until the !C0000* send has been made at
		// least twice.
		Ui.waitUntil(() -> be.requests("ZhiLing.do").stream().filter(r -> "!C0000*".equals(r.get("nr"))).count() > 1);
		be.reply("ZhiLing.do", "result", "{\"data\":[{\"message\":\"C\"}]}");
		// Valid replies again; the screen must then run to 全部完成.
		be.reply("ZhiLing.do", "fasong", "{\"id\":6}");
		Ui.waitUntil(() -> text(jg, R.id.wnt_nongjuzhilingjieguo_zhuangtai).equals("全部完成"));
	}

	@Test
	public void toolRecordThatIsNotJsonHidesTheOverlay() {
		be.reply("NongJuXinXi.do", "getOne", "<html>502</html>");
		// emptyToolRecord's own wait on the progress bar is the whole check.
		emptyToolRecord();
	}

	@Test
	public void noDepthHistoryKeepsTheNoDataRow() {
		be.reply("NongJuXinXi.do", "getOne", "{\"data\":{\"manA\":200,\"manB\":210,\"kongA\":100,\"kongB\":110,\"hegedeep\":25}}");
		// An empty depth history for the plot.
		be.reply("GpsRecord.do", "gengshen", "{\"data\":[]}");
		WntXiuGaiGengShenActivity x = open(WntXiuGaiGengShenActivity.class, intent(WntXiuGaiGengShenActivity.class).putExtra("wnt_weiyima", "W1").putExtra("vhcid", "88"));
		Ui.waitUntil(() -> be.requests("GpsRecord.do").size() > 0);
		// Row 1 opens the depth history, which has no data, so the no-data toast must appear.
		click(x, R.id.wnt_xiugaigengshen_listview, 1);
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
	}
}

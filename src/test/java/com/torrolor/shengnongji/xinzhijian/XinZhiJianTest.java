/*
 * Robolectric tests for the new inspection screens, run against a BackEnd stub that @Before fills
 * with one dispatched task, an owner record, a job date, an upload reply and a successful check
 * reply, so each test overrides only the reply it varies. Helpers open the task list and then the
 * task menu; fix, js and photo simulate a location fix, a call from the web map page and a taken
 * photo. Checks cover list counts, field texts, toasts, map overlays and the form fields of
 * recorded requests, waiting with Ui.waitUntil for background work where needed.
 */
package com.torrolor.shengnongji.xinzhijian;

import static com.torrolor.shengnongji.zhijian.Zj.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import backend.BackEnd;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Polyline;
import com.example.dalterix.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import testing.Ui;

/** New inspection module: dispatched tasks, navigation, plot web map, plot and machine inspections, records. */
@RunWith(RobolectricTestRunner.class)
public class XinZhiJianTest {
	/**
	 * One task with alias A9, module 1 and vehicle 5; the list screen is expected to show two rows
	 * for it.
	 */
	private static final String TASKS = "{\"ztm\":\"0\",\"data\":[{\"id\":31,\"area\":12.5,\"njs\":\"张三\",\"alias\":\"A9\",\"lat\":38.1,\"lng\":114.2,"
			+ "\"paidanren_name\":\"李\",\"paidantime\":\"2020-05-01\",\"deep\":30,\"module\":1,\"vhcid\":5,\"start_time\":\"2020-05-02\",\"dianhua\":\"138\",\"pass_rate\":90}]}";
	/**
	 * Owner record; tests blank its phone with replace to cover an owner who has no phone.
	 */
	private static final String CAR = "{\"ztm\":\"0\",\"data\":{\"chezhu\":\"王五\",\"phone\":\"13900000000\",\"xian\":\"任丘市\",\"hezuoshe\":\"丰收社\"}}";
	private BackEnd be;

	@Before
	public void start() throws Exception {
		be = new BackEnd();
		setUp(be.url());
		// User id r7, which the inspection saves are expected to send as their u field.
		prefs("rgzjzhlogin_success", "userid", "r7");
		// Uploads answer "ok,p.jpg", so a stored photo is expected to appear as p.jpg at the start
		// of the photos field.
		be.reply("FileUploadServlet", "ok,p.jpg");
		be.reply("DeepAreaCheck.do", "mypaidan", TASKS);
		be.reply("NongJiXinXi.do", "getOne", CAR);
		be.reply("DeepAreaZone.do", "getJobDateByAlias", "{\"ztm\":\"0\",\"data\":\"2020-05-02\"}");
		be.reply("NZhijian.do", "check", "{\"ztm\":\"0\"}");
	}

	@After
	public void stop() {
		be.stop();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 任务质检 list, then the task's menu. */
	private OneRenWuSelectXinActivity taskMenu() {
		// Waits for the list to load, checks its two rows, taps the first one and opens the menu
		// it starts.
		RenWuZhiJianXinActivity list = open(RenWuZhiJianXinActivity.class, new Intent(RuntimeEnvironment.getApplication(), RenWuZhiJianXinActivity.class));
		Ui.waitUntil(() -> list.findViewById(R.id.renwuliebiao_probar).getVisibility() == View.GONE);
		assertEquals(2, ((AdapterView<?>) list.findViewById(R.id.renwuliebiao_listview)).getAdapter().getCount());
		click(list, R.id.renwuliebiao_listview, 0);
		return open(OneRenWuSelectXinActivity.class, next(list));
	}

	@Test
	public void taskPageShownOnTheMainThreadAndRefreshTappedTwiceAsksOnce() throws Exception {
		RenWuZhiJianXinActivity list = open(RenWuZhiJianXinActivity.class, new Intent(RuntimeEnvironment.getApplication(), RenWuZhiJianXinActivity.class));
		ListView lv = list.findViewById(R.id.renwuliebiao_listview);
		Ui.waitUntil(() -> lv.getCount() == 2);
		// The refresh now returns an empty task list.
		be.reply("DeepAreaCheck.do", "mypaidan", "{\"ztm\":\"0\",\"data\":[]}");
		list.findViewById(R.id.biaoti_title_rightbutton2).performClick();
		// Two quick taps; only one new request may follow.
		list.findViewById(R.id.biaoti_title_rightbutton2).performClick();
		// Busy-waits until the refresh request reaches the stub, since there is no view change yet
		// to wait on.
		while (be.requests("DeepAreaCheck.do").size() < 2) {
			Thread.sleep(10);
		}
		Thread.sleep(300);
		// The ListView's count must match its adapter's, which holds only when the adapter was
		// changed on the main thread and the view was told.
		assertEquals(lv.getCount(), lv.getAdapter().getCount());
		Ui.waitUntil(() -> lv.getVisibility() == View.VISIBLE);
		Thread.sleep(300);
		// Runs any queued main-thread work, so a late second refresh would show up in the counts
		// below.
		ShadowLooper.idleMainLooper();
		// Two requests in all: the first load and one refresh.
		assertEquals(2, be.requests("DeepAreaCheck.do").size());
		// The empty reply leaves one row.
		assertEquals(1, lv.getAdapter().getCount());
	}

	@Test
	public void taskMapClearedWhenTheListIsClosed() {
		ActivityController<RenWuZhiJianXinActivity> c = Robolectric.buildActivity(RenWuZhiJianXinActivity.class).setup();
		BaiduMap map = ((MapView) c.get().findViewById(R.id.renwuliebiao_mapview)).getMap();
		// The loaded task puts one overlay on the map.
		Ui.waitUntil(() -> map.getOverlays().size() == 1);
		c.pause().stop().destroy();
		// Destroying the screen must remove that overlay.
		assertEquals(0, map.getOverlays().size());
	}

	@Test
	public void failedTaskReplyHidesTheProgressBar() {
		RenWuZhiJianXinActivity list = open(RenWuZhiJianXinActivity.class, new Intent(RuntimeEnvironment.getApplication(), RenWuZhiJianXinActivity.class));
		View probar = list.findViewById(R.id.renwuliebiao_probar);
		Ui.waitUntil(() -> probar.getVisibility() == View.GONE);
		// A non-zero ztm and an HTML page must each still hide the progress bar.
		for (String reply : new String[] {"{\"ztm\":\"9\"}", "<html>502</html>"}) {
			be.reply("DeepAreaCheck.do", "mypaidan", reply);
			list.findViewById(R.id.biaoti_title_rightbutton2).performClick();
			Ui.waitUntil(() -> probar.getVisibility() == View.GONE);
		}
	}

	@Test
	public void dispatchedTasksAreCachedForOffline() {
		OneRenWuSelectXinActivity menu = taskMenu();
		assertEquals("A9", menu.getIntent().getStringExtra("dkid"));
		assertEquals("深松管理", menu.getIntent().getStringExtra("mokuai"));
		assertEquals("5", menu.getIntent().getStringExtra("vhcid"));
		// The task query carries the user as u1, a value set up by the Zj helper rather than the
		// r7 set in start.
		assertEquals("u1", be.requests("DeepAreaCheck.do").get(0).get("u"));
		// The dispatched tasks are cached in a preference, with alias and module joined by $.
		assertTrue(pref("renwudikaui", "renwudata").contains("$A9$深松管理$"));
		// With no active network, the list must come from the cache.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		RenWuZhiJianXinActivity off = open(RenWuZhiJianXinActivity.class, new Intent(menu, RenWuZhiJianXinActivity.class));
		assertEquals(2, ((AdapterView<?>) off.findViewById(R.id.renwuliebiao_listview)).getAdapter().getCount());
		// Still only the first request: the offline list did not ask the server.
		assertEquals(1, be.requests("DeepAreaCheck.do").size());
	}

	@Test
	public void taskNavigationShowsDistance() {
		OneRenWuSelectXinActivity menu = taskMenu();
		click(menu, R.id.fujindikuaidata_listview, 0);
		RenWuDiKuaiDaoHangActivity nav = open(RenWuDiKuaiDaoHangActivity.class, next(menu));
		// A location fix must exist before route planning can measure a distance.
		fix(nav);
		nav.findViewById(R.id.diturenwu_luxianguihua).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.luxiandialog_button).performClick();
		double km = Double.parseDouble(text(nav, R.id.diturenwu_juliText).replace("公里", ""));
		// The distance text, with 公里 stripped, must fall between 95 and 105 km.
		assertTrue("" + km, km > 95 && km < 105);
		nav.findViewById(R.id.diturenwu_luxianguihua).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.luxiandialog_button).performClick();
		ShadowLooper.idleMainLooper();
		BaiduMap map = ((MapView) nav.findViewById(R.id.diturenwu_mapview)).getMap();
		// Planning a second time must leave one route line on the map, not two.
		assertEquals(1, map.getOverlays().stream().filter(o -> o instanceof Polyline).count());
	}

	@Test
	public void routePlanningBeforeTheFirstFix() {
		OneRenWuSelectXinActivity menu = taskMenu();
		click(menu, R.id.fujindikuaidata_listview, 0);
		RenWuDiKuaiDaoHangActivity nav = open(RenWuDiKuaiDaoHangActivity.class, next(menu));
		nav.findViewById(R.id.diturenwu_luxianguihua).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.luxiandialog_button).performClick();
		// Planning before any fix shows a distance of 0公里.
		assertEquals("0公里", text(nav, R.id.diturenwu_juliText));
	}

	private static Intent plot() {
		// Plot inspection intent for vehicle 5 and plot A9, with zjms 30 and bz renwu.
		return new Intent(RuntimeEnvironment.getApplication(), DiKuaiShenSongXinZhiJianActivity.class)
				.putExtra("vhcid", "5").putExtra("dkid", "A9").putExtra("zjms", "30").putExtra("bz", "renwu");
	}

	@Test
	public void plotInspectionOfAnOwnerWithoutPhone() {
		be.reply("NongJiXinXi.do", "getOne", CAR.replace("13900000000", ""));
		DiKuaiShenSongXinZhiJianActivity dk = open(DiKuaiShenSongXinZhiJianActivity.class, plot());
		Ui.waitUntil(() -> text(dk, R.id.nongjichezhaopian_edit_jizhuname).equals("王五"));
		// An owner without a phone leaves the phone field empty.
		assertEquals("", text(dk, R.id.nongjichezhaopian_edit_dianhua));
	}

	@Test
	public void plotPhotoKeptWhenTheScreenIsRecreatedDuringTheCamera() throws Exception {
		ActivityController<DiKuaiShenSongXinZhiJianActivity> c = Robolectric.buildActivity(DiKuaiShenSongXinZhiJianActivity.class, plot()).setup();
		fix(c.get());
		// Taking photo 0 starts a camera intent whose output file path is read below.
		c.get().paizhaoclickFun(0);
		Intent cam = next(c.get());
		Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a small JPEG to that path, as a camera app would.
		try (FileOutputStream o = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		// Recreating the screen while the camera is open; the new instance must still know where
		// the photo was written.
		DiKuaiShenSongXinZhiJianActivity dk = c.recreate().get();
		Ui.waitUntil(() -> text(dk, R.id.nongjichezhaopian_edit_jizhuname).equals("王五"));
		// Code 102 is the request code this test delivers to the recreated screen for the photo
		// taken above.
		shadowOf(dk).callOnActivityResult(102, Activity.RESULT_OK, null);
		dk.findViewById(R.id.biaoti_title_rightbutton2).performClick();
		Ui.waitUntil(dk::isFinishing);
		String photos = be.requests("NZhijian.do").get(0).get("photos");
		// The saved photo was uploaded, and the upload reply name p.jpg leads the photos field.
		assertTrue(photos, photos.startsWith("p.jpg$0$"));
	}

	@Test
	public void plotInspectionFromTheWebMapNeedsAFix() throws Exception {
		OneRenWuSelectXinActivity menu = taskMenu();
		// Menu row 1 opens the web map.
		click(menu, R.id.fujindikuaidata_listview, 1);
		WeiZhiJianDiTuXinActivity map = open(WeiZhiJianDiTuXinActivity.class, next(menu));
		WebView w = map.findViewById(R.id.weizhijianditu_webview);
		fix(map);
		js(w, "getAppLatLng");
		// The page calls getAppZhiJianFun with "30" after getAppLatLng, which opens the plot
		// inspection.
		js(w, "getAppZhiJianFun", "30");
		DiKuaiShenSongXinZhiJianActivity dk = open(DiKuaiShenSongXinZhiJianActivity.class, next(map));
		Ui.waitUntil(() -> text(dk, R.id.nongjichezhaopian_edit_jizhuname).equals("王五"));
		// The job date is looked up by the plot alias.
		assertEquals("A9", be.requests("DeepAreaZone.do").get(0).get("alias"));
		dk.findViewById(R.id.biaoti_title_rightbutton2).performClick();
		// Saving before the inspection screen has its own fix is refused with a toast, and nothing
		// is sent.
		assertEquals("正在定位中,请稍等", ShadowToast.getTextOfLatestToast());
		assertEquals(0, be.requests("NZhijian.do").size());
		fix(dk);
		dk.paizhaoclickFun(0);
		photo(dk);
		dk.findViewById(R.id.biaoti_title_rightbutton2).performClick();
		Ui.waitUntil(dk::isFinishing);
		BackEnd.Request r = be.requests("NZhijian.do").get(0);
		assertEquals("2", r.get("leixing"));
		assertEquals("1", r.get("zuoye"));
		assertEquals("A9", r.get("alias"));
		assertEquals("丰收社", r.get("hezuoshe"));
		// Latitude is sent with six decimals.
		assertEquals("38.500000", r.get("lat"));
		assertEquals("r7", r.get("u"));
		assertTrue(r.get("photos"), r.get("photos").startsWith("p.jpg$0$"));
	}

	@Test
	public void generalPlotInspectionSendsTheWorkTypeId() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WeiZhiJianDiTuXinActivity.class).putExtra("dkid", "A9")
				.putExtra("biaozhi", "fujindikuai").putExtra("vhcid", "5").putExtra("mokuai", "yumishouge");
		WeiZhiJianDiTuXinActivity map = open(WeiZhiJianDiTuXinActivity.class, i);
		WebView w = map.findViewById(R.id.weizhijianditu_webview);
		fix(map);
		js(w, "getAppLatLng");
		js(w, "getAppZhiJianFun", "0");
		DiKuaiTongYongBanXinZhiJianActivity ty = open(DiKuaiTongYongBanXinZhiJianActivity.class, next(map));
		// yumishouge maps to work type 62, which must also be sent as zuoye.
		assertEquals("62", ty.getIntent().getStringExtra("zylx"));
		Ui.waitUntil(() -> text(ty, R.id.nongjichezhaopian_edit_jizhuname).equals("王五"));
		fix(ty);
		ty.findViewById(R.id.biaoti_title_rightbutton2).performClick();
		Ui.waitUntil(ty::isFinishing);
		assertEquals("62", be.requests("NZhijian.do").get(0).get("zuoye"));
	}

	@Test
	public void machineInspection() {
		OneFuJinNongJiShenSongShenGengSelectActivity sel = open(OneFuJinNongJiShenSongShenGengSelectActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OneFuJinNongJiShenSongShenGengSelectActivity.class).putExtra("vhcid", "5"));
		// Row 1 of the machine menu opens the machine inspection.
		click(sel, R.id.fujindikuaidata_listview, 1);
		NongJiShenGengXinZhiJianActivity nj = open(NongJiShenGengXinZhiJianActivity.class, next(sel));
		Ui.waitUntil(() -> text(nj, R.id.nongjichezhaopian_edit_dianhua).equals("13900000000"));
		assertEquals("5", be.requests("NongJiXinXi.do").get(0).get("vhcid"));
		fix(nj);
		nj.findViewById(R.id.biaoti_title_rightbutton2).performClick();
		Ui.waitUntil(nj::isFinishing);
		BackEnd.Request r = be.requests("NZhijian.do").get(0);
		assertEquals("1", r.get("leixing"));
		assertEquals("8", r.get("zuoye"));
		assertEquals("5", r.get("vhcid"));
		assertEquals("任丘市", r.get("xian"));
		// With no photos taken, each of the 13 photo slots is sent as 0.
		assertEquals("0$0$0$0$0$0$0$0$0$0$0$0$0", r.get("photos"));
	}

	@Test
	public void machineOwnerWithoutPhone() {
		// Owner record with the phone blanked.
		be.reply("NongJiXinXi.do", "getOne", CAR.replace("13900000000", ""));
		NongJiShenGengXinZhiJianActivity nj = open(NongJiShenGengXinZhiJianActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NongJiShenGengXinZhiJianActivity.class).putExtra("vhcid", "5"));
		Ui.waitUntil(() -> text(nj, R.id.nongjichezhaopian_edit_jizhuname).equals("王五"));
		assertEquals("", text(nj, R.id.nongjichezhaopian_edit_dianhua));
	}

	@Test
	public void recordListThenCorrectARecord() {
		be.reply("NZhijian.do", "find", "{\"ztm\":\"0\",\"data\":[{\"timemark\":\"2020-05-03\",\"xingming\":\"赵六\",\"id\":42,\"xian\":\"任丘市\","
				+ "\"hezuoshe\":\"丰收社\",\"dianhua\":\"138\",\"zjmj\":\"5\",\"zysj\":\"2020.05.02\",\"zjrq\":\"2020.05.03\",\"biezhu\":\"\",\"photos\":\"a.jpg$0\"}]}");
		OneRenWuSelectXinActivity menu = taskMenu();
		// Menu row 2 opens the inspection records.
		click(menu, R.id.fujindikuaidata_listview, 2);
		ZhiJianXinJiLuLieBiaoActivity list = open(ZhiJianXinJiLuLieBiaoActivity.class, next(menu));
		AdapterView<?> lv = list.findViewById(R.id.zhijianjiluliebiao_listview);
		Ui.waitUntil(() -> lv.getAdapter().getCount() == 1);
		BackEnd.Request q = be.requests("NZhijian.do").get(0);
		assertEquals("2", q.get("leixing"));
		assertEquals("1", q.get("zuoye"));
		assertEquals("A9", q.get("alias"));
		list.findViewById(R.id.zhijianjiluliebiao_button).performClick();
		// Searching with no keyword is refused with a toast.
		assertEquals("请输入关键信息", ShadowToast.getTextOfLatestToast());
		click(list, R.id.zhijianjiluliebiao_listview, 0);
		DiKuaiShenSongXinZhiJianJiLuXiangQingActivity xq = open(DiKuaiShenSongXinZhiJianJiLuXiangQingActivity.class, next(list));
		Ui.waitUntil(() -> text(xq, R.id.nongjichezhaopian_edit_jizhuname).equals("赵六"));
		fix(xq);
		((EditText) xq.findViewById(R.id.nongjichezhaopian_edit_beizhu)).setText("复核");
		xq.findViewById(R.id.biaoti_title_rightbutton2).performClick();
		Ui.waitUntil(xq::isFinishing);
		// The third NZhijian request is the correction, sent with m=check and the record id 42.
		BackEnd.Request r = be.requests("NZhijian.do").get(2);
		assertEquals("check", r.get("m"));
		assertEquals("42", r.get("id"));
		assertEquals("复核", r.get("biezhu"));
		// The record's existing photo a.jpg$0 is kept in the correction.
		assertTrue(r.get("photos"), r.get("photos").startsWith("a.jpg$0"));
	}
}

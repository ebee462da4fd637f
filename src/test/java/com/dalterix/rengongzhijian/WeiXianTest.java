/*
 * Drives the 威县 survey screens against a local fake server (BackEnd), which answers each request
 * by path and its "m" method and records the request for later checks. Before each test, setup
 * logs in user "u7" with fuwuqi_url "11" in shared preferences and queues the getArea and upload
 * replies. The helpers then chain the screens: tile gives the first intent, village walks the town
 * and village lists, and the list, form and save check follow. Tests confirm the saved fields, the
 * toasts, and that the progress overlay clears on bad replies. Each test stops the server
 * afterwards.
 */
package com.dalterix.rengongzhijian;

import static com.dalterix.rengongzhijian.RenGongZhiJianTest.click;
import static com.dalterix.rengongzhijian.RenGongZhiJianTest.next;
import static com.dalterix.rengongzhijian.RenGongZhiJianTest.open;
import static com.dalterix.rengongzhijian.RenGongZhiJianTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import backend.BackEnd;
import com.dalterix.shangshuicecai.ShangShuiCeCaiCunLieBiaoActivity;
import com.dalterix.shangshuicecai.ShangShuiCeCaiXiangZhenLieBiaoActivity;
import com.example.dalterix.R;
import com.karics.library.zxing.android.CaptureActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import testing.Ui;

/** 威县 surveys from the 通用版 module grid: toilets, QR codes, septic tanks. */
@RunWith(RobolectricTestRunner.class)
public class WeiXianTest {
	/**
	 * Both the town list and the village list read this same getArea reply. Each therefore shows
	 * two rows: 洺州镇 (code 101) and 章台镇 (code 102).
	 */
	static final String AREA = "{\"ztm\":\"0\",\"msg\":\"ok\",\"data\":[{\"name\":\"洺州镇\",\"code\":\"101\"},{\"name\":\"章台镇\",\"code\":\"102\"}]}";
	private BackEnd be;
	private Application app;

	@Before
	public void start() throws Exception {
		be = new BackEnd();
		be.reply("wxCgXinxi.do", "getArea", AREA);
		be.reply("FileUploadServlet", "ok,up.jpg");
		app = RuntimeEnvironment.getApplication();
		// These two keys are read by the tile helpers. With fuwuqi_url "11" the survey tiles open;
		// surveysNeedDepartment11 changes it to "12" to check the refusal.
		app.getSharedPreferences("rgzjzhlogin_success", Context.MODE_PRIVATE).edit().putString("userid", "u7").putString("fuwuqi_url", "11").commit();
	}

	@After
	public void stop() {
		be.stop();
	}

	private Intent tile(int pos) {
		return RenGongZhiJianTest.tile0(pos);
	}

	/** Town list → second town → its first village, as the getArea replies give them. */
	static Intent village(Intent toTowns) {
		// Trace: the town tap at index 1 picks 章台镇, and the village tap at index 0 picks 洺州镇 with
		// code 101. So every screen reached this way carries xiang 章台镇, cun 洺州镇 and code 101, the
		// values the later assertions expect.
		WeiXianCeSuoXiangZhenLieBiaoActivity towns = open(WeiXianCeSuoXiangZhenLieBiaoActivity.class, toTowns);
		AdapterView<?> tl = towns.findViewById(R.id.zhijianjiluliebiao_listview);
		loaded(towns);
		assertEquals(2, tl.getAdapter().getCount());
		click(tl, 1);
		WeiXianCeSuoCunLieBiaoActivity cuns = open(WeiXianCeSuoCunLieBiaoActivity.class, next(towns));
		loaded(cuns);
		click((AdapterView<?>) cuns.findViewById(R.id.zhijianjiluliebiao_listview), 0);
		return next(cuns);
	}

	/** Waits until the town/village list's getArea reply has been handled on the main thread. */
	public static void loaded(Activity a) {
		// The list's progress bar is hidden once the reply is handled, whether it succeeded or
		// failed, so this wait also serves the failure tests.
		Ui.waitUntil(() -> a.findViewById(R.id.zhijianjiluliebiao_probar).getVisibility() == View.GONE);
	}

	/**
	 * Writes a real 32×24 JPEG into the cache directory and returns its path. The form can then
	 * find an existing file to upload in that photo slot.
	 */
	static String photo(Application app, String name) throws Exception {
		File f = new File(app.getCacheDir(), name);
		try (FileOutputStream o = new FileOutputStream(f)) {
			Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		return f.getPath();
	}

	/**
	 * Picks the first recorded request on the path whose "m" is "save". Other calls on that path,
	 * such as getArea and findInfo, are skipped, and the test fails if there is none.
	 */
	static BackEnd.Request save(BackEnd be, String path) {
		for (BackEnd.Request r : be.requests(path)) {
			if ("save".equals(r.get("m"))) return r;
		}
		throw new AssertionError("no save");
	}

	@Test
	public void toiletSurveyNewRecord() throws Exception {
		be.reply("wxCgXinxi.do", "findInfo", "{\"ztm\":\"0\",\"data\":[]}");
		be.reply("wxCgXinxi.do", "save", "{\"ztm\":\"0\",\"msg\":\"操作成功!\"}");
		// Photos are kept per village under "weixiancesuo" + xiang + "-" + cun, as six
		// "$"-separated slots. Here slots 1 and 3 are files and the rest are "0".
		app.getSharedPreferences("weixiancesuo章台镇-洺州镇", Context.MODE_PRIVATE).edit().putString("photos", photo(app, "a.jpg") + "$0$" + photo(app, "b.jpg") + "$0$0$0").commit();
		WeiXianCeSuoZhiJianLieBiaoActivity list = open(WeiXianCeSuoZhiJianLieBiaoActivity.class, village(tile(6)));
		// The three requests are two getArea calls (towns, then villages) and then findInfo. The
		// third one must carry the chosen village's code, 101.
		Ui.waitUntil(() -> be.requests("wxCgXinxi.do").size() == 3);
		assertEquals("101", be.requests("wxCgXinxi.do").get(2).get("area_code"));
		list.findViewById(R.id.biaoti_title_right).performClick();
		WeiXianCeSuoTianBaoShuJuActivity tb = open(WeiXianCeSuoTianBaoShuJuActivity.class, next(list));
		type(tb, R.id.tianbaoshuju_shebeihao, "IMEI9");
		type(tb, R.id.tianbaoshuju_dadinahao, "12");
		type(tb, R.id.tianbaoshuju_yonghubianhao, "H3");
		for (int id : new int[] {R.id.tianbaoshuju_sfcz1, R.id.tianbaoshuju_nf2, R.id.tianbaoshuju_qk1, R.id.tianbaoshuju_cglx1}) {
			tb.findViewById(id).performClick();
		}
		tb.findViewById(R.id.tianbaoshuju_savebutton).performClick();
		// A dot number without a leading letter is rejected with a toast, and the form stays open.
		// "D12" below is accepted.
		assertEquals("输入的打点号不对", ShadowToast.getTextOfLatestToast());
		type(tb, R.id.tianbaoshuju_dadinahao, "D12");
		tb.findViewById(R.id.tianbaoshuju_savebutton).performClick();
		Ui.waitUntil(() -> tb.isFinishing());
		BackEnd.Request r = save(be, "wxCgXinxi.do");
		// The leading letter is stripped before sending: "D12" becomes dot "12", and "H3" becomes
		// user_id "3".
		assertEquals("12", r.get("dot"));
		assertEquals("3", r.get("user_id"));
		assertEquals("1", r.get("cs_case"));
		assertEquals("101", r.get("area_code"));
		// Each file slot is replaced by the upload reply's name after "ok,", so both photo paths
		// become "up.jpg". The "0" slots are sent unchanged.
		assertEquals("up.jpg$0$up.jpg$0$0$0", r.get("photos"));
	}

	@Test
	public void surveysNeedDepartment11() {
		app.getSharedPreferences("rgzjzhlogin_success", Context.MODE_PRIVATE).edit().putString("fuwuqi_url", "12").commit();
		// With fuwuqi_url "12", tile 7 starts nothing and shows the no-permission toast.
		assertEquals(null, tile(7));
		assertEquals("无使用权限", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void qrCodeCollectionAfterScan() throws Exception {
		be.reply("hcgCode.do", "findInfo", "{\"ztm\":\"0\",\"data\":[]}");
		be.reply("hcgCode.do", "save", "{\"ztm\":\"0\",\"msg\":\"操作成功!\"}");
		WeiXianErweiMaCaiJiLieBiaoActivity list = open(WeiXianErweiMaCaiJiLieBiaoActivity.class, village(tile(7)));
		list.findViewById(R.id.biaoti_title_right).performClick();
		Intent scan = next(list);
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// The scanner result comes back in the "jg" extra. Here it is a URL, and only the value of
		// its qrcode parameter, "QR77", reaches the save request.
		shadowOf(list).receiveResult(scan, 9, new Intent().putExtra("jg", "http://qrcode-host.example/index.html?qrcode=QR77"));
		WeiXianErWeiMaCaiJiTianBaoShuJuActivity tb = open(WeiXianErWeiMaCaiJiTianBaoShuJuActivity.class, next(list));
		type(tb, R.id.tianbaoshuju_shebeihao, "IMEI9");
		type(tb, R.id.tianbaoshuju_dadinahao, "d5");
		type(tb, R.id.tianbaoshuju_erweimamingcheng, "门牌");
		tb.findViewById(R.id.tianbaoshuju_savebutton).performClick();
		Ui.waitUntil(() -> tb.isFinishing());
		BackEnd.Request r = save(be, "hcgCode.do");
		assertEquals("QR77", r.get("qrcode"));
		// "d5" loses its leading letter, so dot "5" is sent.
		assertEquals("5", r.get("dot"));
		assertEquals("101", r.get("areacode"));
		assertEquals("门牌", r.get("codename"));
	}

	@Test
	public void septicTankCollectionAfterScan() throws Exception {
		be.reply("hcfCode.do", "findInfo", "{\"ztm\":\"0\",\"data\":[]}");
		be.reply("hcfCode.do", "save", "{\"ztm\":\"0\",\"msg\":\"操作成功!\"}");
		// Tile 8 opens the town list directly, with no village step. Tapping index 0 gives 洺州镇,
		// code 101.
		WeiXianHuaFenChiCaiJiXiangZhenLieBiaoActivity towns = open(WeiXianHuaFenChiCaiJiXiangZhenLieBiaoActivity.class, tile(8));
		loaded(towns);
		click((AdapterView<?>) towns.findViewById(R.id.zhijianjiluliebiao_listview), 0);
		WeiXianHuaFenChiCaiJiLieBiaoActivity list = open(WeiXianHuaFenChiCaiJiLieBiaoActivity.class, next(towns));
		list.findViewById(R.id.biaoti_title_right).performClick();
		Intent scan = next(list);
		// A plain scan text with no URL is sent whole as qrcode.
		shadowOf(list).receiveResult(scan, 10, new Intent().putExtra("jg", "HFC001"));
		WeiXianHuaFenChiCaiJiTianBaoShuJuActivity tb = open(WeiXianHuaFenChiCaiJiTianBaoShuJuActivity.class, next(list));
		type(tb, R.id.tianbaoshuju_shebeihao, "IMEI9");
		type(tb, R.id.tianbaoshuju_dadinahao, "T8");
		type(tb, R.id.tianbaoshuju_erweimamingcheng, "一号池");
		tb.findViewById(R.id.tianbaoshuju_savebutton).performClick();
		Ui.waitUntil(() -> tb.isFinishing());
		BackEnd.Request r = save(be, "hcfCode.do");
		assertEquals("HFC001", r.get("qrcode"));
		// "T8" is sent as tanghao "8", with the same leading-letter strip as the dot number.
		assertEquals("8", r.get("tanghao"));
		assertEquals("101", r.get("areacode"));
	}

	private Intent toilet(Class<?> c) {
		// Builds an intent that skips the town and village lists. It carries the same xiang/cun
		// pair as the photo preference key, code 101 and record id 5.
		return new Intent(app, c).putExtra("xiang", "章台镇").putExtra("cun", "洺州镇").putExtra("code", "101").putExtra("id", "5");
	}

	@Test
	public void toiletPhotoThatCannotBeReadKeepsTheForm() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WeiXianCeSuoTianBaoShuJuActivity tb = open(WeiXianCeSuoTianBaoShuJuActivity.class, toilet(WeiXianCeSuoTianBaoShuJuActivity.class));
		tb.findViewById(R.id.tianbaoshuju_image1).performClick();
		// The photo request answers RESULT_OK with no data. The image's delete marker must stay
		// hidden, and the form must stay open.
		shadowOf(tb).receiveResult(next(tb), Activity.RESULT_OK, null);
		assertEquals(View.GONE, tb.findViewById(R.id.tianbaoshuju_image1_shan).getVisibility());
	}

	@Test
	public void toiletSaveWithNonJsonReplyFreesTheScreen() throws Exception {
		be.reply("wxCgXinxi.do", "save", "<html>502 Bad Gateway</html>");
		// This preference holds two files followed by four "0" slots, so the save reaches the
		// server only after both uploads.
		app.getSharedPreferences("weixiancesuo章台镇-洺州镇", Context.MODE_PRIVATE).edit().putString("photos", photo(app, "a.jpg") + "$" + photo(app, "b.jpg") + "$0$0$0$0").commit();
		WeiXianCeSuoTianBaoShuJuActivity tb = open(WeiXianCeSuoTianBaoShuJuActivity.class, toilet(WeiXianCeSuoTianBaoShuJuActivity.class));
		type(tb, R.id.tianbaoshuju_shebeihao, "IMEI9");
		type(tb, R.id.tianbaoshuju_dadinahao, "D12");
		type(tb, R.id.tianbaoshuju_yonghubianhao, "H3");
		for (int id : new int[] {R.id.tianbaoshuju_sfcz1, R.id.tianbaoshuju_nf2, R.id.tianbaoshuju_qk1, R.id.tianbaoshuju_cglx1}) {
			tb.findViewById(id).performClick();
		}
		tb.findViewById(R.id.tianbaoshuju_savebutton).performClick();
		// The save reply is HTML rather than JSON. The progress bar must still be hidden, and the
		// generic backend-error toast shown.
		Ui.waitUntil(() -> tb.findViewById(R.id.probar).getVisibility() == View.GONE);
		assertEquals("后台错误,未知异常", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void toiletRecordWithoutYearTakesTheChosenYear() {
		// The record has no gzsj field. The year comes only from the year button tapped below, and
		// nf3 leads to "2018" in the save.
		be.reply("wxCgXinxi.do", "findInfo", "{\"ztm\":\"0\",\"data\":[{\"imei\":\"IMEI9\",\"dot\":12,\"user_id\":3,\"cs_type\":1,\"cs_case\":1,"
				+ "\"existing_problem\":\"0$0$0$0$0$0$0$0$0$0$0\",\"remark\":\"\",\"is_permanent\":1,\"photos\":\"0$0$0$0$0$0\"}]}");
		be.reply("wxCgXinxi.do", "save", "{\"ztm\":\"0\",\"msg\":\"操作成功!\"}");
		WeiXianCeSuoTianBaoXiangQingActivity xq = open(WeiXianCeSuoTianBaoXiangQingActivity.class, toilet(WeiXianCeSuoTianBaoXiangQingActivity.class));
		Ui.waitUntil(() -> xq.findViewById(R.id.probar).getVisibility() == View.GONE);
		xq.findViewById(R.id.tianbaoshuju_nf3).performClick();
		xq.findViewById(R.id.tianbaoshuju_savebutton).performClick();
		Ui.waitUntil(() -> xq.isFinishing());
		assertEquals("2018", save(be, "wxCgXinxi.do").get("gzsj"));
	}

	/**
	 * Opens the paged list c with a full page and taps its load-more row twice at once: one more
	 * page, asked once; then searches and scrolls the list before the reply comes.
	 */
	private void whileAPageLoads(Class<? extends Activity> c, String path) throws Exception {
		// One row holds the fields that all three list adapters read, so the same page reply fits
		// each of them.
		String row = "{\"imei\":\"I\",\"dot\":1,\"user_id\":2,\"operator_time\":\"t\",\"operatortime\":\"t\",\"codename\":\"c\",\"tanghao\":\"3\",\"hfcmc\":\"h\",\"id\":4}";
		be.reply(path, "findInfo", Ui.page(row));
		Activity list = open(c, toilet(c));
		ListView lv = list.findViewById(R.id.hancegaizaozhijianliebiao_listview);
		Ui.loadMoreTappedTwice(lv, be, path);
		list.findViewById(R.id.hancegaizaoyslxliebiao_button).performClick();
		lv.scrollListBy(300);
		// The search and the scroll are issued while the extra page is still pending. The count
		// must still settle at 16.
		Ui.waitUntil(() -> lv.getAdapter().getCount() == 16);
		// A second search against an HTML reply must still hide the list's overlay.
		be.reply(path, "findInfo", "<html>502</html>");
		list.findViewById(R.id.hancegaizaoyslxliebiao_button).performClick();
		Ui.waitUntil(() -> list.findViewById(R.id.hancegaizaozhijianliebiao_probar).getVisibility() == View.GONE);
	}

	@Test
	public void toiletListWhileAPageLoads() throws Exception {
		whileAPageLoads(WeiXianCeSuoZhiJianLieBiaoActivity.class, "wxCgXinxi.do");
	}

	@Test
	public void qrCodeListWhileAPageLoads() throws Exception {
		whileAPageLoads(WeiXianErweiMaCaiJiLieBiaoActivity.class, "hcgCode.do");
	}

	@Test
	public void septicTankListWhileAPageLoads() throws Exception {
		whileAPageLoads(WeiXianHuaFenChiCaiJiLieBiaoActivity.class, "hcfCode.do");
	}

	@Test
	public void townAndVillageTypedBeforeTheReplyKeepTheFilter() {
		for (Class<? extends Activity> c : Arrays.asList(WeiXianCeSuoXiangZhenLieBiaoActivity.class, WeiXianCeSuoCunLieBiaoActivity.class, WeiXianHuaFenChiCaiJiXiangZhenLieBiaoActivity.class,
				ShangShuiCeCaiXiangZhenLieBiaoActivity.class, ShangShuiCeCaiCunLieBiaoActivity.class)) {
			// The activity is only created, not set up, so the search text is typed before the
			// getArea reply is handled. The list is empty until then.
			Activity a = Robolectric.buildActivity(c, new Intent(app, c).putExtra("bz", "cesuo").putExtra("xiang", "章台镇").putExtra("code", "102")).create().get();
			AdapterView<?> lv = a.findViewById(R.id.zhijianjiluliebiao_listview);
			type(a, R.id.zhijianjiluliebiao_edit_sousuo, "章");
			assertEquals(0, lv.getAdapter().getCount());
			loaded(a);
			// Only 章台镇 contains "章", so the filter typed early keeps one row out of two. Tapping
			// it passes on its code, 102.
			assertEquals(1, lv.getAdapter().getCount());
			assertEquals("章台镇", lv.getAdapter().getItem(0));
			click(lv, 0);
			assertEquals("102", next(a).getStringExtra("code"));
		}
	}

	@Test
	public void townAndVillageFailedReplyHidesTheOverlay() {
		// Two failures are tried: a JSON reply with a nonzero ztm, and a non-JSON page. Each of
		// the five lists must hide its overlay for both.
		for (String reply : new String[] {"{\"ztm\":\"9\",\"msg\":\"无权限\"}", "<html>502</html>"}) {
			be.reply("wxCgXinxi.do", "getArea", reply);
			for (Class<? extends Activity> c : Arrays.asList(WeiXianCeSuoXiangZhenLieBiaoActivity.class, WeiXianCeSuoCunLieBiaoActivity.class, WeiXianHuaFenChiCaiJiXiangZhenLieBiaoActivity.class,
					ShangShuiCeCaiXiangZhenLieBiaoActivity.class, ShangShuiCeCaiCunLieBiaoActivity.class)) {
				loaded(Robolectric.buildActivity(c, new Intent(app, c).putExtra("bz", "cesuo").putExtra("xiang", "章台镇").putExtra("code", "102")).create().get());
			}
		}
	}
}

/*
 * Robolectric tests of the 人工质检 flow, in which the work-type list opens a module grid, a grid tile
 * may show a choice dialog, and the chosen screen uploads to NZhijian.do or NNotes.do. Setup
 * stores user id u7 and a server setting in the login preferences, grants fine location with GPS
 * on, and reports external storage as mounted. The static helpers open, next, click, type, fix and
 * send, along with tile0, are shared with HanCeGaiZaoTest. fix has to come before send, because
 * the inspection screens refuse to send until they have a position. Replies are canned per method,
 * and requests are read back by index in the order they were sent.
 */
package com.dalterix.rengongzhijian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackEnd;
import com.example.dalterix.R;
import java.io.FileOutputStream;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import testing.Ui;

/** 人工质检: work type → module grid → plot / machine / general inspection, records, notes, rules. */
@RunWith(RobolectricTestRunner.class)
public class RenGongZhiJianTest {
	private BackEnd be;
	private Application app;

	@Before
	public void start() throws Exception {
		be = new BackEnd();
		app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("rgzjzhlogin_success", Context.MODE_PRIVATE).edit().putString("userid", "u7").putString("fuwuqi_url", "11").commit();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stop() {
		be.stop();
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		// Fails early if the Intent targets a different screen from the one expected.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static void click(AdapterView<?> list, int pos) {
		list.performItemClick(null, pos, pos);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The module grid for the work type at row pos of the work-type list. */
	private RenGongZhiJianMoKuaiActivity module(int pos) {
		// Work-type row pos decides which grid opens; tests use rows 0, 1 and 2.
		RenGongZhiJianXuanZeZuoYeLeiXingActivity types = Robolectric.buildActivity(RenGongZhiJianXuanZeZuoYeLeiXingActivity.class).setup().get();
		click((AdapterView<?>) types.findViewById(R.id.rengongzhijianxuanzezuoyeleixing_listView), pos);
		return open(RenGongZhiJianMoKuaiActivity.class, next(types));
	}

	/** Opens tile pos of the full (通用版) module grid. */
	static Intent tile0(int pos) {
		// zylx 0 selects the full grid.
		Intent ii = new Intent(RuntimeEnvironment.getApplication(), RenGongZhiJianMoKuaiActivity.class).putExtra("zylx", "0");
		RenGongZhiJianMoKuaiActivity m = Robolectric.buildActivity(RenGongZhiJianMoKuaiActivity.class, ii).setup().get();
		click((AdapterView<?>) m.findViewById(R.id.rengongzhijianmokuai_gridView), pos);
		return next(m);
	}

	/** Taps a tile of the grid and confirms the dialog, choosing its second option if asked. */
	private Intent tile(RenGongZhiJianMoKuaiActivity m, int pos, int second) {
		click((AdapterView<?>) m.findViewById(R.id.rengongzhijianmokuai_gridView), pos);
		Dialog d = ShadowDialog.getLatestDialog();
		// A tile that shows no dialog starts its screen directly.
		if (d == null) return next(m);
		if (second != 0) d.findViewById(second).performClick();
		// Only the shown dialog's own confirm button is found; the three ids cover the plot,
		// machine and general dialogs.
		for (int id : new int[] {R.id.dikuaizhijianxuanzedialog_button_queding, R.id.nongjizhijianxuanzedialog_button_queding, R.id.tongyongbanzhijianxuanzedialog_button_queding}) {
			if (d.findViewById(id) != null) d.findViewById(id).performClick();
		}
		return next(m);
	}

	static void fix(Activity a) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(38.5);
		l.setLongitude(115.25);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// The GPS fix at 38.5, 115.25 is delivered by idling the main looper, so the screen has it
		// before the test goes on.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static void fill(Activity a, String xian, String hzs, String name, String phone) {
		type(a, R.id.nongjichezhaopian_edit_xiangmuqu, xian);
		type(a, R.id.nongjichezhaopian_edit_hezuoshe, hzs);
		type(a, R.id.nongjichezhaopian_edit_jizhuname, name);
		type(a, R.id.nongjichezhaopian_edit_dianhua, phone);
	}

	static void send(Activity a) {
		a.findViewById(R.id.biaoti_title_rightbutton2).performClick();
	}

	@Test
	public void plotInspectionTakesPhotoAndSendsIt() throws Exception {
		// The upload answers with p1.jpg, the name that then appears in photos.
		be.reply("FileUploadServlet", "ok,p1.jpg");
		be.reply("NZhijian.do", "check", "{\"ztm\":\"0\"}");
		DiKuaiShenSongZhiJianActivity dk = open(DiKuaiShenSongZhiJianActivity.class, tile(module(1), 0, 0));
		fix(dk);
		// Slot 0's camera button must start an image capture with an output Uri.
		dk.paizhaoclickFun(0);
		Intent cam = next(dk);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a 64x48 JPEG where the camera would, then returns RESULT_OK with no data, as
		// camera apps do when given EXTRA_OUTPUT.
		try (FileOutputStream o = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		shadowOf(dk).receiveResult(cam, Activity.RESULT_OK, null);
		fill(dk, "任丘市", "丰收社", "张三", "13800000001");
		send(dk);
		Ui.waitUntil(() -> dk.isFinishing());
		BackEnd.Request r = be.requests("NZhijian.do").get(0);
		assertEquals("2", r.get("leixing"));
		assertEquals("1", r.get("zuoye"));
		// lat is sent with six decimals.
		assertEquals("38.500000", r.get("lat"));
		assertEquals("u7", r.get("u"));
		assertEquals("张三", r.get("xingming"));
		assertTrue(r.get("photos"), r.get("photos").startsWith("p1.jpg$0$"));
		// One photo gives exactly one upload.
		assertEquals(1, be.requests("FileUploadServlet").size());
		// After the send, the draft photo list is stored as empty; the default ? would show if the
		// key were missing.
		assertEquals("", app.getSharedPreferences("dkshensongzjhc", Context.MODE_PRIVATE).getString("photos", "?"));
	}

	@Test
	public void plotInspectionNeedsNameAndFix() {
		DiKuaiShenSongZhiJianActivity dk = open(DiKuaiShenSongZhiJianActivity.class, tile(module(1), 0, 0));
		fill(dk, "任丘市", "丰收社", "张三", "13800000001");
		send(dk);
		// Without a fix, the send stops first at the location check.
		assertEquals("正在定位中,请稍等", ShadowToast.getTextOfLatestToast());
		fix(dk);
		type(dk, R.id.nongjichezhaopian_edit_jizhuname, "");
		send(dk);
		assertEquals("项目县、合作社、姓名、电话必填", ShadowToast.getTextOfLatestToast());
		// Neither refused send reached the server.
		assertEquals(0, be.requests("NZhijian.do").size());
	}

	@Test
	public void plotInspectionInCommaLocaleSendsDotCoordinates() {
		Locale def = Locale.getDefault();
		// German formatting uses a comma decimal separator, yet lat must still come out as
		// 38.500000; the finally block restores the default so later tests run in the old locale.
		Locale.setDefault(Locale.GERMANY);
		try {
			be.reply("NZhijian.do", "check", "{\"ztm\":\"0\"}");
			DiKuaiShenSongZhiJianActivity dk = open(DiKuaiShenSongZhiJianActivity.class, tile(module(1), 0, 0));
			fix(dk);
			fill(dk, "任丘市", "丰收社", "张三", "13800000001");
			send(dk);
			Ui.waitUntil(() -> dk.isFinishing());
			assertEquals("38.500000", be.requests("NZhijian.do").get(0).get("lat"));
		} finally {
			Locale.setDefault(def);
		}
	}

	@Test
	public void plotInspectionNonJsonReplyHidesOverlay() {
		be.reply("NZhijian.do", "check", "<html>502 Bad Gateway</html>");
		DiKuaiShenSongZhiJianActivity dk = open(DiKuaiShenSongZhiJianActivity.class, tile(module(1), 0, 0));
		fix(dk);
		fill(dk, "任丘市", "丰收社", "张三", "13800000001");
		send(dk);
		// The black overlay must go away even though the reply is not JSON.
		Ui.waitUntil(() -> dk.findViewById(R.id.nongjichezhaopian_blackview).getVisibility() == View.GONE);
		assertEquals("返回数据无ztm,请重新上传", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void plotPhotoWithoutFileKeepsScreen() {
		DiKuaiShenSongZhiJianActivity dk = open(DiKuaiShenSongZhiJianActivity.class, tile(module(1), 0, 0));
		fix(dk);
		dk.paizhaoclickFun(0);
		// RESULT_OK with no file at the output path: the screen stays open and no photo is stored.
		shadowOf(dk).receiveResult(next(dk), Activity.RESULT_OK, null);
		assertFalse(dk.isFinishing());
		assertEquals("", app.getSharedPreferences("dkshensongzjhc", Context.MODE_PRIVATE).getString("photos", ""));
	}

	@Test
	public void machineUnitInspectionDeepPloughing() {
		be.reply("NZhijian.do", "check", "{\"ztm\":\"0\"}");
		// Module row 2, tile 1 opens the 深耕 machine inspection with 13 photo rows.
		NongJiShenGengZhiJianActivity nj = open(NongJiShenGengZhiJianActivity.class, tile(module(2), 1, 0));
		assertEquals(13, ((AdapterView<?>) nj.findViewById(R.id.nongjichezhaopian_listview)).getAdapter().getCount());
		fix(nj);
		fill(nj, "任丘市", "丰收社", "李四", "13800000002");
		send(nj);
		Ui.waitUntil(() -> nj.isFinishing());
		BackEnd.Request r = be.requests("NZhijian.do").get(0);
		assertEquals("1", r.get("leixing"));
		assertEquals("8", r.get("zuoye"));
		// No photos were taken, so all 13 slots are sent as 0.
		assertEquals("0$0$0$0$0$0$0$0$0$0$0$0$0", r.get("photos"));
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void generalInspection() {
		// ztm 001101 is shown as a login timeout.
		be.reply("NZhijian.do", "check", "{\"ztm\":\"001101\"}");
		// Module row 0, tile 3 opens the general form, which adds a project name and a village.
		TongYongBanZhiJianActivity ty = open(TongYongBanZhiJianActivity.class, tile(module(0), 3, 0));
		fix(ty);
		fill(ty, "任丘市", "丰收社", "王五", "13800000003");
		type(ty, R.id.nongjichezhaopian_edit_xiangmumingcheng, "厕改");
		type(ty, R.id.nongjichezhaopian_edit_cun, "东村");
		send(ty);
		Ui.waitUntil(() -> "用户登录超时".equals(ShadowToast.getTextOfLatestToast()));
		BackEnd.Request r = be.requests("NZhijian.do").get(0);
		assertEquals("3", r.get("leixing"));
		assertEquals("0", r.get("zuoye"));
		assertEquals("东村", r.get("cun"));
		assertEquals("厕改", r.get("xiangmu"));
	}

	@Test
	public void recordsListReopenAndResend() {
		be.reply("NZhijian.do", "find", "{\"ztm\":\"0\",\"data\":[{\"timemark\":\"2020-05-01\",\"xian\":\"任丘市\",\"xingming\":\"张三\",\"id\":42,"
				+ "\"hezuoshe\":\"丰收社\",\"dianhua\":\"138\",\"zjmj\":\"5\",\"zysj\":\"1\",\"zjrq\":\"2020\",\"biezhu\":\"\",\"photos\":\"a.jpg$0\"}]}");
		be.reply("NZhijian.do", "check", "{\"ztm\":\"0\"}");
		// The zjjl option in the plot dialog opens the record list instead of a new inspection.
		ZhiJianJiLuLieBiaoActivity list = open(ZhiJianJiLuLieBiaoActivity.class, tile(module(1), 0, R.id.dikuaizhijianxuanzedialog_zjjl));
		AdapterView<?> lv = list.findViewById(R.id.zhijianjiluliebiao_listview);
		Ui.waitUntil(() -> lv.getAdapter().getCount() == 2);
		// The list query uses the same leixing 2 and zuoye 1 as a plot inspection.
		BackEnd.Request q = be.requests("NZhijian.do").get(0);
		assertEquals("2", q.get("leixing"));
		assertEquals("1", q.get("zuoye"));
		click(lv, 0);
		DiKuaiShenSongZhiJianJiLuXiangQingActivity xq = open(DiKuaiShenSongZhiJianJiLuXiangQingActivity.class, next(list));
		Ui.waitUntil(() -> "张三".equals(((TextView) xq.findViewById(R.id.nongjichezhaopian_edit_jizhuname)).getText().toString()));
		// The detail fetches the record by its id, 42.
		assertEquals("42", be.requests("NZhijian.do").get(1).get("id"));
		fix(xq);
		send(xq);
		Ui.waitUntil(() -> xq.isFinishing());
		// Resending posts check with the record's id and keeps its stored photos.
		BackEnd.Request r = be.requests("NZhijian.do").get(2);
		assertEquals("check", r.get("m"));
		assertEquals("42", r.get("id"));
		assertTrue(r.get("photos").startsWith("a.jpg$0"));
	}

	@Test
	public void recordsListSearchTappedTwiceAsksOnceAndANonJsonReplyHidesOverlay() throws Exception {
		be.reply("NZhijian.do", "find", Ui.page("{\"timemark\":\"2020-05-01\",\"xian\":\"任丘市\",\"xingming\":\"张三\",\"id\":%d}"));
		ZhiJianJiLuLieBiaoActivity a = open(ZhiJianJiLuLieBiaoActivity.class, tile(module(1), 0, R.id.dikuaizhijianxuanzedialog_zjjl));
		AdapterView<?> lv = a.findViewById(R.id.zhijianjiluliebiao_listview);
		// A full page of 15 plus the 有 row.
		Ui.waitUntil(() -> lv.getCount() == 16);
		be.reply("NZhijian.do", "find", "<html>502 Bad Gateway</html>");
		type(a, R.id.zhijianjiluliebiao_edit_sousuo, "张三");
		a.findViewById(R.id.zhijianjiluliebiao_button).performClick();
		// Two taps on search; the ListView's count must still match its adapter's, so the rows
		// were not changed without the view being told.
		a.findViewById(R.id.zhijianjiluliebiao_button).performClick();
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
		Ui.waitUntil(() -> a.findViewById(R.id.zhijianjiluliebiao_probar).getVisibility() == View.GONE);
		// A non-JSON reply is reported as ztm not being 0.
		assertEquals("返回ztm不为0", ShadowToast.getTextOfLatestToast());
		// Give a late second request time to arrive before counting: only the page and one search,
		// 2, may be there.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals(2, be.requests("NZhijian.do").size());
	}

	@Test
	public void inspectionNote() {
		be.reply("NNotes.do", "add", "{\"ztm\":\"0\"}");
		ZhiJianJiShiActivity js = open(ZhiJianJiShiActivity.class, tile(module(0), 4, 0));
		// Note text that contains a space is refused.
		type(js, R.id.zhijianjishi_edittext, "有 空格");
		js.findViewById(R.id.zhijianjishi_queding).performClick();
		assertEquals("内容不能含有空格", ShadowToast.getTextOfLatestToast());
		type(js, R.id.zhijianjishi_edittext, "地块已复查");
		js.findViewById(R.id.zhijianjishi_queding).performClick();
		Ui.waitUntil(() -> js.isFinishing());
		assertEquals("地块已复查", be.requests("NNotes.do").get(0).get("note"));
		assertEquals("u7", be.requests("NNotes.do").get(0).get("u"));
	}

	@Test
	public void operatingRulesPage() {
		ZhiJianCaoZuoGuiFanActivity g = Robolectric.buildActivity(ZhiJianCaoZuoGuiFanActivity.class).setup().get();
		// The rules page shows fixed text that opens with its first rule.
		assertTrue(((TextView) g.findViewById(R.id.caozuoguifan_text)).getText().toString().startsWith("1.质检地块点数"));
	}
}

/*
 * Robolectric tests run the old inspection screens for task plots and back-entry plots along three
 * paths: online checks started from the plot web map, checks saved offline into shared preferences
 * and uploaded later from cache lists, and the check history. Each test starts a fresh BackEnd and
 * picks the work module and inspector through preferences. It then reaches a check form through
 * mapToCheck or offlineMap, which the Zj steps drive with GPS fixes, camera results and page
 * JavaScript. Assertions read the recorded requests, the toasts and the preference records, and
 * several tests check the "$", "&" and ";" separators in those records directly.
 */
package com.torrolor.shengnongji.zhijian;

import static com.torrolor.shengnongji.zhijian.Zj.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.webkit.WebView;

import backend.BackEnd;
import com.example.dalterix.R;
import com.torrolor.shengnongji.bozhongzjhebulu.BoZhongHuanCunActivity;
import com.torrolor.shengnongji.bozhongzjhebulu.LXBoZhongzhijianAndbuulu;
import com.torrolor.shengnongji.jieganhuantianzjhebulu.JieGanHuanTianHuanCunActivity;
import com.torrolor.shengnongji.jieganhuantianzjhebulu.LXJieGanHuanTianzjAndbulu;
import com.torrolor.shengnongji.jieganhuantianzjhebulu.ZXJieGanHuanTianzjAndbulu;
import com.torrolor.shengnongji.nongji.XuanZeSheBeiorZhiJianActivity;
import java.io.FileOutputStream;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import testing.Ui;

/** Old inspection module: task and back-entry menus, online checks, offline saves and later uploads, history. */
@RunWith(RobolectricTestRunner.class)
public class ZhiJianTest {
	private BackEnd be;

	@Before
	public void start() throws Exception {
		be = new BackEnd();
		setUp(be.url());
		// The "mokuai" preference picks the work type; tests override it with "jiegan" or
		// "bozhong" before opening a screen to get those forms.
		prefs("mokuai", "mokuai", "shensong");
		// Inspector z3 is sent as zjf, and the history test looks it up by id.
		prefs("xuanZJF", "zjf", "z3");
		be.reply("FileUploadServlet", "ok,p.jpg");
		// Uploads to DeepAreaCheck.do get ztm 0 here; the error-page test replaces this reply.
		be.reply("DeepAreaCheck.do", "{\"ztm\":\"0\"}");
	}

	@After
	public void stop() {
		be.stop();
	}

	/**
	 * The intent names no component, so callers set the target class. Plot D1 and the current
	 * position are both 38.1, 114.2, and a null biaozhi gives that extra a null value.
	 */
	private static Intent plot(String biaozhi) {
		return new Intent().putExtra("dkid", "D1").putExtra("zjms", "12").putExtra("deep", "30")
				.putExtra("lat", "38.1").putExtra("lng", "114.2").putExtra("dklat", "38.1").putExtra("dklng", "114.2")
				.putExtra("biaozhi", biaozhi);
	}

	/** The plot web map: fix, 定位 on the page, then the page's 质检 with the platform depth. */
	private static WeiZhiJianDiTuActivity mapToCheck(Intent i) throws Exception {
		WeiZhiJianDiTuActivity map = open(WeiZhiJianDiTuActivity.class, i.setClass(org.robolectric.RuntimeEnvironment.getApplication(), WeiZhiJianDiTuActivity.class));
		WebView w = map.findViewById(R.id.weizhijianditu_webview);
		// Before any fix, the page's check call is refused with a toast, which the next line
		// asserts.
		js(w, "getAppZhiJianFun", "30");
		assertEquals("请先点击定位按钮", ShadowToast.getTextOfLatestToast());
		fix(map);
		// After the fix, the page has to fetch the position before its check call goes through.
		js(w, "getAppLatLng");
		js(w, "getAppZhiJianFun", "30");
		return map;
	}

	@Test
	public void taskMenuForwardsThePlot() {
		// plot(null) sets no biaozhi, yet the offline map receives "renwu", so the task menu
		// supplies it.
		OneRenWuSelectActivity m = open(OneRenWuSelectActivity.class, plot(null).setClass(org.robolectric.RuntimeEnvironment.getApplication(), OneRenWuSelectActivity.class));
		click(m, R.id.fujindikuaidata_listview, 1);
		Intent off = next(m);
		assertEquals(LiXianZhiJianDiTuActivity.class.getName(), off.getComponent().getClassName());
		assertEquals("38.1", off.getStringExtra("dklat"));
		assertEquals("renwu", off.getStringExtra("biaozhi"));
		// Row 4 opens the check history for the same dkid.
		click(m, R.id.fujindikuaidata_listview, 4);
		assertEquals("D1", open(DiKuaiZhiJianXiangQingOne.class, next(m)).getIntent().getStringExtra("dkid"));
	}

	@Test
	public void backEntryBatchFromInspectorChoice() {
		prefs("login_success", "userid", "u9");
		// str and strid are parallel comma lists, so row 1 picks 乙 with id z2.
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), XuanZeSheBeiorZhiJianActivity.class)
				.putExtra("biaozhi", "zj-bl").putExtra("str", "甲,乙").putExtra("strid", "z1,z2");
		XuanZeSheBeiorZhiJianActivity x = open(XuanZeSheBeiorZhiJianActivity.class, i);
		click(x, R.id.xuanzeshebeiorzhijian_listview, 1);
		x.findViewById(R.id.biaoti_title_right).performClick();
		// The chosen id replaces z3 in xuanZJF, so later checks go out under z2.
		assertEquals("z2", pref("xuanZJF", "zjf"));
		DiKuaiBuLuShouYeActivity s = open(DiKuaiBuLuShouYeActivity.class, next(x));
		// Rows 0 and 1 of the back-entry menu start the online and the offline map.
		click(s, R.id.fujindikuaidata_listview, 0);
		Intent online = next(s);
		click(s, R.id.fujindikuaidata_listview, 1);
		Intent offline = next(s);
		assertEquals(WeiZhiJianDiTuActivity.class.getName(), online.getComponent().getClassName());
		assertEquals("bulu", online.getStringExtra("biaozhi"));
		// The new back-entry dkid is ten or more digits followed by the user id u9 from
		// login_success, and both rows carry the same one.
		assertTrue(online.getStringExtra("dkid"), online.getStringExtra("dkid").matches("\\d{10,}u9"));
		assertEquals(online.getStringExtra("dkid"), offline.getStringExtra("dkid"));
	}

	@Test
	public void plotAcreageAndPitCheckOnline() throws Exception {
		WeiZhiJianDiTuActivity map = mapToCheck(plot("renwu"));
		// Confirming the dialog as it stands opens the acreage and pit form.
		ShadowDialog.getLatestDialog().findViewById(R.id.openorclosedialog_button_queding).performClick();
		DiKuaiZhiJianActivity dk = open(DiKuaiZhiJianActivity.class, next(map));
		type(dk, R.id.dikuaizhijian_edit_sjdeep, "28");
		type(dk, R.id.dikuaizhijian_edit_sjhangju, "29");
		// Tapping dikuaizhijian_group2_buhege is what makes zjrpj "1" below; in the history test
		// zjrpj 0 shows as 达标.
		dk.findViewById(R.id.dikuaizhijian_group2_buhege).performClick();
		// A save with no photos is refused, because both photos are required.
		dk.findViewById(R.id.biaoti_title_right).performClick();
		assertEquals("两张照片必须全拍", ShadowToast.getTextOfLatestToast());
		dk.findViewById(R.id.dikuaizhijian_button).performClick();
		photo(dk);
		// Each button starts the camera for its own photo, and photo answers the intent just
		// started.
		dk.findViewById(R.id.dikuaizhijian_button5).performClick();
		photo(dk);
		dk.findViewById(R.id.biaoti_title_right).performClick();
		Ui.waitUntil(dk::isFinishing);
		BackEnd.Request r = be.requests("DeepAreaCheck.do").get(0);
		assertEquals("check", r.get("m"));
		assertEquals("shensong", r.get("zuoye"));
		assertEquals("z3", r.get("zjf"));
		assertEquals("D1", r.get("alias"));
		// Sent as "38.5", unlike the six-decimal form the new module uses.
		assertEquals("38.5", r.get("lat"));
		assertEquals("28,29", r.get("deep"));
		// Each photo went to FileUploadServlet, and the two returned names, p.jpg, are joined with
		// "&".
		assertEquals("p.jpg&p.jpg", r.get("pic"));
		assertEquals("1", r.get("zjrpj"));
		// biaozhi "0" marks a task plot; the back-entry upload below sends "1".
		assertEquals("0", r.get("biaozhi"));
		// Both photos were uploaded: one FileUploadServlet request each.
		assertEquals(2, be.requests("FileUploadServlet").size());
	}

	@Test
	public void rulerFiveZoneCheckOnline() throws Exception {
		WeiZhiJianDiTuActivity map = mapToCheck(plot("renwu"));
		Dialog d = ShadowDialog.getLatestDialog();
		// Tapping close on the dialog before confirming opens the ruler form instead of the pit
		// form.
		d.findViewById(R.id.openorclosedialog_close).performClick();
		d.findViewById(R.id.openorclosedialog_button_queding).performClick();
		ZhiChiZhiJianActivity zc = open(ZhiChiZhiJianActivity.class, next(map));
		// Slot 2 is the third of the 25 photo slots in check_content5.
		zc.paizhaoclickFun(2);
		photo(zc);
		type(zc, R.id.zhichizhijian_dbl_edit, "90");
		type(zc, R.id.zhichizhijian_pjsd_edit, "27");
		zc.findViewById(R.id.biaoti_title_right).performClick();
		Ui.waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		BackEnd.Request r = be.requests("DeepAreaCheck.do").get(0);
		assertEquals("check5", r.get("m"));
		// This is the same string as in the offline ruler test: the 23 separators after the photo
		// are written here as 22 plus the one before dabiaolv.
		assertEquals("&&p.jpg" + "&".repeat(22) + "&dabiaolv:90&wqpjdeep:27", r.get("check_content5"));
	}

	@Test
	public void strawReturnCheckOnlineNeedsPhoto() throws Exception {
		prefs("mokuai", "mokuai", "jiegan");
		WeiZhiJianDiTuActivity map = mapToCheck(plot("renwu"));
		ZXJieGanHuanTianzjAndbulu zx = open(ZXJieGanHuanTianzjAndbulu.class, next(map));
		// The form is filled in before any photo, so the first save can be checked to send
		// nothing.
		type(zx, R.id.jiganhuantianzhijian_edit_changdu, "100");
		type(zx, R.id.jiganhuantianzhijian_edit_kuandu, "50");
		type(zx, R.id.jiganhuantianzhijian_edit_mushu, "7.5");
		zx.findViewById(R.id.biaoti_title_right).performClick();
		// Nothing was sent: the straw form needs its photo before it uploads.
		assertEquals(0, be.requests("DeepAreaCheck.do").size());
		zx.findViewById(R.id.jiganhuantianzhijian_button).performClick();
		photo(zx);
		zx.findViewById(R.id.biaoti_title_right).performClick();
		Ui.waitUntil(() -> be.requests("DeepAreaCheck.do").size() == 1);
		BackEnd.Request r = be.requests("DeepAreaCheck.do").get(0);
		assertEquals("checkcommon", r.get("m"));
		// The checkcommon fields travel as a single JSON string in the json parameter.
		JSONObject j = new JSONObject(r.get("json"));
		assertEquals("jiegan", j.getString("zuoye"));
		// bulu "0" follows from biaozhi "renwu", a task plot.
		assertEquals("0", j.getString("bulu"));
		// The area sent is the typed 7.5, not a value derived from 100 by 50.
		assertEquals("7.5", j.getJSONObject("zhijian").getString("area"));
		assertEquals("p.jpg", j.getJSONObject("zhijian").getString("pic"));
	}
	/** The offline map: fix, 定位 icon, then 离线质检 (the chosen screen opens from the dialog or directly). */
	private static LiXianZhiJianDiTuActivity offlineMap(Intent i) {
		LiXianZhiJianDiTuActivity map = open(LiXianZhiJianDiTuActivity.class, i.setClass(org.robolectric.RuntimeEnvironment.getApplication(), LiXianZhiJianDiTuActivity.class));
		fix(map);
		map.findViewById(R.id.lixianzhijianditu_dingwei).performClick();
		map.findViewById(R.id.biaoti_title_right).performClick();
		return map;
	}

	@Test
	public void backEntryCheckSavedOfflineThenUploaded() throws Exception {
		// An earlier back-entry id is already stored, so the offline save has to append rather
		// than overwrite.
		prefs("dikuaibuluidarr", "dikuaibuluid", "B7u9x");
		LiXianZhiJianDiTuActivity map = offlineMap(new Intent().putExtra("dkid", "B7u9").putExtra("biaozhi", "bulu"));
		ShadowDialog.getLatestDialog().findViewById(R.id.openorclosedialog_button_queding).performClick();
		LiXianZhiJianActivity lx = open(LiXianZhiJianActivity.class, next(map));
		type(lx, R.id.dikuaizhijian_edit_changdu, "100");
		type(lx, R.id.dikuaizhijian_edit_kuandu, "60");
		// In the back-entry form the ptmushu and ptdeep fields take a phone number and a time; the
		// phone comes back as buluphone.
		type(lx, R.id.dikuaizhijian_edit_ptmushu, "13800000009");
		type(lx, R.id.dikuaizhijian_edit_ptdeep, "2020-05-01 08:00");
		type(lx, R.id.dikuaizhijian_edit_sjmushu, "9");
		type(lx, R.id.dikuaizhijian_edit_sjdeep, "28");
		type(lx, R.id.dikuaizhijian_edit_sjhangju, "29");
		lx.findViewById(R.id.dikuaizhijian_button).performClick();
		photo(lx);
		lx.findViewById(R.id.dikuaizhijian_button5).performClick();
		photo(lx);
		lx.findViewById(R.id.biaoti_title_right).performClick();
		// Saving offline finishes the form at once.
		assertTrue(lx.isFinishing());
		// The new id B7u9 is appended after B7u9x, separated by ";".
		assertEquals("B7u9x;B7u9", pref("dikuaibuluidarr", "dikuaibuluid"));
		// No servlet was reached, not even for the photos, while the check was saved offline.
		assertEquals(0, be.requests().size());

		DiKuaiBuLuXuanIDActivity ids = open(DiKuaiBuLuXuanIDActivity.class, new Intent(lx, DiKuaiBuLuXuanIDActivity.class).putExtra("data", "mushu"));
		// Row 1 matches the second stored id, B7u9, which the upload's alias confirms.
		click(ids, R.id.fujindikuaidata_listview, 1);
		HuanCunLieBiaoActivity hc = open(HuanCunLieBiaoActivity.class, next(ids));
		// Uploads the first cached record of that plot.
		hc.myclickupload(0);
		Ui.waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		BackEnd.Request r = be.requests("DeepAreaCheck.do").get(0);
		assertEquals("check", r.get("m"));
		assertEquals("B7u9", r.get("alias"));
		assertEquals("1", r.get("biaozhi"));
		assertEquals("13800000009", r.get("buluphone"));
		assertEquals("28,29", r.get("deep"));
		// The coordinates saved offline are the fix, 38.5 and 115.25, read back within 1e-4.
		assertEquals(38.5, Double.parseDouble(r.get("lat")), 1e-4);
		assertEquals(115.25, Double.parseDouble(r.get("lng")), 1e-4);
		// After a successful upload, the record's flag in the preference file named after the dkid
		// becomes "1".
		assertEquals("1", pref("B7u9", "zjxx_biaozhi"));
	}

	@Test
	public void rulerCheckSavedOfflineKeepsPhotoSlots() throws Exception {
		// The same close-then-confirm choice as in the online ruler test, made on the offline map.
		LiXianZhiJianDiTuActivity map = offlineMap(plot("renwu"));
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.openorclosedialog_close).performClick();
		d.findViewById(R.id.openorclosedialog_button_queding).performClick();
		LiXianZhiChiZhiJianActivity lx = open(LiXianZhiChiZhiJianActivity.class, next(map));
		lx.paizhaoclickFun(2);
		photo(lx);
		type(lx, R.id.zhichizhijian_dbl_edit, "90");
		type(lx, R.id.zhichizhijian_pjsd_edit, "27");
		lx.findViewById(R.id.biaoti_title_right).performClick();
		// The cache list is opened for D1 and renwu, matching where the offline save stored the
		// record.
		ZhiChiWuQuHuanCunActivity hc = open(ZhiChiWuQuHuanCunActivity.class, new Intent(lx, ZhiChiWuQuHuanCunActivity.class).putExtra("dkid", "D1").putExtra("biaozhi", "renwu"));
		hc.myclickupload(0);
		Ui.waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		BackEnd.Request r = be.requests("DeepAreaCheck.do").get(0);
		assertEquals("check5", r.get("m"));
		// all 25 photo slots, the third holding the photo, then the two fields
		assertEquals("&&p.jpg" + "&".repeat(23) + "dabiaolv:90&wqpjdeep:27", r.get("check_content5"));
	}

	@Test
	public void strawReturnSavedOfflineUploadsItsPhoto() throws Exception {
		prefs("mokuai", "mokuai", "jiegan");
		// With the jiegan module, the offline map opens the straw form directly, with no dialog.
		LXJieGanHuanTianzjAndbulu lx = open(LXJieGanHuanTianzjAndbulu.class, next(offlineMap(plot("renwu"))));
		type(lx, R.id.jiganhuantianzhijian_edit_changdu, "100");
		type(lx, R.id.jiganhuantianzhijian_edit_kuandu, "50");
		type(lx, R.id.jiganhuantianzhijian_edit_mushu, "7.5");
		lx.findViewById(R.id.jiganhuantianzhijian_button).performClick();
		photo(lx);
		lx.findViewById(R.id.biaoti_title_right).performClick();
		JieGanHuanTianHuanCunActivity hc = open(JieGanHuanTianHuanCunActivity.class, new Intent(lx, JieGanHuanTianHuanCunActivity.class).putExtra("dkid", "D1").putExtra("biaozhi", "renwu"));
		hc.myclickupload(0);
		Ui.waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject j = new JSONObject(be.requests("DeepAreaCheck.do").get(0).get("json")).getJSONObject("zhijian");
		assertEquals("7.5", j.getString("area"));
		// Fields left untyped are saved and sent as 无.
		assertEquals("无", j.getString("qiesuilength"));
		assertEquals("p.jpg", j.getString("pic"));
	}

	/** A sowing check typed offline for D1 with the given remark; 保存 is tapped. */
	private static LXBoZhongzhijianAndbuulu sowingSavedOffline(String remark) {
		// The module is set before the map opens, so 离线质检 goes straight to the sowing form.
		prefs("mokuai", "mokuai", "bozhong");
		LXBoZhongzhijianAndbuulu lx = open(LXBoZhongzhijianAndbuulu.class, next(offlineMap(plot("renwu"))));
		type(lx, R.id.bozhongzhijian_edit_shendu, "5");
		type(lx, R.id.bozhongzhijian_edit_bcsm, remark);
		lx.findViewById(R.id.biaoti_title_right).performClick();
		return lx;
	}

	private static BoZhongHuanCunActivity sowingCache(LXBoZhongzhijianAndbuulu lx) {
		// Cache list of sowing records for task plot D1.
		return open(BoZhongHuanCunActivity.class, new Intent(lx, BoZhongHuanCunActivity.class).putExtra("dkid", "D1").putExtra("biaozhi", "renwu"));
	}

	@Test
	public void sowingRemarkWithRecordSeparatorIsNotSaved() {
		// The remark contains ";", the separator between stored records, so the save has to be
		// refused.
		sowingSavedOffline("行距宽;深度浅");
		// pref returns "" for an absent key, so this proves nothing was written for D1.
		assertEquals("", pref("bozhongD1", "bozhongzjxx"));
	}

	@Test
	public void sowingUploadAnsweredWithAnErrorPageCanBeRetried() {
		// An HTML error page in place of JSON has to count as a failed upload.
		be.reply("DeepAreaCheck.do", "<html>502 Bad Gateway</html>");
		BoZhongHuanCunActivity hc = sowingCache(sowingSavedOffline("正常"));
		hc.myclickupload(0);
		// The list comes back into view once the upload attempt is over.
		Ui.waitUntil(() -> hc.findViewById(R.id.fujindikuaidata_listview).getVisibility() == View.VISIBLE);
		// Flag "2" marks a failed upload, so the record stays cached for a retry, unlike "1" after
		// success.
		assertEquals("2", pref("bozhongD1", "bozhongzjxx_biaozhi"));
	}

	@Test
	public void sowingCacheIsNotClearedWhileAnUploadRuns() {
		BoZhongHuanCunActivity hc = sowingCache(sowingSavedOffline("正常"));
		synchronized (be) { // the back end answers only after this block
			hc.myclickupload(0);
			// With the upload still pending, the clear button is tapped and its dialog confirmed;
			// idle runs whatever the confirm posted.
			hc.findViewById(R.id.biaoti_title_rightbutton2).performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		Ui.waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// The record survived the clear request and was marked uploaded once the answer came.
		assertEquals("1", pref("bozhongD1", "bozhongzjxx_biaozhi"));
	}

	@Test
	public void uploadedStrawReturnRowIsNotUploadedAgainOnTap() {
		// A cached straw record in its "$"-separated form, already flagged as uploaded.
		prefs("jieganhuantianD1", "jieganhuantianzjxx", "100$50$7.5$无$无$38.1$114.2$t$/sdcard/p.jpg");
		prefs("jieganhuantianD1", "jieganhuantianzjxx_biaozhi", "1");
		JieGanHuanTianHuanCunActivity hc = open(JieGanHuanTianHuanCunActivity.class, new Intent(RuntimeEnvironment.getApplication(), JieGanHuanTianHuanCunActivity.class).putExtra("dkid", "D1").putExtra("biaozhi", "renwu"));
		ListView l = hc.findViewById(R.id.fujindikuaidata_listview);
		// Rows exist only after layout; before that getChildAt(0) returns null.
		Ui.waitUntil(() -> l.getChildCount() > 0);
		View b = l.getChildAt(0).findViewById(R.id.item_huancun_button);
		long t = SystemClock.uptimeMillis();
		// A down and an up event at (1,1) with the same time act as a tap on the row's button.
		b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The list stays visible, which this test takes to mean no upload started.
		assertEquals(View.VISIBLE, l.getVisibility());
	}

	@Test
	public void pitCheckSavedOfflineKeepsPhotosOverRecreation() throws Exception {
		LiXianZhiJianDiTuActivity map = offlineMap(plot("renwu"));
		ShadowDialog.getLatestDialog().findViewById(R.id.openorclosedialog_button_queding).performClick();
		// The controller is kept so the form can be recreated while the second camera intent is
		// out.
		ActivityController<LiXianZhiJianActivity> c = Robolectric.buildActivity(LiXianZhiJianActivity.class, next(map)).setup();
		// The first photo is answered normally, before recreation.
		c.get().findViewById(R.id.dikuaizhijian_button).performClick();
		photo(c.get());
		c.get().findViewById(R.id.dikuaizhijian_button5).performClick();
		Intent cam = next(c.get());
		try (FileOutputStream o = new FileOutputStream(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		// Recreation happens after the camera wrote its file but before its result arrives.
		LiXianZhiJianActivity lx = c.recreate().get();
		// The result for the intent the old instance started is delivered to the new instance.
		shadowOf(lx).receiveResult(cam, Activity.RESULT_OK, null);
		type(lx, R.id.dikuaizhijian_edit_sjdeep, "28");
		type(lx, R.id.dikuaizhijian_edit_sjhangju, "29");
		lx.findViewById(R.id.biaoti_title_right).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// Field 7 of the "$"-separated record must hold both photo paths joined by "&", proving
		// the second photo was not lost.
		assertTrue(pref("D1", "zjxx"), pref("D1", "zjxx").split("[$]")[7].matches(".+jpg&.+jpg"));
	}

	@Test
	public void plotCheckHistoryWithoutPhotos() {
		// An empty check_content5 means no ruler photos are stored for this check.
		be.reply("DeepAreaCheck.do", "getinfo", "{\"checkinfo\":[{\"check_time\":\"2020-05-01\",\"zjf\":\"z3\",\"check_content5\":\"\","
				+ "\"check_content\":[{\"deep\":\"28,29\",\"zjrpj\":0,\"bcsm\":\"\",\"pic\":\"\"}]}]}");
		DiKuaiZhiJianXiangQingOne one = open(DiKuaiZhiJianXiangQingOne.class, plot(null).setClass(org.robolectric.RuntimeEnvironment.getApplication(), DiKuaiZhiJianXiangQingOne.class));
		Ui.waitUntil(() -> one.findViewById(R.id.fujindikuaidata_probar).getVisibility() == android.view.View.GONE);
		click(one, R.id.fujindikuaidata_listview, 0);
		DiKuaiZhiJianXiangQingTwo two = open(DiKuaiZhiJianXiangQingTwo.class, next(one));
		// Tapping the first pit photo with nothing stored shows a toast.
		two.findViewById(R.id.nongjizhijianjiluonexiangqing_paomiankeng1).performClick();
		assertEquals("没有质检", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void plotCheckHistory() {
		// zhijian and zhijianid are parallel lists; z3 sits at index 1, so the record's inspector
		// shows as 乙.
		prefs("shebeifandzhijianf", "zhijian", "甲,乙");
		prefs("shebeifandzhijianf", "zhijianid", "z1,z3");
		be.reply("DeepAreaCheck.do", "getinfo", "{\"checkinfo\":[{\"check_time\":\"2020-05-01\",\"zjf\":\"z3\",\"check_content5\":\"a.jpg&&dabiaolv:90\","
				+ "\"check_content\":[{\"deep\":\"28,29\",\"zjrpj\":0,\"bcsm\":\"ok\",\"pic\":\"p1&p2\"}]}]}");
		DiKuaiZhiJianXiangQingOne one = open(DiKuaiZhiJianXiangQingOne.class, plot(null).setClass(org.robolectric.RuntimeEnvironment.getApplication(), DiKuaiZhiJianXiangQingOne.class));
		android.widget.ListView lv = one.findViewById(R.id.fujindikuaidata_listview);
		Ui.waitUntil(() -> one.findViewById(R.id.fujindikuaidata_probar).getVisibility() == android.view.View.GONE);
		assertEquals(1, lv.getAdapter().getCount());
		// History is fetched by the plot alias D1.
		assertEquals("D1", be.requests("DeepAreaCheck.do").get(0).get("alias"));
		assertEquals("乙", lv.getAdapter().getItem(0));
		click(one, R.id.fujindikuaidata_listview, 0);
		DiKuaiZhiJianXiangQingTwo two = open(DiKuaiZhiJianXiangQingTwo.class, next(one));
		assertEquals("剖面坑深度:28,29", ((android.widget.TextView) two.findViewById(R.id.nongjizhijianjiluonexiangqing_pmkdeep)).getText().toString());
		// A zjrpj of 0 is shown as 达标.
		assertEquals("质检员评价:达标", ((android.widget.TextView) two.findViewById(R.id.nongjizhijianjiluonexiangqing_zjypj)).getText().toString());
	}
}

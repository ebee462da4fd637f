/*
 * Covers scanning a vehicle to start or end driving and the cached scan records, all posted as
 * NUserVhcHistory.do save. Driving state lives in the hzssyskcjczt preferences: kcjczt holds 1
 * while driving and 2 after return, and scimei holds the vehicle. While kcjczt is 1, a second
 * drive is refused. hcdata keeps unsent records, with entries split by semicolons and fields by
 * commas. These preferences change after a reply is handled, so tests poll them.
 */
package com.dalterix.hezuosheguanli;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.example.dalterix.R;
import com.karics.library.zxing.android.CaptureActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import testing.Ui;

/** Scan a vehicle to drive / return it, and the scan records. */
public class SaoYiSaoTest extends HzsBase {
	/**
	 * Title of the latest alert dialog, where these screens report outcomes and refusals.
	 */
	static String title() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	/** Picks row i of the title's drop-down menu (扫一扫, 扫描记录). */
	static void menu(HeZuoSheGuanLiActivity hzs, int i) {
		click(hzs, R.id.biaoti_title_right);
		// The menu is a popup window, so its list is found through the latest popup's content
		// view.
		ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.xiala_popup_list);
		items.performItemClick(null, i, i);
	}

	@Test
	public void driveThenReturn() {
		be.reply("NUserVhcHistory.do", "save", "{\"ztm\":\"0\",\"msg\":\"成功\"}");
		HeZuoSheGuanLiActivity hzs = open(HeZuoSheGuanLiActivity.class);
		menu(hzs, 0);
		CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class, next(hzs)).create().get();
		scan.handleDecode("860001");
		HeZuoSheGuanLiSaoYiSaoActivity a = open(HeZuoSheGuanLiSaoYiSaoActivity.class, next(scan));
		click(a, R.id.hezuosheguanlisaoyisao_wokaiche);
		dialogOk();
		// Driving sends flag 1 to the /b/ path as user u1.
		assertEquals("1", req("NUserVhcHistory.do", 1).get("flag"));
		assertEquals("860001", req("NUserVhcHistory.do", 1).get("imei"));
		assertEquals("/b/NUserVhcHistory.do", req("NUserVhcHistory.do", 1).path);
		assertEquals("u1", req("NUserVhcHistory.do", 1).get("u"));
		Ui.waitUntil(() -> "1".equals(pref("hzssyskcjczt", "kcjczt")));
		assertEquals("860001", pref("hzssyskcjczt", "scimei"));

		// A second drive while one is running is refused with a dialog.
		click(a, R.id.hezuosheguanlisaoyisao_wokaiche);
		dialogOk();
		assertEquals("提示:您有一辆车在开,请先交车", title());
		click(a, R.id.hezuosheguanlisaoyisao_wojiaoche);
		dialogOk();
		assertEquals("2", req("NUserVhcHistory.do", 2).get("flag"));
		Ui.waitUntil(() -> "2".equals(pref("hzssyskcjczt", "kcjczt")));
	}

	@Test
	public void recordsRetryAndReturn() {
		be.reply("NUserVhcHistory.do", "save", "{\"ztm\":\"0\",\"msg\":\"成功\"}");
		HeZuoSheGuanLiActivity hzs = open(HeZuoSheGuanLiActivity.class);
		// Seeds a running drive of A1 and two unsent records, each with imei, time, flag and
		// status.
		RuntimeEnvironment.getApplication().getSharedPreferences("hzssyskcjczt", Context.MODE_PRIVATE).edit().putString("kcjczt", "1")
				.putString("scimei", "A1").putString("hcdata", "A1,t1,1,未上传;B2,t2,2,未上传").commit();
		menu(hzs, 1);
		HeZuoSheGuanLiSaoyiSaoHuanCunLieBiaoActivity a = (HeZuoSheGuanLiSaoyiSaoHuanCunLieBiaoActivity) openNext(hzs);
		ListView lv = a.findViewById(R.id.hezuosheguanlisaoyisaohuancunliebiao_listView);
		View row = lv.getAdapter().getView(1, null, lv);
		// Uploading row 1 sends B2 with time t2, then drops that entry, leaving only A1 in hcdata
		// and one row in the list.
		row.findViewById(R.id.item_hzsglsyshuancunliebiao_uploadBu).performClick();
		assertEquals("B2", req("NUserVhcHistory.do", 1).get("imei"));
		assertEquals("t2", req("NUserVhcHistory.do", 1).get("time"));
		Ui.waitUntil(() -> "A1,t1,1,未上传".equals(pref("hzssyskcjczt", "hcdata")));
		assertEquals(1, lv.getAdapter().getCount());

		// The title button returns the vehicle in scimei, A1, with flag 2.
		click(a, R.id.biaoti_title_right);
		dialogOk();
		assertEquals("A1", req("NUserVhcHistory.do", 2).get("imei"));
		assertEquals("2", req("NUserVhcHistory.do", 2).get("flag"));
		Ui.waitUntil(() -> "2".equals(pref("hzssyskcjczt", "kcjczt")));
	}

	@Test
	public void nonNumericStatusIsAFailure() {
		// An empty ztm is not a number, so the upload counts as failed.
		be.reply("NUserVhcHistory.do", "save", "{\"ztm\":\"\",\"msg\":\"\"}");
		HeZuoSheGuanLiSaoYiSaoActivity a = open(HeZuoSheGuanLiSaoYiSaoActivity.class, new Intent().putExtra("saoresult", "860001"));
		click(a, R.id.hezuosheguanlisaoyisao_wokaiche);
		dialogOk();
		loaded(a, R.id.hezuosheguanlisaoyisao_probar);
		assertEquals("提示:上传失败,返回数据格式错误", title());
	}
}

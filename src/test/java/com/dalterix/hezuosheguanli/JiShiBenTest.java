/*
 * Robolectric tests for the notebook and bookkeeping screens under finance management. They cover
 * listing notes and writing a new one, approving and reversing, and adding entries with an
 * account, customer, amount and quantity. They also walk the account tree down to a vehicle and
 * open the ledger report. Tests seed shared preferences with permission codes or a picked account
 * and queue canned replies. They then check request fields, toasts, result codes and the
 * preference values pickers leave behind. Some screens are built with an ActivityController so the
 * test can pause and resume them after preferences change.
 */
package com.dalterix.hezuosheguanli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackEnd;
import com.dalterix.other.RadioGroupDialog;
import com.dalterix.other.ZuoYeLeiBieAddDialog;
import com.example.dalterix.R;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Notebook list, a new note, its review, a bookkeeping entry and the ledger report. */
public class JiShiBenTest extends HzsBase {
	/**
	 * Detail reply shared by several tests: one note with content text and one entry. The content
	 * string occurs only once, so the replace in detailOfANoteWithOnlyEntries blanks just the
	 * content and leaves the entry's 化肥 intact.
	 */
	static final String NOTE = "{\"ztm\":\"0\",\"jishi\":{\"uname\":\"甲\",\"fbtime\":\"t0\",\"jztime\":\"t1\",\"shtime\":\"t2\","
			+ "\"jieshouren\":\"乙\",\"content\":\"买化肥\",\"filename\":\"\"},\"jizhang\":[{\"kmName\":\"化肥\",\"money\":12}]}";

	/**
	 * Stores comma-separated permission codes in the hzszhquanxian_xzjb preferences, committing
	 * them so they are stored before the next screen opens.
	 */
	static void quanxian(String q) {
		RuntimeEnvironment.getApplication().getSharedPreferences("hzszhquanxian_xzjb", Context.MODE_PRIVATE).edit().putString("quanxian", q).commit();
	}

	@Test
	public void notebookAndNewNote() {
		be.reply("JzbJiShi.do", "list", "{\"ztm\":\"0\",\"data\":[{\"uname\":\"甲\",\"jstype\":0,\"jieshouren\":\"乙\",\"id\":9}]}");
		be.reply("HzsXiTongSheZhi.do", "all", "{\"ztm\":\"0\",\"data\":[{\"name\":\"乙\",\"id\":5}]}");
		be.reply("JzbJiShi.do", "save", "{\"ztm\":\"0\"}");
		HeZuoSheGuanLiActivity hzs = open(HeZuoSheGuanLiActivity.class);
		((ListView) hzs.findViewById(R.id.hezuosheguanli_listView)).performItemClick(null, 5, 5);
		// Row 5 of the cooperative menu is expected to open finance management, whose row 0 opens
		// the notebook.
		CaiWuGuanLiActivity cw = (CaiWuGuanLiActivity) openNext(hzs);
		((ListView) cw.findViewById(R.id.caiwuguanli_listView)).performItemClick(null, 0, 0);
		JiShiBenActivity jsb = (JiShiBenActivity) openNext(cw);
		rows(jsb.findViewById(R.id.jishiben_listview), 2);
		// The notebook's first list request carries state "0" and user id u2.
		assertEquals("0", req("JzbJiShi.do", 1).get("state"));
		assertEquals("u2", req("JzbJiShi.do", 1).get("u"));

		click(jsb, R.id.biaoti_title_right2);
		FaBuJiShiActivity fb = (FaBuJiShiActivity) openNext(jsb);
		loaded(fb, R.id.fabujishi_probar);
		// The form checks the receiver first and the content second, and each failed check only
		// toasts.
		click(fb, R.id.fabujishi_chulibutton);
		toast("请选择接收人");
		click(fb, R.id.fabujishi_jsrlinear);
		((ListView) fb.findViewById(R.id.fabunongshi_duoxuanlistView)).performItemClick(null, 0, 0);
		click(fb, R.id.fabunongshi_quedingBu);
		click(fb, R.id.fabujishi_chulibutton);
		toast("记事数据不能为空");
		click(fb, R.id.fabujishi_nrlinear);
		// The content is typed into the latest dialog, which must be a ZuoYeLeiBieAddDialog.
		ZuoYeLeiBieAddDialog d = (ZuoYeLeiBieAddDialog) ShadowDialog.getLatestDialog();
		d.getEditKouLing().setText("买化肥");
		d.findViewById(R.id.wntkoulingdialog_button_queding).performClick();
		click(fb, R.id.fabujishi_chulibutton);
		BackEnd.Request s = req("JzbJiShi.do", 2);
		// The picked receiver's id 5 is sent wrapped in commas, and the form must finish with
		// result code 7.
		assertEquals(",5,", s.get("jieshouren"));
		assertEquals("买化肥", s.get("content"));
		toast("上传成功");
		assertEquals(7, shadowOf(fb).getResultCode());
	}

	@Test
	public void reviewAndReverse() {
		quanxian("2000_2,2000_3");
		be.reply("JzbJiShi.do", "detail", NOTE);
		be.reply("JzbJiZhang.do", "shenhe", "{\"ztm\":\"0\"}");
		be.reply("JzbJiZhang.do", "back", "{\"ztm\":\"0\"}");
		// Runs once for approval and once for reversal, each on a freshly opened detail screen,
		// and resets toasts so each round checks its own success toast.
		for (int action : new int[] { R.id.jishibenxiangqing_shenhetongguo, R.id.jishibenxiangqing_fanjizhang }) {
			ShadowToast.reset();
			JiShiBenXiangQingActivity xq = open(JiShiBenXiangQingActivity.class, new Intent().putExtra("zt", "1").putExtra("jsid", "9"));
			// Waits for this round's detail request: the first screen sends request 1 to
			// JzbJiShi.do and the second sends request 2.
			req("JzbJiShi.do", action == R.id.jishibenxiangqing_fanjizhang ? 2 : 1);
			click(xq, R.id.jishibenxiangqing_chulibutton);
			click(xq, action);
			// Each action asks for confirmation before sending, and the screen must end with
			// result code 4.
			dialogOk();
			toast("处理成功");
			assertEquals(4, shadowOf(xq).getResultCode());
		}
		// Approval goes out first as shenhe with shstate "2" and note id 9, and reversal follows
		// as back.
		BackEnd.Request sh = req("JzbJiZhang.do", 1);
		assertEquals("shenhe", sh.get("m"));
		assertEquals("2", sh.get("shstate"));
		assertEquals("9", sh.get("jsid"));
		assertEquals("back", req("JzbJiZhang.do", 2).get("m"));
	}

	@Test
	public void notebookFailureHidesTheOverlay() {
		be.reply("JzbJiShi.do", "list", "{\"ztm\":\"1\"}");
		JiShiBenActivity jsb = open(JiShiBenActivity.class);
		// A ztm of 1 on the list call must hide the overlay and toast the failure.
		loaded(jsb, R.id.jishiben_probar);
		toast("返回数据失败");
	}

	@Test
	public void detailOfANoteWithOnlyEntries() {
		be.reply("JzbJiShi.do", "detail", NOTE.replace("买化肥", ""));
		JiShiBenXiangQingActivity xq = open(JiShiBenXiangQingActivity.class, new Intent().putExtra("zt", "1").putExtra("jsid", "9"));
		ListView lv = xq.findViewById(R.id.jishibenxiangqing_listview);
		// Four rows are expected even with the content blanked, and the single entry's account
		// name shows in row 3.
		rows(lv, 4);
		assertEquals("化肥", ((TextView) lv.getAdapter().getView(3, null, lv).findViewById(R.id.item_jishibenxiangqing_jizhangkemu)).getText().toString());
	}

	@Test
	public void entryOnANoteWithoutText() {
		// Built with a controller instead of open, so the test can pause and resume it after
		// storing an account.
		ActivityController<JiShiBenXaingQingJiZhangActivity> c = Robolectric.buildActivity(JiShiBenXaingQingJiZhangActivity.class,
				new Intent().putExtra("nr", "").putExtra("fjstr", "").putExtra("jsid", "9")).setup();
		// Stores an account under the kemuid preferences, the same file the account pickers write
		// to in vehiclePickerForMaintenance.
		RuntimeEnvironment.getApplication().getSharedPreferences("kemuid", Context.MODE_PRIVATE).edit().putString("kmname", "化肥").putString("kemuid1", "6").commit();
		// Pause and resume let the already set-up screen pick up the account just stored.
		c.pause().resume();
		JiShiBenXaingQingJiZhangActivity jz = c.get();
		click(jz, R.id.jishibenxiangqingjizhang_jinelinear);
		dialogInput("12");
		click(jz, R.id.jishibenxiangqingjizhang_tianjiabutton);
		ListView lv = jz.findViewById(R.id.jishibenxiangqingjizhang_listview);
		// After the amount 12 is added, two rows are expected, with the account name in row 1.
		rows(lv, 2);
		assertEquals("化肥", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.item_jishibenxiangqing_jizhangkemu)).getText().toString());
	}

	/**
	 * Account tree reply: each node has ids id1/id2/id3, a name under n and children under d.
	 * Account 1 has no children, while account 2 has one child with id2 3.
	 */
	static final String KEMU = "{\"ztm\":\"0\",\"data\":[{\"id1\":1,\"id2\":0,\"id3\":0,\"n\":\"应收款\",\"d\":[]},"
			+ "{\"id1\":2,\"id2\":0,\"id3\":0,\"n\":\"维修\",\"d\":[{\"id1\":2,\"id2\":3,\"id3\":0,\"n\":\"日常维护\",\"d\":[]}]}]}";

	/**
	 * Types into the latest dialog, which must be a RadioGroupDialog, and confirms it; used for
	 * amount and quantity.
	 */
	static void dialogInput(String text) {
		RadioGroupDialog d = (RadioGroupDialog) ShadowDialog.getLatestDialog();
		d.getEditKouLing().setText(text);
		d.findViewById(R.id.wntkoulingdialog_button_queding).performClick();
	}

	@Test
	public void bookkeepingEntryWithCustomerAndDecimalQuantity() throws Exception {
		quanxian("2000_2");
		be.reply("JzbJiShi.do", "detail", NOTE);
		be.reply("JzbKemu.do", "list", KEMU);
		be.reply("HzsXiTongSheZhi.do", "list", "{\"ztm\":\"0\",\"data\":[{\"mingcheng\":\"丙公司\",\"id\":44}]}");
		be.reply("JzbJiZhang.do", "jizhang", "{\"ztm\":\"0\"}");
		// Opened with zt "0", unlike the review test's "1".
		JiShiBenXiangQingActivity xq = open(JiShiBenXiangQingActivity.class, new Intent().putExtra("zt", "0").putExtra("jsid", "9"));
		req("JzbJiShi.do", 1);
		click(xq, R.id.jishibenxiangqing_chulibutton);
		click(xq, R.id.jishibenxiangqing_jizhang);
		ActivityController<JiShiBenXaingQingJiZhangActivity> c = Robolectric.buildActivity(JiShiBenXaingQingJiZhangActivity.class, next(xq)).setup();
		JiShiBenXaingQingJiZhangActivity jz = c.get();
		// Submitting before any entry is added only toasts.
		click(jz, R.id.jishibenxiangqingjizhang_chulibutton);
		toast("没有填写记账数据");
		click(jz, R.id.jishibenxiangqingjizhang_kemulinear);
		JiShiBenXiangQingJiZhangXuanZeKeMuNewOneActivity km = (JiShiBenXiangQingJiZhangXuanZeKeMuNewOneActivity) openNext(jz);
		ListView kml = km.findViewById(R.id.hzxxitongshezhi_listView);
		rows(kml, 2);
		// Row 0 is account id1 1, which has no children, so the next screen is the customer picker
		// rather than a deeper account list.
		kml.performItemClick(null, 0, 0);
		Intent toKehu = next(km);
		XuanZeKeMuWangLaiKeHuActivity kh = open(XuanZeKeMuWangLaiKeHuActivity.class, toKehu);
		ListView khl = kh.findViewById(R.id.hzxxitongshezhi_listView);
		rows(khl, 1);
		// The customer list asks HzsXiTongSheZhi.do with method kehu.
		assertEquals("kehu", req("HzsXiTongSheZhi.do", 1).get("method"));
		khl.performItemClick(null, 0, 0);
		click(kh, R.id.hzxxitongshezhi_addLinear);
		// Confirming a customer ends that picker with result 2, and feeding this result back to
		// the account picker must make it finish as well.
		assertEquals(2, shadowOf(kh).getResultCode());
		shadowOf(km).receiveResult(toKehu, 2, new Intent());
		assertTrue(km.isFinishing());
		// After resume, the entry screen shows the account and customer joined by a slash.
		c.pause().resume();
		assertEquals("应收款/丙公司", text(jz, R.id.jishibenxiangqingjizhang_kemutextview));

		click(jz, R.id.jishibenxiangqingjizhang_jinelinear);
		dialogInput("100");
		click(jz, R.id.jishibenxiangqingjizhang_shulianglinear);
		dialogInput("1.5");
		// Unit price is amount over quantity shown to one decimal: 100 / 1.5 = 66.666…, displayed
		// as 66.7.
		assertEquals("66.7", text(jz, R.id.jishibenxiangqingjizhang_danjiatextview));
		click(jz, R.id.jishibenxiangqingjizhang_tianjiabutton);
		click(jz, R.id.jishibenxiangqingjizhang_chulibutton);
		BackEnd.Request r = req("JzbJiZhang.do", 1);
		// zhangmu is a JSON array; its first element carries customer id 44, account id 1, and
		// quantity and amount with a leading plus sign.
		JSONObject zm = new org.json.JSONArray(r.get("zhangmu")).getJSONObject(0);
		assertEquals("44", zm.getString("kehuid"));
		assertEquals("1", zm.getString("kmid1"));
		assertEquals("+1.5", zm.getString("number"));
		assertEquals("+100", zm.getString("money"));
		assertEquals("9", r.get("jsid"));
		toast("上传成功");
	}

	@Test
	public void accountPickerFailureHidesTheSpinner() {
		be.reply("JzbKemu.do", "list", "{\"ztm\":\"1\"}");
		JiShiBenXiangQingJiZhangXuanZeKeMuNewOneActivity km = open(JiShiBenXiangQingJiZhangXuanZeKeMuNewOneActivity.class,
				new Intent().putExtra("kemujibie", "1").putExtra("kemubiaoti", "科目选择").putExtra("kemujbStr", ""));
		// A ztm of 1 from the account list must hide the spinner and toast.
		loaded(km, R.id.hzsxitongshezhi_probar);
		toast("返回ztm不为0");
	}

	@Test
	public void vehiclePickerForMaintenance() {
		be.reply("JzbKemu.do", "list", KEMU);
		be.reply("HzsVehicle.do", "getAllByHzsid", "{\"ztm\":\"0\",\"dongli\":[{\"mingcheng\":\"拖拉机\",\"id\":31}],\"jiju\":[]}");
		JiShiBenXiangQingJiZhangXuanZeKeMuNewOneActivity km = open(JiShiBenXiangQingJiZhangXuanZeKeMuNewOneActivity.class,
				new Intent().putExtra("kemujibie", "1").putExtra("kemubiaoti", "科目选择").putExtra("kemujbStr", ""));
		ListView kml = km.findViewById(R.id.hzxxitongshezhi_listView);
		rows(kml, 2);
		// Row 1 is account id1 2, which has one child, so a second account picker opens listing
		// that child.
		kml.performItemClick(null, 1, 1);
		JiShiBenXiangQingJiZhangXuanZeKeMuNewOneActivity km2 = (JiShiBenXiangQingJiZhangXuanZeKeMuNewOneActivity) openNext(km);
		((ListView) km2.findViewById(R.id.hzxxitongshezhi_listView)).performItemClick(null, 0, 0);
		// The childless child leads to the vehicle picker, whose one row comes from the dongli
		// entry with id 31.
		XuanZeKeMuCheLiangActivity cl = (XuanZeKeMuCheLiangActivity) openNext(km2);
		ListView cll = cl.findViewById(R.id.hzxxitongshezhi_listView);
		rows(cll, 1);
		cll.performItemClick(null, 0, 0);
		click(cl, R.id.hzxxitongshezhi_addLinear);
		// The picker stores vehicle id 31, the slash-joined path of names and the child's id2 of 3
		// under kemuid.
		assertEquals("31", pref("kemuid", "cheliangid"));
		assertEquals("维修/日常维护/拖拉机", pref("kemuid", "kmname"));
		assertEquals("3", pref("kemuid", "kemuid2"));
	}

	@Test
	public void ledgerReport() {
		be.reply("JzbJiZhang.do", "tongji", "{\"ztm\":\"0\",\"data\":[{\"money\":12.34,\"number\":2,\"danjia\":6.17,\"kmname\":\"化肥\",\"kmid\":6}]}");
		CaiWuGuanLiActivity cw = open(CaiWuGuanLiActivity.class);
		((ListView) cw.findViewById(R.id.caiwuguanli_listView)).performItemClick(null, 1, 1);
		// Row 1 of finance management is expected to open the ledger report.
		JiShiZhangBenBaoBiaoActivity bb = (JiShiZhangBenBaoBiaoActivity) openNext(cw);
		ListView lv = bb.findViewById(R.id.jizhangbenbaobiao_listView);
		rows(lv, 1);
		// The report's tongji request carries type "1".
		assertEquals("1", req("JzbJiZhang.do", 1).get("type"));
		lv.performItemClick(null, 0, 0);
		Intent down = next(bb);
		// Tapping a report row drills down with that row's kmid 6 and level "2".
		assertEquals("6", down.getStringExtra("kemuid"));
		assertEquals("2", down.getStringExtra("jibie"));
	}
}

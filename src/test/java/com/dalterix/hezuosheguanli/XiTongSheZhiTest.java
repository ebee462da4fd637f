/*
 * Reaches the settings list from the bottom bar of the 合作社 screen and covers customer upkeep, the
 * viewer picker and the subject tree. Row 0 opens customers, row 1 the subject tree and row 2 the
 * viewers. Customers and viewers share one activity, told apart by the bz extra. Every add or
 * delete is followed by a reload, so request indexes step past that extra call, and every delete
 * asks for confirmation twice.
 */
package com.dalterix.hezuosheguanli;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import backend.BackEnd;
import com.dalterix.other.WangLaiKeHuAddDialog;
import com.dalterix.other.ZuoYeLeiBieAddDialog;
import com.example.dalterix.R;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Settings (customers, 查看人) and the subject tree, from the 合作社 screen's bottom bar. */
public class XiTongSheZhiTest extends HzsBase {
	static final String H = "HzsXiTongSheZhi.do";

	/**
	 * Opens the settings list through the 合作社 screen's bottom add button.
	 */
	HeZuoSheXiTongSheZhiLieBiaoActivity settings() {
		HeZuoSheGuanLiActivity hzs = open(HeZuoSheGuanLiActivity.class);
		click(hzs, R.id.hezuosheguanli_addLinear);
		return (HeZuoSheXiTongSheZhiLieBiaoActivity) openNext(hzs);
	}

	static ListView list(android.app.Activity a, int id) {
		return a.findViewById(id);
	}

	@Test
	public void customersAndViewers() {
		be.reply(H, "list", "{\"ztm\":\"0\",\"data\":[{\"mingcheng\":\"丙公司\",\"id\":44}]}");
		be.reply(H, "save", "{\"ztm\":\"0\"}");
		be.reply(H, "del", "{\"ztm\":\"0\"}");
		be.reply(H, "all", "{\"ztm\":\"0\",\"data\":[{\"name\":\"乙\",\"id\":5}]}");
		be.reply(H, "listByQx", "{\"ztm\":\"0\",\"data\":[]}");
		be.reply(H, "update", "{\"ztm\":\"0\"}");
		HeZuoSheXiTongSheZhiLieBiaoActivity lb = settings();
		list(lb, R.id.gongxuliebiao_listView).performItemClick(null, 0, 0);
		Intent toKehu = next(lb);
		// Row 0 passes bz 1.
		assertEquals(1, toKehu.getIntExtra("bz", 0));
		HeZuoSheXiTongSheZhiActivity kh = open(HeZuoSheXiTongSheZhiActivity.class, toKehu);
		ListView lv = list(kh, R.id.hzxxitongshezhi_listView);
		rows(lv, 1);
		assertEquals("kehu", req(H, 1).get("method"));
		click(kh, R.id.hzxxitongshezhi_addLinear);
		WangLaiKeHuAddDialog d = (WangLaiKeHuAddDialog) ShadowDialog.getLatestDialog();
		d.getEdit1().setText("丁公司");
		d.findViewById(R.id.wntkoulingdialog_button_queding).performClick();
		// Saving from the dialog sends the name as mingcheng; the list then reloads as request 3.
		BackEnd.Request save = req(H, 2);
		assertEquals("save", save.get("m"));
		assertEquals("丁公司", save.get("mingcheng"));
		req(H, 3);
		rows(lv, 1);
		// A long press deletes after two confirmations, sending id 44, followed by a reload.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		dialogOk();
		dialogOk();
		BackEnd.Request del = req(H, 4);
		assertEquals("del", del.get("m"));
		assertEquals("44", del.get("id"));
		req(H, 5);

		list(lb, R.id.gongxuliebiao_listView).performItemClick(null, 2, 2);
		HeZuoSheXiTongSheZhiActivity ckr = (HeZuoSheXiTongSheZhiActivity) openNext(lb);
		// Waits for the viewer screen's second load before opening the picker.
		req(H, 7);
		click(ckr, R.id.hzxxitongshezhi_addLinear);
		list(ckr, R.id.cwgljiekuan_duoxuanlistView).performItemClick(null, 0, 0);
		click(ckr, R.id.cwgljiekuan_quedingBu);
		// Confirming the picked user sends update with qx 2000_4 and the chosen id 5 in ids.
		BackEnd.Request up = req(H, 8);
		assertEquals("update", up.get("m"));
		assertEquals("2000_4", up.get("qx"));
		assertEquals("5", up.get("ids"));
	}

	@Test
	public void subjectTree() {
		String tree = "{\"ztm\":\"0\",\"data\":[{\"id\":1,\"n\":\"农资\",\"d\":[{\"id\":6,\"n\":\"化肥\",\"d\":[]}]}]}";
		be.reply("JzbKemu.do", "list", tree);
		// save answers with the new id 7.
		be.reply("JzbKemu.do", "save", "{\"ztm\":\"0\",\"id\":7}");
		be.reply("JzbKemu.do", "delete", "{\"ztm\":\"0\"}");
		HeZuoSheXiTongSheZhiLieBiaoActivity lb = settings();
		list(lb, R.id.gongxuliebiao_listView).performItemClick(null, 1, 1);
		HeZuoSheXiTongSheZhiKeMuActivity km = (HeZuoSheXiTongSheZhiKeMuActivity) openNext(lb);
		ListView lv = list(km, R.id.hzxxitongshezhi_listView);
		rows(lv, 1);
		click(km, R.id.hzxxitongshezhi_addLinear);
		ZuoYeLeiBieAddDialog d = (ZuoYeLeiBieAddDialog) ShadowDialog.getLatestDialog();
		d.getEditKouLing().setText("农药");
		d.findViewById(R.id.wntkoulingdialog_button_queding).performClick();
		BackEnd.Request save = req("JzbKemu.do", 2);
		assertEquals("农药", save.get("name"));
		// Adding at the top level sends pid 0.
		assertEquals("0", save.get("pid"));
		toast("操作成功");
		req("JzbKemu.do", 3);
		// After saving, the list reloads, and the tree JSON is stored under kemu in the kemu
		// preferences.
		testing.Ui.waitUntil(() -> tree.equals(pref("kemu", "kemu")));

		rows(lv, 1);
		// Picking 农资 opens the same screen one level down, listing its child 化肥 with id 6.
		lv.performItemClick(null, 0, 0);
		HeZuoSheXiTongSheZhiKeMuActivity km2 = (HeZuoSheXiTongSheZhiKeMuActivity) openNext(km);
		ListView lv2 = list(km2, R.id.hzxxitongshezhi_listView);
		rows(lv2, 1);
		lv2.getOnItemLongClickListener().onItemLongClick(lv2, null, 0, 0);
		dialogOk();
		dialogOk();
		BackEnd.Request del = req("JzbKemu.do", 4);
		assertEquals("delete", del.get("m"));
		assertEquals("6", del.get("id"));
		req("JzbKemu.do", 5);
	}

	@Test
	public void viewersAddOpensThePickerOffline() {
		// Clears the active network, so the screen runs offline.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		HeZuoSheXiTongSheZhiActivity ckr = open(HeZuoSheXiTongSheZhiActivity.class, new Intent().putExtra("bz", 3));
		click(ckr, R.id.hzxxitongshezhi_addLinear);
		// Even offline, add still shows the multi-select panel.
		assertEquals(View.VISIBLE, ckr.findViewById(R.id.cwgljiekuan_duoxuanlinearlayout).getVisibility());
	}
}

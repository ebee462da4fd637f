/*
 * Robolectric tests for a machine's usage records and repair records. The record screens are
 * reached either from the machine list's long-press menu or by opening them directly with a car
 * id. Tests queue canned replies and walk from the machine list to the record screens. They then
 * check the ids each request carries, the add form's save request, and how each record screen
 * handles empty, failing or malformed replies.
 */
package com.dalterix.hezuosheguanli;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import backend.BackEnd;
import com.example.dalterix.R;
import org.junit.Test;

/** A machine's usage records (list and add) and repair records, from its long-press menu. */
public class JiLuTest extends HzsBase {

	/**
	 * Waits for two rows built from NongJiGuanLiTest.LIST, then calls the long-press listener on
	 * row 0 directly with a null view so the menu buttons clicked next are available.
	 */
	ListView menu(NongJiGuanLiActivity list) {
		ListView lv = list.findViewById(R.id.nongjiguanli_listView);
		rows(lv, 2);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		return lv;
	}

	@Test
	public void usageRecords() {
		be.reply("HzsVehicle.do", "list", NongJiGuanLiTest.LIST);
		be.reply("ShiYongJiLu.do", "list", "{\"ztm\":\"0\",\"data\":[{\"name\":\"耕地\",\"syr\":\"王五\","
				+ "\"begintime\":\"2021-1-1\",\"endtime\":\"2021-1-2\",\"zylxName\":\"深松\",\"zwzlName\":\"小麦\"}]}");
		be.reply("Nong.do", "get", "{\"ztm\":\"0\",\"data\":[{\"zylx\":[{\"name\":\"深松\",\"id\":3}],\"nzw\":[{\"name\":\"小麦\",\"id\":4}]}]}");
		be.reply("ShiYongJiLu.do", "save", "{\"ztm\":\"0\"}");
		NongJiGuanLiActivity list = (NongJiGuanLiActivity) row(0);
		menu(list);
		click(list, R.id.nongjiguanli_shiyongjilu);
		NongJiGuanLiSYJLActivity syjl = open(NongJiGuanLiSYJLActivity.class, next(list));
		rows(syjl.findViewById(R.id.nongjiguanlisyjl_listView), 1);
		BackEnd.Request r = req("ShiYongJiLu.do", 1);
		// Car id 31 is expected to travel from row 0 of the machine list through the intent into
		// the records request.
		assertEquals("31", r.get("carid"));
		assertEquals("u2", r.get("u"));

		click(syjl, R.id.biaoti_title_right);
		NongJiGuanSYJLXinZengActivity add = open(NongJiGuanSYJLXinZengActivity.class, next(syjl));
		// Waits for the add form to finish loading, since the work-type and crop picker rows
		// tapped below come from the Nong.do reply.
		loaded(add, R.id.nongjiguanlitianjia_probar);
		set(add, R.id.nongjiguanlitianjia_editsyr, "王五");
		set(add, R.id.nongjiguanlitianjia_editmc, "耕地");
		set(add, R.id.nongjiguanlitianjia_gmtimeBu, "2021-1-1");
		set(add, R.id.nongjiguanlitianjia_rstimeBu, "2021-1-2");
		ListView dx = add.findViewById(R.id.fabunongshi_duoxuanlistView);
		// One list view is reused for both pickers, and row 0 yields id 3 for the work type and id
		// 4 for the crop, as the save request checks.
		click(add, R.id.nongjiguanlitianjia_xuanzezylxedit);
		dx.performItemClick(null, 0, 0);
		click(add, R.id.fabunongshi_quedingBu);
		click(add, R.id.nongjiguanlitianjia_xuanzezwzledit);
		dx.performItemClick(null, 0, 0);
		click(add, R.id.fabunongshi_quedingBu);
		click(add, R.id.nongjiguanlitianjia_tjbutton);
		// The save is the second ShiYongJiLu.do request, after the list load.
		BackEnd.Request s = req("ShiYongJiLu.do", 2);
		assertEquals("3", s.get("zylxid"));
		assertEquals("4", s.get("zwzlid"));
		assertEquals("31", s.get("carid"));
		toast("添加成功");
	}

	@Test
	public void malformedUsageReplyClosesOverlay() {
		be.reply("HzsVehicle.do", "list", NongJiGuanLiTest.LIST);
		// A row with only a name must end in the format-error toast with the overlay hidden.
		be.reply("ShiYongJiLu.do", "list", "{\"ztm\":\"0\",\"data\":[{\"name\":\"耕地\"}]}");
		NongJiGuanLiActivity list = (NongJiGuanLiActivity) row(0);
		menu(list);
		click(list, R.id.nongjiguanli_shiyongjilu);
		NongJiGuanLiSYJLActivity syjl = open(NongJiGuanLiSYJLActivity.class, next(list));
		loaded(syjl, R.id.nongjiguanlisyjl_probar);
		toast("返回数据格式错误");
	}

	@Test
	public void failedRecordReplyHidesTheOverlay() {
		Intent car = new Intent().putExtra("url", be.url() + "/b/").putExtra("uid", "u2").putExtra("id", "31");
		// Each bad reply (an empty body, ztm 9 and ztm 000103) is queued for both record lists,
		// and each screen must hide its own overlay.
		for (String reply : new String[] { "", "{\"ztm\":\"9\"}", "{\"ztm\":\"000103\"}" }) {
			be.reply("ShiYongJiLu.do", "list", reply);
			be.reply("WeiXiuJiLu.do", "list", reply);
			// Opened straight from the intent with car id 31 rather than through the menu.
			loaded(open(NongJiGuanLiSYJLActivity.class, car), R.id.nongjiguanlisyjl_probar);
			loaded(open(NongJiGuanLiWXJLActivity.class, car), R.id.nongjiguanliwxby_probar);
		}
	}

	@Test
	public void repairRecords() {
		be.reply("HzsVehicle.do", "list", NongJiGuanLiTest.LIST);
		be.reply("WeiXiuJiLu.do", "list", "{\"ztm\":\"0\",\"data\":[{\"jzkm2Name\":\"换机油\",\"wxtime\":\"2021-5-1\"}]}");
		NongJiGuanLiActivity list = (NongJiGuanLiActivity) row(0);
		menu(list);
		click(list, R.id.nongjiguanli_weixiubaoyang);
		NongJiGuanLiWXJLActivity wx = open(NongJiGuanLiWXJLActivity.class, next(list));
		ListView lv = wx.findViewById(R.id.nongjiguanliwxby_listView);
		rows(lv, 1);
		// Repair records send the car id under cheid, while usage records use carid.
		assertEquals("31", req("WeiXiuJiLu.do", 1).get("cheid"));
		// Each adapter item is a list of column values, and column 0 holds the jzkm2Name value.
		assertEquals("换机油", ((java.util.List<?>) lv.getAdapter().getItem(0)).get(0));
	}
}

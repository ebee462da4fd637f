/*
 * Robolectric tests for the personnel list, reached from row 3 of the cooperative menu, its add
 * form and its detail screen with delete. One test feeds four bad list replies and checks that the
 * overlay hides. The other loads the list, adds a person, then opens the first row and deletes it,
 * checking request fields, toasts and result codes at each step.
 */
package com.dalterix.hezuosheguanli;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.example.dalterix.R;
import org.junit.Test;
import backend.BackEnd;

/** Personnel list, add, detail and delete. */
public class RenYuanGuanLiTest extends HzsBase {
	/**
	 * One person row; its id 12 is what the detail screen receives and what delete sends.
	 */
	static final String ROW = "{\"bianhao\":3,\"name\":\"李四\",\"sex\":1,\"birthday\":\"1980-1-2\",\"phone\":\"139\","
			+ "\"address\":\"东村\",\"cardphoto\":\"\",\"id\":12,\"age\":46}";

	@Test
	public void failedListReplyHidesTheOverlay() {
		// Each bad reply (empty, HTML, ztm 9, ztm 000103) opens a fresh list that must hide its
		// overlay.
		for (String reply : new String[] { "", "<html>502</html>", "{\"ztm\":\"9\"}", "{\"ztm\":\"000103\"}" }) {
			be.reply("HzsUser.do", "list", reply);
			loaded(open(RenYuanGuanLiActivity.class), R.id.renyuanguanli_probar);
		}
	}

	@Test
	public void listAddAndDelete() {
		be.reply("HzsUser.do", "list", "{\"ztm\":\"0\",\"data\":[" + ROW + "]}");
		be.reply("HzsUser.do", "save", "{\"ztm\":\"0\"}");
		be.reply("HzsUser.do", "del", "{\"ztm\":\"0\"}");
		RenYuanGuanLiActivity list = (RenYuanGuanLiActivity) row(3);
		ListView lv = list.findViewById(R.id.renyuanguanli_listView);
		// Two rows are expected for the one data row, and the first list request carries lastId
		// "0".
		rows(lv, 2);
		assertEquals("u2", req("HzsUser.do", 1).get("u"));
		assertEquals("0", req("HzsUser.do", 1).get("lastId"));

		click(list, R.id.renyuanguanli_addLinear);
		Intent toAdd = next(list);
		// The add intent carries id "0", and a successful save ends the form with result code 3.
		assertEquals("0", toAdd.getStringExtra("id"));
		RenShiGuanLiAddPeopleActivity add = open(RenShiGuanLiAddPeopleActivity.class, toAdd);
		set(add, R.id.renyuanguanliaddpeople_name, "王五");
		set(add, R.id.renyuanguanliaddpeople_birtimeBu, "1990-5-6");
		set(add, R.id.renyuanguanliaddpeople_dianhua, "138");
		set(add, R.id.renyuanguanliaddpeople_zhuzhi, "西村");
		click(add, R.id.renyuanguanliaddpeople_zengjia);
		BackEnd.Request save = req("HzsUser.do", 2);
		assertEquals("save", save.get("m"));
		assertEquals("王五", save.get("name"));
		assertEquals("1990-5-6", save.get("birthday"));
		toast("添加成功");
		assertEquals(3, shadowOf(add).getResultCode());

		lv.performItemClick(null, 0, 0);
		Intent toDetail = next(list);
		// The detail receives the row as a string list whose index 7 holds id 12.
		assertEquals("12", toDetail.getStringArrayListExtra("data").get(7));
		RenYuanGuanLiXiangQingActivity detail = open(RenYuanGuanLiXiangQingActivity.class, toDetail);
		click(detail, R.id.renyuanguanlixiangqing_shanchu);
		dialogOk();
		assertEquals("12", req("HzsUser.do", 3).get("id"));
		toast("删除成功");
		// After a confirmed delete sends id 12, the detail screen ends with result code 2.
		assertEquals(2, shadowOf(detail).getResultCode());
	}
}

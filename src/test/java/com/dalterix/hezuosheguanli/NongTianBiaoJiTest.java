/*
 * Robolectric tests for the field plot list, reached from row 9 of the cooperative menu, and its
 * add/edit form. One test feeds four bad list replies and checks that the overlay hides each time.
 * The other lists one plot, saves a new one, then opens the listed plot for editing and checks the
 * fields each save sends.
 */
package com.dalterix.hezuosheguanli;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import backend.BackEnd;
import com.example.dalterix.R;
import org.junit.Test;
import testing.Ui;

/** Field plots from the 合作社 row 农田标记; add a plot, edit one. */
public class NongTianBiaoJiTest extends HzsBase {

	@Test
	public void failedListReplyHidesTheOverlay() {
		// An empty body, HTML, ztm 9 and ztm 000103 each open a fresh list screen that must hide
		// its overlay.
		for (String reply : new String[] { "", "<html>502</html>", "{\"ztm\":\"9\"}", "{\"ztm\":\"000103\"}" }) {
			be.reply("NNong.do", "list", reply);
			loaded(open(HeZuoSheNongTianBiaoJiActivity.class, new Intent().putExtra("bz", "hezuoshe")), R.id.nongjiguanlisyjl_probar);
		}
	}

	@Test
	public void listAddAndEdit() {
		be.reply("NNong.do", "list", "{\"ztm\":\"0\",\"data\":[{\"name\":\"北地\",\"area\":12,\"NZWName\":\"小麦\",\"statename\":\"种植\","
				+ "\"ower\":\"张三\",\"phone\":\"139\",\"remark\":\"\",\"id\":3}]}");
		be.reply("NNong.do", "save", "{\"ztm\":\"0\"}");
		HeZuoSheGuanLiActivity hzs = open(HeZuoSheGuanLiActivity.class);
		((ListView) hzs.findViewById(R.id.hezuosheguanli_listView)).performItemClick(null, 9, 9);
		HeZuoSheNongTianBiaoJiActivity list = (HeZuoSheNongTianBiaoJiActivity) openNext(hzs);
		ListView lv = list.findViewById(R.id.nongjiguanlisyjl_listView);
		rows(lv, 1);
		assertEquals("u2", req("NNong.do", 1).get("u"));

		click(list, R.id.biaoti_title_right);
		Intent toAdd = next(list);
		HeZuoSheNongTianBiaoJiAddActivity add = open(HeZuoSheNongTianBiaoJiAddActivity.class, toAdd);
		set(add, R.id.hezuoshenongtianbiaojiadd_name, "南地");
		set(add, R.id.hezuoshenongtianbiaojiadd_area, "8.5");
		click(add, R.id.hezuoshenongtianbiaojiadd_baocun);
		BackEnd.Request s = req("NNong.do", 2);
		assertEquals("save", s.get("m"));
		// A new plot is saved with id "0", while the edit below keeps the row's id 3.
		assertEquals("0", s.get("id"));
		assertEquals("南地", s.get("name"));
		assertEquals("8.5", s.get("area"));
		toast("保存成功");
		// The form's result code is handed back to the list, and since every list call gets the
		// same reply, the list still shows one row.
		shadowOf(list).receiveResult(toAdd, shadowOf(add).getResultCode(), null);
		rows(lv, 1);

		lv.performItemClick(null, 0, 0);
		HeZuoSheNongTianBiaoJiAddActivity edit = (HeZuoSheNongTianBiaoJiAddActivity) openNext(list);
		// The edit form fills itself from the tapped row, so the test waits for the name before
		// changing a field and saving.
		Ui.waitUntil(() -> "北地".equals(text(edit, R.id.hezuoshenongtianbiaojiadd_name)));
		set(edit, R.id.hezuoshenongtianbiaojiadd_remark, "已翻耕");
		click(edit, R.id.hezuoshenongtianbiaojiadd_baocun);
		// The edit is expected as the fifth NNong.do request, keeping the row's id and owner and
		// carrying the new remark.
		BackEnd.Request e = req("NNong.do", 5);
		assertEquals("3", e.get("id"));
		assertEquals("张三", e.get("ower"));
		assertEquals("已翻耕", e.get("remark"));
	}
}

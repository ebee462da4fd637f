/*
 * Exercises the news-style lists reached from the 合作社 home list, using helpers inherited from
 * HzsBase. The first test opens three home rows in turn. For each, it checks that the list screen
 * shows one row, that its XinWen.do request carries the expected type and user, and that the row
 * opens the shared detail screen. The second test publishes a training item through the 内部培训 form,
 * hitting the missing-option refusal first. It then publishes a message from home row 11 and
 * compares the saved fields.
 */
package com.dalterix.hezuosheguanli;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import backend.BackEnd;
import com.example.dalterix.R;
import org.junit.Test;

/** Read 内部培训/社务公开/通知公告 from the 合作社 rows, publish training and a 留言. */
public class XinWenTest extends HzsBase {

	/**
	 * Both tests reach every screen through this list by row position, so any change to the order
	 * of the home rows changes which screen a position opens.
	 */
	static ListView home(HeZuoSheGuanLiActivity hzs) {
		return hzs.findViewById(R.id.hezuosheguanli_listView);
	}

	@Test
	public void readTheThreeLists() {
		be.reply("XinWen.do", "list", "{\"ztm\":\"0\",\"data\":[{\"trainName\":\"植保\",\"title\":\"春季培训\",\"text\":\"内容\","
				+ "\"releasetime\":\"2021-3-1\",\"photo\":\"\"}]}");
		HeZuoSheGuanLiActivity hzs = open(HeZuoSheGuanLiActivity.class);
		// Each pair is a home-list position and the type value its list screen must send. For
		// example, clicking position 7 must produce a request whose type is "2".
		int[][] rowType = { { 4, 1 }, { 7, 2 }, { 10, 3 } };
		for (int[] rt : rowType) {
			home(hzs).performItemClick(null, rt[0], rt[0]);
			Activity list = openNext(hzs);
			// The different list screens share this list view id, so one lookup serves all three
			// rows.
			ListView lv = list.findViewById(R.id.nongjiguanlisyjl_listView);
			rows(lv, 1);
			BackEnd.Request r = req("XinWen.do", rt[1]);
			assertEquals("" + rt[1], r.get("type"));
			assertEquals("u2", r.get("u"));
			// Row 0 holds the single reply row, so the detail title must equal that row's title
			// field.
			lv.performItemClick(null, 0, 0);
			HeZuoSheTongYongXiangQingActivity xq = open(HeZuoSheTongYongXiangQingActivity.class, next(list));
			assertEquals("春季培训", text(xq, R.id.hezuoshetongyongxiangqing_title));
		}
	}

	@Test
	public void publishTrainingAndMessage() {
		be.reply("XinWen.do", "list", "{\"ztm\":\"0\",\"data\":[]}");
		// This reply offers one training option. Its id 8 must come back as the train field of the
		// save.
		be.reply("PeiXunBanKuai.do", "list", "{\"ztm\":\"0\",\"data\":[{\"type\":\"植保\",\"id\":8}]}");
		be.reply("XinWen.do", "save", "{\"ztm\":\"0\"}");
		HeZuoSheGuanLiActivity hzs = open(HeZuoSheGuanLiActivity.class);
		home(hzs).performItemClick(null, 4, 4);
		HeZuoSheNeiBuPeiXunActivity list = open(HeZuoSheNeiBuPeiXunActivity.class, next(hzs));
		click(list, R.id.biaoti_title_right);
		HeZuoSheNeiBuPeiXunFaBuActivity fb = open(HeZuoSheNeiBuPeiXunFaBuActivity.class, next(list));
		loaded(fb, R.id.zsbgfabu_probar);
		set(fb, R.id.hezuoshetongyongfabu_titleedit, "标题一");
		set(fb, R.id.hezuoshetongyongfabu_textedit, "正文");
		// Submitting before an option is chosen must only raise this toast, with no save request.
		click(fb, R.id.nongjiguanlitianjia_tjbutton);
		toast("请选择选项");
		// Opening the chooser, ticking row 0 and confirming selects the only option, 植保 with id 8.
		click(fb, R.id.hezuoshetongyongfabu_xuanzeedit);
		((ListView) fb.findViewById(R.id.zsbgfabu_duoxuanlistView)).performItemClick(null, 0, 0);
		click(fb, R.id.zsbgfabu_quedingBu);
		click(fb, R.id.nongjiguanlitianjia_tjbutton);
		BackEnd.Request s = req("XinWen.do", 2);
		assertEquals("save", s.get("m"));
		assertEquals("1", s.get("type"));
		assertEquals("8", s.get("train"));
		assertEquals("h9", s.get("hzsid"));
		toast("上传成功");

		// Row 11 opens the same publish form directly from the home screen. Its save must carry
		// type 4, with no option chosen.
		home(hzs).performItemClick(null, 11, 11);
		HeZuoSheNeiBuPeiXunFaBuActivity lyb = open(HeZuoSheNeiBuPeiXunFaBuActivity.class, next(hzs));
		set(lyb, R.id.hezuoshetongyongfabu_titleedit, "留言");
		set(lyb, R.id.hezuoshetongyongfabu_textedit, "你好");
		click(lyb, R.id.nongjiguanlitianjia_tjbutton);
		assertEquals("4", req("XinWen.do", 3).get("type"));
	}
}

/*
 * Robolectric tests for the finance screens, built on HzsBase: a reimbursement, a loan and a
 * repayment, paging in the ledger detail, and its failure replies. Choices are made through pick,
 * and request parameters are then checked by their number on the path. The two loan screens share
 * one path, so their requests are numbered across both.
 */
package com.dalterix.hezuosheguanli;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import backend.BackEnd;
import com.example.dalterix.R;
import org.junit.Test;

/** Finance screens nothing starts — 报销, 借款/还款, and the ledger detail's paging. */
public class CaiWuTest extends HzsBase {

	/**
	 * Clicks the edit field, clicks a row of the choice list (view null, position and id both
	 * row), then clicks the confirm button.
	 */
	static void pick(Activity a, int edit, int list, int ok, int row) {
		click(a, edit);
		((ListView) a.findViewById(list)).performItemClick(null, row, row);
		click(a, ok);
	}

	@Test
	public void reimbursement() {
		be.reply("HzsBaoxiao.do", "xuanze", "{\"ztm\":\"0\",\"user\":[{\"name\":\"乙\",\"id\":5}],\"kehu\":[{\"name\":\"丙公司\",\"id\":44}]}");
		be.reply("HzsBaoxiao.do", "save", "{\"ztm\":\"0\"}");
		CaiWuGuanLiBaoXiaoActivity bx = open(CaiWuGuanLiBaoXiaoActivity.class);
		assertEquals("/b/HzsBaoxiao.do", req("HzsBaoxiao.do", 1).path);
		loaded(bx, R.id.caiwuguanlibaoxiao_probar);
		click(bx, R.id.caiwuguanlibaoxiao_tjButton);
		// Submitting before choosing anything only gives a prompt.
		toast("请选择报销人");
		int l = R.id.nsapxqcgll_duoxuanlistView, ok = R.id.nsapxqcgll_quedingBu;
		pick(bx, R.id.caiwuguanlibaoxiao_xuanzebxredit, l, ok, 0);
		pick(bx, R.id.caiwuguanlibaoxiao_xuanzekhmcedit, l, ok, 0);
		pick(bx, R.id.caiwuguanlibaoxiao_xuanzefkztedit, l, ok, 0);
		set(bx, R.id.caiwuguanlibaoxiao_zjineedit, "300");
		set(bx, R.id.caiwuguanlibaoxiao_fkjineedit, "100");
		click(bx, R.id.caiwuguanlibaoxiao_tjButton);
		BackEnd.Request s = req("HzsBaoxiao.do", 2);
		// The ids come from row 0 of each list: user id 5 and customer id 44.
		assertEquals("5", s.get("bxr"));
		assertEquals("44", s.get("khmc"));
		assertEquals("300", s.get("zje"));
		assertEquals("u1", s.get("u"));
		toast("上传成功");
	}

	@Test
	public void loanAndRepayment() {
		be.reply("HzsCaiwu.do", "xuanze", "{\"ztm\":\"0\",\"user\":[{\"name\":\"乙\",\"id\":5},{\"name\":\"丁\",\"id\":6}],"
				+ "\"shiyou\":[{\"name\":\"买种子\",\"id\":2}]}");
		be.reply("HzsCaiwu.do", "save", "{\"ztm\":\"0\"}");
		int n = 0;
		// n counts requests across both screens: the loan is requests 1 and 2 (type 1), and the
		// repayment is 3 and 4 (type 2).
		for (Class<? extends Activity> c : java.util.Arrays.asList(CaiWuGuanLiJieKuanActivity.class, CaiWuGuanLiHuanKuanActivity.class)) {
			Activity a = open(c);
			n++;
			loaded(a, R.id.cwgljiekuan_probar);
			int l = R.id.cwgljiekuan_duoxuanlistView, ok = R.id.cwgljiekuan_quedingBu;
			// Only the submit button differs; the two screens share every other id.
			int button = n == 1 ? R.id.cwgljiekuan_jkbutton : R.id.cwglhuankuan_jkbutton;
			pick(a, R.id.cwgljiekuan_xuanzejbredit, l, ok, 0);
			pick(a, R.id.cwgljiekuan_xuanzesyedit, l, ok, 0);
			// Row 1 chooses the second user, id 6, who becomes touid.
			pick(a, R.id.cwgljiekuan_xuanzeqkccedit, l, ok, 1);
			set(a, R.id.cwgljiekuan_jine, "50");
			click(a, button);
			// With everything else filled in, a missing time only gives a prompt.
			toast("请选择时间");
			set(a, R.id.cwgljiekuan_timeBu, "2021-4-1");
			click(a, button);
			BackEnd.Request s = req("HzsCaiwu.do", ++n);
			assertEquals("5", s.get("fromuid"));
			assertEquals("6", s.get("touid"));
			assertEquals("2", s.get("shiyou"));
			assertEquals(n == 2 ? "1" : "2", s.get("type"));
			toast("上传成功");
		}
	}

	@Test
	public void ledgerDetailLoadsTheNextPage() {
		StringBuilder page = new StringBuilder("{\"ztm\":\"0\",\"heji\":9,\"data\":[");
		for (int i = 1; i <= 15; i++) {
			// Fifteen rows with ids 101 to 115.
			page.append(i > 1 ? "," : "").append("{\"date\":\"d\",\"zengjia\":1,\"id\":").append(100 + i).append("}");
		}
		be.reply("HzsCaiwu.do", "list", page.append("]}").toString());
		CaiWuGuanLiZhangMuMingXiZiCaiDanActivity menu = open(CaiWuGuanLiZhangMuMingXiZiCaiDanActivity.class);
		((ListView) menu.findViewById(R.id.gongxuliebiao_listView)).performItemClick(null, 1, 1);
		Intent toFirst = next(menu);
		// Menu row 1 opens the detail with this title.
		assertEquals("应收款", toFirst.getStringExtra("title"));
		CaiWuGuanLiZhangMuMingXiFirstActivity first = open(CaiWuGuanLiZhangMuMingXiFirstActivity.class, toFirst);
		ListView lv = first.findViewById(R.id.gongxuliebiao_listView);
		rows(lv, 16);
		assertEquals("0", req("HzsCaiwu.do", 1).get("lastId"));
		// The first page starts at lastId 0, with type 2 for this title.
		assertEquals("2", req("HzsCaiwu.do", 1).get("type"));
		lv.performItemClick(null, 15, 15);
		// Clicking item 15, past the last row, asks for the next page after id 115.
		assertEquals("115", req("HzsCaiwu.do", 2).get("lastId"));
	}

	@Test
	public void ledgerDetailFailedReplyHidesTheOverlay() {
		// Each reply is tried on its own new activity, whose bar must end up hidden.
		for (String reply : new String[] {"{\"ztm\":\"9\"}", "", "<html>502</html>"}) {
			be.reply("HzsCaiwu.do", "list", reply);
			loaded(open(CaiWuGuanLiZhangMuMingXiFirstActivity.class, new Intent().putExtra("title", "应收款")), R.id.caiwuguanlizmmxfirstactivity_probar);
		}
	}
}

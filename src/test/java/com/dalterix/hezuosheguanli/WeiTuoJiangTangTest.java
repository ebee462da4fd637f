/*
 * Robolectric tests for the lecture hall (list, detail, publish) and farm-work delegation (list,
 * publish, detail with replies). Besides the main flows, they check paging. A publish result or a
 * repeated tab tap arriving around a page load must not start an extra load, and failed replies
 * must hide the overlay. Paged tests queue a Ui.page reply, then count requests after sleeping and
 * idling the main looper.
 */
package com.dalterix.hezuosheguanli;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import backend.BackEnd;
import com.dalterix.hezuosheguanli.nongshiweituo.FaBuNongShiActvity;
import com.dalterix.hezuosheguanli.nongshiweituo.NongShiAnPaiActivity;
import com.dalterix.hezuosheguanli.nongshiweituo.NongShiAnPaiXiangQingActivity;
import com.example.dalterix.R;
import org.junit.Test;
import testing.Ui;

/** Screens nothing starts — 知识大讲堂 (read, publish) and 农事委托 (publish, read with replies). */
public class WeiTuoJiangTangTest extends HzsBase {

	@Test
	public void lectureHall() {
		be.reply("HzsZskt.do", "listByMe", "{\"ztm\":\"0\",\"data\":[{\"title\":\"植保课\",\"fbdate\":\"2021-2-1\",\"id\":21}]}");
		be.reply("HzsZskt.do", "xiangxi", "{\"ztm\":\"0\",\"data\":{\"title\":\"植保课\",\"neirong\":\"防虫\",\"fbrname\":\"甲\","
				+ "\"fbdate\":\"2021-2-1\",\"photo\":\"\"}}");
		be.reply("HzsZskt.do", "save", "{\"ztm\":\"0\"}");
		ZhangShangBanGongZhiShiDaJiangTangActivity list = open(ZhangShangBanGongZhiShiDaJiangTangActivity.class);
		ListView lv = list.findViewById(R.id.nongshianpai_listView);
		rows(lv, 2);
		lv.performItemClick(null, 0, 0);
		ZhangShangBanGongZSDJTXQActivity xq = (ZhangShangBanGongZSDJTXQActivity) openNext(list);
		// Waits for the detail text, then checks that detail request 2 asked for id 21.
		Ui.waitUntil(() -> "防虫".equals(text(xq, R.id.zsbgzhishidajiangtangxiangqing_new_neirong)));
		assertEquals("21", req("HzsZskt.do", 2).get("id"));

		click(list, R.id.biaoti_title_right);
		Intent toFaBu = next(list);
		ZhangShangBanGongFaBuActivity fb = open(ZhangShangBanGongFaBuActivity.class, toFaBu);
		set(fb, R.id.zhangshangbangongfabu_title, "新课");
		set(fb, R.id.zhangshangbangongfabu_neirong, "内容");
		click(fb, R.id.zhangshangbangongfabu_fabu);
		BackEnd.Request s = req("HzsZskt.do", 3);
		assertEquals("save", s.get("m"));
		assertEquals("新课", s.get("title"));
		assertEquals("内容", s.get("neirong"));
		toast("发布成功");
		// Handing the publish result back must reload the list starting from lastId "0".
		shadowOf(list).receiveResult(toFaBu, shadowOf(fb).getResultCode(), null);
		assertEquals("0", req("HzsZskt.do", 4).get("lastId"));
	}

	@Test
	public void publishedWhileAPageLoadsStartsNoSecondLoad() throws Exception {
		be.reply("HzsZskt.do", "listByMe", Ui.page("{\"title\":\"课\",\"fbdate\":\"2021-2-1\",\"id\":%d}"));
		ZhangShangBanGongZhiShiDaJiangTangActivity list = open(ZhangShangBanGongZhiShiDaJiangTangActivity.class);
		ListView lv = list.findViewById(R.id.nongshianpai_listView);
		// The first page must fill 16 rows.
		rows(lv, 16);
		click(list, R.id.biaoti_title_right);
		Intent toFaBu = next(list);
		// The tap on row 15 and a publish result with code 7 arrive close together.
		lv.performItemClick(null, 15, 15);
		shadowOf(list).receiveResult(toFaBu, 7, null);
		Ui.waitUntil(() -> lv.getAdapter().getCount() > 16);
		// The sleep and idle give any extra load time to reach the backend before counting.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly two listByMe requests and 31 rows mean the publish result added no load of its
		// own.
		assertEquals(2, be.requests("HzsZskt.do").size());
		assertEquals(31, lv.getAdapter().getCount());
		// A second publish result after that load, with a scroll, must bring the list back to 16
		// rows.
		shadowOf(list).receiveResult(toFaBu, 7, null);
		lv.scrollListBy(300);
		Ui.waitUntil(() -> lv.getAdapter().getCount() == 16);
	}

	@Test
	public void failedLectureReplyHidesTheOverlay() {
		// Empty and HTML bodies must both yield the null-ztm toast with the overlay hidden.
		for (String reply : new String[] { "", "<html>502</html>" }) {
			be.reply("HzsZskt.do", "listByMe", reply);
			loaded(open(ZhangShangBanGongZhiShiDaJiangTangActivity.class), R.id.nongshianpai_probar);
			toast("返回失败,返回ztm为null");
		}
	}

	@Test
	public void missingLecturePhotoIsSkippedNotRetried() {
		be.reply("HzsZskt.do", "xiangxi", "{\"ztm\":\"0\",\"data\":{\"title\":\"植保课\",\"neirong\":\"防虫\",\"fbrname\":\"甲\","
				+ "\"fbdate\":\"2021-2-1\",\"photo\":\"a.jpg,b.jpg\"}}");
		open(ZhangShangBanGongZSDJTXQActivity.class, new Intent().putExtra("wzid", "21"));
		// Both photo names are fetched, b.jpg after a.jpg, and a.jpg must be requested only once,
		// with no retry.
		req("b.jpg", 1);
		assertEquals(1, be.requests("a.jpg").size());
	}

	@Test
	public void farmWorkDelegation() {
		be.reply("HzsNsxinxi.do", "listByMe", "{\"ztm\":\"0\",\"data\":[{\"zuoyeleibie\":\"施肥\",\"faburen\":\"甲\","
				+ "\"daiduiren\":\"乙\",\"fbdate\":\"2021-3-1\",\"id\":33}]}");
		be.reply("HzsNsxinxi.do", "xuanze", "{\"ztm\":\"0\",\"user\":[{\"id\":5,\"name\":\"乙\"}],\"module\":[],\"nong\":[],\"jiju\":[],\"dongli\":[]}");
		be.reply("HzsNsxinxi.do", "save", "{\"ztm\":\"0\"}");
		be.reply("HzsNsxinxi.do", "xiangxi", "{\"ztm\":\"0\",\"data\":[{\"zuoyeleibie\":\"施肥\",\"faburen\":\"甲\",\"daiduiren\":\"乙\","
				+ "\"beizhu\":\"带肥料\",\"huifu\":[{\"neirong\":\"收到\",\"hfrname\":\"乙\",\"hfdate\":\"2021-3-2\"}]}]}");
		NongShiWeiTuoActivity menu = open(NongShiWeiTuoActivity.class);
		((ListView) menu.findViewById(R.id.nongshiweituo_listView)).performItemClick(null, 0, 0);
		NongShiAnPaiActivity list = (NongShiAnPaiActivity) openNext(menu);
		ListView lv = list.findViewById(R.id.nongshianpai_listView);
		rows(lv, 2);
		// The delegation list loads with state "0".
		assertEquals("0", req("HzsNsxinxi.do", 1).get("state"));

		click(list, R.id.biaoti_title_right);
		FaBuNongShiActvity fb = (FaBuNongShiActvity) openNext(list);
		loaded(fb, R.id.fabunongshi_probar);
		set(fb, R.id.fabunongshi_starttimeBu, "2021-3-5");
		set(fb, R.id.fabunongshi_endtimeBu, "2021-3-6");
		// Publishing before a leader is picked only toasts.
		click(fb, R.id.fabunongshi_fabubu);
		toast("请选择带队人");
		// The leader and executor pickers reuse one multi-select list, and row 0 is user id 5 from
		// xuanze.
		for (int edit : new int[] { R.id.fabunongshi_xuanzeddredit, R.id.fabunongshi_xuanzezxredit }) {
			click(fb, edit);
			((ListView) fb.findViewById(R.id.fabunongshi_duoxuanlistView)).performItemClick(null, 0, 0);
			click(fb, R.id.fabunongshi_quedingBu);
		}
		click(fb, R.id.fabunongshi_fabubu);
		// The save is the third request, after listByMe and xuanze, and sends the leader id and
		// the start date under bt.
		BackEnd.Request s = req("HzsNsxinxi.do", 3);
		assertEquals("save", s.get("m"));
		assertEquals("5", s.get("daiduiren"));
		assertEquals("2021-3-5", s.get("bt"));
		// The result code 6 is waited for rather than read at once.
		Ui.waitUntil(() -> shadowOf(fb).getResultCode() == 6);

		lv.performItemClick(null, 0, 0);
		Activity xq = openNext(list);
		assertEquals("33", req("HzsNsxinxi.do", 4).get("id"));
		// The detail shows one reply row, and its text view includes the note's remark.
		rows(xq.findViewById(R.id.nongshianpaixiangqing_listView), 1);
		assertEquals(true, text(xq, R.id.nongshianpaixiangqing_text).contains("带肥料"));
		assertEquals(NongShiAnPaiXiangQingActivity.class, xq.getClass());
	}

	@Test
	public void farmWorkTabTappedTwiceLoadsOnce() throws Exception {
		be.reply("HzsNsxinxi.do", "listByMe", Ui.page("{\"zuoyeleibie\":\"施肥\",\"faburen\":\"甲\",\"daiduiren\":\"乙\",\"fbdate\":\"2021-3-1\",\"id\":%d}"));
		NongShiAnPaiActivity list = open(NongShiAnPaiActivity.class);
		ListView lv = list.findViewById(R.id.nongshianpai_listView);
		rows(lv, 16);
		// Two taps on the same tab plus a scroll must together cause just one more listByMe
		// request, leaving 16 rows.
		click(list, R.id.nongshianpai_new_yiguanbi);
		click(list, R.id.nongshianpai_new_yiguanbi);
		lv.scrollListBy(300);
		req("HzsNsxinxi.do", 2);
		loaded(list, R.id.nongshianpai_new_probar);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, be.requests("HzsNsxinxi.do").size());
		assertEquals(16, lv.getAdapter().getCount());
		// Switching tabs with an HTML reply and then an empty reply must still hide the overlay
		// each time.
		be.reply("HzsNsxinxi.do", "listByMe", "<html>502</html>");
		click(list, R.id.nongshianpai_new_dangqian);
		loaded(list, R.id.nongshianpai_new_probar);
		be.reply("HzsNsxinxi.do", "listByMe", "");
		click(list, R.id.nongshianpai_new_yiguanbi);
		loaded(list, R.id.nongshianpai_new_probar);
	}
}

/*
 * Robolectric tests for the machine screens: the area report drilled down to one machine and its
 * map, the all-machines list, the drying-tower readings and alarms, and the photo check. Setup
 * logs in, selects the shensong module, and seeds shared replies for vehicle details (CHE) and
 * live state (STATE) of machine 88, which several screens read. Each next activity is opened from
 * the intent the previous one started, so the order of taps decides the path through the screens.
 */
package com.torrolor.shengnongji.nongji;

import static com.torrolor.shengnongji.Nj.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackEnd;
import com.example.dalterix.R;
import com.torrolor.other.SerMap;
import com.torrolor.shengnongji.TotalsActivity;
import com.torrolor.shengnongji.mokuai.AllNongJiActivity;
import com.torrolor.shengnongji.xiaoxi.HongGanTaAnQuanBaoJingLieBiaoActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import testing.Ui;

/** Machines by area and all machines, one machine's details, the drying tower. */
@RunWith(RobolectricTestRunner.class)
public class NongjiTest {
	/**
	 * Details of machine 88; njxx shendu25 is the qualifying depth, shown as 28厘米.
	 */
	private static final String CHE = "{\"88\":{\"phone\":\"139\",\"imei\":\"IM88\",\"njxx\":{\"shendu25\":\"28\",\"liwid\":\"30\",\"diwid\":\"20\"}}}";
	/**
	 * Live state of 88; deep is the current depth, and lat plus lat2 gives the navigation latitude
	 * checked at the end of the drill-down.
	 */
	private static final String STATE = "{\"data\":{\"88\":{\"deep\":\"25\",\"area\":\"3.5\",\"cstate\":\"在线\",\"gps_time\":\"10:00\","
			+ "\"veo\":\"6\",\"acc\":\"ACC关闭\",\"posinfo\":\"\",\"youli\":\"有犁\",\"nongju\":\"深松铲\",\"likuan\":\"2.5\","
			+ "\"lat\":38.5,\"lat3\":0.1,\"lng\":115.0,\"lng3\":0.2,\"lat2\":0.01,\"lng2\":0.02}}}";
	private BackEnd be;

	@Before
	public void start() throws Exception {
		be = new BackEnd();
		login(be.url());
		prefs("mokuai", "mokuai", "shensong");
		be.reply("Vehicle.do", "xiangxi", CHE);
		be.reply("VehicleState.do", STATE);
	}

	@After
	public void stop() {
		be.stop();
	}

	/**
	 * Waits until the list has an adapter and is visible, then returns it; tests call it before
	 * tapping rows so the data has arrived.
	 */
	private static ListView list(android.app.Activity a, int id) {
		Ui.waitUntil(() -> ((ListView) a.findViewById(id)).getAdapter() != null && a.findViewById(id).getVisibility() == View.VISIBLE);
		return (ListView) a.findViewById(id);
	}

	/**
	 * Opens the totals screen and switches to its second tab, where the area list lives.
	 */
	private TotalsActivity nongjiTab() {
		Intent i = intent(TotalsActivity.class).putExtra("title", "深松管理").putExtra("shengshixian", new SerMap());
		TotalsActivity tn = open(TotalsActivity.class, i);
		tn.findViewById(R.id.tabbar_text_second).performClick();
		return tn;
	}

	@Test
	public void areaDrillDownToOneMachine() {
		be.reply("ReportAreaDeep.do", "{\"ztm\":\"0\",\"jiBie\":\"shi\",\"jiBie2\":\"xian\",\"data\":[{\"name\":\"保定\"}]}");
		TotalsActivity tn = nongjiTab();
		list(tn, R.id.nongji_listView);
		// The module saved in prefs is sent as m.
		assertEquals("shensong", be.requests("ReportAreaDeep.do").get(0).get("m"));
		click(tn, R.id.nongji_listView, 0);
		// The reply is swapped before the next screen opens, so that screen's load gets the
		// machine-level rows.
		be.reply("ReportAreaDeep.do", "{\"ztm\":\"0\",\"jiBie\":\"hezuoshe\",\"jiBie2\":\"nongjishou\",\"data\":[{\"name\":\"冀F88\",\"vid\":\"88\",\"ischeck\":1,\"sbcs\":2}]}");
		NongjiNextActivity nx = open(NongjiNextActivity.class, next(tn));
		list(nx, R.id.nongji_next_listView);
		// The tapped name 保定 goes out as xian, matching jiBie2 of the first reply.
		assertEquals("保定", be.requests("ReportAreaDeep.do").get(1).get("xian"));
		click(nx, R.id.nongji_next_listView, 0);
		NongjiCheXinXiActivity che = open(NongjiCheXinXiActivity.class, next(nx));
		// sbcs from the row is passed on as a string.
		assertEquals("2", che.getIntent().getStringExtra("sbcs"));
		ListView l = list(che, R.id.nongji_chexinxi_listview);
		View row = l.getAdapter().getView(0, null, l);
		assertEquals("25", ((TextView) row.findViewById(R.id.item_nongji_chexinxi_dangqianshendu)).getText().toString());
		// The qualifying depth comes from CHE's shendu25 with a 厘米 unit, while the current depth
		// 25 comes from STATE without one.
		assertEquals("28厘米", ((TextView) row.findViewById(R.id.item_nongji_chexinxi_hegeshendu)).getText().toString());
		assertEquals("139", ((TextView) row.findViewById(R.id.item_nongji_chexinxi_lianxifangshi)).getText().toString());
		row.findViewById(R.id.item_nongji_chexinxi_gongkuangchaxun).performClick();
		Intent gk = next(che);
		assertEquals(GongKuangChaXunActivity.class.getName(), gk.getComponent().getClassName());
		assertEquals("IM88", gk.getStringExtra("imei"));
		row.findViewById(R.id.item_nongji_chexinxi_daohang).performClick();
		NongjiCheDiTuActivity map = open(NongjiCheDiTuActivity.class, next(che));
		map.findViewById(R.id.biaoti_title_right).performClick();
		// 38.51 is STATE's lat 38.5 plus lat2 0.01.
		assertEquals(38.51, next(map).getDoubleExtra("gugelat", 0), 1e-9);
	}

	@Test
	public void allMachinesRefuseBackEntry() {
		be.reply("ReportAreaDeep.do", "all", "{\"ztm\":\"0\",\"jiBie\":\"nongjishou\",\"jiBie2\":\"no\",\"data\":[{\"name\":\"冀F88\",\"vid\":\"88\"}]}");
		AllNongJiActivity all = open(AllNongJiActivity.class, intent(AllNongJiActivity.class));
		list(all, R.id.nongji_next_listView);
		// The all-machines list is requested with shi set to no.
		assertEquals("no", be.requests("ReportAreaDeep.do").get(0).get("shi"));
		click(all, R.id.nongji_next_listView, 0);
		NongjiCheXinXiActivity che = open(NongjiCheXinXiActivity.class, next(all));
		ListView l = list(che, R.id.nongji_chexinxi_listview);
		l.getAdapter().getView(0, null, l).findViewById(R.id.item_nongji_chexinxi_dkbulu).performClick();
		// The same detail screen refuses 补录 when reached from the all-machines list.
		assertEquals("全部农机里面不能使用补录功能", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void allMachinesFailedReplyEndsTheWait() {
		// ztm 1 marks a failed load: the screen must toast, hide the progress bar and not request
		// again.
		be.reply("ReportAreaDeep.do", "all", "{\"ztm\":\"1\"}");
		AllNongJiActivity all = open(AllNongJiActivity.class, intent(AllNongJiActivity.class));
		Ui.waitUntil(() -> "数据加载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, all.findViewById(R.id.nongji_next_progressBar).getVisibility());
		assertEquals(1, be.requests("ReportAreaDeep.do").size());
	}

	@Test
	public void dryingTowerReadingsAndAlarms() {
		prefs("mokuai", "mokuai", "honggantaanquan");
		be.reply("ReportAreaDeep.do", "{\"ztm\":\"0\",\"jiBie\":\"nongjishou\",\"jiBie2\":\"no\",\"data\":[{\"name\":\"塔1\",\"vid\":\"88\",\"ischeck\":0}]}");
		be.reply("VehicleState.do", "hongganta", "{\"data\":{\"88\":{\"params\":{\"t_one\":36.456,\"t_two\":40,\"liu1\":1,\"liu2\":2,\"liu3\":3,\"vol1\":220,\"vol2\":221,\"vol3\":222}}}}");
		be.reply("nBaoJing.do", "list", "{\"data\":[{\"cph\":\"塔1\",\"alert_type2\":\"高温\",\"alert_time\":\"t1\",\"end_time\":\"t2\",\"alert_content\":\"90度\"}]}");
		TotalsActivity tn = nongjiTab();
		list(tn, R.id.nongji_listView);
		assertEquals("hongganta", be.requests("ReportAreaDeep.do").get(0).get("m"));
		click(tn, R.id.nongji_listView, 0);
		HongGanTaAnQuanShiShiXinXiActivity hgt = open(HongGanTaAnQuanShiShiXinXiActivity.class, next(tn));
		// 36.456 is shown rounded to two decimals as 36.46.
		Ui.waitUntil(() -> text(hgt, R.id.honggantaanquan_shishixinxi_wendu1).equals("36.46"));
		hgt.findViewById(R.id.honggantaanquan_shishixinxi_baojingbu).performClick();
		HongGanTaAnQuanBaoJingLieBiaoActivity bj = open(HongGanTaAnQuanBaoJingLieBiaoActivity.class, next(hgt));
		Ui.waitUntil(() -> ((ListView) bj.findViewById(R.id.honggantaanquanbaojingliebiao_listView)).getAdapter().getCount() == 1);
		// The alarm list is requested for the tower's vid with alert type 烘干塔.
		assertEquals("88", be.requests("nBaoJing.do").get(0).get("vhcids"));
		assertEquals("烘干塔", be.requests("nBaoJing.do").get(0).get("alertType"));
	}

	@Test
	public void otherToolPhotosKeepTheCheckedOnesOnTheServer() {
		// check_content holds four file names followed by three 0 fields, all separated by $.
		be.reply("NNongjiCheck.do", "getOne", "{\"ztm\":\"0\",\"data\":{\"check_content\":\"a.jpg$b.jpg$c.jpg$d.jpg$0$0$0\"}}");
		be.reply("NNongjiCheck.do", "check", "{\"ztm\":\"0\"}");
		NongJiQiTaLiJuZhaoPianActivity q = open(NongJiQiTaLiJuZhaoPianActivity.class, intent(NongJiQiTaLiJuZhaoPianActivity.class).putExtra("vhcid", "88"));
		// A request for a.jpg shows that the photo downloads have started.
		Ui.waitUntil(() -> be.requests("a.jpg").size() > 0);
		q.findViewById(R.id.biaoti_title_rightbutton2).performClick();
		Ui.waitUntil(q::isFinishing);
		// Request 1 is the check save, and it must send back the same content, keeping every photo
		// already on the server.
		assertEquals("a.jpg$b.jpg$c.jpg$d.jpg$0$0$0", be.requests("NNongjiCheck.do").get(1).get("check_content"));
	}
}

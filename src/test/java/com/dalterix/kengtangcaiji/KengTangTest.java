/*
 * Robolectric tests of the 坑塘采集 screens against a local BackEnd with canned replies for
 * wxCgXinxi.do and Ktzj.do. Setup stores user id kt5 in the login preferences, and the tests check
 * that requests carry it as u. One test walks from the town list through the village list and
 * record list to the record form, then saves an edit. Another drives paging and search on the
 * record list, and a third fills the older new-record form from its three spinners. The BackEnd is
 * stopped after each test.
 */
package com.dalterix.kengtangcaiji;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import backend.BackEnd;
import com.dalterix.rengongzhijian.WeiXianCeSuoCunLieBiaoActivity;
import com.dalterix.rengongzhijian.WeiXianCeSuoXiangZhenLieBiaoActivity;
import com.dalterix.rengongzhijian.WeiXianTest;
import com.example.dalterix.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import testing.Ui;

/** 坑塘采集: edit a pond record of a 威县 village (坑塘 account), and the older new-record form. */
@RunWith(RobolectricTestRunner.class)
public class KengTangTest {
	private BackEnd be;
	private Application app;

	@Before
	public void start() throws Exception {
		be = new BackEnd();
		app = RuntimeEnvironment.getApplication();
		// The screens read the user id from this preference file; commit writes it before any
		// activity starts.
		app.getSharedPreferences("ktcjzhlogin_success", Context.MODE_PRIVATE).edit().putString("userid", "kt5").commit();
	}

	@After
	public void stop() {
		be.stop();
	}

	/**
	 * Taps a row by position, using the position as the id too, with no row view needed.
	 */
	private static void click(Object list, int pos) {
		((AdapterView<?>) list).performItemClick(null, pos, pos);
	}

	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void pondRecordEditWithPondAccount() {
		be.reply("wxCgXinxi.do", "getArea", "{\"ztm\":\"0\",\"msg\":\"ok\",\"data\":[{\"name\":\"洺州镇\",\"code\":\"101\"}]}");
		be.reply("Ktzj.do", "infoList", "{\"ztm\":\"0\",\"data\":[{\"name\":\"T1\",\"operateTime\":\"2020\",\"completeness\":80,\"id\":66}]}");
		be.reply("Ktzj.do", "findOneById", "{\"ztm\":\"0\",\"data\":{\"imei\":\"IM1\",\"ktbh\":\"T1\",\"ktqsgr\":\"\",\"ktqs\":\"村集体\",\"dkwz\":\"村东\","
				+ "\"isxskt\":1,\"isys\":0,\"shuishen\":2,\"ktcd\":10.5,\"ktkd\":8,\"ktsd\":3,\"isyj\":0,\"ktzzdw\":\"\",\"hjws\":\"1$0$0$0\","
				+ "\"ktsz\":\"路$田$渠$村\",\"remark\":\"\",\"ktcontent\":\"0$0$0$0$0$0\"}}");
		be.reply("Ktzj.do", "save", "{\"ztm\":\"0\"}");
		// The bz extra kengtang makes the shared 威县 town list serve the pond account.
		Intent ii = new Intent(app, WeiXianCeSuoXiangZhenLieBiaoActivity.class).putExtra("bz", "kengtang");
		WeiXianCeSuoXiangZhenLieBiaoActivity towns = Robolectric.buildActivity(WeiXianCeSuoXiangZhenLieBiaoActivity.class, ii).setup().get();
		WeiXianTest.loaded(towns);
		click(towns.findViewById(R.id.zhijianjiluliebiao_listview), 0);
		WeiXianCeSuoCunLieBiaoActivity cuns = Robolectric.buildActivity(WeiXianCeSuoCunLieBiaoActivity.class, shadowOf(towns).getNextStartedActivity()).setup().get();
		WeiXianTest.loaded(cuns);
		click(cuns.findViewById(R.id.zhijianjiluliebiao_listview), 0);
		KengTangShuJuLieBiaoActivity list = Robolectric.buildActivity(KengTangShuJuLieBiaoActivity.class, shadowOf(cuns).getNextStartedActivity()).setup().get();
		// The one record plus one more row, 2 in all.
		Ui.waitUntil(() -> ((AdapterView<?>) list.findViewById(R.id.hancegaizaozhijianliebiao_listview)).getAdapter().getCount() == 2);
		// By this point, every request, getArea and infoList alike, must carry the pond account's
		// id.
		for (BackEnd.Request r : be.requests()) {
			assertEquals(r.path, "kt5", r.get("u"));
		}
		click(list.findViewById(R.id.hancegaizaozhijianliebiao_listview), 0);
		KengTangShuJuXiangQingActivity xq = Robolectric.buildActivity(KengTangShuJuXiangQingActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// The form has loaded once findOneById's imei fills the device field.
		Ui.waitUntil(() -> "IM1".equals(((EditText) xq.findViewById(R.id.tianbaoshuju_shebeihao)).getText().toString()));
		// An empty location must stop the save with a toast.
		type(xq, R.id.tianbaoshuju_ktweizhi, "");
		xq.findViewById(R.id.tianbaoshuju_savebutton).performClick();
		assertEquals("请输入坑塘位置", ShadowToast.getTextOfLatestToast());
		type(xq, R.id.tianbaoshuju_ktweizhi, "村西");
		xq.findViewById(R.id.tianbaoshuju_savebutton).performClick();
		Ui.waitUntil(() -> xq.isFinishing());
		// Ktzj.do requests in order: infoList, findOneById, then the save at index 2.
		BackEnd.Request s = be.requests("Ktzj.do").get(2);
		assertEquals("save", s.get("m"));
		assertEquals("66", s.get("id"));
		// area_code comes from the tapped town's code 101; hjws is the loaded record's value, sent
		// back unchanged.
		assertEquals("101", s.get("area_code"));
		assertEquals("村西", s.get("dkwz"));
		assertEquals("1$0$0$0", s.get("hjws"));
		assertEquals("kt5", s.get("u"));
	}

	/** A full page (15 rows) gives a 有 row; tapping it twice loads one page, and scrolling during a search shows no rows that are gone. */
	@Test
	public void loadMoreTwiceAndScrollDuringSearch() {
		be.reply("Ktzj.do", "infoList", Ui.page("{\"name\":\"T%1$d\",\"operateTime\":\"2020\",\"completeness\":80,\"id\":%1$d}"));
		Intent ii = new Intent(app, KengTangShuJuLieBiaoActivity.class).putExtra("xiang", "洺州镇").putExtra("cun", "一村").putExtra("code", "101");
		KengTangShuJuLieBiaoActivity list = Robolectric.buildActivity(KengTangShuJuLieBiaoActivity.class, ii).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.hancegaizaozhijianliebiao_listview);
		View probar = list.findViewById(R.id.hancegaizaozhijianliebiao_probar);
		// Ui.page gives a full page of 15, so the list has 16 rows: the page plus the 有 row at
		// position 15.
		Ui.waitUntil(() -> lv.getCount() == 16 && probar.getVisibility() == View.GONE);
		// Two taps on the 有 row before the page arrives must fetch only one page: 2 requests and
		// 15 + 15 + 1 = 31 rows.
		click(lv, 15);
		click(lv, 15);
		Ui.waitUntil(() -> lv.getCount() >= 31 && probar.getVisibility() == View.GONE);
		assertEquals(2, be.requests("Ktzj.do").size());
		assertEquals(31, lv.getCount());
		// A search starts over; scrolling a full list height while it loads must not show earlier
		// rows, which leaves the first page and its 有 row, 16.
		list.findViewById(R.id.hancegaizaoyslxliebiao_button).performClick();
		lv.scrollListBy(lv.getHeight());
		Ui.waitUntil(() -> probar.getVisibility() == View.GONE);
		assertEquals(16, lv.getCount());
		// A non-JSON reply to a second search must still hide the progress bar.
		be.reply("Ktzj.do", "infoList", "<html>502</html>");
		list.findViewById(R.id.hancegaizaoyslxliebiao_button).performClick();
		Ui.waitUntil(() -> probar.getVisibility() == View.GONE);
	}

	@Test
	public void olderNewRecordForm() {
		be.reply("Ktzj.do", "save", "{\"ztm\":\"0\"}");
		// The alias extra is sent back as wlalias.
		Intent ii = new Intent(app, KengTangCaiJiTianBaoShuJuActivity.class).putExtra("alias", "dev1");
		KengTangCaiJiTianBaoShuJuActivity tb = Robolectric.buildActivity(KengTangCaiJiTianBaoShuJuActivity.class, ii).setup().get();
		// With nothing chosen, the first check is for the town.
		tb.findViewById(R.id.tianbaoshuju_savebutton).performClick();
		assertEquals("请选择乡镇", ShadowToast.getTextOfLatestToast());
		((Spinner) tb.findViewById(R.id.tianbaoshuju_xiangspinner)).setSelection(3);
		// Idle the main looper after each selection so its callback runs before the next spinner
		// is set.
		ShadowLooper.idleMainLooper();
		((Spinner) tb.findViewById(R.id.tianbaoshuju_cunspinner)).setSelection(2);
		ShadowLooper.idleMainLooper();
		((Spinner) tb.findViewById(R.id.tianbaoshuju_xcrspinner)).setSelection(1);
		ShadowLooper.idleMainLooper();
		type(tb, R.id.tianbaoshuju_ktbianhao, "T9");
		tb.findViewById(R.id.tianbaoshuju_savebutton).performClick();
		Ui.waitUntil(() -> tb.isFinishing());
		// The save is the only Ktzj.do request, posted under /xxdz/.
		BackEnd.Request r = be.requests("Ktzj.do").get(0);
		assertEquals("/xxdz/Ktzj.do", r.path);
		// Positions 3, 2 and 1 pick 章台镇, the village 章台镇二村 and 巡查人一.
		assertEquals("章台镇", r.get("xiang"));
		assertEquals("章台镇二村", r.get("cun"));
		assertEquals("巡查人一", r.get("xcfzr"));
		assertEquals("T9", r.get("ktbh"));
		// No location was typed, and dkwz is sent as wu$wu.
		assertEquals("wu$wu", r.get("dkwz"));
		assertEquals("dev1", r.get("wlalias"));
	}
}

/*
 * Exercises TotalsActivity as it is built after a failed banner reply. The tests cover tab
 * switching by title and row counts, the update dialog, and the home news flow from a picked place
 * to the news detail and the 更多 list. Each test gets a fresh BackEnd in setUp, stopped in
 * tearDown, so replies set in one test never reach another.
 */
package com.example.dalterix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dalterix.shengshixiansanjiliandong.City_cnActivity;
import com.dalterix.xinwen.XinWenGengDuoLieBiaoActivity;
import com.dalterix.xinwen.XinWenXiangQingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackEnd;
import testing.Ui;

/** The four tabs, the home news list of the place picked, its 更多 page, and the update check. */
@RunWith(RobolectricTestRunner.class)
public class TotalsActivityTest {
	private BackEnd be;

	@Before
	public void setUp() throws Exception {
		be = new BackEnd();
	}

	@After
	public void tearDown() {
		be.stop();
	}

	@Test
	public void tabsSwitch() {
		TotalsActivity totals = Screens.totals();
		totals.findViewById(R.id.tabbar_text_third).performClick();
		assertEquals("消息", Screens.text(totals, R.id.biaoti_title));
		// The 消息 tab shows 5 rows and the 发布 tab below shows 8, with no server reply set.
		assertEquals(5, ((ListView) totals.findViewById(R.id.xinxi_listview)).getCount());
		totals.findViewById(R.id.tabbar_image_four).performClick();
		assertEquals("我的", Screens.text(totals, R.id.biaoti_title));
		ListView wode = (ListView) totals.findViewById(R.id.geren_listview);
		assertEquals("农友登录", Screens.row(wode, 0, R.id.item_wodeview_name_textView));
		// Row 3 of 我的 shows the add-account prompt while no account is stored.
		assertEquals("点击添加账号", Screens.row(wode, 3, R.id.item_wodeview_zhanghaolist_textView2));
		totals.findViewById(R.id.tabbar_text_second).performClick();
		assertEquals("发布", Screens.text(totals, R.id.biaoti_title));
		assertEquals(8, ((ListView) totals.findViewById(R.id.fabuview_listView)).getCount());
		totals.findViewById(R.id.tabbar_text_first).performClick();
		assertEquals("首页", Screens.text(totals, R.id.biaoti_title));
	}

	@Test
	public void updateCheckOffersNewVersion() {
		// A reply naming version 9.9 is expected to bring up the 有新版本 dialog once Totals is built.
		be.reply("update.txt", "{\"version\":\"9.9\",\"url\":\"" + be.url() + "/dalterix.apk\"}");
		Screens.totals();
		Ui.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("有新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void newsListAndMorePage() {
		be.reply("XXinWenZiXun.do", "getAll", "{\"ztm\":\"0\",\"data\":["
				+ "{\"title\":\"小麦开镰\",\"author\":\"农机站\",\"time\":\"2026-06-01\",\"id\":11},"
				+ "{\"title\":\"玉米播种\",\"author\":\"农技站\",\"time\":\"2026-06-08\",\"id\":12}]}");
		TotalsActivity totals = Screens.totals();
		ListView news = (ListView) totals.findViewById(R.id.shouye_listView);
		// The news follows the place: here one picked by hand in the city list (the location fix does the same).
		totals.findViewById(R.id.biaoti_titleleft_textview).performClick();
		Intent city = shadowOf(totals).getNextStartedActivity();
		assertEquals(City_cnActivity.class.getName(), city.getComponent().getClassName());
		// The city screen's result is handed back directly, with code 7 and the three place
		// extras.
		shadowOf(totals).receiveResult(city, 7,
				new Intent().putExtra("sheng", "河南省").putExtra("shi", "周口市").putExtra("xian", "商水县"));
		Ui.waitUntil(() -> news.getCount() == 2);
		assertEquals("商水县", Screens.text(totals, R.id.biaoti_titleleft_textview));
		// The home list asks for tiao=6 together with the picked county.
		assertEquals("6", be.requests("XXinWenZiXun.do").get(0).get("tiao"));
		assertEquals("商水县", be.requests("XXinWenZiXun.do").get(0).get("xian"));
		// Row 1 is the second record, so tapping it passes that record's id 12 as the string xwid.
		assertEquals("玉米播种", Screens.row(news, 1, R.id.item_shouyexinwen_new_text1));
		assertEquals("2026-06-08", Screens.row(news, 1, R.id.item_shouyexinwen_new_text2));
		shadowOf(news).performItemClick(1);
		Intent detail = shadowOf(totals).getNextStartedActivity();
		assertEquals(XinWenXiangQingActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("12", detail.getStringExtra("xwid"));

		totals.findViewById(R.id.shouye_xinwengengduo).performClick();
		XinWenGengDuoLieBiaoActivity more = Screens.open(totals, XinWenGengDuoLieBiaoActivity.class);
		ListView list = (ListView) more.findViewById(R.id.zhaononghuo_listView);
		// Two records plus a final row make 3; the final row reads 全部加载完成.
		Ui.waitUntil(() -> list.getCount() == 3);
		assertEquals("新闻资讯", Screens.text(more, R.id.biaoti_title));
		// The 更多 page asks for tiao=15 and sends the picked city.
		assertEquals("15", be.requests("XXinWenZiXun.do").get(1).get("tiao"));
		assertEquals("周口市", be.requests("XXinWenZiXun.do").get(1).get("shi"));
		// Row 0 joins the author and the time with one space.
		assertEquals("农机站 2026-06-01", Screens.row(list, 0, R.id.item_shouyexinwen_new_text2));
		assertEquals("全部加载完成", Screens.row(list, 2, R.id.item_fenyejiazai_text));
	}
}

/*
 * Runs the 商水 toilet-survey screens against the fake server, using the "sscjzhlogin_success" login
 * preference for user "ss3". One test walks from town to village to record list to record detail
 * and saves the record unchanged. The other checks that the paged record list copes with a double
 * load-more tap, a search and a scroll during a pending page.
 */
package com.dalterix.shangshuicecai;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import backend.BackEnd;
import com.example.dalterix.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testing.Ui;

/** 商水厕采 on its own server: town → village → record list → edit and save a record. */
@RunWith(RobolectricTestRunner.class)
public class ShangShuiCeCaiTest {
	private BackEnd be;

	@After
	public void stop() {
		be.stop();
	}

	private static <T extends Activity> T pick(Activity from, Class<T> c, int listId) {
		AdapterView<?> l = from.findViewById(listId);
		// Waits until the list has at least two rows before tapping the first one, at position 0.
		// The next screen is then set up from the intent that the tap started.
		Ui.waitUntil(() -> l.getAdapter().getCount() >= 2);
		l.performItemClick(null, 0, 0);
		return Robolectric.buildActivity(c, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	@Test
	public void toiletRecordEdit() throws Exception {
		be = new BackEnd();
		be.reply("wxCgXinxi.do", "getArea", "{\"ztm\":\"0\",\"msg\":\"ok\",\"data\":[{\"name\":\"城关乡\",\"code\":\"201\"},{\"name\":\"练集镇\",\"code\":\"202\"}]}");
		be.reply("wxCgXinxi.do", "findInfo", "{\"ztm\":\"0\",\"data\":[{\"imei\":\"IM2\",\"dot\":7,\"user_id\":9,\"operator_time\":\"2020\",\"id\":55,"
				+ "\"cs_type\":1,\"cs_case\":1,\"existing_problem\":\"0$0$0$0$0$0$0$0$0$0$1\",\"remark\":\"\",\"is_permanent\":1,\"gzsj\":2018,\"photos\":\"0$0$0$0$0$0\"}]}");
		be.reply("wxCgXinxi.do", "save", "{\"ztm\":\"0\",\"msg\":\"操作成功!\"}");
		RuntimeEnvironment.getApplication().getSharedPreferences("sscjzhlogin_success", Context.MODE_PRIVATE).edit().putString("userid", "ss3").commit();
		ShangShuiCeCaiXiangZhenLieBiaoActivity towns = Robolectric.buildActivity(ShangShuiCeCaiXiangZhenLieBiaoActivity.class).setup().get();
		ShangShuiCeCaiCunLieBiaoActivity cuns = pick(towns, ShangShuiCeCaiCunLieBiaoActivity.class, R.id.zhijianjiluliebiao_listview);
		ShangShuiCeCaiZhiJianLieBiaoActivity list = pick(cuns, ShangShuiCeCaiZhiJianLieBiaoActivity.class, R.id.zhijianjiluliebiao_listview);
		ShangShuiCeCaiTianBaoXiangQingActivity xq = pick(list, ShangShuiCeCaiTianBaoXiangQingActivity.class, R.id.hancegaizaozhijianliebiao_listview);
		EditText ddh = xq.findViewById(R.id.tianbaoshuju_dadinahao);
		// The detail shows the stored dot 7 as "d7". That text appearing means the record reply
		// has been applied.
		Ui.waitUntil(() -> "d7".equals(ddh.getText().toString()));
		// The town request uses the fixed code 411623. The village request uses the picked town's
		// code: 城关乡 gives 201.
		assertEquals("411623", be.requests("wxCgXinxi.do").get(0).get("code"));
		assertEquals("201", be.requests("wxCgXinxi.do").get(1).get("code"));
		xq.findViewById(R.id.tianbaoshuju_savebutton).performClick();
		Ui.waitUntil(() -> xq.isFinishing());
		// The save is the fifth request on this path, after two getArea calls and the findInfo
		// calls for the list and the detail.
		BackEnd.Request r = be.requests("wxCgXinxi.do").get(4);
		assertEquals("save", r.get("m"));
		assertEquals("/txns/wxCgXinxi.do", r.path);
		assertEquals("商水", r.get("xian"));
		assertEquals("55", r.get("id"));
		// Unedited fields go back as loaded: the "d7" field returns to dot "7", and gzsj and
		// existing_problem are passed through. The user id in "u" comes from the saved login.
		assertEquals("7", r.get("dot"));
		assertEquals("2018", r.get("gzsj"));
		assertEquals("0$0$0$0$0$0$0$0$0$0$1", r.get("existing_problem"));
		assertEquals("ss3", r.get("u"));
	}

	@Test
	public void recordListWhileAPageLoads() throws Exception {
		be = new BackEnd();
		be.reply("wxCgXinxi.do", "findInfo", Ui.page("{\"imei\":\"I\",\"dot\":1,\"user_id\":2,\"operator_time\":\"t\",\"id\":%d}"));
		Intent ii = new Intent(RuntimeEnvironment.getApplication(), ShangShuiCeCaiZhiJianLieBiaoActivity.class).putExtra("xiang", "城关乡").putExtra("cun", "东关村").putExtra("code", "201");
		ShangShuiCeCaiZhiJianLieBiaoActivity list = Robolectric.buildActivity(ShangShuiCeCaiZhiJianLieBiaoActivity.class, ii).setup().get();
		ListView lv = list.findViewById(R.id.hancegaizaozhijianliebiao_listview);
		Ui.loadMoreTappedTwice(lv, be, "wxCgXinxi.do");
		// The reply is switched to HTML before the search, so that search fails. The overlay must
		// still hide after the scroll.
		be.reply("wxCgXinxi.do", "findInfo", "<html>502 Bad Gateway</html>");
		list.findViewById(R.id.hancegaizaoyslxliebiao_button).performClick();
		lv.scrollListBy(300);
		Ui.waitUntil(() -> list.findViewById(R.id.hancegaizaozhijianliebiao_probar).getVisibility() == View.GONE);
	}
}

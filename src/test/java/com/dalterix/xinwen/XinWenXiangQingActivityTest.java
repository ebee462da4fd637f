/*
 * Checks the news screens against the fake server: the list built from getAll, the tap on its
 * first row, and the detail filled from get. The reply with one news item yields two list rows.
 * The tapped item's id, 12, goes out with the detail request, and the author and time appear
 * joined by two spaces. A second test feeds four failing list replies and requires the progress
 * overlay to hide after each one.
 */
package com.dalterix.xinwen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackEnd;
import com.example.dalterix.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testing.Ui;

@RunWith(RobolectricTestRunner.class)
public class XinWenXiangQingActivityTest {
	private BackEnd be;

	@After
	public void stop() {
		be.stop();
	}

	@Test
	public void showsTheNewsItem() throws Exception {
		be = new BackEnd();
		be.reply("XXinWenZiXun.do", "get", "{\"ztm\":\"0\",\"data\":{\"title\":\"小麦开镰\",\"author\":\"农机站\",\"time\":\"2026-06-01\",\"neirong\":\"今年小麦丰收\"}}");
		be.reply("XXinWenZiXun.do", "getAll", "{\"ztm\":\"0\",\"data\":[{\"title\":\"小麦开镰\",\"author\":\"农机站\",\"time\":\"2026-06-01\",\"id\":12}]}");
		Intent more = new Intent(RuntimeEnvironment.getApplication(), XinWenGengDuoLieBiaoActivity.class)
				.putExtra("sheng", "河南省").putExtra("shi", "周口市").putExtra("xian", "商水县");
		XinWenGengDuoLieBiaoActivity list = Robolectric.buildActivity(XinWenGengDuoLieBiaoActivity.class, more).setup().get();
		ListView lv = list.findViewById(R.id.zhaononghuo_listView);
		Ui.waitUntil(() -> lv.getAdapter().getCount() == 2);
		lv.performItemClick(null, 0, 0);
		Intent ii = shadowOf(list).getNextStartedActivity();
		XinWenXiangQingActivity a = Robolectric.buildActivity(XinWenXiangQingActivity.class, ii).setup().get();
		TextView nr = a.findViewById(R.id.zsbgzhishidajiangtangxiangqing_new_neirong);
		Ui.waitUntil(() -> "今年小麦丰收".equals(nr.getText().toString()));
		assertEquals("农机站  2026-06-01", ((TextView) a.findViewById(R.id.zsbgzhishidajiangtangxiangqing_new_fbtime)).getText().toString());
		// The list's getAll is request 0 on this path, so the detail's get is request 1.
		assertEquals("12", be.requests("XXinWenZiXun.do").get(1).get("id"));
	}

	@Test
	public void failedListReplyHidesTheOverlay() throws Exception {
		be = new BackEnd();
		// The failing replies are a nonzero ztm, another error code, an empty body and an HTML
		// page. Each list is built without intent extras.
		for (String reply : new String[] {"{\"ztm\":\"9\"}", "{\"ztm\":\"000103\"}", "", "<html>502</html>"}) {
			be.reply("XXinWenZiXun.do", "getAll", reply);
			XinWenGengDuoLieBiaoActivity list = Robolectric.buildActivity(XinWenGengDuoLieBiaoActivity.class).setup().get();
			Ui.waitUntil(() -> list.findViewById(R.id.zhaononghuo_probar).getVisibility() == View.GONE);
		}
	}
}

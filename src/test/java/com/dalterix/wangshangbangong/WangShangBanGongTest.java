/*
 * Follows office file distribution from the menu to the file list and then a file's detail,
 * checking the requests behind each step. The server prefix comes from preferences and here points
 * at the local backend under "/oa/", so the recorded path shows the prefix was used.
 */
package com.dalterix.wangshangbangong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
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
public class WangShangBanGongTest {
	private BackEnd be;

	@After
	public void stop() {
		be.stop();
	}

	@Test
	public void fileListThenDetail() throws Exception {
		be = new BackEnd();
		// fuwuqi_url holds a full base URL here, and requests land at that prefix plus the
		// endpoint name.
		RuntimeEnvironment.getApplication().getSharedPreferences("wsbgzhlogin_success", Context.MODE_PRIVATE).edit()
				.putString("userid", "u7").putString("fuwuqi_url", be.url() + "/oa/").commit();
		be.reply("CdWenjianxiafa.do", "list", "{\"ztm\":\"0\",\"data\":[{\"title\":\"春耕通知\",\"timemark\":\"2026-03-01\",\"id\":41}]}");
		be.reply("CdWenjianxiafa.do", "get", "{\"ztm\":\"0\",\"data\":{\"title\":\"春耕通知\",\"timemark\":\"2026-03-01\",\"neirong\":\"各乡镇做好准备\"}}");

		WangShangBanGongActivity menu = Robolectric.buildActivity(WangShangBanGongActivity.class).setup().get();
		ListView menuList = menu.findViewById(R.id.gongxuliebiao_listView);
		// Menu row 0 starts no activity; row 1 opens the file list.
		menuList.performItemClick(null, 0, 0);
		assertNull(shadowOf(menu).getNextStartedActivity());
		menuList.performItemClick(null, 1, 1);
		Intent toList = shadowOf(menu).getNextStartedActivity();
		// The list screen receives its title through the "bt" extra.
		assertEquals("文件下发", toList.getStringExtra("bt"));

		WangShangBanGongDataLieBiaoActivity list = Robolectric.buildActivity(WangShangBanGongDataLieBiaoActivity.class, toList).setup().get();
		ListView lv = list.findViewById(R.id.wsbgdataliebiao_listView);
		// One file in the reply, yet the list is awaited at a count of 2.
		Ui.waitUntil(() -> lv.getAdapter().getCount() == 2);
		assertEquals("u7", be.requests("CdWenjianxiafa.do").get(0).get("u"));
		lv.performItemClick(null, 0, 0);
		Intent toDetail = shadowOf(list).getNextStartedActivity();

		WangShangBanGongXiangQingActivity detail = Robolectric.buildActivity(WangShangBanGongXiangQingActivity.class, toDetail).setup().get();
		TextView nr = detail.findViewById(R.id.zsbgzhishidajiangtangxiangqing_new_neirong);
		Ui.waitUntil(() -> "各乡镇做好准备".equals(nr.getText().toString()));
		// The second request is the detail fetch, carrying the tapped file's id.
		BackEnd.Request r = be.requests("CdWenjianxiafa.do").get(1);
		assertEquals("41", r.get("id"));
		assertEquals("/oa/CdWenjianxiafa.do", r.path);
	}
}

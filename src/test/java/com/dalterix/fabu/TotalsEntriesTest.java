/*
 * Checks where the home screen leads. Four home modules and four rows of the 发布 tab list are each
 * clicked, and the next started activity must be the expected screen. Several login preference
 * files are seeded first, and TotalsActivity is given empty banner arrays so it can be built.
 */
package com.dalterix.fabu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import backend.BackEnd;
import com.dalterix.anquanjianli.AnQuanJianLiLieBiaoActivity;
import com.dalterix.chagongxu.GongXuLieBiaoActivity;
import com.dalterix.chazhoubian.ZhouBianLieBiaoActivity;
import com.dalterix.mianbaosuyuan.MianBaoSuYuanNewShouYeActivity;
import com.example.dalterix.R;
import com.example.dalterix.TotalsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Where the farmer services start: four home modules and the 发布 tab. */
@RunWith(RobolectricTestRunner.class)
public class TotalsEntriesTest {

	@Test
	public void homeModulesAndPublishTab() throws Exception {
		// No replies are registered; the server only has to exist while the home screen starts.
		BackEnd be = new BackEnd();
		android.content.Context c = RuntimeEnvironment.getApplication();
		// One user id each is stored for the farmer, safety supervision and other logins, plus a
		// server name and a permission string, before TotalsActivity is created.
		c.getSharedPreferences("zhuce_nongyou", Context.MODE_PRIVATE).edit().putString("userid", "u7").commit();
		c.getSharedPreferences("aqjlzhlogin_success", Context.MODE_PRIVATE).edit().putString("userid", "s1").commit();
		c.getSharedPreferences("userid", Context.MODE_PRIVATE).edit().putString("userid", "m1").commit();
		c.getSharedPreferences("fuwuqi_name_url", Context.MODE_PRIVATE).edit().putString("fuwuqi_name", "19号服务器").commit();
		c.getSharedPreferences("quanxian_xshgms", Context.MODE_PRIVATE).edit().putString("quanxian", "app1").commit();
		// The three banner extras are arrays of three null strings.
		TotalsActivity t = Robolectric.buildActivity(TotalsActivity.class, new Intent().putExtra("lbttitle", new String[3])
				.putExtra("lbturl", new String[3]).putExtra("lbttzurl", new String[3])).setup().get();
		int[] modules = { R.id.shouyemokuai_one_guangjie, R.id.shouyemokuai_one_yigongli, R.id.shouyemokuai_one_anquanjianli,
				R.id.shouyemokuai_two_mianbaosuyuan };
		Class<?>[] screens = { GongXuLieBiaoActivity.class, ZhouBianLieBiaoActivity.class, AnQuanJianLiLieBiaoActivity.class,
				MianBaoSuYuanNewShouYeActivity.class };
		// modules[i] must start screens[i]; each click's Intent is taken from the activity before
		// the next click.
		for (int i = 0; i < modules.length; i++) {
			t.findViewById(modules[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
		}
		// Selecting the second tab shows the 发布 list that is looked up on the next line.
		t.findViewById(R.id.tabbar_text_second).performClick();
		ListView fabu = (ListView) t.findViewById(R.id.fabuview_listView);
		// Positions holding null are not clicked; the array index is the list position.
		Class<?>[] forms = { FaBuNongHuoActivity.class, null, null, ErShouNongJiActivity.class, null, NongChanPinActivity.class, null,
				ZhaoPinJiShouActivity.class };
		for (int i = 0; i < forms.length; i++) {
			if (forms[i] != null) {
				shadowOf(fabu).performItemClick(i);
				Intent ii = shadowOf(t).getNextStartedActivity();
				assertEquals(forms[i].getName(), ii.getComponent().getClassName());
				// Only row 0, the farm-job form, is checked for its ishzs extra; "0" matches what
				// FaBuNongHuoTest passes in.
				if (i == 0) {
					assertEquals("0", ii.getStringExtra("ishzs"));
				}
			}
		}
		be.stop();
	}
}

/*
 * Robolectric tests of the module screen. Setup seeds the fake backend with region, tool-type and
 * parameter replies. The tests then check two paths. A tapped tile stores the module and the
 * vendor and inspector ids before the totals screen opens. The title-bar menu passes the loaded
 * maps on to the terminal lookup. Each test relies on the logged-in state and the permission prefs
 * written in start.
 */
package com.torrolor.shengnongji.mokuai;

import static com.torrolor.shengnongji.Nj.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import backend.BackEnd;
import com.example.dalterix.R;
import com.torrolor.other.SerMap;
import com.torrolor.other.SerMapTwo;
import com.torrolor.shengnongji.TotalsActivity;
import com.torrolor.shengnongji.mokuai.wnt.WntActivity;
import java.lang.reflect.Field;
import java.util.HashMap;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testing.Ui;

/** The module grid from the login's permission codes, and the hub's menu. */
@RunWith(RobolectricTestRunner.class)
public class MoKuaiTest {
	private BackEnd be;

	@Before
	public void start() throws Exception {
		be = new BackEnd();
		login(be.url());
		// The grid size asserted below depends on this comma-separated code list, which includes
		// an empty entry.
		prefs("quanxian_xshgms", "quanxian", "243,239,,120");
		be.reply("ShengShiXian.do", "{\"data\":[{\"n\":\"河北\",\"d\":[{\"n\":\"保定\",\"d\":[{\"n\":\"清苑\"}]}]}]}");
		be.reply("NModuleLiType.do", "get", "{\"data\":[{\"n\":\"深松\",\"d\":[{\"n\":\"深松铲\",\"s\":7}]}]}");
		be.reply("Params.do", "{\"changshang\":[{\"id\":3,\"name\":\"甲\"},{\"id\":7,\"name\":\"乙\"}],\"zhijian\":[{\"id\":5,\"name\":\"质\"}]}");
	}

	@After
	public void stop() {
		be.stop();
	}

	@Test
	public void moduleTileStoresModuleAndOpensIt() {
		MoKuaiActivity m = open(MoKuaiActivity.class, intent(MoKuaiActivity.class));
		GridView grid = (GridView) m.findViewById(R.id.mokuai_gridView);
		assertEquals(3, grid.getAdapter().getCount());
		// The tap waits until the region and tool-type requests have been sent, so it does not
		// overlap the screen's startup loads.
		Ui.waitUntil(() -> be.requests("ShengShiXian.do").size() > 0 && be.requests("NModuleLiType.do").size() > 0);
		click(m, R.id.mokuai_gridView, 1);
		assertEquals("honggantaanquan", pref("mokuai", "mokuai"));
		Ui.waitUntil(() -> pref("shebeifandzhijianf", "changshang").length() > 0);
		// Both vendor ids from the Params reply are joined with a comma in reply order, 3 then 7;
		// the single inspector gives 5.
		assertEquals("3,7", pref("shebeifandzhijianf", "changshangid"));
		assertEquals("5", pref("shebeifandzhijianf", "zhijianid"));
		Intent tn = waitNext(m);
		assertEquals(TotalsActivity.class.getName(), tn.getComponent().getClassName());
		assertEquals("烘干塔", tn.getStringExtra("title"));
		assertEquals("u1", be.requests("Params.do").get(0).get("u"));
	}

	@Test
	public void hubMenuOpensTerminalLookupWithMaps() throws Exception {
		MoKuaiActivity m = open(MoKuaiActivity.class, intent(MoKuaiActivity.class));
		Ui.waitUntil(() -> m.shengMap.containsKey("河北") && m.zuonongMap.containsKey("深松"));
		m.findViewById(R.id.biaoti_title_right).performClick();
		// The popup is held in a private field declared on MoKuaiSSHActivity, so it is read
		// through reflection.
		Field f = MoKuaiSSHActivity.class.getDeclaredField("xiala_popup");
		f.setAccessible(true);
		ListView menu = (ListView) ((XiaLaLieBiaoPopup) f.get(m)).getContentView().findViewById(R.id.xiala_popup_list);
		assertEquals(5, menu.getAdapter().getCount());
		// Item 4 is the last of the five menu entries and leads to the terminal lookup.
		menu.performItemClick(null, 4, 4);
		Intent w = next(m);
		assertEquals(WntActivity.class.getName(), w.getComponent().getClassName());
		assertNotNull(((SerMap) w.getSerializableExtra("shengshixian")).getMap().get("河北"));
		// The tool-number map keeps the 深松铲 → 7 pair taken from the s field of the tool-type
		// reply.
		assertEquals(Integer.valueOf(7), ((HashMap<?, ?>) ((com.torrolor.other.SerMapThree) w.getSerializableExtra("nongjubianhao")).getMap()).get("深松铲"));
		assertEquals("深松铲", ((SerMapTwo) w.getSerializableExtra("zuoyenongju")).getMap().get("深松").get(0));
	}
}

/*
 * A city-level user walks from the module grid through the county list and the machine picker to
 * the dispatch form, against canned ReportAreaDeep.do and SendMsg.do replies. The second test
 * opens the form directly with its extras. It checks that an error-page reply still ends the wait
 * and reports failure.
 */
package com.torrolor.shengnongji.diaoduzhihui;

import static com.torrolor.shengnongji.Nj.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;
import android.widget.ListView;

import backend.BackEnd;
import com.example.dalterix.R;
import com.torrolor.shengnongji.mokuai.MoKuaiActivity;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import testing.Ui;

/** A city user picks a county and machines, then sends them a dispatch. */
@RunWith(RobolectricTestRunner.class)
public class DiaoDuZhiHuiTest {
	private BackEnd be;

	@Before
	public void start() throws Exception {
		be = new BackEnd();
		login(be.url());
		// Adds quanxian 120 on top of the login prefs for every test.
		prefs("quanxian_xshgms", "quanxian", "120");
	}

	@After
	public void stop() {
		be.stop();
	}

	@Test
	public void dispatchToChosenMachines() {
		// Registered without an "m" value, this reply answers ReportAreaDeep.do until it is
		// replaced before the county tap.
		be.reply("ReportAreaDeep.do", "{\"ztm\":\"0\",\"jiBie\":\"shi\",\"jiBie2\":\"xian\",\"data\":[{\"name\":\"清苑\"}]}");
		MoKuaiActivity m = open(MoKuaiActivity.class, intent(MoKuaiActivity.class));
		click(m, R.id.mokuai_gridView, 0);
		DiaoDuZhiHuiShiXianListActivity sx = open(DiaoDuZhiHuiShiXianListActivity.class, next(m));
		Ui.waitUntil(() -> ((ListView) sx.findViewById(R.id.diaoduzhihuishixianlist_listview)).getAdapter().getCount() == 1);
		// The county list's request sends shi as "no".
		assertEquals("no", be.requests("ReportAreaDeep.do").get(0).get("shi"));
		// The second reply gives one cooperative group holding two machines, vid 11 and vid 12.
		be.reply("ReportAreaDeep.do", "{\"data\":[{\"name\":\"社一\",\"data\":[{\"name\":\"冀F1\",\"vid\":11},{\"name\":\"冀F2\",\"vid\":12}]}]}");
		click(sx, R.id.diaoduzhihuishixianlist_listview, 0);
		DiaoDuZhiHuiXuanCheActivity xc = open(DiaoDuZhiHuiXuanCheActivity.class, next(sx));
		ExpandableListView l = (ExpandableListView) xc.findViewById(R.id.diaoduzhihuixuanche_listview);
		Ui.waitUntil(() -> l.getExpandableListAdapter().getGroupCount() == 1);
		BackEnd.Request q = be.requests("ReportAreaDeep.do").get(1);
		assertEquals("清苑", q.get("xian"));
		// bt is today at midnight, formatted from the test machine's clock so the check holds on
		// any day.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "T00:00:00", q.get("bt"));
		xc.findViewById(R.id.diaoduzhihuixuanche_bu_diaodu).performClick();
		// Dispatching with nothing selected only toasts "请选择车辆".
		assertEquals("请选择车辆", ShadowToast.getTextOfLatestToast());
		l.expandGroup(0);
		// After group 0 is expanded, flat position 0 is the group, 1 is 冀F1 and 2 is 冀F2, so this
		// selects vid 12, the only id sent.
		l.performItemClick(null, 2, 0);
		xc.findViewById(R.id.diaoduzhihuixuanche_bu_diaodu).performClick();
		be.reply("SendMsg.do", "{\"ztm\":\"0\"}");
		DiaoDuZhiHuiSendXinXiActivity send = open(DiaoDuZhiHuiSendXinXiActivity.class, next(xc));
		type(send, R.id.diaoduzhihuisendxinxi_biaotiedit, "秋收");
		// Content that contains a space is refused with the toast checked next, before any request
		// is sent.
		type(send, R.id.diaoduzhihuisendxinxi_neirongedit, "去 清苑");
		send.findViewById(R.id.diaoduzhihuisendxinxi_button).performClick();
		assertEquals("内容不能为空、有空格、有空行", ShadowToast.getTextOfLatestToast());
		type(send, R.id.diaoduzhihuisendxinxi_neirongedit, "去清苑");
		send.findViewById(R.id.diaoduzhihuisendxinxi_button).performClick();
		Ui.waitUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		BackEnd.Request r = be.requests("SendMsg.do").get(0);
		assertEquals("MANAGE", r.get("type"));
		assertEquals("12", r.get("ids"));
		// u comes from the userid that login stored.
		assertTrue(r.get("u").equals("u1"));
	}

	@Test
	public void sendWithErrorPageReplyEndsTheWait() {
		// An HTML error page instead of JSON must still end the form's wait.
		be.reply("SendMsg.do", "<html>500</html>");
		java.util.ArrayList<String> vids = new java.util.ArrayList<String>(java.util.Arrays.asList("12"));
		DiaoDuZhiHuiSendXinXiActivity send = open(DiaoDuZhiHuiSendXinXiActivity.class,
				intent(DiaoDuZhiHuiSendXinXiActivity.class).putExtra("biaoti", "发调度").putStringArrayListExtra("vidList", vids));
		type(send, R.id.diaoduzhihuisendxinxi_biaotiedit, "秋收");
		type(send, R.id.diaoduzhihuisendxinxi_neirongedit, "去清苑");
		send.findViewById(R.id.diaoduzhihuisendxinxi_button).performClick();
		Ui.waitUntil(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
		// The waiting overlay is GONE once the failure toast appears.
		assertEquals(android.view.View.GONE, send.findViewById(R.id.diaoduzhihuisendxinxi_backview).getVisibility());
	}
}

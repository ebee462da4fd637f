/*
 * Robolectric tests for messages. A local socket plays the push server, and the pushes it sends
 * must land in the notice and dispatch stores. A stored dispatch is then opened, marked and
 * answered. The app connects to the address saved in the fuwuqi_name_url prefs when the module
 * screen opens, sends a heartbeat frame, and acknowledges each data frame by id. Frames are text
 * of the form BDOA,type,id,length,body,BDOAEND, with the length counted in UTF-8 bytes.
 */
package com.torrolor.shengnongji.xiaoxi;

import static com.torrolor.shengnongji.Nj.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import backend.BackEnd;
import com.example.dalterix.R;
import com.torrolor.db.DbmOAmessage;
import com.torrolor.db.DbmOAmessageDiaoDu;
import com.torrolor.db.OAmessage;
import com.torrolor.other.SerMap;
import com.torrolor.shengnongji.TotalsActivity;
import com.torrolor.shengnongji.mokuai.MoKuaiActivity;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import testing.Ui;

/** The socket pushes that fill the store, notices and dispatches read from it, a reply. */
@RunWith(RobolectricTestRunner.class)
public class XiaoxiTest {
	private BackEnd be;

	@Before
	public void start() throws Exception {
		be = new BackEnd();
		login(be.url());
		prefs("mokuai", "mokuai", "shensong");
		be.reply("NDiaodu.do", "changestate", "{\"ztm\":\"0\"}");
	}

	@After
	public void stop() {
		be.stop();
	}

	/**
	 * Reads one byte at a time so it stops right after the terminator and leaves the next frame
	 * unread for the following call; it also stops at end of stream.
	 */
	private static String readUntil(InputStream in, String end) throws Exception {
		StringBuilder sb = new StringBuilder();
		byte[] b = new byte[1];
		while (!sb.toString().endsWith(end) && in.read(b) > 0) {
			sb.append((char) b[0]);
		}
		return sb.toString();
	}

	private static String packet(String id, String json) {
		// The length counts UTF-8 bytes, not chars, so each Chinese character in the body adds
		// three.
		return "BDOA,DATA," + id + "," + json.getBytes(StandardCharsets.UTF_8).length + "," + json + ",BDOAEND";
	}

	@Test
	public void pushesFillTheStores() throws Exception {
		// Port 0 lets the system pick a free port, which is then saved as the server port.
		try (ServerSocket peer = new ServerSocket(0)) {
			prefs("fuwuqi_name_url", "fuwuqi_ip", "127.0.0.1");
			prefs("fuwuqi_name_url", "fuwuqi_post", "" + peer.getLocalPort());
			open(MoKuaiActivity.class, intent(MoKuaiActivity.class));
			Socket s = peer.accept();
			InputStream in = s.getInputStream();
			// Heartbeat frame: its body, holding the logged-in user, APP_NONG and 1, is 18 bytes
			// long.
			assertEquals("BDOA,HBD,,18,{zhang,APP_NONG,1},BDOAEND", readUntil(in, "BDOAEND"));
			OutputStream out = s.getOutputStream();
			out.write((packet("17", "{\"ptype\":\"NOTICE\",\"content\":{\"msgid\":\"n1\",\"msgfrom\":\"局\",\"msgto\":\"zhang\","
					+ "\"time\":\"2026-12-14 08:00:00\",\"content\":\"明天检查\",\"attached\":\"\"}}")
					+ packet("18", "{\"ptype\":\"MANAGE\",\"content\":{\"msgfrom\":\"局\",\"msgto\":\"zhang\","
					+ "\"time\":\"2026-12-14 09:00:00\",\"content\":\"D9【调度】去清苑\",\"attached\":\"\"}}")).getBytes(StandardCharsets.UTF_8));
			out.flush();
			// Each data frame is acknowledged in order with its id and the two-byte body {}.
			assertEquals("BDOA,ACKDATA,17,2,{},BDOAEND", readUntil(in, "BDOAEND"));
			assertEquals("BDOA,ACKDATA,18,2,{},BDOAEND", readUntil(in, "BDOAEND"));
			Ui.waitUntil(() -> be.requests("NDiaodu.do").size() == 1);
			// The MANAGE push starts with the dispatch id D9, which is reported to NDiaodu.do.
			assertEquals("D9", be.requests("NDiaodu.do").get(0).get("id"));
			s.close();
		}
		List<OAmessage> notices = new DbmOAmessage(RuntimeEnvironment.getApplication()).GetOAmsgList("zhang");
		assertEquals("明天检查", notices.get(0).getContent());
		OAmessage d = new DbmOAmessageDiaoDu(RuntimeEnvironment.getApplication()).GetOAmsgList("zhang").get(0);
		assertEquals("D9", d.getUid());
		// The stored dispatch has D9 split off into the uid and the rest kept as content.
		assertEquals("【调度】去清苑", d.getContent());
	}

	@Test
	public void dispatchOpenedOnceAndAnswered() {
		OAmessage m = new OAmessage();
		m.setUid("D9");
		m.setMsgFrom("局");
		m.setMsgTo("zhang");
		// State 4 is what the badge counts here; opening the dispatch changes it to 5.
		m.setState(4);
		m.setTimestamp("2026-12-14 09:00:00");
		m.setContent("【调度】去清苑");
		m.setAttached("");
		new DbmOAmessageDiaoDu(RuntimeEnvironment.getApplication()).insert(m);
		be.reply("NDiaodu.do", "getone", "{\"ztm\":\"0\",\"data\":[{\"msg\":\"收到\"}]}");
		be.reply("NDiaodu.do", "huifu", "{\"ztm\":\"0\"}");
		TotalsActivity tn = open(TotalsActivity.class, intent(TotalsActivity.class).putExtra("title", "深松管理").putExtra("shengshixian", new SerMap()));
		tn.findViewById(R.id.tabbar_text_third).performClick();
		ListView rows = (ListView) tn.findViewById(R.id.xiaoxi_listView);
		// Row 2 of the message tab is the dispatch entry, and its badge counts the one stored
		// dispatch.
		assertEquals("1", ((java.util.Map<?, ?>) rows.getAdapter().getItem(2)).get("badge"));
		click(tn, R.id.xiaoxi_listView, 2);
		XiaoxiNextDiaoduActivity list = open(XiaoxiNextDiaoduActivity.class, next(tn));
		click(list, R.id.xiaoxi_next_listView, 0);
		// The state is updated as soon as the row is tapped, before the detail screen is opened.
		assertEquals(5, new DbmOAmessageDiaoDu(RuntimeEnvironment.getApplication()).GetOAmsgList("zhang").get(0).getState());
		XiaoXiNextDiaoDuTwoActivity two = open(XiaoXiNextDiaoDuTwoActivity.class, next(list));
		Ui.waitUntil(() -> ((ListView) two.findViewById(R.id.xiaoxi_nextdiaodu_two_listview)).getAdapter().getCount() == 1);
		two.findViewById(R.id.biaoti_title_right).performClick();
		android.app.Dialog dlg = ShadowDialog.getLatestDialog();
		dlg.findViewById(R.id.diaoduhuifudialog_button_queding).performClick();
		// An empty reply is refused in the dialog, and no huifu request goes out.
		assertEquals("回复信息不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) dlg.findViewById(R.id.diaoduhuifudialog_edit)).setText("马上到");
		dlg.findViewById(R.id.diaoduhuifudialog_button_queding).performClick();
		Ui.waitUntil(() -> be.requests("NDiaodu.do").stream().anyMatch(r -> "huifu".equals(r.get("m"))));
		// The list also holds other NDiaodu.do methods such as getone, so the reply is found by
		// its m value.
		BackEnd.Request r = be.requests("NDiaodu.do").stream().filter(x -> "huifu".equals(x.get("m"))).findFirst().get();
		assertEquals("D9", r.get("id"));
		assertEquals("马上到", r.get("msg"));
	}
}

/*
 * Starts the live-video screen with an imei and a server URL and checks the play-command requests
 * sent to that server. The first ZhiLing2.do request goes out when the screen starts, and tapping
 * the third line sends a second one.
 */
package com.example.dalterix;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackEnd;
import testing.Ui;

/** Live video: the play command goes to the machine's server, again with the line picked. */
@RunWith(RobolectricTestRunner.class)
public class NongJiShiPinZhiBoTest {

	@Test
	public void playCommandPerLine() throws Exception {
		BackEnd be = new BackEnd();
		try {
			be.reply("ZhiLing2.do", "fasong", "{\"ztm\":\"0\"}");
			Intent ii = new Intent(RuntimeEnvironment.getApplication(), NongJiShiPinZhiBoActivity.class)
					.putExtra("imei", "860001").putExtra("url", be.url() + "/nj/");
			NongJiShiPinZhiBoActivity a = Robolectric.buildActivity(NongJiShiPinZhiBoActivity.class, ii).setup().get();
			// The success toast shows that the first reply was handled before the line is changed.
			Ui.waitUntil(() -> "下发指令成功,请稍等".equals(ShadowToast.getTextOfLatestToast()));
			a.findViewById(R.id.nongjishipinzhibo_xianlu3).performClick();
			Ui.waitUntil(() -> be.requests("ZhiLing2.do").size() == 2);
			BackEnd.Request r = be.requests("ZhiLing2.do").get(1);
			assertEquals("BFXLXZ_3", r.get("nr"));
			assertEquals("860001", r.get("imei"));
			assertEquals("qt_901", r.get("zl"));
			// The request path keeps the /nj/ prefix taken from the url extra.
			assertEquals("/nj/ZhiLing2.do", r.path);
		} finally {
			be.stop();
		}
	}
}

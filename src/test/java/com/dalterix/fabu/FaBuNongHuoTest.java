/*
 * Runs the farm-job posting form end to end against a stub BackEnd. Canned replies for the option
 * lists and the save call are registered before the activity starts. The form is then filled, both
 * dates are chosen through the real DatePickerDialog, and a location comes back as an activity
 * result. The same form is saved as a draft and then published, and the two recorded
 * XNongJiZuoYe.do requests are compared in that order.
 */
package com.dalterix.fabu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import backend.BackEnd;
import com.example.dalterix.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testing.Ui;

/** 发布农活: the same form saved as a draft, then published. */
@RunWith(RobolectricTestRunner.class)
public class FaBuNongHuoTest {
	private BackEnd be;

	@After
	public void tearDown() {
		// be is assigned in the test body, not in a @Before, so this teardown relies on the test
		// having created the server.
		be.stop();
	}

	@Test
	public void draftThenPublish() throws Exception {
		be = new BackEnd();
		be.reply("Nong.do", "get", "{\"ztm\":\"0\",\"data\":[{\"zylx\":[{\"name\":\"深松\",\"id\":5},{\"name\":\"播种\",\"id\":6}],"
				+ "\"nzw\":[{\"name\":\"小麦\",\"id\":8}]}]}");
		be.reply("XNongJiZuoYe.do", "save", "{\"ztm\":\"0\"}");
		// The userid must be stored before the activity is built, because the first Nong.do
		// request already carries it as "u" (checked just below).
		RuntimeEnvironment.getApplication().getSharedPreferences("zhuce_nongyou", Context.MODE_PRIVATE).edit().putString("userid", "u7").commit();
		FaBuNongHuoActivity a = Robolectric.buildActivity(FaBuNongHuoActivity.class,
				new Intent().putExtra("ishzs", "0")).setup().get();
		// The spinner holds two entries only after the Nong.do reply has been parsed, so this
		// waits for the options to load.
		Ui.waitUntil(() -> ((Spinner) a.findViewById(R.id.fabu_fabunonghuo_spinnerzylx)).getCount() == 2);
		assertEquals("u7", be.requests("Nong.do").get(0).get("u"));
		((EditText) a.findViewById(R.id.fabu_fabunonghuo_editfzrlname)).setText("李四");
		((EditText) a.findViewById(R.id.fabu_fabunonghuo_editfzrldianhua)).setText("13900000000");
		((EditText) a.findViewById(R.id.fabu_fabunonghuo_editzygm)).setText("50亩");
		((EditText) a.findViewById(R.id.fabu_fabunonghuo_editzysm)).setText("深松作业");
		// Only the start date is set here, so the draft click below must stop with the end-time
		// toast rather than send a save.
		pickDate(a, R.id.fabu_fabunonghuo_starttimeBu, 9);
		a.findViewById(R.id.fabujishi_chulibutton).performClick();
		assertEquals("请选择作业结束时间", ShadowToast.getTextOfLatestToast());
		pickDate(a, R.id.fabu_fabunonghuo_endtimeBu, 12);
		a.findViewById(R.id.fabu_fabunonghuo_xwzbu).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(XuanQuWeiZhiActivity.class.getName(), pick.getComponent().getClassName());
		// Result code 7 is the code XuanQuWeiZhiActivity sets when it returns a place, as
		// XuanQuWeiZhiTest checks.
		shadowOf(a).receiveResult(pick, 7, new Intent().putExtra("xqlat", 36.5).putExtra("xqlng", 117.25).putExtra("xqwzstr", "西岭"));

		a.findViewById(R.id.fabujishi_chulibutton).performClick();
		Ui.waitUntil(() -> "保存草稿成功,可在首页查看".equals(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.fabu_fabunonghuo_fabuBu).performClick();
		Ui.waitUntil(() -> "发布成功,可在首页查看".equals(ShadowToast.getTextOfLatestToast()));
		BackEnd.Request draft = be.requests("XNongJiZuoYe.do").get(0);
		assertEquals("0", draft.get("state"));
		BackEnd.Request r = be.requests("XNongJiZuoYe.do").get(1);
		assertEquals("1", r.get("state"));
		assertEquals("李四", r.get("fzr"));
		// "5" is the id of 深松 and "8" the id of 小麦, the first entries of the two spinners.
		assertEquals("5", r.get("module"));
		assertEquals("8", r.get("zwlx"));
		// pickDate passes month 5 to updateDate, which counts months from zero, so June appears as
		// 6: day 9 to day 12 gives "2026-6-9至2026-6-12".
		assertEquals("2026-6-9至2026-6-12", r.get("zydate"));
		assertEquals("西岭", r.get("zyposition"));
		assertEquals("117.25", r.get("lng"));
		assertEquals("0", r.get("ordersource"));
		assertEquals("0", r.get("ishzs"));
		assertEquals("u7", r.get("u"));
		assertEquals("", r.get("attachment"));
	}

	private static void pickDate(FaBuNongHuoActivity a, int button, int day) {
		a.findViewById(button).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months here count from zero, so 5 is June.
		d.updateDate(2026, 5, day);
		d.onClick(d, DialogInterface.BUTTON_POSITIVE);
	}
}

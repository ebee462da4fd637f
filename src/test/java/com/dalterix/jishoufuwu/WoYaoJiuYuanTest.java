/*
 * Runs the 我要救援 form, opened from menu row 3. The form fills its supervising-station field from
 * the User.do station list once a location fix is given. The first test replaces the station via
 * the other-supervisors list and sets a place through a result. It then fills the publisher and
 * contact and checks the XNongJiJiuYuan.do save fields. The other tests check refusals: an empty
 * publisher sends no request, and a form with no department shown refuses navigation.
 */
package com.dalterix.jishoufuwu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import backend.BackEnd;
import com.dalterix.fabu.AMapFix;
import com.example.dalterix.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import testing.Ui;

/**
 * The AMapFix shadow stands in for the location calls, so each test decides when and where the
 * form gets a fix.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AMapFix.class)
public class WoYaoJiuYuanTest {
	/**
	 * A new BackEnd is built before each test and stopped after it, so replies and recorded
	 * requests never carry over between tests.
	 */
	private BackEnd be;
	private WoYaoJiuYuanActivity form;

	@Before
	public void open() throws Exception {
		// Clears any fix left by an earlier test before this test's form is built.
		AMapFix.reset();
		be = new BackEnd();
		// Two stations in reply order. The first is expected in the form after the fix, and the
		// second is the one picked in the first test.
		be.reply("User.do", "xget", "{\"ztm\":\"0\",\"data\":["
				+ "{\"companyname\":\"东站\",\"phone\":\"111\",\"fixedtel\":\"0394-1\",\"workplace\":\"东街\",\"lat\":33.1,\"lng\":114.1},"
				+ "{\"companyname\":\"西站\",\"phone\":\"222\",\"fixedtel\":\"0394-2\",\"workplace\":\"西街\",\"lat\":33.2,\"lng\":114.2}]}");
		be.reply("XNongJiJiuYuan.do", "save", "{\"ztm\":\"0\"}");
		// The form sends this stored user id as u, as both the User.do and the save requests
		// assert.
		RuntimeEnvironment.getApplication().getSharedPreferences("zhuce_nongyou", Context.MODE_PRIVATE).edit().putString("userid", "n5").commit();
		JiShouFuWuLieBiaoActivity menu = Robolectric.buildActivity(JiShouFuWuLieBiaoActivity.class).setup().get();
		((ListView) menu.findViewById(R.id.gongxuliebiao_listView)).performItemClick(null, 3, 3);
		form = Robolectric.buildActivity(WoYaoJiuYuanActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		// The fix has to come before the wait, because the station field stays empty until it
		// does.
		AMapFix.fix(33.0, 114.0, null);
		Ui.waitUntil(() -> "东站".equals(text(R.id.woyaojiuyuan_editglbm)));
		assertEquals("n5", be.requests("User.do").get(0).get("u"));
	}

	@After
	public void stop() {
		be.stop();
	}

	/**
	 * Reads an EditText of the form built in open(), so it only works after setup.
	 */
	private String text(int id) {
		return ((EditText) form.findViewById(id)).getText().toString();
	}

	@Test
	public void otherSupervisorAndPlaceThenPublish() {
		form.findViewById(R.id.biaoti_title_right).performClick();
		Intent toOthers = shadowOf(form).getNextStartedActivity();
		QiTaJianLiLieBiaoActivity others = Robolectric.buildActivity(QiTaJianLiLieBiaoActivity.class, toOthers).setup().get();
		((ListView) others.findViewById(R.id.gongxuliebiao_listView)).performItemClick(null, 1, 1);
		// The result code and intent the other list set on itself are handed back to the form, so
		// row 1's station 西站 replaces 东站.
		shadowOf(form).receiveResult(toOthers, shadowOf(others).getResultCode(), shadowOf(others).getResultIntent());
		assertEquals("西站", text(R.id.woyaojiuyuan_editglbm));

		form.findViewById(R.id.woyaojiuyuan_xwzbu).performClick();
		Intent toPlace = shadowOf(form).getNextStartedActivity();
		// A cancelled place result must leave the form unchanged. Only the following result with
		// code 7 and the three extras sets position 南地 and lat 33.3.
		shadowOf(form).receiveResult(toPlace, Activity.RESULT_CANCELED, null);
		shadowOf(form).receiveResult(toPlace, 7, new Intent().putExtra("xqlat", 33.3).putExtra("xqlng", 114.3).putExtra("xqwzstr", "南地"));

		((EditText) form.findViewById(R.id.woyaojiuyuan_editfbr)).setText("李四");
		((EditText) form.findViewById(R.id.woyaojiuyuan_editlxfs)).setText("13900000000");
		form.findViewById(R.id.woyaojiuyuan_fabuBu).performClick();
		// Publishing completes asynchronously, so the test polls for the success toast before
		// reading the recorded save.
		Ui.waitUntil(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		BackEnd.Request r = be.requests("XNongJiJiuYuan.do").get(0);
		assertEquals("西站", r.get("glbm"));
		assertEquals("南地", r.get("position"));
		assertEquals("33.3", r.get("lat"));
		assertEquals("李四", r.get("publisher"));
		assertEquals("n5", r.get("u"));
	}

	@Test
	public void emptyPublisherIsRefused() {
		((EditText) form.findViewById(R.id.woyaojiuyuan_editlxfs)).setText("13900000000");
		((EditText) form.findViewById(R.id.woyaojiuyuan_editnjwz)).setText("南地");
		form.findViewById(R.id.woyaojiuyuan_fabuBu).performClick();
		assertEquals("发布人不能为空", ShadowToast.getTextOfLatestToast());
		// The refusal happens before any request is sent.
		assertTrue(be.requests("XNongJiJiuYuan.do").isEmpty());
	}

	@Test
	public void navigationBeforeAFixIsRefused() {
		// This form gets no menu intent and never receives a fix after being built, so its
		// department field is never filled.
		WoYaoJiuYuanActivity early = Robolectric.buildActivity(WoYaoJiuYuanActivity.class).setup().get();
		early.findViewById(R.id.woyaojiuyuan_bmwzbu).performClick();
		assertEquals("没有监理部门", ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Robolectric tests of the 二手农机 publish form. setUp serves two machine kinds from a local BackEnd
 * and fills every field except the price. It also picks the purchase date and returns a chosen
 * location from XuanQuWeiZhiActivity. The tests then check the posted fields, the price rule and
 * an empty kinds list.
 */
package com.dalterix.fabu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import backend.BackEnd;
import com.example.dalterix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testing.Ui;

/** 二手农机: sell a machine; the price is required. */
@RunWith(RobolectricTestRunner.class)
public class ErShouNongJiTest {
	private BackEnd be;
	private ErShouNongJiActivity a;

	@Before
	public void setUp() throws Exception {
		be = new BackEnd();
		// The first kind, id 31, is the spinner's default and is sent as njzl.
		be.reply("XLeiXingPeiZhi.do", "list", "{\"ztm\":\"0\",\"data\":[{\"name\":\"拖拉机\",\"id\":31},{\"name\":\"收割机\",\"id\":32}]}");
		be.reply("XNongJiJiaoYi.do", "save", "{\"ztm\":\"0\"}");
		RuntimeEnvironment.getApplication().getSharedPreferences("zhuce_nongyou", Context.MODE_PRIVATE).edit().putString("userid", "u7").commit();
		a = Robolectric.buildActivity(ErShouNongJiActivity.class).setup().get();
		Ui.waitUntil(() -> be.requests("XLeiXingPeiZhi.do").size() == 1);
		Ui.waitUntil(() -> ((android.widget.Spinner) a.findViewById(R.id.fabu_ershounongji_spinnernjzl)).getCount() == 2);
		type(R.id.fabu_ershounongji_editname, "张三");
		type(R.id.fabu_ershounongji_editphone, "13800000000");
		type(R.id.fabu_ershounongji_editgglx, "804");
		type(R.id.fabu_ershounongji_editnjpp, "东方红");
		type(R.id.fabu_ershounongji_editzysm, "九成新");
		a.findViewById(R.id.fabu_ershounongji_gmtimeBu).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 4 is May and the posted date is "2020-5-7".
		d.updateDate(2020, 4, 7);
		d.onClick(d, DialogInterface.BUTTON_POSITIVE);
		a.findViewById(R.id.fabu_ershounongji_xwzbu).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(XuanQuWeiZhiActivity.class.getName(), pick.getComponent().getClassName());
		// Simulates the picker returning with request code 7; xqwzstr and xqlat become position
		// and lat in the post.
		shadowOf(a).receiveResult(pick, 7, new Intent().putExtra("xqlat", 36.5).putExtra("xqlng", 117.25).putExtra("xqwzstr", "东关村"));
	}

	@After
	public void tearDown() {
		be.stop();
	}

	private void type(int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void publishesMachine() {
		type(R.id.fabu_ershounongji_editcsjg, "30000");
		a.findViewById(R.id.fabu_ershounongji_fabuBu).performClick();
		Ui.waitUntil(() -> "发布成功,可在首页查看".equals(ShadowToast.getTextOfLatestToast()));
		BackEnd.Request r = be.requests("XNongJiJiaoYi.do").get(0);
		assertEquals("张三", r.get("username"));
		assertEquals("31", r.get("njzl"));
		assertEquals("30000", r.get("csjg"));
		assertEquals("2020-5-7", r.get("gmsj"));
		assertEquals("东关村", r.get("position"));
		assertEquals("36.5", r.get("lat"));
		assertEquals("u7", r.get("u"));
		// No photos were chosen, so photo is posted as an empty string.
		assertEquals("", r.get("photo"));
	}

	@Test
	public void noPriceNoPost() {
		a.findViewById(R.id.fabu_ershounongji_fabuBu).performClick();
		assertEquals("出售价格不能为空", ShadowToast.getTextOfLatestToast());
		// With the price empty the form stops at the toast and sends no save request.
		assertTrue(be.requests("XNongJiJiaoYi.do").isEmpty());
	}

	@Test
	public void noMachineKindsStillOpens() {
		// This second activity is built after the kinds reply is changed to an empty array, and
		// its overlay must still be hidden.
		be.reply("XLeiXingPeiZhi.do", "list", "{\"ztm\":\"0\",\"data\":[]}");
		ErShouNongJiActivity b = Robolectric.buildActivity(ErShouNongJiActivity.class).setup().get();
		Ui.waitUntil(() -> b.findViewById(R.id.fabu_ershounongji_blackview).getVisibility() == View.GONE);
	}
}

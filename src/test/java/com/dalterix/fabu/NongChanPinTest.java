/*
 * Covers two posting screens that return their position through XuanQuWeiZhiActivity's result 7.
 * The product-demand screen first loads its categories, and the test confirms it refuses to
 * publish until a position is chosen. Each save request is then checked for the typed fields, the
 * chosen category id and the returned place and coordinates.
 */
package com.dalterix.fabu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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
import org.robolectric.shadows.ShadowToast;

import testing.Ui;

/** 农产品 and 招聘机手: post a demand, advertise for an operator. */
@RunWith(RobolectricTestRunner.class)
public class NongChanPinTest {
	private BackEnd be;

	@After
	public void tearDown() {
		be.stop();
	}

	@Test
	public void postsDemandWithItsPosition() throws Exception {
		be = new BackEnd();
		// The single category 粮食 with id 3 becomes the only spinner entry, and its id is later
		// sent as spzl.
		be.reply("XLeiXingPeiZhi.do", "list", "{\"ztm\":\"0\",\"data\":[{\"name\":\"粮食\",\"id\":3}]}");
		be.reply("XNongZiGongXu.do", "save", "{\"ztm\":\"0\"}");
		RuntimeEnvironment.getApplication().getSharedPreferences("zhuce_nongyou", Context.MODE_PRIVATE).edit().putString("userid", "u7").commit();
		NongChanPinActivity a = Robolectric.buildActivity(NongChanPinActivity.class).setup().get();
		// A count of 1 means the XLeiXingPeiZhi.do reply has filled the spinner.
		Ui.waitUntil(() -> ((Spinner) a.findViewById(R.id.fabu_nongchanpin_spinnerzylx)).getCount() == 1);
		((EditText) a.findViewById(R.id.fabu_nongchanpin_editname)).setText("王五");
		((EditText) a.findViewById(R.id.fabu_nongchanpin_editphone)).setText("13700000000");
		((EditText) a.findViewById(R.id.fabu_nongchanpin_editspname)).setText("小麦");
		((EditText) a.findViewById(R.id.fabu_nongchanpin_editzysm)).setText("收购十吨");
		// The request checked below carries gylb "1" after this click.
		a.findViewById(R.id.fabu_nongchanpin_xuqiubu).performClick();
		a.findViewById(R.id.fabu_nongchanpin_fabuBu).performClick();
		// No position has been picked yet, so publishing stops at this toast and sends no
		// XNongZiGongXu.do request.
		assertEquals("请选择作业位置", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.fabu_nongchanpin_xwzbu).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		// The place text comes back as the "xqwzstr" extra and is sent as position; xqlat 36.5 is
		// sent as the string "36.5".
		shadowOf(a).receiveResult(pick, 7, new Intent().putExtra("xqlat", 36.5).putExtra("xqlng", 117.25).putExtra("xqwzstr", "粮站"));
		a.findViewById(R.id.fabu_nongchanpin_fabuBu).performClick();
		Ui.waitUntil(() -> "发布成功,可在首页查看".equals(ShadowToast.getTextOfLatestToast()));
		BackEnd.Request r = be.requests("XNongZiGongXu.do").get(0);
		assertEquals("粮站", r.get("position"));
		assertEquals("1", r.get("gylb"));
		assertEquals("3", r.get("spzl"));
		assertEquals("小麦", r.get("spmc"));
		assertEquals("36.5", r.get("lat"));
	}

	@Test
	public void advertisesForOperator() throws Exception {
		be = new BackEnd();
		// This screen loads no option list, so the save reply is the only one registered and no
		// userid is stored.
		be.reply("XZhaoPinJiShou.do", "save", "{\"ztm\":\"0\"}");
		ZhaoPinJiShouActivity a = Robolectric.buildActivity(ZhaoPinJiShouActivity.class).setup().get();
		((EditText) a.findViewById(R.id.fabu_zhaopinjishou_editname)).setText("赵六");
		((EditText) a.findViewById(R.id.fabu_zhaopinjishou_editphone)).setText("13600000000");
		((EditText) a.findViewById(R.id.fabu_zhaopinjishou_editclms)).setText("约翰迪尔收割机");
		((EditText) a.findViewById(R.id.fabu_zhaopinjishou_editbaochou)).setText("300元/天");
		((EditText) a.findViewById(R.id.fabu_zhaopinjishou_editzysm)).setText("麦收");
		a.findViewById(R.id.fabu_zhaopinjishou_xwzbu).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(pick, 7, new Intent().putExtra("xqlat", 36.5).putExtra("xqlng", 117.25).putExtra("xqwzstr", "南洼"));
		a.findViewById(R.id.fabu_zhaopinjishou_fabuBu).performClick();
		Ui.waitUntil(() -> "发布成功,可在首页查看".equals(ShadowToast.getTextOfLatestToast()));
		BackEnd.Request r = be.requests("XZhaoPinJiShou.do").get(0);
		// The title is not typed into any field, yet the request carries "招聘机手".
		assertEquals("招聘机手", r.get("title"));
		assertEquals("300元/天", r.get("baochou"));
		// On this screen the returned place is sent as zyqy rather than position.
		assertEquals("南洼", r.get("zyqy"));
		assertEquals("117.25", r.get("lng"));
	}
}

/*
 * Robolectric tests for the account tab: changing the password twice through the confirm dialog,
 * and sending feedback that must not be empty. Setup stores old1 as the saved password and gives
 * success replies to both User.do methods.
 */
package com.torrolor.shengnongji.wo;

import static com.torrolor.shengnongji.Nj.*;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import backend.BackEnd;
import com.example.dalterix.R;
import com.torrolor.other.SerMap;
import com.torrolor.shengnongji.TotalsActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import testing.Ui;

/** My account — password change (twice, the second with the saved new one) and feedback. */
@RunWith(RobolectricTestRunner.class)
public class WoTest {
	private BackEnd be;

	@Before
	public void start() throws Exception {
		be = new BackEnd();
		login(be.url());
		prefs("login_success", "user_pwd", "old1");
		be.reply("User.do", "mima2", "{\"ztm\":\"0\"}");
		be.reply("User.do", "yijian", "{\"ztm\":\"0\"}");
	}

	@After
	public void stop() {
		be.stop();
	}

	/**
	 * Switches to the fourth tab and inflates row 0 of its list, which holds both the password and
	 * the help entries.
	 */
	private View wodeRow(TotalsActivity tn) {
		tn.findViewById(R.id.tabbar_text_four).performClick();
		ListView l = (ListView) tn.findViewById(R.id.wode_listview);
		return l.getAdapter().getView(0, null, l);
	}

	/**
	 * Types the new password, taps save, confirms the alert and waits for the screen to finish, so
	 * a second call starts from the totals screen again.
	 */
	private void change(TotalsActivity tn, String pwd) {
		wodeRow(tn).findViewById(R.id.wode_item_layout_xiugaimima).performClick();
		XiuGaiMiMaActivity x = open(XiuGaiMiMaActivity.class, next(tn));
		type(x, R.id.wode_xiugaimima_edit, pwd);
		x.findViewById(R.id.biaoti_title_right).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.waitUntil(x::isFinishing);
	}

	@Test
	public void passwordChangedTwice() {
		TotalsActivity tn = open(TotalsActivity.class, intent(TotalsActivity.class).putExtra("title", "深松管理").putExtra("shengshixian", new SerMap()));
		change(tn, "new2");
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		change(tn, "new3");
		// The first change sends the saved old1 as password; the second sends new2, so the saved
		// password must have been replaced after the first success.
		assertEquals("old1", be.requests("User.do").get(0).get("password"));
		assertEquals("new2", be.requests("User.do").get(1).get("password"));
		assertEquals("new3", be.requests("User.do").get(1).get("newpassword"));
	}

	@Test
	public void feedbackNeedsText() {
		TotalsActivity tn = open(TotalsActivity.class, intent(TotalsActivity.class).putExtra("title", "深松管理").putExtra("shengshixian", new SerMap()));
		wodeRow(tn).findViewById(R.id.wode_item_layout_bangzu).performClick();
		BangZhuActivity b = open(BangZhuActivity.class, next(tn));
		b.findViewById(R.id.biaoti_title_right).performClick();
		// An empty message is refused with a toast before any text is typed.
		Ui.waitUntil(() -> "信息不能为空".equals(ShadowToast.getTextOfLatestToast()));
		type(b, R.id.wo_bangzhu_edit, "地图慢");
		b.findViewById(R.id.biaoti_title_right).performClick();
		Ui.waitUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("地图慢", be.requests("User.do").get(0).get("content"));
	}
}

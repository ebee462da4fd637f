/*
 * Drives the 我的 tab of TotalsActivity through every login path against a BackEnd fake server. It
 * covers the farmer password and SMS logins, the password reset, the business account logins of
 * list rows 2 to 10, and the role and avatar controls of row 0. Each test registers canned
 * replies, taps through the screens with the Screens and Ui helpers, and returns to the tab with
 * Screens.back. It then checks three things together: the requests the server received, the
 * SharedPreferences the app wrote, and the text of the matching list row. setUp opens the tab
 * before every test and tearDown stops the server, so no reply or request carries over between
 * tests.
 */
package com.example.dalterix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.dalterix.other.QieHuanShenFenDialog;
import com.dalterix.wode.DuanXinYanZhengActivity;
import com.dalterix.wode.NongYouZhangHaoLoginActivity;
import com.dalterix.wode.WangJiXiuGaiMiMaActivity;
import com.torrolor.shengnongji.FuWuQiNewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackEnd;
import testing.Ui;

/** Every login of the 我的 tab reaches its stored account and the row shows it. */
@RunWith(RobolectricTestRunner.class)
public class WoDeLoginTest {
	/**
	 * Fake server, new for each test; the indexed asserts below count each endpoint's calls from 0
	 * in the order they were sent.
	 */
	private BackEnd be;
	private TotalsActivity totals;
	/**
	 * List of the 我的 tab; the tests read row 0 as the farmer account and rows 2 to 10 as the
	 * business account kinds.
	 */
	private ListView wode;

	@Before
	public void setUp() throws Exception {
		be = new BackEnd();
		totals = Screens.totals();
		// Selects the 我的 tab so that its list is set up before wode is looked up.
		totals.findViewById(R.id.tabbar_text_four).performClick();
		wode = (ListView) totals.findViewById(R.id.geren_listview);
	}

	@After
	public void tearDown() {
		be.stop();
	}

	/**
	 * Opens the app's private preference file by name; the tests check what the login screens
	 * stored there.
	 */
	private SharedPreferences prefs(String name) {
		return totals.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Row 0 of the tab starts the farmer login screen, and Screens.open returns that started
	 * activity.
	 */
	private NongYouZhangHaoLoginActivity farmerLogin() {
		Screens.tap(totals, R.id.geren_listview, 0);
		return Screens.open(totals, NongYouZhangHaoLoginActivity.class);
	}

	@Test
	public void farmerPasswordLogin() {
		// The first checkUser reply carries status 000104, which this test expects to produce the
		// wrong-credentials toast.
		be.reply("JiaoYan.do", "checkUser", "{\"ztm\":\"000104\"}");
		NongYouZhangHaoLoginActivity login = farmerLogin();
		Screens.type(login, R.id.nongyouzhanghaologin_editphone, "13800000001");
		// Clicking with no password only toasts and sends nothing, which is why the successful
		// request below is index 1 and not 2.
		login.findViewById(R.id.duanxinyanzheng_dengluBu).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		Screens.type(login, R.id.nongyouzhanghaologin_editmima, "mima1");
		login.findViewById(R.id.duanxinyanzheng_dengluBu).performClick();
		// The reply arrives asynchronously, so the toast is polled for instead of being asserted
		// at once.
		Ui.waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));

		// Before the retry, the checkUser body is swapped for status 0 with user N7.
		be.reply("JiaoYan.do", "checkUser", "{\"ztm\":\"0\",\"u\":\"N7\",\"msn\":\"m7\"}");
		((RadioButton) login.findViewById(R.id.nongjiguanlitianjia_radio2)).performClick();
		// Retries after radio2 is picked; the row later shows 地主, the role this test expects that
		// choice to store.
		login.findViewById(R.id.duanxinyanzheng_dengluBu).performClick();
		// Returning to the tab lets the list be reread with the new login.
		Screens.back(totals, login);
		// Index 1 is the second checkUser call, the one that succeeded, and it still carries the
		// typed password mima1.
		assertEquals("mima1", be.requests("JiaoYan.do").get(1).get("password"));
		assertEquals("N7", prefs("zhuce_nongyou").getString("userid", null));
		// Row 0 shows the login phone as its name and the chosen role on the line beneath.
		assertEquals("13800000001", Screens.row(wode, 0, R.id.item_wodeview_name_textView));
		assertEquals("地主", Screens.row(wode, 0, R.id.item_wodeview_name_textView2));
	}

	@Test
	public void farmerLoginWithAnUnreadableReplyFreesTheScreen() {
		// A body that is not JSON: the screen must still hide its progress bar and explain by
		// toast.
		be.reply("JiaoYan.do", "checkUser", "<html>");
		NongYouZhangHaoLoginActivity login = farmerLogin();
		Screens.type(login, R.id.nongyouzhanghaologin_editphone, "13800000001");
		Screens.type(login, R.id.nongyouzhanghaologin_editmima, "mima1");
		login.findViewById(R.id.duanxinyanzheng_dengluBu).performClick();
		Ui.waitUntil(() -> login.findViewById(R.id.duanxinyanzheng_probar).getVisibility() == View.GONE);
		assertEquals("返回数据为null,请重新登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void smsLoginAndPasswordReset() {
		// All three replies are registered up front because the reset and the SMS login both go to
		// JiaoYan.do; both screens are then given the code 4321 that yanzhengma returns.
		be.reply("JiaoYan.do", "yanzhengma", "{\"msg\":\"true\",\"random\":\"4321\"}");
		be.reply("JiaoYan.do", "login", "{\"u\":\"N8\",\"msn\":\"m8\"}");
		be.reply("JiaoYan.do", "forget", "{\"ztm\":\"0\"}");
		NongYouZhangHaoLoginActivity login = farmerLogin();

		login.findViewById(R.id.nongyoulogin_wangjimima).performClick();
		WangJiXiuGaiMiMaActivity reset = Screens.open(login, WangJiXiuGaiMiMaActivity.class);
		Screens.type(reset, R.id.duanxinyanzheng_editphone, "13800000002");
		reset.findViewById(R.id.duanxinyanzheng_hqyzmBu).performClick();
		Screens.type(reset, R.id.duanxinyanzheng_edityzm, "4321");
		Screens.type(reset, R.id.duanxinyanzheng_editxinmima, "new1");
		Screens.type(reset, R.id.duanxinyanzheng_editxinmima2, "new2");
		// Tapped until the mismatch toast shows, because earlier taps can fail another check while
		// the code reply is still on its way; the mismatch sends no request, as the index below
		// shows.
		Ui.waitUntil(() -> {
			reset.findViewById(R.id.duanxinyanzheng_dengluBu).performClick();
			return "两次密码需要一致".equals(ShadowToast.getTextOfLatestToast());
		});
		Screens.type(reset, R.id.duanxinyanzheng_editxinmima2, "new1");
		reset.findViewById(R.id.duanxinyanzheng_dengluBu).performClick();
		// A successful reset finishes the screen, and the toast is read only after that.
		Ui.waitUntil(() -> reset.isFinishing());
		assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
		// Requests so far are 0 yanzhengma and 1 forget; forget carries the new password as pwd.
		assertEquals("new1", be.requests("JiaoYan.do").get(1).get("pwd"));

		login.findViewById(R.id.nongyoulogin_yzmlogin).performClick();
		DuanXinYanZhengActivity sms = Screens.open(login, DuanXinYanZhengActivity.class);
		Screens.type(sms, R.id.duanxinyanzheng_editphone, "13800000002");
		sms.findViewById(R.id.duanxinyanzheng_hqyzmBu).performClick();
		Screens.type(sms, R.id.duanxinyanzheng_edityzm, "4321");
		// Tapped until the code has arrived: the tap that passes every check shows no toast and logs in once.
		Ui.waitUntil(() -> {
			ShadowToast.reset();
			sms.findViewById(R.id.duanxinyanzheng_dengluBu).performClick();
			return ShadowToast.shownToastCount() == 0;
		});
		Screens.back(login, sms);
		Screens.back(totals, login);
		// Index 3 is the login, because 0 and 2 are the two yanzhengma calls and 1 is forget.
		assertEquals("13800000002", be.requests("JiaoYan.do").get(3).get("userName"));
		assertEquals("N8", prefs("zhuce_nongyou").getString("userid", null));
		assertEquals("13800000002", Screens.row(wode, 0, R.id.item_wodeview_name_textView));
		// The SMS login shows the role 机手, where the password test showed 地主.
		assertEquals("机手", Screens.row(wode, 0, R.id.item_wodeview_name_textView2));
	}

	@Test
	public void businessLoginsOfEightKinds() {
		// Server address the picker hands out; a later check expects it saved as njjkzh's
		// fuwuqi_url.
		String xxdz = be.url() + "/xxdz/";
		// The first array is a header row, so the picker lists two servers; the second has an
		// empty address and is refused.
		be.reply("ServersUrl.action", "[[\"名称\",\"地址\"],[\"一号服务器\",\"" + xxdz + "\"],[\"旧服务器\",\"\"]]");
		// bmid 9 reappears below as the fuwuqi_url stored for rgzjzh.
		be.reply("Login.do", "{\"ztm\":\"0\",\"u\":\"U1\",\"bmid\":9}");
		be.reply("ktLogin.do", "{\"ztm\":\"0\",\"u\":\"U1\"}");
		// hzsLogin adds a second user, U2, which is expected later as userid2 and as the u of the
		// first Init.do call.
		be.reply("hzsLogin.do", "{\"ztm\":\"0\",\"u\":\"U1\",\"u2\":\"U2\",\"hzsid\":5,\"url\":\"" + xxdz + "\"}");
		be.reply("Init.do", "{\"ztm\":\"0\",\"data\":{\"xzjb\":\"县\",\"quanxian\":\"41,50\"}}");
		// Kinds for rows 2 to 10 in order; the null at row 7 skips the NJCX login, which opens
		// LoginNJCXActivity and has its own test.
		String[] kinds = { "hzszh", "njjkzh", "zhddzh", "aqjlzh", "wsbgzh", null, "rgzjzh", "ktcjzh", "sscjzh" };
		for (int row = 2; row <= 10; row++) {
			String kind = kinds[row - 2];
			if (kind == null) {
				continue;
			}
			Screens.tap(totals, R.id.geren_listview, row);
			MainActivity main = Screens.open(totals, MainActivity.class);
			// Each row passes its kind as the zhtype extra, checked before logging in.
			assertEquals(kind, main.getIntent().getStringExtra("zhtype"));
			Screens.type(main, R.id.login_username_eidt, "zhang" + row);
			Screens.type(main, R.id.login_mima_eidt, "Pw1");
			// Only some kinds show a server field; for those, login must fail until a server is
			// chosen.
			boolean picks = main.findViewById(R.id.login_fuwuqi_eidt).getVisibility() == View.VISIBLE;
			if (picks) {
				main.findViewById(R.id.login_button).performClick();
				assertEquals("没有选择服务器", ShadowToast.getTextOfLatestToast());
				main.findViewById(R.id.login_fuwuqi_eidt).performClick();
				FuWuQiActivity servers = Screens.open(main, FuWuQiActivity.class);
				ListView list = (ListView) servers.findViewById(R.id.fuwuqi_listview);
				// The list fills asynchronously from ServersUrl.action; 2 counts the servers
				// without the header.
				Ui.waitUntil(() -> list.getCount() == 2);
				Screens.tap(servers, R.id.fuwuqi_listview, 1);
				assertEquals("此服务器不能使用", ShadowToast.getTextOfLatestToast());
				Screens.tap(servers, R.id.fuwuqi_listview, 0);
				Screens.back(main, servers);
			}
			main.findViewById(R.id.login_button).performClick();
			Screens.back(totals, main);
			// The row label is the server name, a space, then the user: row 2 gives 一号服务器 zhang2
			// when a server was picked, and otherwise " zhang2" with the leading space kept.
			assertEquals((picks ? "一号服务器" : "") + " zhang" + row,
					Screens.row(wode, row, R.id.item_wodeview_zhanghaolist_textView2));
			// Each kind keeps its own file, named after the kind plus login_success, and it holds
			// the user id and the MD5 of the password instead of the password itself.
			assertEquals("U1", prefs(kind + "login_success").getString("userid", null));
			assertEquals(MainActivity.getMD5("Pw1"), prefs(kind + "login_success").getString("user_pwd", null));
		}
		assertEquals(MainActivity.getMD5("Pw1"), be.requests("hzsLogin.do").get(0).get("password"));
		assertEquals("U2", prefs("hzszhlogin_success").getString("userid2", null));
		assertEquals("txnsxinxi", be.requests("Init.do").get(0).get("m"));
		assertEquals("U2", be.requests("Init.do").get(0).get("u"));
		assertEquals(4 + 1, be.requests("Init.do").size());
		assertEquals("县", prefs("aqjlzhquanxian_xzjb").getString("xzjb", null));
		assertEquals(xxdz, prefs("njjkzhlogin_success").getString("fuwuqi_url", null));
		assertEquals("9", prefs("rgzjzhlogin_success").getString("fuwuqi_url", null));
		assertEquals("1", be.requests("Login.do").get(4).get("zjxt"));
	}

	@Test
	public void loginReplyWithoutStatusFreesTheScreen() {
		// The reply has a user but no ztm status; row 2 is the hzszh kind, which posts to
		// hzsLogin.do.
		be.reply("hzsLogin.do", "{\"u\":\"U1\"}");
		Screens.tap(totals, R.id.geren_listview, 2);
		MainActivity main = Screens.open(totals, MainActivity.class);
		Screens.type(main, R.id.login_username_eidt, "zhang");
		Screens.type(main, R.id.login_mima_eidt, "Pw1");
		main.findViewById(R.id.login_button).performClick();
		Ui.waitUntil(() -> main.findViewById(R.id.login_probar).getVisibility() == View.GONE);
		assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void njcxLoginOpensItsModule() {
		String nj = be.url() + "/nj/";
		be.reply("ServersUrl.action", "[[\"名称\",\"地址\",\"ip\",\"端口\"],[\"16号服务器\",\"" + nj + "\",\"127.0.0.1\",\"9000\"]]");
		be.reply("Login.do", "{\"ztm\":\"0\",\"u\":\"C3\"}");
		// Here Init.do answers the xinxi call with xzjb and xshgms, and both are checked in
		// quanxian_xshgms.
		be.reply("Init.do", "xinxi", "{\"ztm\":\"0\",\"data\":{\"xzjb\":\"市\",\"quanxian\":\"243,app1\",\"xshgms\":\"1\"}}");
		// Row 7, the one the business loop skips, opens LoginNJCXActivity.
		Screens.tap(totals, R.id.geren_listview, 7);
		LoginNJCXActivity login = Screens.open(totals, LoginNJCXActivity.class);
		login.findViewById(R.id.login_fuwuqi_eidt).performClick();
		FuWuQiNewActivity servers = Screens.open(login, FuWuQiNewActivity.class);
		// The count is 1 because the header row is not listed.
		Ui.waitUntil(() -> ((ListView) servers.findViewById(R.id.fuwuqi_listview)).getCount() == 1);
		Screens.tap(servers, R.id.fuwuqi_listview, 0);
		Screens.back(login, servers);
		assertEquals("16号服务器", Screens.text(login, R.id.login_fuwuqi_eidt));
		Screens.type(login, R.id.login_username_eidt, "li");
		Screens.type(login, R.id.login_mima_eidt, "Pw2");
		login.findViewById(R.id.login_button).performClick();
		Screens.back(totals, login);
		assertEquals("16号服务器 li", Screens.row(wode, 7, R.id.item_wodeview_zhanghaolist_textView2));
		assertEquals(MainActivity.getMD5("Pw2"), be.requests("Login.do").get(0).get("password"));
		// Unlike the business kinds, NJCX writes to files with no kind prefix: userid,
		// login_success, fuwuqi_name_url and quanxian_xshgms.
		assertEquals("C3", prefs("userid").getString("userid", null));
		assertEquals("li", prefs("login_success").getString("user_name", null));
		assertEquals("127.0.0.1", prefs("fuwuqi_name_url").getString("fuwuqi_ip", null));
		assertEquals("市", prefs("quanxian_xshgms").getString("xzjb", null));
		assertEquals("1", prefs("quanxian_xshgms").getString("xshgms", null));

		// The home tile 农机查询 now opens the module of the 16号 server.
		totals.findViewById(R.id.tabbar_text_first).performClick();
		// Runs the work posted by the tab switch, so the home tab handles the tile click.
		shadowOf(Looper.getMainLooper()).idle();
		totals.findViewById(R.id.shouyemokuai_two_nongjichaxun).performClick();
		Intent module = shadowOf(totals).getNextStartedActivity();
		assertEquals("com.torrolor.shengnongji.mokuai.MoKuaiSSHActivity", module.getComponent().getClassName());
	}

	@Test
	public void profileRoleAndAvatar() {
		// Each check rebuilds row 0 through the adapter, so it reflects the preferences at that
		// moment; without a farmer login the role icon only toasts.
		wode.getAdapter().getView(0, null, wode).findViewById(R.id.item_wodeview_zhsf_imageview).performClick();
		assertEquals("请先登录农友账号", ShadowToast.getTextOfLatestToast());
		// Writes a farmer phone and role directly instead of logging in; commit writes
		// synchronously, before the next getView.
		prefs("zhuce_nongyou").edit().putString("phone", "13800000003").putString("shenfen", "机手").commit();
		wode.getAdapter().getView(0, null, wode).findViewById(R.id.item_wodeview_zhsf_imageview).performClick();
		QieHuanShenFenDialog dialog = (QieHuanShenFenDialog) ShadowDialog.getLatestDialog();
		((RadioButton) dialog.findViewById(R.id.qiehuanshenfendialog_all)).performClick();
		// Choosing the all option and confirming stores the combined role 机手兼地主, which the rebuilt
		// row then shows.
		dialog.findViewById(R.id.qiehuanshenfendialog_queding).performClick();
		assertEquals("机手兼地主", prefs("zhuce_nongyou").getString("shenfen", null));
		assertEquals("机手兼地主", Screens.row(wode, 0, R.id.item_wodeview_name_textView2));

		// The avatar tap opens a popup window, and its pick-photo button starts a gallery pick for
		// result with request code 101.
		wode.getAdapter().getView(0, null, wode).findViewById(R.id.item_wodeview_name_imageview).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.btn_pick_photo).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(totals).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(101, pick.requestCode);
	}
}

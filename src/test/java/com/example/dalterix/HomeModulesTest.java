/*
 * Opens home modules one at a time and checks the page or screen each leads to. The scan and
 * classroom tests run a BackEnd for their whole length and stop it in finally. The module-screen
 * test instead stores a farmer userid partway through, which changes what the gated tile does.
 */
package com.example.dalterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackEnd;
import com.dalterix.jishoufuwu.JiShouFuWuLieBiaoActivity;
import com.dalterix.zhangshangketang.ZhangShangKeTangLieBiaoActivity;
import com.karics.library.zxing.android.CaptureActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Home modules that need no server reply: the scan page, weather, 大家帮's gate and 掌上课堂. */
@RunWith(RobolectricTestRunner.class)
public class HomeModulesTest {

	/**
	 * Reads the WebView that these screens share under one id and returns its last loaded URL.
	 */
	private static String loaded(android.app.Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.kefudianhua_webview)).getLastLoadedUrl();
	}

	@Test
	public void scanResultOpensTheLandPageForTheCode() throws Exception {
		BackEnd be = new BackEnd();
		try {
			CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtra("bz", "扫一扫")).create().get();
			scan.handleDecode("860000000000001");
			Intent next = shadowOf(scan).getNextStartedActivity();
			SaoYiSaoResultActivity res = Robolectric.buildActivity(SaoYiSaoResultActivity.class, next).setup().get();
			// The land page is built on be.url(), with the scanned code passed as imei.
			assertEquals(be.url() + "/txns/vues/vapp/SameDayLand/index.html?imei=860000000000001", loaded(res));
		} finally {
			be.stop();
		}
	}

	@Test
	public void moduleScreenTilesOpenWeatherAndGateDaJiaBang() {
		GongNengMoKuaiGengDuoActivity menu = Robolectric.buildActivity(GongNengMoKuaiGengDuoActivity.class).setup().get();
		menu.findViewById(R.id.btn_menu12).performClick();
		TianQiHouBaoActivity a = Robolectric.buildActivity(TianQiHouBaoActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		assertEquals("天气后报", ((TextView) a.findViewById(R.id.biaoti_title)).getText().toString());
		assertEquals("http://www.tianqihoubao.com", loaded(a));

		menu.findViewById(R.id.btn_menu3).performClick();
		// With no zhuce_nongyou userid stored, the tile shows a toast and starts nothing; after
		// one is stored, the same tap opens the list.
		assertEquals("请登陆农友账号", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(menu).getNextStartedActivity());
		RuntimeEnvironment.getApplication().getSharedPreferences("zhuce_nongyou", Context.MODE_PRIVATE).edit().putString("userid", "n5").commit();
		menu.findViewById(R.id.btn_menu3).performClick();
		assertEquals(JiShouFuWuLieBiaoActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void classroomTileOpensItsList() throws Exception {
		BackEnd be = new BackEnd();
		try {
			TotalsActivity totals = Screens.totals();
			totals.findViewById(R.id.shouyemokuai_one_zhanghsdangketang).performClick();
			// Screens.open asserts the started class before building it.
			ZhangShangKeTangLieBiaoActivity a = Screens.open(totals, ZhangShangKeTangLieBiaoActivity.class);
			ListView list = a.findViewById(R.id.gongxuliebiao_listView);
			assertEquals("农机保养", Screens.row(list, 1, R.id.item_fabuview_list_textView));
		} finally {
			be.stop();
		}
	}
}

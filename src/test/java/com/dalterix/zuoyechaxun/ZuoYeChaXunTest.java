/*
 * Checks which page the job-query web screen loads. An entry of the job list carries the logged-in
 * account and server of one login kind, while an intent with no extras uses the cooperative login.
 */
package com.dalterix.zuoyechaxun;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.dalterix.hezuosheguanli.ZuoYeChaXunWebViewActivity;
import com.example.dalterix.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZuoYeChaXunTest {

	/**
	 * Builds the web screen from the given intent and returns the last URL its WebView loaded.
	 */
	private String loaded(Intent ii) {
		ZuoYeChaXunWebViewActivity web = Robolectric.buildActivity(ZuoYeChaXunWebViewActivity.class, ii).setup().get();
		return shadowOf((WebView) web.findViewById(R.id.kefudianhua_webview)).getLastLoadedUrl();
	}

	@Test
	public void jobKindOpensThePageOfTheLoggedInServer() {
		// Two logins are stored with different users and servers, so each expected URL shows which
		// of them was used.
		RuntimeEnvironment.getApplication().getSharedPreferences("zhddzhlogin_success", Context.MODE_PRIVATE).edit()
				.putString("userid", "d3").putString("fuwuqi_url", "http://127.0.0.1:9/xxdz/").commit();
		RuntimeEnvironment.getApplication().getSharedPreferences("hzszhlogin_success", Context.MODE_PRIVATE).edit()
				.putString("userid", "h8").putString("fuwuqi_url", "http://127.0.0.1:9/hzs/").commit();
		ZuoYeChaXunActivity a = Robolectric.buildActivity(ZuoYeChaXunActivity.class).setup().get();
		((ListView) a.findViewById(R.id.gongxuliebiao_listView)).performItemClick(null, 1, 1);
		// Position 1 of the list yields the zhddzh server and user d3 with m=shengeng, not the hzs
		// values.
		assertEquals("http://127.0.0.1:9/xxdz/ssxtApp/zuoYeChaXun.html?u=d3&m=shengeng", loaded(shadowOf(a).getNextStartedActivity()));
		// the cooperative's entries pass no extras: its own account and server
		Intent coop = new Intent(RuntimeEnvironment.getApplication(), ZuoYeChaXunWebViewActivity.class);
		assertEquals("http://127.0.0.1:9/hzs/ssxtApp/zuoYeChaXun.html?u=h8", loaded(coop));
	}
}

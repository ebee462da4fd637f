/*
 * Static helpers shared by the machinery-monitoring tests. login writes the prefs that the screens
 * read for the user and server. Prefs writes use commit, so a following activity sees them at
 * once. open builds a resumed activity only after checking that the intent targets the expected
 * class. next and waitNext take the intents that a screen started, in order.
 */
package com.torrolor.shengnongji;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the machinery-monitoring tests: the 农机查询 login's prefs, screens, rows. */
public final class Nj {
	/**
	 * Holds only static helpers, so it is never instantiated.
	 */
	private Nj() {
	}

	/** What LoginNJCXActivity leaves behind, plus the server chosen. */
	public static Application login(String server) {
		Application app = RuntimeEnvironment.getApplication();
		// For a stub URL such as be.url(), the stored server becomes be.url() + "/xxdz/", the
		// prefix that the web page URLs in these tests start with.
		prefs("fuwuqi_name_url", "fuwuqi_url", server + "/xxdz/");
		prefs("fuwuqi_name_url", "fuwuqi_name", "1号服务器");
		prefs("userid", "userid", "u1");
		prefs("login_success", "user_name", "zhang");
		prefs("login_success", "userid", "u1");
		// Sets the administrative level xzjb to "市", the city-level user that the dispatch test
		// relies on.
		prefs("quanxian_xshgms", "xzjb", "市");
		return app;
	}

	public static void prefs(String file, String key, String value) {
		RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String pref(String file, String key) {
		// Returns "" for a missing key, so an assertion shows an empty value instead of null.
		return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
	}

	public static Intent intent(Class<?> c) {
		return new Intent(RuntimeEnvironment.getApplication(), c);
	}

	public static <T extends Activity> T open(Class<T> c, Intent i) {
		// Fails when the intent targets another screen; a null intent from next() or an implicit
		// intent with no component throws here.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	public static Intent next(Activity a) {
		// getNextStartedActivity removes the intent from the queue, so each call returns the next
		// screen started, or null once none are left.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Waits until the screen has started the next one, then takes it. */
	public static Intent waitNext(Activity a) {
		// peekNextStartedActivity leaves the intent queued, so next() can still take it after the
		// wait.
		testing.Ui.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return next(a);
	}

	/**
	 * Clicks with no row view, passing pos as both the position and the id.
	 */
	public static void click(Activity a, int listId, int pos) {
		((AdapterView<?>) a.findViewById(listId)).performItemClick(null, pos, pos);
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}

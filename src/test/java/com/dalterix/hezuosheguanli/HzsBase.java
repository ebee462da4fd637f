/*
 * Shared base for the 合作社 tests. Before each test it starts a BackEnd and stores a login, whose
 * server URL points at that BackEnd, and it stops the server afterwards. The helpers open
 * activities, follow started Intents, and wait through Ui.waitUntil for requests, rows, toasts or
 * hidden overlays, because replies arrive asynchronously.
 */
package com.dalterix.hezuosheguanli;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import backend.BackEnd;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import testing.Ui;

/** A 合作社 login (userid "u1", userid2 "u2", server B = BackEnd + "/b/") against the BackEnd. */
@RunWith(RobolectricTestRunner.class)
public abstract class HzsBase {
	protected BackEnd be;

	@Before
	public void login() throws Exception {
		// A new server per test keeps each test's recorded requests separate; the login must be
		// stored before any activity is opened.
		be = new BackEnd();
		RuntimeEnvironment.getApplication().getSharedPreferences("hzszhlogin_success", Context.MODE_PRIVATE).edit()
				.putString("userid", "u1").putString("userid2", "u2").putString("hzsid", "h9")
				.putString("fuwuqi_url", be.url() + "/b/").commit();
	}

	@After
	public void stop() {
		be.stop();
	}

	protected static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	/** Opens the 合作社 screen and the screen its row i starts. */
	protected static Activity row(int i) {
		// Opens the 合作社 list, clicks row i and builds the activity that the row's Intent names,
		// passing that Intent on.
		HeZuoSheGuanLiActivity hzs = open(HeZuoSheGuanLiActivity.class);
		((android.widget.ListView) hzs.findViewById(com.example.dalterix.R.id.hezuosheguanli_listView)).performItemClick(null, i, i);
		return openNext(hzs);
	}

	/** Opens the screen that a started. */
	@SuppressWarnings("unchecked")
	protected static Activity openNext(Activity a) {
		Intent i = next(a);
		try {
			// The class is resolved from the Intent's component name, so the new screen receives
			// the extras the previous one put in.
			return open((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i);
		} catch (ClassNotFoundException e) {
			// A started Intent naming an unknown class fails the test.
			throw new AssertionError(e);
		}
	}

	protected static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Waits for the n-th request to path (1-based) and returns it. */
	protected BackEnd.Request req(String path, int n) {
		// Waits for at least n requests on path, so callers may ask for a later request before it
		// has been sent.
		Ui.waitUntil(() -> be.requests(path).size() >= n);
		return be.requests(path).get(n - 1);
	}

	/** Waits until a's loading overlay (its progress bar) is gone: its first reply was handled. */
	protected static void loaded(Activity a, int probar) {
		// Views whose visibility is INVISIBLE do not satisfy this wait; only GONE does.
		Ui.waitUntil(() -> a.findViewById(probar).getVisibility() == View.GONE);
	}

	protected static void rows(ListView lv, int n) {
		// The adapter may still be null before the first reply, so null counts as not yet loaded.
		Ui.waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == n);
	}

	protected static void toast(String text) {
		// Only the most recent toast is compared, so a later toast hides an earlier one.
		Ui.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}

	protected static void dialogOk() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running the main looper's pending tasks lets work posted by the dialog's click finish
		// before the test continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void set(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String pref(String file, String key) {
		// Returns null when the key was never stored.
		return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
	}
}

/*
 * Static steps shared by both inspection test classes. setUp prepares the app once per test, prefs
 * and pref write and read string preferences, open and next move between screens, and click and
 * type drive widgets. fix, photo and js play the part of the GPS, the camera and the web page.
 * Most of these helpers idle the main looper, so the app's reaction has run before the test checks
 * it.
 */
package com.torrolor.shengnongji.zhijian;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Shared steps of the inspection tests: prefs, GPS fix, camera, page JS, list taps. */
public final class Zj {
	/**
	 * No instances; only the static helpers are used.
	 */
	private Zj() {
	}

	/** Server address, user, location permission, GPS on, SD card. */
	public static Application setUp(String server) {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("fuwuqi_name_url", Context.MODE_PRIVATE).edit().putString("fuwuqi_url", server + "/txns/").commit();
		// Every test runs as user u1 unless it writes another login preference.
		app.getSharedPreferences("userid", Context.MODE_PRIVATE).edit().putString("userid", "u1").commit();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return app;
	}

	public static void prefs(String file, String key, String value) {
		// commit writes synchronously, so a screen opened right after reads the new value.
		RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String pref(String file, String key) {
		// A missing key reads as "", which tests use to assert that nothing was saved.
		return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
	}

	public static <T extends Activity> T open(Class<T> c, Intent i) {
		// The intent has to name a component; this fails fast when a tap started a different
		// screen than expected.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	public static Intent next(Activity a) {
		// Returns null when the activity has started nothing since the last call.
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * The item view is null, and the row position doubles as its id.
	 */
	public static void click(Activity a, int listId, int pos) {
		((AdapterView<?>) a.findViewById(listId)).performItemClick(null, pos, pos);
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void fix(Activity a) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(38.5);
		l.setLongitude(115.25);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// Idling runs the location callbacks, so the screen holds the fix before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers the camera intent the screen just started with a picture, in a second of its own. */
	public static void photo(Activity a) throws Exception {
		// The camera intent must be the last one this activity started.
		Intent cam = next(a);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream o = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		shadowOf(a).receiveResult(cam, Activity.RESULT_OK, null);
		// Called at 12.98 s, it sleeps in 20 ms steps until 13.00 s, so the next call starts in a
		// later second.
		long s = System.currentTimeMillis() / 1000;
		while (System.currentTimeMillis() / 1000 == s) {
			Thread.sleep(20);
		}
	}

	/** Calls a method of the page's "jsjiaohu" interface, as the plot web map does. */
	public static void js(WebView w, String name, String... args) throws Exception {
		Object o = shadowOf(w).getJavascriptInterface("jsjiaohu");
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		// getDeclaredMethod finds private methods of the interface's own class but not inherited
		// ones, and its parameter count must equal the number of String args.
		Method m = o.getClass().getDeclaredMethod(name, types);
		m.setAccessible(true);
		m.invoke(o, (Object[]) args);
		// Runs the work the call posted to the main thread before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}
}

/*
 * Runs the launcher path end to end and prints what each screen shows instead of asserting.
 * Replies for banners, news and the update file are set before launch. The launcher is found
 * through the package manager, and the splash's started intent builds the home screen. The home
 * screen then gets location fixes until news arrives, after which each tab is opened and its rows
 * are printed. The back end is stopped in finally whatever fails.
 */
package com.example.dalterix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackEnd;
import testing.Ui;

/**
 * Starts the app as Android would, against the stand-in back-end serving a few banners and news,
 * and prints what each screen it opens shows. Not a test (its name does not end in Test); run it with
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		BackEnd be = new BackEnd();
		be.reply("XLunBoTu.do", "get", "{\"ztm\":\"0\",\"data\":["
				+ "{\"imglink\":\"http://www.example.com/chungeng\",\"sildimg\":\"lbt/1.jpg\",\"title\":\"春耕农机作业开始\"},"
				+ "{\"imglink\":\"http://www.example.com/jiuyuan\",\"sildimg\":\"lbt/2.jpg\",\"title\":\"农机救援服务上线\"},"
				+ "{\"imglink\":\"http://www.example.com/butie\",\"sildimg\":\"lbt/3.jpg\",\"title\":\"农机购置补贴公示\"}]}");
		be.reply("XXinWenZiXun.do", "getAll", "{\"ztm\":\"0\",\"data\":["
				+ "{\"title\":\"小麦机收进度过半\",\"author\":\"农机站\",\"time\":\"2026-06-05\",\"id\":101},"
				+ "{\"title\":\"深松整地作业质量抽查\",\"author\":\"农机站\",\"time\":\"2026-06-03\",\"id\":100},"
				+ "{\"title\":\"夏种玉米播种技术要点\",\"author\":\"农技站\",\"time\":\"2026-06-01\",\"id\":99}]}");
		Context app = RuntimeEnvironment.getApplication();
		// The update reply names the installed versionName, so the home screen finds no newer
		// version and opens no dialog.
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		be.reply("update.txt", "{\"version\":\"" + version + "\",\"url\":\"" + be.url() + "/dalterix.apk\"}");
		try {
			// Reads the launcher class from the launch intent rather than naming it, so the run
			// follows whatever activity the package declares.
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			String launcher = launch.getComponent().getClassName();
			Activity splash = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch).setup().get();
			System.out.println("== " + launcher + " (launcher)");
			Ui.waitUntil(() -> splash.isFinishing());
			// Prints the path and parameters of the first banner request.
			System.out.println("   asked " + be.requests("XLunBoTu.do").get(0).path + " " + be.requests("XLunBoTu.do").get(0).params);
			Intent next = shadowOf(splash).getNextStartedActivity();
			Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			System.out.println("== " + home.getClass().getName());
			System.out.println("   title: " + text(home, R.id.biaoti_title));
			ViewPager banners = (ViewPager) home.findViewById(R.id.shouye_viewPage);
			// Selecting each page makes tv_msg show that page's title; the image and link URLs
			// come from the intent the splash built.
			for (int i = 0; i < banners.getAdapter().getCount(); i++) {
				banners.setCurrentItem(i);
				System.out.println("   banner " + (i + 1) + ": " + text(home, R.id.tv_msg) + "  (" + next.getStringArrayExtra("lbturl")[i]
						+ " -> " + next.getStringArrayExtra("lbttzurl")[i] + ")");
			}
			// The update request may arrive after the home screen is built, so the run waits for
			// it before reporting.
			Ui.waitUntil(() -> !be.requests("update.txt").isEmpty());
			System.out.println("   update check: " + be.requests("update.txt").get(0).path + " (same version " + version + ", no dialog)");
			ListView news = (ListView) home.findViewById(R.id.shouye_listView);
			// Feeds fixes until the news list has rows; if it never fills, the else branch reports
			// that no news was asked for.
			if (locate(() -> news.getCount() > 0)) {
				System.out.println("   after a GPS fix asked " + be.requests("XXinWenZiXun.do").get(0).params);
				for (int i = 0; i < news.getCount(); i++) {
					System.out.println("   news: " + row(news, i, R.id.item_shouyexinwen_new_text1) + "  "
							+ row(news, i, R.id.item_shouyexinwen_new_text2));
				}
			} else {
				System.out.println("   news: (no location fix, so no news was asked for)");
			}
			// Each call taps one tab, then prints its title and the non-empty row texts.
			tab(home, R.id.tabbar_text_second, R.id.fabuview_listView, R.id.item_fabuview_list_textView);
			tab(home, R.id.tabbar_text_third, R.id.xinxi_listview, R.id.item_fabuview_list_textView);
			tab(home, R.id.tabbar_text_four, R.id.geren_listview, R.id.item_wodeview_zhanghaolist_textView1);
		} finally {
			be.stop();
		}
	}

	private static void tab(Activity home, int button, int list, int textId) {
		home.findViewById(button).performClick();
		System.out.println("== tab " + text(home, R.id.biaoti_title));
		ListView rows = (ListView) home.findViewById(list);
		StringBuilder shown = new StringBuilder();
		// Rows are inflated one by one through getView; rows without that text view, or with empty
		// text, are left out, so the line lists only the labels actually shown.
		for (int i = 0; i < rows.getCount(); i++) {
			TextView t = (TextView) rows.getAdapter().getView(i, null, rows).findViewById(textId);
			if (t != null && t.getText().length() > 0) {
				shown.append(shown.length() == 0 ? "" : " | ").append(t.getText());
			}
		}
		System.out.println("   rows: " + shown);
	}

	/** The location client gets GPS fixes (Robolectric has no real one) until the condition holds. */
	private static boolean locate(java.util.function.BooleanSupplier until) throws InterruptedException {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(33.54);
		fix.setLongitude(114.61);
		fix.setAccuracy(5);
		// Up to 200 rounds, each sending a fix stamped with the current time, advancing the main
		// looper by 200 ms and sleeping 50 ms so background work can answer; this bounds the real
		// sleep to about 10 s.
		for (int i = 0; i < 200 && !until.getAsBoolean(); i++) {
			fix.setTime(System.currentTimeMillis());
			shadowOf(lm).simulateLocation(fix);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(50);
		}
		// Checks once more, so a condition that became true in the last round still counts.
		return until.getAsBoolean();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}
}

/*
 * Starts the app from its launch intent and, with simulated touches only, walks the home screen's
 * two module pages, three of the tab-bar tabs and every screen that a tile or a tab row starts. On
 * each screen, check collects every visible view that has a click listener or a non-empty list
 * with a row listener. reachable then scrolls each one into view and records a fault if it has no
 * size, lies off screen, or if another view would take a touch at its centre. follow touches a
 * control and opens and checks whatever activity that touch started, one level deep. Faults build
 * up in one set across the walk, and the single assertion at the end reports them all at once.
 */
package com.example.dalterix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.BackEnd;
import testing.Ui;

/**
 * From the launcher, by touch, on a 360 x 740 dp phone: the home screen's two module pages, the four
 * tabs and each screen a tile or a tab's row opens. On each, every control the code listens to has a
 * size, lies on the screen (scrolled to where it scrolls) and is what a touch at its centre reaches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalkFromStartTest {
	/**
	 * The set drops repeated messages when the same control is seen on several visits and keeps
	 * the order in which they were found.
	 */
	private final Set<String> faults = new LinkedHashSet<>();

	@Test
	public void everyControlNearTheStartCanBeTouched() throws Exception {
		BackEnd be = new BackEnd();
		try {
			// The carousel reply has to exist before the splash screen hands over, because the
			// home screen requests it when it opens.
			be.reply("XLunBoTu.do", "get", "{\"ztm\":\"0\",\"data\":[{\"imglink\":\"http://www.example.com/a\","
					+ "\"sildimg\":\"lbt/1.jpg\",\"title\":\"春耕农机作业开始\"}]}");
			Context app = RuntimeEnvironment.getApplication();
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
					.setup().get();
			// The splash screen finishes by itself; only then has it started the home screen that
			// open(splash) builds.
			Ui.waitUntil(() -> splash.isFinishing());
			Activity home = open(splash);
			ViewPager modules = (ViewPager) home.findViewById(R.id.shouye_mokuaiviewpager);
			for (int page = 0; page < 2; page++) {
				modules.setCurrentItem(page, false);
				for (View control : check(home, "home page " + page)) {
					// Tab-bar items are skipped here because the loop below touches them one by
					// one.
					if (!name(control).startsWith("tabbar_")) {
						follow(home, control, "home page " + page);
					}
				}
			}
			for (int tab : new int[] { R.id.tabbar_text_second, R.id.tabbar_text_third, R.id.tabbar_text_four }) {
				// A tab that can't be reached is recorded and the loop goes on to check whatever
				// the home screen still shows.
				touch(home.findViewById(tab), "tab bar");
				ListView rows = (ListView) home.findViewById(tab == R.id.tabbar_text_second ? R.id.fabuview_listView
						: tab == R.id.tabbar_text_third ? R.id.xinxi_listview : R.id.geren_listview);
				String where = "tab " + ((TextView) home.findViewById(tab)).getText();
				check(home, where);
				for (int i = 0; i < rows.getCount(); i++) {
					// Selecting the row scrolls it into view, so its child view exists; the child
					// index is the row minus the first visible row, for example row 7 with row 5
					// first gives child 2.
					rows.setSelection(i);
					idle();
					follow(home, rows.getChildAt(i - rows.getFirstVisiblePosition()), where + " row " + i);
				}
			}
		} finally {
			// The backend is stopped even when the walk throws, and the faults are asserted only
			// afterwards.
			be.stop();
		}
		assertTrue(String.join("\n", faults), faults.isEmpty());
	}

	/** Touches the control; a screen it starts is opened and checked. */
	private void follow(Activity from, View control, String where) throws Exception {
		// A row that has no child view, or a control that can't be reached, is not touched; its
		// fault is already recorded.
		if (control == null || !touch(control, where)) {
			return;
		}
		Intent next = shadowOf(from).getNextStartedActivity();
		// Intents without a component, such as implicit ones, are not opened as activities.
		if (next != null && next.getComponent() != null) {
			Activity screen = open(from, next);
			check(screen, where + " -> " + screen.getClass().getSimpleName());
		}
	}

	private static Activity open(Activity from) throws Exception {
		return open(from, shadowOf(from).getNextStartedActivity());
	}

	private static Activity open(Activity from, Intent next) throws Exception {
		Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		// Lets posted and delayed work run before the new screen is inspected.
		idle();
		return a;
	}

	/** Records each control of the screen that a finger can't reach; returns the controls. */
	private List<View> check(Activity a, String where) {
		idle();
		List<View> controls = new ArrayList<>();
		collect(a.getWindow().getDecorView(), controls);
		for (View v : controls) {
			reachable(v, where);
		}
		return controls;
	}

	private static void collect(View v, List<View> controls) {
		// Hidden views and views on pager pages that aren't shown are pruned together with their
		// whole subtree.
		if (v.getVisibility() != View.VISIBLE || outsideItsPage(v)) {
			return;
		}
		if (listens(v)) {
			controls.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), controls);
			}
		}
	}

	/** A view on a pager page other than the one shown is reached by turning the page, not by a touch. */
	private static boolean outsideItsPage(View v) {
		if (v.getParent() instanceof ViewPager) {
			ViewPager pager = (ViewPager) v.getParent();
			// The pager's scroll offset equals the left edge of the page on show; for example,
			// with page 0 shown the offset is 0, so a page laid out one pager-width to the right
			// is skipped.
			return v.getLeft() != pager.getScrollX();
		}
		return false;
	}

	/** Scrolls v into view; true when it has a size, lies on the screen and a touch at its centre reaches it. */
	private boolean reachable(View v, String where) {
		String name = where + ": " + v.getClass().getSimpleName() + " " + name(v);
		if (v.getWidth() == 0 || v.getHeight() == 0) {
			faults.add(name + " is 0 px");
			return false;
		}
		// With immediate set to true, the scrolling parents jump at once so that the whole of v is
		// on screen.
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		idle();
		Rect shown = new Rect();
		int[] centre = centre(v);
		int x = centre[0], y = centre[1];
		// getGlobalVisibleRect returns false when v is clipped away entirely, and the centre must
		// also fall in the part that is shown.
		if (!v.getGlobalVisibleRect(shown) || !shown.contains(x, y)) {
			faults.add(name + " is off the screen");
			return false;
		}
		View top = topmost(v.getRootView(), x, y);
		// A touch still counts when it lands on v itself, on a view inside v, or on the list that
		// owns v as a row, because the list handles touches on its rows.
		if (top != v && !isInside(top, v) && !(top instanceof AdapterView && v.getParent() == top)) {
			faults.add(name + " is covered by " + (top == null ? "nothing that listens" : top.getClass().getSimpleName()
					+ " " + name(top)));
			return false;
		}
		return true;
	}

	/** Touches the centre of v as a finger would, once it is found reachable. */
	private boolean touch(View v, String where) {
		if (!reachable(v, where)) {
			return false;
		}
		int[] centre = centre(v);
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point 50 ms apart, sent from the root so that the normal
		// dispatch decides which view gets them.
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, centre[0], centre[1], 0));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, centre[0], centre[1], 0));
		idle();
		return true;
	}

	/** The centre of v in its window's coordinates. */
	private static int[] centre(View v) {
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		// Integer halving, so a 101 px wide view at x 20 has its centre at 70.
		return new int[] { xy[0] + v.getWidth() / 2, xy[1] + v.getHeight() / 2 };
	}

	private static String name(View v) {
		// Views without a positive id get an empty name rather than a resource lookup.
		return v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
	}

	private static boolean isInside(View v, View ancestor) {
		// Climbs parents until one is no longer a View, which ends at the top of the hierarchy; a
		// null v is inside nothing.
		for (Object p = v == null ? null : v.getParent(); p instanceof View; p = ((View) p).getParent()) {
			if (p == ancestor) {
				return true;
			}
		}
		return false;
	}

	/** The last-drawn view at (x, y) that takes touches, as Android hands a touch down the tree. */
	private static View topmost(View v, int x, int y) {
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		// Bounds are half-open, so a point on the right or bottom edge is outside.
		if (v.getVisibility() != View.VISIBLE || x < xy[0] || y < xy[1] || x >= xy[0] + v.getWidth() || y >= xy[1] + v.getHeight()) {
			return null;
		}
		if (v instanceof ViewGroup) {
			// Later children are drawn on top, so the search runs from the last child back to the
			// first.
			for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
				View hit = topmost(((ViewGroup) v).getChildAt(i), x, y);
				if (hit != null) {
					return hit;
				}
			}
		}
		// When no child claims the point, the view itself answers only if it takes touches;
		// otherwise the search falls back to its parent's earlier children.
		return v.isClickable() || listens(v) ? v : null;
	}

	/** A view the code listens to: a click listener, or a row listener of a list that has rows. */
	private static boolean listens(View v) {
		// && binds tighter than ||, so a list only counts when it has both a row listener and at
		// least one row.
		return v.hasOnClickListeners() || v instanceof AdapterView && ((AdapterView<?>) v).getOnItemClickListener() != null
				&& ((AdapterView<?>) v).getCount() > 0;
	}

	private static void idle() {
		// Advances the main looper's clock by 700 ms and runs everything that falls due in that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
	}
}

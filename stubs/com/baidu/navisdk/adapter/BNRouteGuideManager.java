// Stand-in for the Baidu Navigation SDK, which no package registry serves: only the members this app calls.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

/** Gives the guidance view of the route last planned; a plain view here, as no engine draws into it. */
public class BNRouteGuideManager {
	public interface OnNavigationListener {
		void onNaviGuideEnd();

		void notifyOtherAction(int actionType, int arg1, int arg2, Object obj);
	}

	private static BNRouteGuideManager instance;
	private OnNavigationListener listener;

	public static synchronized BNRouteGuideManager getInstance() {
		if (instance == null) {
			instance = new BNRouteGuideManager();
		}
		return instance;
	}

	public View onCreate(Activity activity, OnNavigationListener listener) {
		this.listener = listener;
		return new FrameLayout(activity);
	}

	/**
	 * This and onPause are empty in this stub, while the SDK resumes and pauses guidance in them.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		listener = null;
	}

	public boolean onBackPressed(boolean quitAtOnce) {
		OnNavigationListener l = listener;
		if (l != null) {
			l.onNaviGuideEnd();
		}
		return true;
	}
}

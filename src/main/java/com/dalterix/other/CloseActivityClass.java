package com.dalterix.other;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Screens add themselves to activityList; exitApp closes them all. Screens already destroyed are
 * dropped from the list at the next add, so finished screens don't pile up in it.
 */
public class CloseActivityClass {

	public static List<Activity> activityList = new ArrayList<Activity>() {
		@Override
		public boolean add(Activity activity) {
			for (Iterator<Activity> it = iterator(); it.hasNext();) {
				if (it.next().isDestroyed()) {
					it.remove();
				}
			}
			return super.add(activity);
		}
	};

	public static void exitApp(Context context) {
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}
}

/*
 * Helpers that the screen tests in this package call in the same order: build a screen, open what
 * it started, hand results back, and read or tap list rows. Of these, only back waits on anything;
 * the others act at once through Robolectric shadows.
 */
package com.example.dalterix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;

import testing.Ui;

/** Steps the tests share: open the screen an activity started, hand a result back, read and tap rows. */
final class Screens {
	private Screens() {
	}

	/** TotalsActivity as the splash opens it after a failed banner reply. */
	static TotalsActivity totals() {
		// Three arrays of length 3 holding only nulls, the shape HuanYingYeActivityTest sees after
		// a failed reply.
		Intent ii = new Intent().putExtra("lbttitle", new String[3]).putExtra("lbturl", new String[3])
				.putExtra("lbttzurl", new String[3]);
		return Robolectric.buildActivity(TotalsActivity.class, ii).setup().get();
	}

	/** The screen that from started last, created as Android would. */
	static <T extends Activity> T open(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Waits for child to finish and gives its result to the screen that started it. */
	static void back(Activity from, Activity child) {
		Ui.waitUntil(() -> child.isFinishing());
		// The child's own intent is passed as the request, and the result code and data come from
		// what the child set before it finished.
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String row(ListView list, int position, int id) {
		// A null convertView makes the adapter inflate a fresh row, so the text is read from the
		// row getView builds now.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	static void tap(Activity a, int listId, int position) {
		// Goes through the shadow so the list's item-click listener runs as it would for a real
		// tap.
		shadowOf((ListView) a.findViewById(listId)).performItemClick(position);
	}
}

package testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import backend.BackEnd;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper (and its clock) until a condition holds, while background threads work;
 * builds a list reply of one full page; and taps a paged list's load-more row twice at once.
 */
public final class Ui {

	private Ui() {
	}

	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A reply with a full page (15 rows, so a "有" row follows): row with %d for ids 1..15. */
	public static String page(String row) {
		StringBuilder s = new StringBuilder("{\"ztm\":\"0\",\"data\":[");
		for (int i = 1; i <= 15; i++) {
			s.append(i > 1 ? "," : "").append(String.format(row, i));
		}
		return s.append("]}").toString();
	}

	/**
	 * Waits for lv to show a full page and its "有" row, taps that row twice at once, and checks
	 * that one more page came, asked for once (path's requests count the first page too).
	 */
	public static void loadMoreTappedTwice(ListView lv, BackEnd be, String path) throws InterruptedException {
		waitUntil(() -> lv.getAdapter().getCount() == 16);
		lv.performItemClick(null, 15, 15);
		lv.performItemClick(null, 15, 15);
		waitUntil(() -> lv.getAdapter().getCount() > 16);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, be.requests(path).size());
		assertEquals(31, lv.getAdapter().getCount());
	}
}

package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper (and its clock) until a condition holds, while background threads work;
 * and builds a list reply of one full page.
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
}

/*
 * Builds a 19-character id from the 17-digit timestamp of the pattern plus nextInt(100) padded by
 * %02d, so 7 becomes "07"; synchronized makes callers take turns on the shared Random.
 */
package com.torrolor.other;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * 作业批次号: a batch id prefix from the current time (to the millisecond) and a random digit
 * pair; callers append the user id.
 */
public class Serial {

	private static final Random random = new Random();

	public static synchronized String generateSerial() {
		String time = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
		return time + String.format("%02d", random.nextInt(100));
	}
}

/*
 * Static settings shared by the message stores: a debug switch and file locations.
 */
package com.torrolor.db;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Settings of the message stores.
 */
public class Config {

	/** When true, duplicate pushed messages are reported by a notification. */
	public static boolean debug = false;

	/** The folder of message attachments, ending with a separator. */
	public static String getImgPath(Context context) {
		// getExternalFilesDir returns null when external storage is unavailable, so the app's
		// internal files folder is used instead. mkdirs runs on every call so the folder exists
		// before anything is written. The trailing separator lets callers append a file name
		// directly.
		File dir = context.getExternalFilesDir("img");
		if (dir == null) {
			dir = new File(context.getFilesDir(), "img");
		}
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	/** True when the device's built-in storage can hold files. */
	public static boolean existInternalSDcard() {
		return Environment.getDataDirectory().exists();
	}
}

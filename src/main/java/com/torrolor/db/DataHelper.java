/*
 * Each instance opens the writable database in its constructor. Subclasses query through the
 * protected db field until Close releases the database and then the helper.
 */
package com.torrolor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the message stores: opens the app's database through SqliteHelper.
 */
public class DataHelper {

	private static final String DB_NAME = "dalterix.db";
	private static final int DB_VERSION = 80;

	private SqliteHelper helper;
	protected SQLiteDatabase db;

	public DataHelper(Context context) {
		helper = new SqliteHelper(context, DB_NAME, null, DB_VERSION);
		db = helper.getWritableDatabase();
	}

	public void Close() {
		db.close();
		helper.close();
	}
}

/*
 * Manages the app's SQLite schema. onCreate builds four message tables with identical columns,
 * taken from OAmessage's constants. Each table's DATETIME column defaults to the local time at
 * insert. onUpgrade drops some tables depending on the old version and then calls onCreate.
 * Because the create statements use IF NOT EXISTS, existing message tables and their rows survive
 * an upgrade.
 */
package com.torrolor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SqliteHelper extends SQLiteOpenHelper 
{  
	
	/**
	 * Of these names, only the four message tables are created here. The function, contact,
	 * division, workline and service tables are only dropped in onUpgrade.
	 */
	public static final String TB_FUNC = "eFunc";
	public static final String TB_MESSAGE = "eMessage";
	public static final String TB_MESSAGEBAOJING = "eMessageBaojing";
	public static final String TB_MESSAGEDIAODU = "eMessageDiaodu";
	public static final String TB_MESSAGEJISHU = "eMessageJishu";
	public static final String TB_DIVISION = "eDivision";
	public static final String TB_CONTACT = "eContact";
	public static final String TB_WORKLINE = "eWorkLine";
	public static final String TB_SERVICE_MSG = "eServiceMsg";
	
  
	public SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,int version) 
	{  
		super(context, name, factory, version);   
	}
  
	private static final String TAG = "SQLiteOpenHelper";
  
	@Override  
	public void onCreate(SQLiteDatabase db) 
	{  
		// The timestamp column is literally named DATETIME and takes the local time when an insert
		// leaves it out. The _id column autoincrements.
		db.execSQL(
				"CREATE TABLE IF NOT EXISTS "+ TB_MESSAGE + "(" +
				OAmessage.ID + " integer primary key AUTOINCREMENT," +
				OAmessage.UID + " varchar," +
				OAmessage.MSGFROM + " varchar," + 
				OAmessage.MSGTO + " varchar," +
				OAmessage.STATE + " integer," +
				OAmessage.TITLE + " varchar," +
				OAmessage.CONTENT + " varchar," +
				OAmessage.TIMESTAMP + " DATETIME DEFAULT (datetime('now','localtime'))," +
				OAmessage.ATTACHED + " varchar," +
				OAmessage.TARGET + " varchar," +
				OAmessage.DRAFT + " integer," +
				OAmessage.COM_SERIAL + " varchar," + 
				OAmessage.OWNER + " varchar" + 
				")");
		
		// Same schema as TB_MESSAGE. A column change must be repeated in all four statements, and
		// the OAmessage constants must match.
		db.execSQL(
				"CREATE TABLE IF NOT EXISTS "+ TB_MESSAGEBAOJING + "(" +
				OAmessage.ID + " integer primary key AUTOINCREMENT," +
				OAmessage.UID + " varchar," +
				OAmessage.MSGFROM + " varchar," + 
				OAmessage.MSGTO + " varchar," +
				OAmessage.STATE + " integer," +
				OAmessage.TITLE + " varchar," +
				OAmessage.CONTENT + " varchar," +
				OAmessage.TIMESTAMP + " DATETIME DEFAULT (datetime('now','localtime'))," +
				OAmessage.ATTACHED + " varchar," +
				OAmessage.TARGET + " varchar," +
				OAmessage.DRAFT + " integer," +
				OAmessage.COM_SERIAL + " varchar," + 
				OAmessage.OWNER + " varchar" + 
				")");
		
		db.execSQL(
				"CREATE TABLE IF NOT EXISTS "+ TB_MESSAGEDIAODU + "(" +
				OAmessage.ID + " integer primary key AUTOINCREMENT," +
				OAmessage.UID + " varchar," +
				OAmessage.MSGFROM + " varchar," + 
				OAmessage.MSGTO + " varchar," +
				OAmessage.STATE + " integer," +
				OAmessage.TITLE + " varchar," +
				OAmessage.CONTENT + " varchar," +
				OAmessage.TIMESTAMP + " DATETIME DEFAULT (datetime('now','localtime'))," +
				OAmessage.ATTACHED + " varchar," +
				OAmessage.TARGET + " varchar," +
				OAmessage.DRAFT + " integer," +
				OAmessage.COM_SERIAL + " varchar," + 
				OAmessage.OWNER + " varchar" + 
				")");
		
		db.execSQL(
				"CREATE TABLE IF NOT EXISTS "+ TB_MESSAGEJISHU + "(" +
				OAmessage.ID + " integer primary key AUTOINCREMENT," +
				OAmessage.UID + " varchar," +
				OAmessage.MSGFROM + " varchar," + 
				OAmessage.MSGTO + " varchar," +
				OAmessage.STATE + " integer," +
				OAmessage.TITLE + " varchar," +
				OAmessage.CONTENT + " varchar," +
				OAmessage.TIMESTAMP + " DATETIME DEFAULT (datetime('now','localtime'))," +
				OAmessage.ATTACHED + " varchar," +
				OAmessage.TARGET + " varchar," +
				OAmessage.DRAFT + " integer," +
				OAmessage.COM_SERIAL + " varchar," + 
				OAmessage.OWNER + " varchar" + 
				")");
		
		
		// Logged at error level, under the tag "tag".
		Log.e("tag", "创建四个表");
		
	}  
  
	@Override  
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{  
		// 更改数据库版本的操作
		if(oldVersion <= 75)
		{
			db.execSQL("DROP TABLE IF EXISTS " + TB_CONTACT);
			db.execSQL("DROP TABLE IF EXISTS " + TB_DIVISION);
		}
		if(oldVersion < 80)
		{
			db.execSQL("DROP TABLE IF EXISTS " + TB_WORKLINE);
		}
		
		// These two tables are dropped on every upgrade, whatever oldVersion is.
		db.execSQL("DROP TABLE IF EXISTS " + TB_FUNC);
		db.execSQL("DROP TABLE IF EXISTS " + TB_SERVICE_MSG);
		
		
		// Only the four message tables are created again, and any that already exist are left
		// untouched. The tables dropped above are not rebuilt here.
		onCreate(db);
	}  
  

 }

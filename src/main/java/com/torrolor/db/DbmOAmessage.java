/*
 * Reads and writes rows of the eMessage SQLite table through the db handle inherited from
 * DataHelper, converting between rows and OAmessage objects. Rows are added with insert or
 * insertSysMsg, which updates a matching row in place instead of adding a second one. The state
 * and draft columns change only through updates keyed by _id. Deletes read each row's attached
 * string first and remove its pic image files under Config.getImgPath before dropping the rows.
 * Several methods scope their work to myApp.getLoginName(). Every row read depends on fixed column
 * positions because the queries request all columns.
 */
package com.torrolor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.torrolor.other.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DbmOAmessage extends DataHelper {
	
	private final static String TAG ="DbmOAmessage";
	/**
	 * Set only by the MyApplication constructor and left null by the Context one, so any method
	 * that calls myApp.getLoginName() needs an instance built with MyApplication.
	 */
	private MyApplication myApp;

	public DbmOAmessage(Context context) {
		super(context);
	}
	public DbmOAmessage(MyApplication pContext) {
		super(pContext);
		myApp = pContext;
	}

	@Override
	public void Close() {
		super.Close();
	}
	/******************************************************************************
	 * Public Methods
	 ******************************************************************************/
	/**
	 * 插入
	 */
	public Long insert(OAmessage pRecord) {
		// Adds a new row on every call with no duplicate check and leaves target unset, unlike
		// insertSysMsg. Returns the row id from SQLiteDatabase.insert, which is -1 when the insert
		// fails.
		ContentValues record = new ContentValues();
		record.put("uid", pRecord.getUid());
		record.put("msgFrom", pRecord.msgFrom);
		record.put("msgTo", pRecord.msgTo);
		record.put("state",pRecord.state);
		record.put("title", pRecord.title);
		record.put("content", pRecord.content);
		// Stored as text in the pattern year-month-day hour:minute:second. setMsgTouched compares
		// DATETIME as an exact string, so its pTime must use the same pattern.
		record.put("DATETIME", pRecord.timestamp.format("%Y-%m-%d %H:%M:%S"));
		record.put("attached", pRecord.attached);
		record.put("owner", pRecord.owner);
		Long id = db.insert("eMessage", null, record);
		return id;
	}

	/**
	 * 插入，已存在相同记录时更新
	 */
	public Long insertSysMsg(OAmessage pRecord) {
		// 本地唯一id
		Cursor cursor = db.query("eMessage", null,
				"msgTo=? and msgFrom=? and target=? and title=? and owner=?", new String[] { pRecord.msgTo,
						pRecord.msgFrom, pRecord.target, pRecord.title, pRecord.owner }, null, null, null);
		// Takes _id (column 0) of the first row matching all five fields, or -1 when no row
		// matches. A value of 0 or more selects the update branch; -1 selects the insert branch.
		int dbId = cursor.getCount() > 0 ? (cursor.moveToFirst() ? cursor.getInt(0) : -1)
				: -1;
		cursor.close();
		if (dbId >= 0) {
			ContentValues record = new ContentValues();
			record.put("msgFrom", pRecord.msgFrom);
			record.put("msgTo", pRecord.msgTo);
			record.put("state", pRecord.state);
			record.put("title", pRecord.title);
			record.put("content", pRecord.content);
			record.put("DATETIME", pRecord.timestamp.format("%Y-%m-%d %H:%M:%S"));
			record.put("attached", pRecord.attached);
			record.put("target", pRecord.target);
			record.put("owner", pRecord.owner);
			db.update("eMessage", record, "_id=?", new String[] { String.valueOf(dbId) });

			// The update branch returns the constant 1, while the insert branch returns the new
			// row id.
			return (long) 1;
		} else {
			ContentValues record = new ContentValues();
			record.put("msgFrom", pRecord.msgFrom);
			record.put("msgTo", pRecord.msgTo);
			record.put("state", pRecord.state);
			record.put("title", pRecord.title);
			record.put("content", pRecord.content);
			record.put("DATETIME", pRecord.timestamp.format("%Y-%m-%d %H:%M:%S"));
			record.put("attached", pRecord.attached);
			record.put("target", pRecord.target);
			record.put("owner", pRecord.owner);
			Long id = db.insert("eMessage", null, record);
			return id;
		}

	}

	/**
	 * 保存记录为草稿件
	 */
	public void setDraft(long pId) {
		String sql = "update eMessage set draft=1 where _id=" + pId;
		db.execSQL(sql);
	}

	/**
	 * 发送成功，记录置状态1，非草稿
	 */
	public void sendSuccess(int pId) {
		// The state=0 guard changes only rows still at state 0. A row that has already moved to
		// another state keeps that state.
		String sql = "update eMessage set state=1,draft=0 where _id=" + pId + " and state=0";
		db.execSQL(sql);
	}


	/**
	 * 收到状态消息
	 */
	public void remoteReceived(String pId, int pState) {
		// 状态2只在当前状态不高于2时更新
		if (pState == 2) {
			// Example: a row at state 3 stays at 3 when pState is 2, while a row at state 1 moves
			// to 2. Any pState other than 2 overwrites the stored state with no check.
			String sql2 = "update eMessage set state=? where _id=? and state<=?";
			db.execSQL(sql2, new Object[] { pState, pId, pState });
		} else {
			String sql1 = "update eMessage set state=? where _id=?";
			db.execSQL(sql1, new Object[] { pState, pId });
		}
	}




	/**
	 * 删除
	 如果消息类型为图片,图片也会被删除
	 */
	public int delete(String pId,Context mContext) {

		//查询图片路径并且删除
		Cursor cursor = db.query("eMessage", null,
				"_id=?", new String[]{pId}, null, null, null);

		// The attachment names live in the row itself, so this read has to come before the row
		// delete below.
		cursor.moveToFirst();
		//获取要删除图片的name
		if (!cursor.isAfterLast() && cursor.getString(0) != null) {

			// 附件以;分隔，各项以,分隔，图片项首字段为pic，第三字段为文件名
			String [] clientFiles = cursor.getString(8).split(";");
			//解析图片
			for (int i = 0; i < clientFiles.length; i++) {
				if (clientFiles[i].length() >= 1) {
					String[] spAtt = clientFiles[i].split(",");
					if (spAtt[0].equals("pic")) {
						// The result of File.delete is ignored, so an image file that is already
						// gone does not stop the row from being deleted.
						File imgFile = new File(Config.getImgPath(mContext)+spAtt[2]);
						imgFile.delete();
					}
				}
			}
		}
		cursor.close();


		// Returns the number of rows removed, which is 0 when pId matches no row.
		int n = db.delete("eMessage", "_id=?", new String[] { pId });


		return n;
	}

	/**
	 * 删除
	 如果消息类型为图片,图片也会被删除
	 */
	public int deleteTarget(String pTarget,Context mContext) {
		//查询图片路径并且删除
		Cursor cursor = db.query("eMessage", null,
				"(msgFrom=? or msgTo=?) and owner=?", new String[]{ pTarget, pTarget, myApp.getLoginName() }, null, null, null);


		// Visits every row of the conversation under the same filter as the bulk delete below, so
		// each row's pic files go before the rows do.
		cursor.moveToFirst();
		//遍历循环 获取要删除图片的name
		while (!cursor.isAfterLast() && cursor.getString(0) != null) {

			// 附件以;分隔，各项以,分隔，图片项首字段为pic，第三字段为文件名
			String [] clientFiles = cursor.getString(8).split(";");
			//解析图片
			for (int i = 0; i < clientFiles.length; i++) {
				if (clientFiles[i].length() >= 1) {
					String[] spAtt = clientFiles[i].split(",");
					if (spAtt[0].equals("pic")) {
						File imgFile = new File(Config.getImgPath(mContext)+spAtt[2]);
						imgFile.delete();
					}
				}
			}
			cursor.moveToNext();
		}
		cursor.close();

		// This matches only rows whose msgFrom or msgTo equals pTarget exactly.
		int n = db.delete("eMessage", "(msgFrom=? or msgTo=?) and owner=?",
				new String[] { pTarget, pTarget, myApp.getLoginName() });


		return n;
	}

	/**
	 * 清除
	 */
	public int clear() {
		// Removes every row of the logged-in owner but, unlike delete and deleteTarget, leaves
		// their image files on disk.
		int n = db.delete("eMessage", "owner=?", new String[] { myApp.getLoginName() });
		return n;
	}

	/**
	 * 只保留最新的100条，删除更早的记录
	 */
	public void leave100(String pTarget) {
		Cursor cursor = db.query("eMessage", null, "(msgFrom=? or msgTo=?) and owner=?",
				new String[] { pTarget, pTarget, myApp.getLoginName() }, null, null, "_id DESC");
		// Rows come newest _id first. Example: with ids 1 to 150, the loop stops at the 101st row,
		// bid becomes 50, and ids 1 to 50 are deleted, keeping 51 to 150. With 100 rows or fewer,
		// bf never passes 100 and nothing is deleted. No image files are removed.
		cursor.moveToFirst();
		int bf = 0;
		int bid = 0;
		while (!cursor.isAfterLast() && (cursor.getString(0) != null)) {
			bid = cursor.getInt(0);
			bf++;
			if (bf > 100) {
				break;
			}
			cursor.moveToNext();
		}
		cursor.close();
		if (bf > 100) {
			db.delete("eMessage", "(msgFrom=? or msgTo=?) and owner=? and _id<=" + bid,
					new String[] { pTarget, pTarget, myApp.getLoginName() });
		}
	}

	/*
	 * 所有未读消息数
	 */
	public int getUnreadMsgCount() {
		// Loads every matching row only to read getCount. States 4 and 6 both count as unread
		// here.
		Cursor cursor = db.query("eMessage", null, "(state=4 or state=6) and owner=?",
				new String[] { myApp.getLoginName() }, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/******************************************************************************
	* Message
	*****************************************************************************/
	public OAmessage GetOAmsg(String pId) {
		OAmessage record = new OAmessage();
		Cursor cursor = db.query("eMessage", null, "_id=?", new String[] { pId }, null, null, null);
		// An unknown id returns a fresh, unfilled OAmessage rather than null.
		if (!cursor.moveToFirst()) {
			cursor.close();
			return record;
		}
		if (!cursor.isAfterLast() && (cursor.getString(0) != null)) {
			// Column positions are fixed: 0 _id, 1 uid, 2 msgFrom, 3 msgTo, 4 state, 5 title, 6
			// content, 7 DATETIME, 8 attached, 10 draft, 12 owner. Reordering the table's columns
			// would shift every one of these reads.
			record.setId(cursor.getInt(0));
			record.setUid(cursor.getString(1));
			record.setMsgFrom(cursor.getString(2));
			record.setMsgTo(cursor.getString(3));
			record.setState(cursor.getInt(4));
			record.setTitle(cursor.getString(5));
			record.setContent(cursor.getString(6));
			record.setTimestamp(cursor.getString(7));
			record.setAttached(cursor.getString(8));
			record.setDraft(cursor.getInt(10));
			record.owner = cursor.getString(12);
		}
		cursor.close();
		return record;
	}




	/**
	 * 更新消息的反馈
	 */
	public void setMsgTouched(int state,String pTarget,String pTime) {
		// Matches recipient and exact timestamp text only, with no owner filter, so matching rows
		// of every owner receive the new state.
		String sql = "update eMessage set state=? where msgTo=? and DATETIME=?";
		db.execSQL(sql,new Object[]{state,pTarget,pTime});
	}


	/**
	 * 获取消息列表
	 */
	public List<OAmessage> GetOAmsgList(String pObject) {
		List<OAmessage> msgLst = new ArrayList<OAmessage>();
		// Filters by recipient only and has no ORDER BY, so the list holds rows of every owner in
		// whatever order SQLite returns them.
		Cursor cursor = db.query("eMessage", null, "msgTo=?",
				new String[] { pObject  }, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast() && cursor.getString(0) != null) {
				OAmessage record = new OAmessage();
				record.setId(cursor.getInt(0));
				record.setUid(cursor.getString(1));
				record.setMsgFrom(cursor.getString(2));
				record.setMsgTo(cursor.getString(3));
				record.setState(cursor.getInt(4));
				record.setTitle(cursor.getString(5));
				record.setContent(cursor.getString(6));
				record.setTimestamp(cursor.getString(7));
				record.setAttached(cursor.getString(8));
				record.setDraft(cursor.getInt(10));
				record.owner = cursor.getString(12);
				msgLst.add(record);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return msgLst;

	}

	/**
	 * 获取发送方与接收方相同的消息列表
	 */
	public List<OAmessage> GetOAselfMsgList(String pObject){
		List<OAmessage> msgLst = new ArrayList<OAmessage>();
		// Keeps only rows whose sender and recipient both equal pObject and belong to the
		// logged-in owner, with the lowest _id first.
		Cursor cursor = db.query("eMessage", null, "(msgFrom=? and msgTo=?) and owner=?",
				new String[] { pObject,pObject,myApp.getLoginName() }, null, null, "_id ");
		cursor.moveToFirst();
		while (!cursor.isAfterLast() && cursor.getString(0) != null) {
			OAmessage record = new OAmessage();
			record.setId(cursor.getInt(0));
			record.setUid(cursor.getString(1));
			record.setMsgFrom(cursor.getString(2));
			record.setMsgTo(cursor.getString(3));
			record.setState(cursor.getInt(4));
			record.setTitle(cursor.getString(5));
			record.setContent(cursor.getString(6));
			record.setTimestamp(cursor.getString(7));
			record.setAttached(cursor.getString(8));
			record.setDraft(cursor.getInt(10));
			record.owner = cursor.getString(12);
			msgLst.add(record);
			cursor.moveToNext();
		}
		cursor.close();
		return msgLst;
	}
}

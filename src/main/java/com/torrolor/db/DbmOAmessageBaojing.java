/*
 * Manages the eMessageBaojing SQLite table through the db handle inherited from DataHelper,
 * converting between rows and OAmessage objects. It follows the same pattern as the eMessage
 * access class and adds leave20, a draft-list query, and a setMsgTouched that moves state 4 to 5.
 * Writes change state and draft by _id. Deletes read each row's attached string first, so that pic
 * files under Config.getImgPath are removed before the rows. Owner-scoped methods use
 * myApp.getLoginName(). Every read depends on fixed column positions, because each query returns
 * all columns.
 */
package com.torrolor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.torrolor.other.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/******************************************************************************
 * 数据库表eMessageBaojing
 *****************************************************************************/
public class DbmOAmessageBaojing extends DataHelper {

	/******************************************************************************
	 * Private Fields
	 ******************************************************************************/
	private final static String TAG ="DbmOAmessage";
	/**
	 * Non-null only when the MyApplication constructor was used. Owner-scoped methods such as
	 * clear, leave20 and setMsgTouched dereference it.
	 */
	private MyApplication myApp;

	/******************************************************************************
	 * Public Methods
	 ******************************************************************************/
	/**
	 * 构造函数
	 */
	public DbmOAmessageBaojing(Context context) {
		super(context);
	}
	/**
	 * 构造函数
	 */
	public DbmOAmessageBaojing(MyApplication pContext) {
		super(pContext);
		myApp = pContext;
	}

	/**
	 * 关闭
	 */
	@Override
	public void Close() {
		super.Close();
	}
	/**
	 * 插入
	 */
	public Long insert(OAmessage pRecord) {
		// Adds a new row on every call without checking for duplicates, and does not write target
		// or draft.
		ContentValues record = new ContentValues();
		record.put("uid", pRecord.getUid());
		record.put("msgFrom", pRecord.msgFrom);
		record.put("msgTo", pRecord.msgTo);
		record.put("state",pRecord.state);
		record.put("title", pRecord.title);
		record.put("content", pRecord.content);
		record.put("DATETIME", pRecord.timestamp.format("%Y-%m-%d %H:%M:%S"));
		record.put("attached", pRecord.attached);
		record.put("owner", pRecord.owner);
		Long id = db.insert("eMessageBaojing", null, record);
		// Logs the returned id at error level under the tag "che"; the id is -1 if the insert
		// failed.
		Log.e("che","插入报警信息ID:"+id);
		return id;
	}

	/**
	 * 插入，已存在相同记录时更新
	 */
	public Long insertSysMsg(OAmessage pRecord) {
		// 本地唯一id
		Cursor cursor = db.query("eMessageBaojing", null,
				"msgTo=? and msgFrom=? and target=? and title=? and owner=?", new String[] { pRecord.msgTo,
						pRecord.msgFrom, pRecord.target, pRecord.title, pRecord.owner }, null, null, null);
		// Uses the first row matching recipient, sender, target, title and owner. Its _id goes to
		// the update path, and -1 means insert instead.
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
			db.update("eMessageBaojing", record, "_id=?", new String[] { String.valueOf(dbId) });

			// After an update the caller receives 1 rather than the row id; only the insert path
			// returns an id.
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
			Long id = db.insert("eMessageBaojing", null, record);
			return id;
		}

	}

	/**
	 * 保存记录为草稿件
	 */
	public void setDraft(long pId) {
		String sql = "update eMessageBaojing set draft=1 where _id=" + pId;
		db.execSQL(sql);
	}

	/**
	 * 发送成功，记录置状态1，非草稿
	 */
	public void sendSuccess(int pId) {
		// Moves a row to state 1 and clears draft only while the row is still at state 0. Rows at
		// any other state are left as they are.
		String sql = "update eMessageBaojing set state=1,draft=0 where _id=" + pId + " and state=0";
		db.execSQL(sql);
	}

	/**
	 * 收到状态消息
	 */
	public void remoteReceived(String pId, int pState) {
		// 状态2只在当前状态不高于2时更新
		if (pState == 2) {
			// The state<=? guard stops state 2 from lowering a row already above 2. Example: a
			// stored 4 stays 4. Other pState values always overwrite.
			String sql2 = "update eMessageBaojing set state=? where _id=? and state<=?";
			db.execSQL(sql2, new Object[] { pState, pId, pState });
		} else {
			String sql1 = "update eMessageBaojing set state=? where _id=?";
			db.execSQL(sql1, new Object[] { pState, pId });
		}
	}

	/**
	 * 删除
	 如果消息类型为图片,图片也会被删除
	 */
	public int delete(String pId,Context mContext) {

		//查询图片路径并且删除
		Cursor cursor = db.query("eMessageBaojing", null,
				"_id=?", new String[]{pId}, null, null, null);

		// The row is read before it is deleted because its attached column (8) names the image
		// files to remove.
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
						File imgFile = new File(Config.getImgPath(mContext)+spAtt[2]);
						imgFile.delete();
					}
				}
			}
		}
		cursor.close();


		// Returns how many rows matched pId and were removed, 0 if none.
		int n = db.delete("eMessageBaojing", "_id=?", new String[] { pId });


		return n;
	}

	/**
	 * 删除
	 如果消息类型为图片,图片也会被删除
	 */
	public int deleteTarget(String pTarget,Context mContext) {
		//查询图片路径并且删除
		Cursor cursor = db.query("eMessageBaojing", null,
				"(msgFrom=? or msgTo=?) and owner=?", new String[]{ pTarget, pTarget, myApp.getLoginName() }, null, null, null);


		// Steps through every row of the conversation for the current owner and removes its pic
		// files. Only after that does the delete below drop the rows, using the identical filter.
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
		int n = db.delete("eMessageBaojing", "(msgFrom=? or msgTo=?) and owner=?",
				new String[] { pTarget, pTarget, myApp.getLoginName() });


		return n;
	}

	/**
	 * 清除
	 */
	public int clear() {
		// Deletes every row of the logged-in owner without removing any image files.
		int n = db.delete("eMessageBaojing", "owner=?", new String[] { myApp.getLoginName() });
		return n;
	}

	/**
	 * 只保留最新的100条，删除更早的记录
	 */
	public void leave100(String pTarget) {
		Cursor cursor = db.query("eMessageBaojing", null, "(msgFrom=? or msgTo=?) and owner=?",
				new String[] { pTarget, pTarget, myApp.getLoginName() }, null, null, "_id DESC");
		// Trace: with ids 1 to 130 in newest-first order, the 101st row has id 30, so ids 1 to 30
		// are deleted and 31 to 130 remain.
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
			db.delete("eMessageBaojing", "(msgFrom=? or msgTo=?) and owner=? and _id<=" + bid,
					new String[] { pTarget, pTarget, myApp.getLoginName() });
		}
	}

	/**
	 * 只保留最新的20条，删除更早的记录
	 */
	public void leave20(String pTarget) {
		Cursor cursor = db.query("eMessageBaojing", null, "(msgFrom=? or msgTo=?) and owner=?",
				new String[] { pTarget, pTarget, myApp.getLoginName() }, null, null, "_id DESC");
		// Same scheme as leave100 with a cap of 20. Example: with ids 1 to 30, the 21st newest row
		// is id 10, so ids 1 to 10 go and 11 to 30 stay. With exactly 20 rows, bf reaches only 20
		// and nothing is deleted.
		cursor.moveToFirst();
		int bf = 0;
		int bid = 0;
		while (!cursor.isAfterLast() && (cursor.getString(0) != null)) {
			bid = cursor.getInt(0);
			bf++;
			if (bf > 20) {
				break;
			}
			cursor.moveToNext();
		}
		cursor.close();
		if (bf > 20) {
			db.delete("eMessageBaojing", "(msgFrom=? or msgTo=?) and owner=? and _id<=" + bid,
					new String[] { pTarget, pTarget, myApp.getLoginName() });
		}
	}

	/*
	 * 所有未读消息数
	 */
	public int getUnreadMsgCount() {
		// Counts the current owner's rows in state 4 or 6. setMsgTouched below moves only state 4,
		// so rows at state 6 keep counting until some other update changes them.
		Cursor cursor = db.query("eMessageBaojing", null, "(state=4 or state=6) and owner=?",
				new String[] { myApp.getLoginName() }, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * 更新消息已读
	 */
	public void setMsgTouched(String pTarget) {
		// Marks the current owner's state-4 rows from pTarget as state 5. Rows in any other state
		// are untouched.
		String sql = "update eMessageBaojing set state=5 where msgFrom=? and state=4 and owner=?";
		db.execSQL(sql, new Object[] { pTarget, myApp.getLoginName() });
	}

	/******************************************************************************
	 * Message
	 *****************************************************************************/
	public OAmessage GetOAmsg(String pId) {
		OAmessage record = new OAmessage();
		Cursor cursor = db.query("eMessageBaojing", null, "_id=?", new String[] { pId }, null, null, null);
		// When no row has this id, the caller receives an empty OAmessage, never null.
		if (!cursor.moveToFirst()) {
			cursor.close();
			return record;
		}
		if (!cursor.isAfterLast() && (cursor.getString(0) != null)) {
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
	 * 获取消息列表
	 */
	public List<OAmessage> GetOAmsgList(String pObject) {
		List<OAmessage> msgLst = new ArrayList<OAmessage>();
		// Issues a raw SELECT with no WHERE or ORDER BY, so the list holds every row in the table,
		// for all owners. Rows are mapped with the same column positions as GetOAmsg.
		Cursor cursor = db.rawQuery("SELECT * FROM eMessageBaojing",null);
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
		// Returns only rows where pObject is both sender and recipient, limited to the logged-in
		// owner, with the lowest _id first.
		Cursor cursor = db.query("eMessageBaojing", null, "(msgFrom=? and msgTo=?) and owner=?",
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

	/**
	 * 获取草稿箱信息列表
	 */
	public List<OAmessage> GetMsgDraftList() {
		List<OAmessage> msgLst = new ArrayList<OAmessage>();
		// Lists rows with draft set to 1 by setDraft, for every owner, lowest _id first.
		// sendSuccess clears the flag for rows it marks sent.
		Cursor cursor = db.query("eMessageBaojing", null, "draft=?",
				new String[] { "1" }, null, null, "_id ");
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

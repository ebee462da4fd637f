/*
 * Keeps the messages of the eMessageJishu table, using the database handle inherited from
 * DataHelper, with the same write, state-update, delete and read operations as the eMessageDiaodu
 * class. Unlike that class, insert refuses a record that duplicates a stored one, setMsgTouched
 * moves all of a sender's state-4 rows to state 5, and GetMsgDraftList returns rows flagged by
 * setDraft. Every reader copies columns by fixed position into OAmessage. Methods that filter on
 * the owner column take the login name from MyApplication, so they need an instance created with
 * the MyApplication constructor.
 */
package com.torrolor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.torrolor.other.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DbmOAmessageJishu extends DataHelper {
    private static final String TAG = "DbmOAmessage";
    /**
     * Set only by the MyApplication constructor. The owner-filtered methods, including insert's
     * duplicate check, read the login name from it.
     */
    private MyApplication myApp;

    public DbmOAmessageJishu(Context context) {
        super(context);
    }

    public DbmOAmessageJishu(MyApplication pContext) {
        super(pContext);
        myApp = pContext;
    }

    @Override
    public void Close() {
        super.Close();
    }

    public Long insert(OAmessage pRecord) {
        // The duplicate check runs only when the attachment text lacks "URL" and the uid is not
        // empty. A stored row counts as a duplicate when uid, formatted timestamp and sender match
        // for the logged-in owner. Because msgFrom must also differ from SYSUSER, a record sent by
        // SYSUSER never finds a match and is always inserted.
        if (!pRecord.attached.contains("URL") && !pRecord.getUid().equals("")) { // 数据库中已存在则不插入
            String sqlWhere = "uid=? and DATETIME=? and msgFrom=? and owner=? and msgFrom!=?";
            String[] sqlArgs = new String[]{pRecord.getUid(), pRecord.timestamp.format("%Y-%m-%d %H:%M:%S"),
                    pRecord.msgFrom, myApp.getLoginName(), "SYSUSER"};
            Cursor cursor = db.query("eMessageJishu", null, sqlWhere, sqlArgs, null, null, null);
            int nCount = cursor.getCount();
            cursor.close();
            if (nCount > 0) { // 存在不插入数据
                // -1 marks a skipped duplicate, the same value SQLiteDatabase.insert returns on
                // failure.
                return (long) -1;
            }
        }
        // Owner comes from the record, while the duplicate check above used the login name.
        ContentValues record = new ContentValues();
        record.put("uid", pRecord.getUid());
        record.put("msgFrom", pRecord.msgFrom);
        record.put("msgTo", pRecord.msgTo);
        record.put("state", pRecord.state);
        record.put("title", pRecord.title);
        record.put("content", pRecord.content);
        record.put("DATETIME", pRecord.timestamp.format("%Y-%m-%d %H:%M:%S"));
        record.put("attached", pRecord.attached);
        record.put("owner", pRecord.owner);
        Long id = db.insert("eMessageJishu", null, record);
        return id;
    }

    public Long insertSysMsg(OAmessage pRecord) {
        // -1 means no match; a matching row's id selects the update branch.
        int id = -1;
        // These five columns identify a system message, so a repeat with the same values
        // overwrites the first matching row.
        String sqlWhere = "msgTo=? and msgFrom=? and target=? and title=? and owner=?";
        String[] sqlArgs = new String[]{pRecord.msgTo, pRecord.msgFrom, pRecord.target, pRecord.title, pRecord.owner};
        Cursor cursor = db.query("eMessageJishu", null, sqlWhere, sqlArgs, null, null, null);
        int nCount = cursor.getCount();
        if (nCount > 0) {
            cursor.moveToFirst();
            id = cursor.getInt(0);
        }
        cursor.close();
        if (id >= 0) { // 存在系统消息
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
            db.update("eMessageJishu", record, "_id=?", new String[]{String.valueOf(id)});
            // Returns 1 for an update rather than the row id; the insert branch below returns the
            // new id, or -1 on failure.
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
            Long ret = db.insert("eMessageJishu", null, record);
            return ret;
        }

    }

    public void setDraft(long pId) {
        // Marks the row as a draft so GetMsgDraftList will return it.
        String sql = "update eMessageJishu set draft=1 where _id=" + pId;
        db.execSQL(sql);
    }

    public void sendSuccess(int pId) {
        // Only a row still at state 0 moves to 1 and has its draft flag cleared, so a draft that
        // is sent drops out of GetMsgDraftList.
        String sql = "update eMessageJishu set state=1,draft=0 where _id=" + pId + " and state=0";
        db.execSQL(sql);
    }

    public void remoteReceived(String pId, int pState) {
        String sql = "";
        if (pState == 2) {
            // State 2 is written only over states up to 2. A row at 1 becomes 2, and a row at 5
            // stays 5. Other states overwrite unconditionally.
            sql = "update eMessageJishu set state=" + pState + " where _id=? and state<=" + pState;
        } else {
            sql = "update eMessageJishu set state=" + pState + " where _id=?";
        }
        db.execSQL(sql, new Object[]{pId});
    }

    public int delete(String pId, Context mContext) {
        // Reads the row before deleting it so its picture files can be removed first.
        Cursor cursor = db.query("eMessageJishu", null, "_id=?", new String[]{pId}, null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            if (cursor.getString(0) != null) {
                // Column 8 holds ';'-separated attachment entries with ','-separated fields. For a
                // pic entry, the third field is appended to the image directory from Config.
                String[] attachedList = cursor.getString(8).split(";");
                // 判断是否含"pic,",有，则删除本地图片
                for (int j = 0; j < attachedList.length; j++) {
                    if (attachedList[j].length() >= 1) {
                        String[] attachItem = attachedList[j].split(",");
                        if (attachItem[0].equals("pic")) {
                            File imageFile = new File(Config.getImgPath(mContext) + attachItem[2]);
                            // The result of File.delete is not checked, so a missing image does
                            // not stop the row from being deleted.
                            imageFile.delete();
                        }
                    }
                }
            }
        }
        cursor.close();
        int nCount = db.delete("eMessageJishu", "_id=?", new String[]{pId});
        // The number of rows removed for this id.
        return nCount;
    }

    /**
     * Exact match on sender or receiver; file cleanup and the delete select the same rows.
     */
    public int deleteTarget(String pTarget, Context mContext) {
        // The rows scanned here are those the delete below removes: those where pTarget is the
        // sender or receiver and the owner is the logged-in user.
        Cursor cursor = db.query("eMessageJishu", null, "(msgFrom=? or msgTo=?) and owner=?",
                new String[]{pTarget, pTarget, myApp.getLoginName()}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // A null id ends the scan.
            if (cursor.getString(0) == null) {
                break;
            }
            String[] attachedList = cursor.getString(8).split(";");
            for (int j = 0; j < attachedList.length; j++) {
                if (attachedList[j].length() >= 1) {
                    String[] attachItem = attachedList[j].split(",");
                    if (attachItem[0].equals("pic")) {
                        File imageFile = new File(Config.getImgPath(mContext) + attachItem[2]);
                        imageFile.delete();
                    }
                }
            }
            cursor.moveToNext();
        }
        cursor.close();
        int nCount = db.delete("eMessageJishu", "(msgFrom=? or msgTo=?) and owner=?",
                new String[]{pTarget, pTarget, myApp.getLoginName()});
        return nCount;
    }

    /**
     * 删除当前登录用户的所有消息
     *
     * @return int
     */
    public int clear() {
        // Clears the user's rows in one statement, without the picture cleanup done by delete and
        // deleteTarget.
        int nCount = db.delete("eMessageJishu", "owner=?", new String[]{myApp.getLoginName()});
        return nCount;
    }

    public void leave100(String pTarget) {
        // Newest first by descending _id, so counting stops at the 101st newest row.
        Cursor cursor = db.query("eMessageJishu", null, "(msgFrom=? or msgTo=?) and owner=?",
                new String[]{pTarget, pTarget, myApp.getLoginName()}, null, null, "_id DESC");
        cursor.moveToFirst();
        int nCount = 0;
        int id = 0;
        while (!cursor.isAfterLast()) {
            if (cursor.getString(0) == null) {
                break;
            }
            id = cursor.getInt(0);
            nCount++;
            // On the 101st row, id holds its _id. With ids 1 to 250, id is 150, so ids 1 to 150
            // are deleted and ids 151 to 250 remain. With 100 rows or fewer, the delete is
            // skipped.
            if (nCount > 100) {
                break;
            }
            cursor.moveToNext();
        }
        cursor.close();
        //删除比id旧的消息
        if (nCount > 100) {
            db.delete("eMessageJishu", "(msgFrom=? or msgTo=?) and owner=? and _id<=" + id, new String[]{pTarget, pTarget, myApp.getLoginName()});
        }
    }

    public int getUnreadMsgCount() {
        // States 4 and 6 count as unread for the logged-in owner.
        String strQuery = "(state=4 or state=6) and owner=?";
        Cursor cursor = db.query("eMessageJishu", null, strQuery, new String[]{myApp.getLoginName()}, null, null, null);
        int nCount = cursor.getCount();
        cursor.close();
        return nCount;
    }

    public void setMsgTouched(String pTarget) {
        // Moves pTarget's state-4 messages to 5 for the current owner. Since getUnreadMsgCount
        // counts 4 and 6, this lowers that count, while rows at 6 stay counted.
        String sql = "update eMessageJishu set state=5 where msgFrom=? and state=4 and owner=?";
        db.execSQL(sql, new Object[]{pTarget, myApp.getLoginName()});
    }

    public OAmessage GetOAmsg(String pId) {
        OAmessage record = new OAmessage();
        Cursor cursor = db.query("eMessageJishu", null, "_id=?", new String[]{pId}, null, null, null);
        // An empty OAmessage is returned when no row has this id.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return record;
        }
        if (!cursor.isAfterLast() && cursor.getString(0) != null) {
            // Columns are read by position, with 9 and 11 skipped. Reordering the table's columns
            // would break this mapping and that of every reader below.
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

    public List<OAmessage> GetOAmsgList(String pObject) {
        OAmessage record;
        List<OAmessage> msgList = new ArrayList<OAmessage>();
        // Reads every row of the table, for all owners and senders, with no ORDER BY.
        Cursor cursor = db.rawQuery("SELECT * FROM eMessageJishu", null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if (cursor.getString(0) == null) {
                    break;
                }
                record = new OAmessage();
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
                msgList.add(record);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return msgList;
    }

    public List<OAmessage> GetOAselfMsgList(String pObject) {
        OAmessage record;
        List<OAmessage> msgList = new ArrayList<OAmessage>();
        // Rows in which pObject is both sender and receiver, for the logged-in owner, oldest _id
        // first.
        Cursor cursor = db.query("eMessageJishu", null, "(msgFrom=? and msgTo=?) and owner=?",
                new String[]{pObject, pObject, myApp.getLoginName()}, null, null, "_id ");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            if (cursor.getString(0) == null) {
                break;
            }
            record = new OAmessage();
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
            msgList.add(record);
            cursor.moveToNext();
        }
        cursor.close();
        return msgList;
    }

    public List<OAmessage> GetMsgDraftList() {
        OAmessage record;
        List<OAmessage> msgList = new ArrayList<OAmessage>();
        // Rows flagged by setDraft, from every owner, in ascending _id order. sendSuccess clears
        // the flag once a row reaches state 1.
        Cursor cursor = db.query("eMessageJishu", null, "draft=?", new String[]{"1"}, null, null, "_id ");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            if (cursor.getString(0) == null) {
                break;
            }
            record = new OAmessage();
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
            msgList.add(record);
            cursor.moveToNext();
        }
        cursor.close();
        return msgList;
    }

}

/*
 * Stores and updates the messages kept in the eMessageDiaodu SQLite table, using the database
 * handle inherited from DataHelper. Rows are written by insert, or by insertSysMsg, which
 * overwrites an existing match instead of adding a copy. State then advances through sendSuccess,
 * remoteReceived and setMsgTouched, and rows are removed by delete, deleteTarget, leave100 and
 * clear; the first two also delete local image files named in each row's attachment text. The
 * readers copy columns by fixed position into OAmessage objects, and several queries are limited
 * to the logged-in user through the owner column.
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

public class DbmOAmessageDiaoDu extends DataHelper {
    private static final String TAG = "DbmOAmessage";
    /**
     * Supplies the login name for the owner filters. Only the MyApplication constructor sets it,
     * so deleteTarget, clear, leave100, getUnreadMsgCount and GetOAselfMsgList need an instance
     * built that way.
     */
    private MyApplication myApp;

    public DbmOAmessageDiaoDu(Context context) {
        super(context);
    }

    public DbmOAmessageDiaoDu(MyApplication pContext) {
        super(pContext);
        myApp = pContext;
    }

    @Override
    public void Close() {
        super.Close();
    }

    /**
     * 插入
     **/
    public Long insert(OAmessage pRecord) {
        // The target column is not written here, and owner comes from the record rather than the
        // login. The timestamp is stored as year-month-day hour:minute:second text.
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
        // Returns the new row id from SQLiteDatabase.insert, or -1 when the insert fails.
        Long id = db.insert("eMessageDiaodu", null, record);
        Log.e("che", "插入调度信息ID:" + id);
        return id;
    }

    /**
     * 插入系统消息
     **/
    public Long insertSysMsg(OAmessage pRecord) {
        // -1 means no matching row was found; a row id read back from a match switches to the
        // update branch.
        int id = -1;
        // These five columns identify a system message, so repeated calls with the same values
        // rewrite the first matching row instead of adding another.
        String sqlWhere = "msgTo=? and msgFrom=? and target=? and title=? and owner=?";
        String[] sqlArgs = new String[]{pRecord.msgTo, pRecord.msgFrom, pRecord.target, pRecord.title, pRecord.owner};
        Cursor cursor = db.query("eMessageDiaodu", null, sqlWhere, sqlArgs, null, null, null);
        int nCount = cursor.getCount();
        if (nCount > 0) {
            cursor.moveToFirst();
            id = cursor.getInt(0);
        }
        cursor.close();
        if (id >= 0) { //存在系统消息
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
            // The update leaves uid untouched and returns 1 rather than the row id, while the
            // insert branch returns the new id.
            db.update("eMessageDiaodu", record, "_id=?", new String[]{String.valueOf(id)});
            return 1L;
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
            Long ret = db.insert("eMessageDiaodu", null, record);
            return ret;
        }

    }

    /**
     * 保存草稿
     **/
    public void setDraft(long pId) {
        // Sets the draft flag; sendSuccess clears it again.
        String sql = "update eMessageDiaodu set draft=1 where _id=" + pId;
        db.execSQL(sql);
    }

    /**
     * 设置消息发送成功
     **/
    public void sendSuccess(int pId) {
        // The state=0 guard means only a pending message moves to 1 and loses its draft flag; a
        // row already past 0 is left as it is.
        String sql = "update eMessageDiaodu set state=1,draft=0 where _id=" + pId + " and state=0";
        db.execSQL(sql);
    }

    /**
     * 设定消息接收到
     **/
    public void remoteReceived(String pId, int pState) {
        String sql = "";
        // State 2 is applied only while the current state is 2 or less, so it never pulls back a
        // row that has advanced. For example, a row at 4 stays 4 and a row at 1 becomes 2. Any
        // other state overwrites unconditionally.
        if (pState == 2) {
            sql = "update eMessageDiaodu set state=" + pState + " where _id=? and state<=" + pState;
        } else {
            sql = "update eMessageDiaodu set state=" + pState + " where _id=?";
        }
        db.execSQL(sql, new Object[]{pId});
    }

    /**
     * 删除
     *
     * @param pId      消息id值
     * @param mContext Context
     **/
    public int delete(String pId, Context mContext) {
        // The row is read first so its pictures can be removed before the row itself is deleted.
        Cursor cursor = db.query("eMessageDiaodu", null, "_id=?", new String[]{pId}, null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            if (cursor.getString(0) != null) {
                // Column 8 holds attachments as ';'-separated entries with ','-separated fields.
                // An entry whose first field is pic needs at least three fields, and the third is
                // appended to the image directory from Config.
                String[] attachedList = cursor.getString(8).split(";");
                //判断是否含"pic,",有，则删除本地图片
                for (int j = 0; j < attachedList.length; j++) {
                    // Skips empty pieces, such as those between doubled separators.
                    if (attachedList[j].length() >= 1) {
                        String[] attachItem = attachedList[j].split(",");
                        if (attachItem[0].equals("pic")) {
                            File imageFile = new File(Config.getImgPath(mContext) + attachItem[2]);
                            // The result of File.delete is ignored, so a missing image does not
                            // stop the row from being deleted.
                            imageFile.delete();
                        }
                    }
                }
            }
        }
        cursor.close();
        int nCount = db.delete("eMessageDiaodu", "_id=?", new String[]{pId});
        return nCount;
    }

    /**
     * 删除与目标相关的消息
     *
     * @param pTarget  目标
     * @param mContext Context
     **/
    public int deleteTarget(String pTarget, Context mContext) {
        // The same selection as the delete below, so the pictures of every removed row are cleaned
        // up first, and rows of other owners are untouched.
        Cursor cursor = db.query("eMessageDiaodu", null, "(msgFrom=? or msgTo=?) and owner=?",
                new String[]{pTarget, pTarget, myApp.getLoginName()},
                null,
                null,
                null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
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
        int nCount = db.delete("eMessageDiaodu", "(msgFrom=? or msgTo=?) and owner=?",
                new String[]{pTarget, pTarget, myApp.getLoginName()});
        return nCount;
    }

    /**
     * 清空当前登录用户的调度记录
     *
     * @return int
     */
    public int clear() {
        // Removes all of the logged-in user's rows in one statement, without the per-row image
        // cleanup done by delete and deleteTarget.
        int nCount = db.delete("eMessageDiaodu", "owner=?", new String[]{myApp.getLoginName()});
        return nCount;
    }

    /**
     * 保留与目标相关的100条最新消息，其他删除
     **/
    public void leave100(String pTarget) {
        // Newest first by descending _id, so the 101st row read is the newest one to drop.
        Cursor cursor = db.query("eMessageDiaodu", null, "(msgFrom=? or msgTo=?) and owner=?",
                new String[]{pTarget, pTarget, myApp.getLoginName()},
                null,
                null,
                "_id DESC");
        cursor.moveToFirst();
        int nCount = 0;
        int id = 0;
        while (!cursor.isAfterLast()) {
            if (cursor.getString(0) == null) {
                break;
            }
            id = cursor.getInt(0);
            nCount++;
            // Stops on the 101st row, with id holding its _id. With ids 1 to 150, for example, id
            // ends at 50, the delete below removes ids 1 to 50 and ids 51 to 150 are kept. With
            // 100 or fewer rows, nCount never passes 100 and nothing is deleted.
            if (nCount > 100) {
                break;
            }
            cursor.moveToNext();
        }
        cursor.close();
        //删除比id旧的消息
        if (nCount > 100) {
            db.delete("eMessageDiaodu", "(msgFrom=? or msgTo=?) and owner=? and _id<=" + id, new String[]{pTarget, pTarget, myApp.getLoginName()});
        }
    }

    /**
     * 获取消息未显示条目数
     */
    public int getUnreadMsgCount() {
        // States 4 and 6 count as unread; the total is the size of the cursor.
        String strQuery = "(state=4 or state=6) and owner=?";
        Cursor cursor = db.query("eMessageDiaodu", null, strQuery, new String[]{myApp.getLoginName()}, null, null, null);
        int nCount = cursor.getCount();
        cursor.close();
        return nCount;
    }

    public OAmessage GetOAmsg(String pId) {
        OAmessage record = new OAmessage();
        // When no row matches, a fresh OAmessage is returned rather than null.
        Cursor cursor = db.query("eMessageDiaodu", null, "_id=?", new String[]{pId}, null, null, null);
        if (!cursor.moveToFirst()) {
            cursor.close();
            return record;
        }
        if (!cursor.isAfterLast() && cursor.getString(0) != null) {
            // Columns are read by position: 0 id, 1 uid, 2 sender, 3 receiver, 4 state, 5 title, 6
            // content, 7 timestamp, 8 attached, 10 draft and 12 owner. Changing the table's column
            // order would shift every one of these.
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

    public void setMsgTouched(int state, String pTarget, String pTime) {
        // Matches on the receiver and the exact stored DATETIME text, with no owner filter, so
        // pTime must be in the form that insert writes.
        String sql = "update eMessageDiaodu set state=? where msgTo=? and DATETIME=?";
        db.execSQL(sql, new Object[]{state, pTarget, pTime});
    }

    public List<OAmessage> GetOAmsgList(String pObject) {
        OAmessage record;
        List<OAmessage> msgList = new ArrayList<OAmessage>();
        // All rows addressed to pObject, from any owner, with no ORDER BY.
        Cursor cursor = db.query("eMessageDiaodu", null, "msgTo=?", new String[]{pObject}, null, null, null);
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
        // Only rows in which pObject is both the sender and the receiver, for the logged-in owner,
        // in ascending _id order.
        Cursor cursor = db.query("eMessageDiaodu", null, "(msgFrom=? and msgTo=?) and owner=?", new String[]{pObject, pObject, myApp.getLoginName()}, null, null, "_id ");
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

/*
 * Models one message row. Its string constants name the columns SqliteHelper uses to build the
 * message tables, and its public fields hold a row's values with non-null defaults. The timestamp
 * is an android Time kept outside default serialization. writeObject and readObject carry it as a
 * millisecond long after the default fields, so both must keep that order. setTimestamp parses
 * "yyyy-MM-dd HH:mm:ss" text, and getJSON writes a subset of fields under lowercase keys, with the
 * time in the same pattern.
 */
package com.torrolor.db;

import android.text.format.Time;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class OAmessage implements Serializable
{
	public final static String ID = "_id";
	public final static String UID = "uid";
	public final static String MSGFROM = "msgFrom";
	public final static String MSGTO = "msgTo";
	public final static String STATE = "state";
	public final static String TITLE = "title";
	public final static String CONTENT = "content";
	public final static String TIMESTAMP = "DATETIME";
	public final static String ATTACHED = "attached";
	public final static String TARGET = "target";
	public final static String DRAFT = "draft";
	public final static String COM_SERIAL = "com_serial";
	public final static String OWNER = "owner";

	/**
	 * stateStr covers states 0 to 5 and stateMsgStr covers 0 to 8. Both are indexed directly by
	 * state, so a value past an array's end throws ArrayIndexOutOfBoundsException.
	 */
	public final static String[] stateStr = {"未发送", "已发送", "已送达", "对方已读", "收到未读", "收到已读"}; 
	public final static String[] stateMsgStr = {"未发送", "已发送", "已送达", "对方已读", "收到", "收到", "未处理","已同意","已拒绝"};

	
	
	public int id = -1;
	public String uid = "";
	public String msgFrom = "";
	public String msgTo = "";
	public int state = 0;
	public String title = "";
	public String content = "";
    /**
     * Transient, so default serialization skips it; the custom writeObject and readObject below
     * carry its value instead.
     */
    public transient Time timestamp = new Time();
    public String attached = "";
    public String target = "";
    public int draft = 0;
    public String com_serial= "";
    public String owner= "";

	// 各个getter方法
	public int getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public String getMsgFrom() {
		return msgFrom;
	}

	public String getMsgTo() {
		return msgTo;
	}

	public int getState() {
		return state;
	}

	public String getStateStr()
	{
		// Example: state 4 gives "收到未读" here, but "收到" from getStateMsgStr.
		return stateStr[state];
	}
	
	public String getStateMsgStr()
	{
		return stateMsgStr[state];
	}
	
	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public Time getTimestamp() {
		return timestamp;
	}
	
	public String getAttached() {
		return attached;
	}
	
	public String getTarget() {
		return target;
	}
	
	public int getDraft() {
		return draft;
	}
	
	// 各个setter方法
	public void setId(int pId) {
		id = pId;
	}
	
	public void setUid(String pUid)
	{
		uid = pUid;
	}
	
	public void setMsgFrom(String pMsgFrom) {
		msgFrom = pMsgFrom;
	}
	
	public void setMsgTo(String pMsgTo) {
		msgTo = pMsgTo;
	}
	
	public void setState(int pState) {
		state = pState;
	}
	
	public void setTitle(String pTitle)
	{
		title = pTitle;
	}
	
	public void setContent(String pContent) {
		content = pContent;
	}
	
	public void setTimestamp(String pTime)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// If parsing fails, date keeps this value, so the timestamp silently becomes the current
		// time after the stack trace is printed.
		Date date = new Date();
		try {
			date = sdf.parse(pTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		timestamp.set(date.getTime());
	}
	
	public void setAttached(String pAttached) {
		attached = pAttached;
	}
	
	public void setTarget(String pTarget) {
		target = pTarget;
	}

	
	public void setDraft(int pDraft) {
		draft = pDraft;
	}
	

	// 1.这个是序列化方法   
   private void writeObject(ObjectOutputStream out) throws IOException{  
        out.defaultWriteObject();
        // Written after the default fields; readObject reads this long in the same position.
        out.writeLong(timestamp.toMillis(false));  
   }  
   
   // 2.这个是反序列化方法   
   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{  
       in.defaultReadObject();
       // Field initializers are not run when a Serializable class is deserialized, so the
       // transient timestamp is null here and must be recreated before set.
       timestamp = new Time();
       timestamp.set(in.readLong());
   }  
   
   public JSONObject getJSON()
   {
	   JSONObject data = new JSONObject();
		try
		{
			data.put("attached", attached);
			data.put("target", target);
			data.put("content", content);
			// The strftime pattern gives the same layout setTimestamp parses, so this text can be
			// fed back into setTimestamp.
			data.put("time", timestamp.format("%Y-%m-%d %H:%M:%S"));
			data.put("state", state);
			data.put("msgto", msgTo);
			data.put("msgfrom", msgFrom);
			data.put("msgid", id);
		} catch (JSONException e){e.printStackTrace();}
		
		return data;
   }
}

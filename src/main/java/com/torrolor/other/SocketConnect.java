/*
 * Keeps a TCP connection to a server whose address is read from shared preferences. The calling
 * thread sends a heartbeat packet every minute, and a second thread reads incoming bytes into
 * recvInfoBuff and splits them into packets at each end marker. Each packet goes to
 * judgedServicerData, which acknowledges DATA packets on the same writer and hands their JSON body
 * to process. process stores notices or dispatch messages in the application's databases, then
 * broadcasts an intent and shows a notification. close needs the socket that start creates, so
 * start must run first.
 */
package com.torrolor.other;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.torrolor.db.Config;
import com.torrolor.db.OAmessage;
import com.torrolor.db.myConst;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketConnect {
	Socket socket = null;//创建客户端的socket服务
	private String userName;
	private Context context;
	private MyApplication myApp;
	final int TIME_LENGHT = ( 60000 );//心跳包发送的时间间隔
	/**
	 * Holds bytes received but not yet consumed as packets. Only the reader thread from
	 * readServicerData touches it: arrayCopyToBuff appends to it and getPacket trims it.
	 */
	byte[] recvInfoBuff;


	public SocketConnect(){}
	//构造方法
	public SocketConnect(Context context,String userName){
		this.context = context;
		this.userName = userName;
		// The application object must be a MyApplication, or this cast throws ClassCastException.
		// It supplies the message databases, the login name and notifications.
		myApp = (MyApplication)context.getApplicationContext();
	}

	//断开socket连接
	public void close(){
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开始连接socket
	 */
	public void start(){
		// This method blocks the calling thread. After connecting, it starts the reader thread and
		// then loops sending heartbeats until the socket closes, so callers run it off the UI
		// thread.
		try {
			// 获取首选项参数
			SharedPreferences fuwuqi_name_url = context.getSharedPreferences("fuwuqi_name_url", context.MODE_PRIVATE);
			// 读取服务器通讯IP和端口
			String fuwuqi_ip = fuwuqi_name_url.getString("fuwuqi_ip", null);
			String fuwuqi_post = fuwuqi_name_url.getString("fuwuqi_post", null);
			
			// An unset or empty address ends start before any socket is created, which leaves
			// socket null.
			if ( fuwuqi_ip==null || fuwuqi_ip.isEmpty() || fuwuqi_ip.equals("") ) {
				// 未配置服务器地址
				Log.e("tag", "判断正确!!!!");
				 return;
			}
			
			 Log.e("tag", "socket开始连接");
			
			int port = Integer.parseInt(fuwuqi_post);
			
			//获取socket对象
			socket = new Socket(fuwuqi_ip,port);

			//获取输出流
			final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
			// This thread writes heartbeats through the writer, and the reader thread writes
			// ACKDATA replies through the same writer.
			final DataInputStream in = new DataInputStream(socket.getInputStream());//该对象封装了InputStream字节流

			readServicerData(in, writer);//循环读取服务端发送过来的数据

			// The loop ends only when the socket is closed, either by sendHBD after a failed write
			// or by close(). An interrupt during the sleep also ends start, through the catch
			// below.
			while (!socket.isClosed()) {
				//每间隔TIME_LENGHT时间发送心跳包
				sendHBD(writer);
				Thread.sleep(TIME_LENGHT);
			}

		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 发送心跳包
	 * @param writer
	 */
	public void sendHBD(BufferedWriter writer){
		StringBuilder sendPacket = new StringBuilder();
		// The header carries the body's UTF-8 byte count. For userName "u1" the body is
		// "{u1,APP_NONG,1}", which is 15 bytes, so the packet is
		// "BDOA,HBD,,15,{u1,APP_NONG,1},BDOAEND".
		String jsonPac = "{" + userName +",APP_NONG"+",1"+"}";
		try {
			// 包头中带上json部分的UTF-8字节长度
			sendPacket.append("BDOA,HBD,,"+jsonPac.getBytes("UTF-8").length)
			.append(","+jsonPac)
			.append(",BDOAEND");
			writer.write(sendPacket.toString());
			writer.flush();
			Log.e("url","发送心跳包啦");
		} catch (IOException e) {
			e.printStackTrace();
			// Closing the socket here makes the heartbeat loop in start stop at its next check.
			close();
		}
	}
	
	/**
	 * 循环读取服务端发送过来的数据
	 * @param in
	 * @param writer
	 */
	public void readServicerData(final DataInputStream in, final BufferedWriter writer){
		new Thread(new Runnable() {
			@Override
			public void run() {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buff = new byte[2048];
				int numBytesRead;
				try {

					// read returns -1 at end of stream, which ends the thread; nothing here closes
					// the socket. Because baos is reset after every read, reallyByte holds only
					// this read's bytes. Those bytes may end mid-packet or hold several packets,
					// so they are collected in recvInfoBuff.
					while ( (numBytesRead = in.read(buff, 0, buff.length)) > -1 ) {
						baos.write(buff, 0, numBytesRead);
						byte[] reallyByte = baos.toByteArray();
						
						if ( numBytesRead == 0 ) {
							continue;
						}

						//把接收到的数据赋给延存器recvInfoBuff
						arrayCopyToBuff( reallyByte );

						//延存器中含有完整数据包时循环处理
						while ( isFoundPacketEnd( recvInfoBuff ) ) {
							//获取到recvInfoBuff延存器的数据并且生成一个字符串
							String msg = getPacket();
							//判断此条信息是否为服务端传过来的数据
							judgedServicerData( msg , writer );
						}	
						baos.reset();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} 				
			}
		}).start();
	}
	
	/**
	 * 判断信息是否从服务端发过来的所有数据信息
	 * @param mess
	 * @param writer
	 */
	public void judgedServicerData(String mess,BufferedWriter writer){
		//开头包含BDOA,DATA,则说明收到数据包
		if ( mess.indexOf("BDOA,DATA,") >= 0 ) {
			// The message ID is the third comma-separated field before the first "{". For
			// "BDOA,DATA,42,30,{...},BDOAEND" the prefix splits into BDOA, DATA, 42, 30, so 42 is
			// acknowledged. The acknowledgement goes out before process runs, so it is sent even
			// when the body fails to parse.
			Log.e("url","收到data数据:"+mess);
			//拼字符串发送一个回执
			sendACKDATA(mess.substring(0,mess.indexOf("{")).split(",")[2],writer);
			//将"{"之后的数据赋值给jsonText
			String jsonText = mess.substring( mess.indexOf("{") );
			// The body runs from the first "{" to the next ",BDOAEND".
			String jsonText1 = jsonText.substring( 0 , jsonText.indexOf(",BDOAEND") );
			//开始处理数据交给process()方法
			process( jsonText1 );
		}

		//收到心跳包回应
		if ( mess.indexOf("BDOA,ACKHBD,") >= 0 ) {
			Log.e("url","收到心跳包");
		}
	}
	
	
	/**
	 * 处理通过編碼分析出來的消息內容
	 * @param pContent 消息內容
	 */
	public void process(String pContent){

		// If the packet is not valid JSON, lacks ptype or content, or a handler throws
		// JSONException, it is only logged and nothing is broadcast. Any other ptype still
		// broadcasts, with notifiMsg left null.
		try {
			JSONObject obj = new JSONObject(pContent);
			String ptype =obj.getString("ptype");
			JSONObject content =obj.getJSONObject("content");
			String notifiMsg = null;
			
			// 判断为内部通知
			if (ptype.equalsIgnoreCase("NOTICE")) {
				// transEmsg returns normally for a duplicate, so duplicates are still broadcast
				// and shown below.
				transEmsg(content);
				notifiMsg = content.getString("content");
			}

			// 接收调度管理消息
			if (ptype.equalsIgnoreCase("MANAGE")) {
				transEmsgDiaodu(content);
				notifiMsg = content.getString("content");
			}
			
			//判断是报警信息
			if (ptype.equalsIgnoreCase("ALARM")) {
				notifiMsg = content.getString("content");
			}
			
			// 发送广播并显示消息提醒
				Intent intent = new Intent();
				intent.setAction("com.torrolor.shengnongji.XIAOXI");
				context.sendBroadcast(intent);
				myApp.showNotification(notifiMsg);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	//处理收到普通消息（内部通知）
	public void transEmsg(JSONObject pContent) throws JSONException {
		// Every key read here must be present, because getString throws JSONException for a
		// missing key.
		OAmessage objMsg = new OAmessage();
		objMsg.setUid(pContent.getString("msgid"));
		objMsg.setMsgFrom(pContent.getString("msgfrom"));
		objMsg.setMsgTo(pContent.getString("msgto"));
		objMsg.setState(myConst.RECV_UNREAD);
		objMsg.setTimestamp(pContent.getString("time"));
		objMsg.setContent(pContent.getString("content"));
		objMsg.setAttached(pContent.getString("attached"));
		objMsg.owner = myApp.getLoginName();
		// insert returns a negative ID for a message that is already stored. Only new messages go
		// on to leave100 with their sender.
		Long recordId = myApp.dbmMsg.insert(objMsg);
		//recordId < 0表明重复
		if (recordId < 0) {
			if (Config.debug) {
				myApp.showNotification("收到重复消息：" + pContent.getString("content"));
			}
			return;
		}
		//否者执行下面
		myApp.dbmMsg.leave100(objMsg.msgFrom);
		objMsg.setId(recordId.intValue());
	}
	
	//处理收到普通消息（通知中的调度信息）
	public void transEmsgDiaodu(JSONObject pContent) throws JSONException {
		OAmessage objMsg = new OAmessage();
		objMsg.setMsgFrom(pContent.getString("msgfrom"));
		objMsg.setMsgTo(pContent.getString("msgto"));
		objMsg.setState(myConst.RECV_UNREAD);
		objMsg.setTimestamp(pContent.getString("time"));
		objMsg.setAttached(pContent.getString("attached"));
		objMsg.owner = myApp.getLoginName();
		
		// cid is the text before the first "【", and the stored content keeps the rest: "D17【text】"
		// gives cid "D17" and content "【text】". The text must contain "【", since substring(0, -1)
		// throws.
		String contentStr = pContent.getString("content");
		// 调度编号
		String cid = contentStr.substring(0, contentStr.indexOf("【"));
		objMsg.setUid(cid);
		// 内容
		contentStr = contentStr.substring(cid.length());
		objMsg.setContent(contentStr);
		
		
		Long recordId = myApp.dbmMsgDiaodu.insert(objMsg);
		//recordId < 0表明重复
		if (recordId < 0) {
			if (Config.debug) {
				myApp.showNotification("收到重复消息：" + pContent.getString("content"));
			}
			return;
		}
		//否者执行下面
		myApp.dbmMsgDiaodu.leave100(objMsg.msgFrom);
		objMsg.setId(recordId.intValue());
		
		
		// 获取首选项参数
		SharedPreferences fuwuqi_name_url = context.getSharedPreferences("fuwuqi_name_url", context.MODE_PRIVATE);
		// 读取服务器请求地址
		String fuwuqi_url = fuwuqi_name_url.getString("fuwuqi_url",null);
		// Only a newly stored dispatch reaches this point. It reports receipt with a blocking HTTP
		// GET on the reader thread, so later packets wait until the request returns.
		String aUrl = fuwuqi_url+"NDiaodu.do?m=changestate&id="+cid;
		HttpGetRequest getHttp = new HttpGetRequest(this.context);
		String result = getHttp.httpGetRequest(aUrl);
		Log.e("tag", "修改收到状态回复:"+result);
	}
	
	//处理监控预警信息
	public void transEmsgBaojing(JSONObject pContent) throws JSONException {
		OAmessage objMsg = new OAmessage();
		objMsg.setUid(pContent.getString("msgid"));
		objMsg.setMsgFrom(pContent.getString("msgfrom"));
		objMsg.setMsgTo(pContent.getString("msgto"));
		objMsg.setState(myConst.RECV_UNREAD);
		objMsg.setTimestamp(pContent.getString("time"));
		objMsg.setContent(pContent.getString("content"));
		objMsg.setAttached(pContent.getString("attached"));
		objMsg.owner = myApp.getLoginName();
		// The steps match transEmsg, but the message goes into the alarm table and is trimmed with
		// leave20.
		Long recordId = myApp.dbmMsgBaojing.insert(objMsg);
		//recordId < 0表明重复
		if (recordId < 0) {
			if (Config.debug) {
				myApp.showNotification("收到重复消息:报警信息");
			}
			return;
		}
		//否者执行下面
		myApp.dbmMsgBaojing.leave20(objMsg.msgFrom);
		objMsg.setId(recordId.intValue());
		
	}
	
	/**
	 * 处理推送的农业技术信息
	 * @param pContent
	 * @throws JSONException
	 */
	private void transEmsgJishu(JSONObject pContent) throws JSONException {
		OAmessage objMsg = new OAmessage();
		objMsg.setUid(pContent.getString("msgid"));
		objMsg.setMsgFrom(pContent.getString("msgfrom"));
		objMsg.setMsgTo(pContent.getString("msgto"));
		objMsg.setState(myConst.RECV_UNREAD);
		objMsg.setTimestamp(pContent.getString("time"));
		objMsg.setContent(pContent.getString("content"));
		objMsg.setAttached(pContent.getString("attached"));
		objMsg.owner = myApp.getLoginName();
		Long recordId = myApp.dbmMsgJishu.insert(objMsg);
		//recordId < 0表明重复
		if (recordId < 0) {
			if (Config.debug) {
				myApp.showNotification("收到重复消息:农业技术信息");
			}
			return;
		}
		//否者执行下面
		myApp.dbmMsgJishu.leave100(objMsg.msgFrom);
		objMsg.setId(recordId.intValue());
	}
	
	/**
	 * 回执数据包
	 * @param pMsgID
	 */
	public void sendACKDATA( String pMsgID, BufferedWriter writer  ){
		// For ID 42 this builds "BDOA,ACKDATA,42,2,{},BDOAEND". Unlike sendHBD, a failed write
		// here is only logged and the socket stays open.
		StringBuilder sendPacket = new StringBuilder();
		sendPacket.append("BDOA,ACKDATA,");
		sendPacket.append(pMsgID
				+ ",2,{},"
				+ "BDOAEND");
		try {
			writer.write( sendPacket.toString());
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 另外使用一个延存器用来存储不完整的数据包
	 * @param src 从客户端读到的数据
	 */
	private void arrayCopyToBuff( byte [] src ){
		if ( src == null || src.length == 0 ) {
			return;
		}
		// Appends by copying into a new array of the combined length. For example, 5 buffered
		// bytes plus 3 new bytes give an 8-byte buffer with the old bytes first.
		if ( recvInfoBuff != null && recvInfoBuff.length != 0 ) {
			byte [] tempBuff = new byte[ recvInfoBuff.length + src.length ];
			System.arraycopy( recvInfoBuff, 0, tempBuff, 0, recvInfoBuff.length );
			System.arraycopy( src, 0, tempBuff, recvInfoBuff.length, src.length );
			recvInfoBuff = tempBuff;
		}else {
			recvInfoBuff = new byte[ src.length ];
			System.arraycopy( src, 0, recvInfoBuff, 0, src.length );
		}
	}

	/**
	 * 判断从客户端传过来的数据是否是一个完整的数据包
	 * @param pArray read到的数据
	 * @return boolean truePacketEnd false NostPacketEnd
	 */
	private boolean isFoundPacketEnd( byte[] pArray ){
		// The whole buffer is decoded with the platform default charset on every check.
		String temp = new String( pArray );
		if (temp.indexOf(",BDOAEND")>=0) {
			return true;
		}
		return false;
	}

	/**
	 * 从RecvInfo延存器截取完整的消息
	 * @return String 返回客户端传来的完整的消息包
	 */
	private String getPacket( ){
		// The loop bound length - 7 keeps i + 7 inside the array while comparing the 8 marker
		// bytes.
		int pos = -1;
		// 查找",BDOAEND"的字节序列
		for ( int i = 0; i < recvInfoBuff.length - 7; i ++ ) {
			if (recvInfoBuff[i] == 44 && recvInfoBuff[i + 1] == 66 && recvInfoBuff[i + 2] == 68 && recvInfoBuff[i + 3] == 79
					&& recvInfoBuff[i + 4] == 65 && recvInfoBuff[i + 5] == 69 && recvInfoBuff[i + 6] == 78 && recvInfoBuff[i + 7] == 68) {
				// pos points just past the marker and equals the packet length. A marker starting
				// at index 10 gives pos 18: bytes 0 to 17 form the packet, and the rest stays
				// buffered for the next call.
				pos = i + 8;
				break;
			}
		}
		//-1代表没有找到数据包的尾部
		if ( pos < 0 ) {
			// With no marker found, all buffered bytes are discarded. readServicerData calls this
			// only after isFoundPacketEnd has found the marker in the decoded text.
			recvInfoBuff = new byte[0];
			return "";
		}
		String recvInfo = "";
		byte[] resultByte = new byte[ pos ];
		System.arraycopy( recvInfoBuff, 0, resultByte, 0, pos );
		recvInfo = new String(resultByte);

		//把截取消息包后的recvInfoBuff剩余数据拷贝去掉原有的recvInfoBuff
		byte[] tempBuff = new byte[ recvInfoBuff.length - pos ];
		System.arraycopy( recvInfoBuff, pos, tempBuff, 0, tempBuff.length );
		recvInfoBuff = tempBuff;
		return recvInfo;
	}
	
}

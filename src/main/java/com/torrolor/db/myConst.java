/*
 * Holds the program's shared constants and a set of small static helpers. The constants are packet
 * type tags, Intent action names, status codes, form item codes with their display names, and time
 * format patterns. The helpers format times, durations, file sizes and numbers, convert between a
 * workflow seekbar position and hours, quote comma lists for SQL, and compute distance and
 * direction between coordinates. Each helper depends only on its arguments, except showTimeShort,
 * which reads the clock, and existSDcard, which reads storage state. getWorkflowPrehourStr,
 * getWorkflowPrehours and getWorkflowSeekbarProgress share one piecewise mapping and must change
 * together. The FORM_ITEM_ codes double as indices into get_form_item_name.
 */
package com.torrolor.db;

import android.os.Environment;
import android.text.format.Time;

import java.text.DecimalFormat;

/**
 * All members are static, so callers use the class name directly and never need an instance.
 */
public class myConst {
	public final static String SYS_USER="SYSUSER";//系统用户
	/**
	 * These are strftime-style patterns for android.text.format.Time.format. %m and %d are
	 * zero-padded two-digit fields and %H is the 24-hour hour, which is why the trailing examples
	 * show 02 and 19.
	 */
	public final static String TIME_FORMAT_DATE1="%Y-%m-%d";// 2012-03-01
	/**
	 * Characters outside the % codes, such as 月 and 日, are copied through unchanged by
	 * Time.format, so these patterns produce Chinese date text directly.
	 */
	public final static String TIME_FORMAT_DATE2="%m月%d日";//例 02月29日
	public final static String TIME_FORMAT_MONTH="%m月";//例 02月
	public final static String TIME_FORMAT_DATETIME1="%m月%d日 %H:%M";//例 02月29日 19:38
	public final static String TIME_FORMAT_DATETIME2="%Y年%m月%d日 %H:%M";//2015年02月29日 19:38
	/**
	 * The hyphen after the day is part of the pattern, so its output is not simply the
	 * TIME_FORMAT_DATE1 text followed by a space and a time.
	 */
	public final static String TIME_FORMAT_DATETIME3="%Y-%m-%d- %H:%M";// 2012-03-22- 10:19
	/**
	 * Hours and minutes only; showTimeShort uses it for times that fall on the current day.
	 */
	public final static String TIME_FORMAT_TIME="%H:%M";// 10:19
	public final static String TIME_FORMAT_DATE="%Y年%m月%d日";// 2012年03月22日
	/**
	 * Year only; showTimeShort uses it for any time outside the current year.
	 */
	public final static String TIME_FORMAT_DATE3 = "%Y年";// 2012年
	/**
	 * The only pattern here that includes seconds (%S); every other pattern stops at minutes or
	 * coarser.
	 */
	public final static String TIME_FORMAT_COMMON="%Y-%m-%d %H:%M:%S";
	
	public final static String SERIAL_PERSON="SERIAL_PERSON";
	
	public final static String QUERY_LOCAL="query_local";
	public final static String QUERY_PEOPLE="query_people";
	public final static String QUERY_ROLE="query_role";
	public final static String QUERY_OPTION_S="query_option_s";//单选备用
	public final static String QUERY_OPTION_M="query_option_m";//多选备用
	public final static String QUERY_OPTION="query_option";
	
	
	/**
	 * 3 × 60 × 1000 = 180,000, the interval expressed in milliseconds.
	 */
	public final static int ALARM_INTERVAL=3*60*1000;//定时器间隔(3分钟)
	
	/**
	 * Receive states take 4 and 5 while the send states below take 0 to 3, so the two sets never
	 * share a value.
	 */
	public final static int RECV_UNREAD=4;
	public final static int RECV_READED=5;
	public final static int SEND_UNSEND=0;
	public final static int SEND_SENDED=1;
	public final static int SEND_RECVED=2;
	public final static int SEND_READED=3;
	
	/**
	 * The work-line states ascend in the order their names suggest: unsent 0, sent 1, reached 2,
	 * read 3, done 4.
	 */
	public final static int WORKLINE_UNSEND=0;
	public final static int WORKLINE_SENDED=1;
	public final static int WORKLINE_REACH=2;//对方到达
	public final static int WORKLINE_READED=3;
	public final static int WORKLINE_DEAL=4;//执行完成状态
	@SuppressWarnings("unused")
	public final static int CHECK_IN=0;
	@SuppressWarnings("unused")
	public final static int CHECK_OUT=1;
	@SuppressWarnings("unused")
	public final static int CHECK_TAG=2;
	
	
	/**
	 * UN_SEND and OK_SEND reuse 0 and 1, the same numbers as SEND_UNSEND and SEND_SENDED, so the
	 * two groups cannot be told apart by value alone.
	 */
	public final static int UN_SEND=0;
	public final static int OK_SEND=1;//发送成功
	
	/**
	 * Participant states run 0 to 3, with off-line as 0, so an int field that was never set reads
	 * as off-line.
	 */
	public static final int MEETING_USER_STATE_OFF_LINE=0;
	public static final int MEETING_USER_STATE_ON_LINE=1;
	public static final int MEETING_USER_STATE_VOICE=2;
	public static final int MEETING_USER_STATE_INVITED=3;
	
	
	//自定义常量
	public static final String  CONTACT_FRIEND = "friend";
	/**
	 * Together with CONTACT_FRIEND these give three distinct values: an established friend, a
	 * request this side sent, and a request received from the other side.
	 */
	public static final String  CONTACT_FRIEND_MYREQ = "friend_myreq";//发出的加好友请求
	public static final String  CONTACT_FRIEND_REQ = "friend_req";//对方发过来的加好友请求
	
	
	//工作流对应的发送接收方式
	public static final String  WORKLINE_TO_SERVER = "server";//无接收方，存在服务器
	public static final String  WORKLINE_TO_LAST = "last";//最后通讯好友
	public static final String  WORKLINE_TO_ALLPHONE = "allphone";//广播到多个电话号码
	
	//工作流类型
	public static final String  WORKLINE_TYPE_COMMON = "common";
	public static final String  WORKLINE_TYPE_TIME_OFF = "time_off";
	public static final String  WORKLINE_CLOSE = "WORKLINE_CLOSE";
	
	public static final String  ATTR_SKIP = "SKIP";
	
	//msg_type
	public static final String  PACKET_TYPE_VERIFY="verify";//您有一条消息待确认
	public static final String  PACKET_TYPE_ENTRUST="entrust";//待办事项
	
	/**
	 * Despite its generic name, PACKET holds the specific tag SYS_DOWNLOAD.
	 */
	public static final String PACKET = "SYS_DOWNLOAD";
	public static final String PACKET_SERVICE_MSG = "SERVICE_MSG";// 服务推送的单人消息
	public static final String PACKET_EMSG = "EMSG";//使用guid的单人消息
	/**
	 * QMSG and EMSG are answered by their own tags. Going by the comments on those tags, ACKQMSG
	 * reports receipt and ACKEMSG reports confirmation by the target user.
	 */
	public static final String PACKET_QMSG = "QMSG";//使用GUID确认ACK的单人消息
	public static final String PACKET_ACKQMSG="ACKQMSG";//消息已经收到
	public static final String PACKET_ACKEMSG="ACKEMSG";//消息已经被目标用户确认
	
	//服务器提示
	public final static  String PACKET_SERVER_ALERT = "SERVER_ALERT";
	public static final String  ALERT_TYPE_MSG= "ALERT_MSG";
	//自定义消息提示
	public static final String ALERT_TYPE_WORKLINE= "WORKLINE";
	/**
	 * The value is spelled BOICEBCST, which differs from the constant's name, so compare against
	 * the constant rather than retyping the string.
	 */
	public static final String ALERT_TYPE_VOICEBCST= "BOICEBCST";
	public static final String ALERT_TYPE_WORKFLOW= "WORKFLOW";
	public static final String ALERT_TYPE_PTT_INVITE= "ALERT_PTT_INVITE";
	public static final String ALERT_TYPE_MEETING_INVITE= "MEETING_INVITE";
	public static final String ALERT_TYPE_MEETING_PTT_INVITE= "ALERT_MEETING_PTT_INVITE";
	
	
	//附件类型
	public static final String ATTACH_PICTURE="pic";
	/**
	 * Attachment values mix cases (pic, URL, LBS), so any string comparison against them must keep
	 * that exact case.
	 */
	public static final String ATTACH_URL="URL";
	public static final String ATTACH_DOC="doc";
	public static final String ATTACH_CR="cr";
	public static final String ATTACH_LBS="LBS";
	public static final String ATTACH_VOICE="voice";
	public static final String ATTACH_VIDEO="video";
	public static final String ATTACH_LOCAL_PICTURE="local_pic";
	
	//广播 ACTION
	public static final String  ACTION_ACK_SYS_CONTACT_OK = "com.beidouoa.action.ackSysContactOK";
	/**
	 * These are Intent action names, and Android matches action filters by exact string. A sender
	 * and its receivers therefore meet only if both use the same constant; changing one value
	 * quietly disconnects them.
	 */
	public static final String  ACTION_ACK_SYS_CONTACT_FAIL = "com.beidouoa.action.ackSysContactFail";
	public static final String  ACTION_ACK_SYS_PERMIT_OK = "com.beidouoa.action.ackSysPermitOK";
	public static final String  ACTION_ACK_SYS_PERMIT_DEL = "com.beidouoa.action.ackSysPermitDEL";
	public static final String  ACTION_ACK_SYS_PERMIT_UNBIND = "com.beidouoa.action.ackSysPermitUNBIND";
	public static final String  ACTION_NEW_SF_SUCCESS = "com.beidouoa.action.newStatFormSuccess";//提交表单成功
	
	public static final String  ACTION_ACK_SYS_FRIEND_OK = "com.beidouoa.action.ackSysFriendOK";
	/**
	 * Parallels PACKET_V2_FRIEND_UPDATE_OK among the V2 friend tags below, just as
	 * ACTION_ACK_SYS_FRIEND_OK parallels the SYS ones.
	 */
	public static final String  ACTION_ACK_V2_FRIEND_OK = "com.beidouoa.action.ackFriendOKv2";
	
	public static final String  ACTION_ACK_SYS_FRIEND_FAIL = "com.beidouoa.action.ackSysFriendFail";
	public static final String  ACTION_ACK_SYS_DIVISION_UPLOAD = "com.beidouoa.action.ackSysDivisionUpload";
	
	public static final String  ACTION_NEW_MBO_SUCCESS = "com.beidouoa.action.newMboSuccess";
	public static final String  ACTION_NEW_MBO_TARGET_SUCCESS = "com.beidouoa.action.NewMboTargetSuccess";
	public static final String  ACTION_PASS_WFITEM_SUCCESS = "com.beidouoa.action.passWorkFormItemSuccess";
	public static final String  ACTION_PERSON_LOGIN_OK = "com.beidouoa.action.personLoginOKSuccess";
	public static final String  ACTION_PERSON_LOGIN_FAIL = "com.beidouoa.action.personLoginFAILFail";
	
	public static final String  ACTION_PERSON_LOGIN_RESET = "com.beidouoa.action.personLoginFAILreset";
	public static final String  ACTION_PERSON_REG_OK = "com.beidouoa.action.personRegOKSuccess";
	public static final String  ACTION_PERSON_REG_FAIL = "com.beidouoa.action.personRegFAILFail";
	public static final String  ACTION_PERSON_LOGIN_REQUEST = "com.beidouoa.action.personLoginRequest";
	public static final String  ACTION_PERSON_REG_REQUEST = "com.beidouoa.action.personRegRequest";
	public static final String  ACTION_PERSON_RESET_REQUEST = "com.beidouoa.action.personResetRequest";
	public static final String  ACTION_NEW_WF_SUCCESS = "com.beidouoa.action.newWorkFormSuccess";//提交表单成功
	public static final String  ACTION_NEW_WALLET_SUCCESS = "com.beidouoa.action.newWalletSuccess";
	
	public static final String  ACTION_PERSON_RESET_OK = "com.beidouoa.action.personLoginResetOK";
	public static final String  ACTION_WATCH_WORKLINE = "com.beidouoa.action.WatchWorkLine";//关注工作流
	
	public static final String  ACTION_REG_OK = "com.beidouoa.action.registerSuccess";
	public static final String  ACTION_REG_FAIL = "com.beidouoa.action.registerFail";//注册失败
	public static final String  ACTION_REG_REQUEST = "com.beidouoa.action.registerRequest";//注册请求
	public static final String  ACTION_COM_REG_OK = "com.beidouoa.action.comRegisterSuccess";
	public static final String  ACTION_COM_REG_FAIL = "com.beidouoa.action.comRegisterFail";//注册失败
	public static final String  ACTION_COM_REG_REQUEST = "com.beidouoa.action.comRegisterRequest";//注册请求
	
	public static final String  ACTION_ACK_CHECK_DATA = "com.beidouoa.action.ackCheckData";//请求数据应答
	public static final String  ACTION_TIMEOUT_CHECK_DATA = "com.beidouoa.action.timeyoutCheckData";//请求数据超时
	
	public static final String  ACTION_DOWN_PROGRESS_UPDATE = "com.beidouoa.action.DownProgressUpdate";//下载进度更新
	public static final String  ACTION_MSG_LIST_UPDATE = "com.beidouoa.action.msgListUpdate";//更新列表
	public static final String  ACTION_ACK_NEW_WORK = "com.beidouoa.action.ackNewWork";//新建事项应答
	public static final String  ACTION_ACK_NEW_WORKLINE = "com.beidouoa.action.ackNewWorkLine";
	public static final String  ACTION_ACK_DO_WORKLINE = "com.beidouoa.action.ackDoWorkLine";
	public static final String  ACTION_ACK_DOWN_WORK_FORM_ITEM = "com.beidouoa.action.AckDownWorkFormItem";
	
	public static final String  ACTION_JOIN_COM_REQ = "com.beidouoa.action.joinComReq";
	public static final String  ACTION_JOINED_COM_RESULT = "com.beidouoa.action.joinedComResult";
	
	public static final String  ACTION_ACK_NEW_MEETING = "com.beidouoa.action.ackNewMeeting";//新建会议应答
	public static final String  ACTION_ACK_QUIT_MEETING = "com.beidouoa.action.ackQuitMeeting";//退出会议应答
	public static final String  ACTION_ACK_REJECT_MEETING = "com.beidouoa.action.ackRejectMeeting";//拒绝会议应答
	public static final String  ACTION_ACK_JOIN_MEETING = "com.beidouoa.action.ackJoinMeeting";//加入会议应答
	public static final String  ACTION_ACK_QUIT = "com.beidouoa.action.ackQuit";//自己退出会议应答
	
	public static final String  ACTION_ADD_WATCH_WORKLINE = "com.beidouoa.action.AddWatchWorkLine";//关注工作流
	public static final String  ACTION_DEL_WATCH_WORKLINE = "com.beidouoa.action.DelWatchWorkLine";//取消关注工作流
	
	
	public static final String  ACTION_LIST_WORKLINE_ACK_DOWN = "com.beidouoa.action.ListWorkLineAckDown";//拉取工作流下载
	public static final String  ACTION_LIST_WORKLINE_ACK_DONE = "com.beidouoa.action.ListWorkLineAckDone";//拉取工作流应答结束
	
	public static final String  ACTION_WORKLINE_NOTIFY_VIEW_UPDATE = "com.beidouoa.action.WorkLineNotifyViewUpdate";
	public static final String  ACTION_WORKLINE_WATCH_VIEW_UPDATE = "com.beidouoa.action.WorkLineWatchViewUpdate";
	public static final String  ACTION_WORKLINE_OTHER_VIEW_UPDATE = "com.beidouoa.action.WorkLineOtherViewUpdate";
	
	public static final String  ACTION_RECV_DIVISION = "com.beidouoa.action.recvDivision";
	public static final String  ACTION_SEND_TIME_OUT = "com.beidouoa.action.sendTimeOut";
	public static final String  ACTION_RECV_C_R = "com.beidouoa.action.recvCR";
	public static final String  ACTION_RECV_FRIEND = "com.beidouoa.action.recvFriend";
	public static final String  ACTION_RECV_CONTACT = "com.beidouoa.action.recvContact";
	public static final String  ACTION_NEED_CONTACT = "com.beidouoa.action.needContact";
	public static final String  ACTION_LEAVE_COMPANY = "com.beidouoa.action.LeaveCompany";//离开单位
	public static final String  ACTION_REMOVE_ACCOUNT = "com.beidouoa.action.removeAccount";//账号变更
	/**
	 * 单呼相关
	 */
	//单呼请求发送ACTION标识
	public static final String  ACTION_PTT_CALL_SENDED = "com.beidouoa.action.PttCallSended";
	
	public static final String  ACTION_SEND_TO_FILE_CACHE= "com.beidouoa.action.sendFileCache";
	public static final String  ACTION_SEND_TO_FILE_CACHE_INFO= "com.beidouoa.action.sendFileCacheInfo";
	public static final String  ACTION_SEND_TO_SERVER = "com.beidouoa.action.sendtoserver";
	
	//单呼请求发送超时ACTION标识
	public static final String  ACTION_PTT_CALL_REJECT = "com.beidouoa.action.PttCallReject";
	//单呼应答ACTION标识
	public static final String  ACTION_PTT_CALL_ACK = "com.beidouoa.action.PttCallAck";
	//单呼请求被对方同意等待通话ACTION标识
	public static final String  ACTION_PTT_CALL_OK = "com.beidouoa.action.PttCallOk";
	/**
	 * 多方会议相关
	 */
	//多方会议广播请求发送ACTION标识
	public static final String  ACTION_MEETING_CALL_SENDED = "com.beidouoa.action.MeetingCallSended";
	//多方会议广播请求发送超时ACTION标识
	public static final String  ACTION_MEETING_CALL_REJECT = "com.beidouoa.action.MeetingCallReject";
	//多方会议广播消息应答ACTION标识
	public static final String  ACTION_MEETING_CALL_ACK = "com.beidouoa.action.MeetingCallAck";
	//多方会议广播消息应答被对方同意等待通话ACTION标识
	public static final String  ACTION_MEETING_CALL_OK = "com.beidouoa.action.MeetingCallOk";
	/*多方会议广播消息
	 * */
	public final static  String  PACKET_MEETING_MSG_BCAST = "MEETING_MSG_BCAST";
	/**
	 * The packet tag just above and this action name are separate values. The tag is a string in
	 * packets; this one names a local Intent action.
	 */
	public static final String  ACTION_MEETING_MSG_BCAST= "com.beidouoa.action.meetingMsgBcast";
	
	/**
	 * 多方会议客户端协议请求
	 */
	//多方会议请求
	public final static String  PACKET_MEETING_CALL_START = "MEETING_CALL_START";
	//多方会议请求应答
	public final static String  PACKET_MEETING_CALL_ACK = "MEETING_CALL_ACK";
	//多方会议通话允许通知
	public final static String  PACKET_MEETING_CALL_OK = "MEETING_CALL_OK";
	//多方会议请求拒绝通知
	public final static String  PACKET_MEETING_CALL_REJECT = "MEETING_CALL_REJECT";
	public final static String  PACKET_MEETING_MSG = "MEETING_MSG";
	public final static String  PACKET_MEETING_ROOM_LIST = "MEETING_ROOM_LIST";
	/**
	 * 单呼客户端协议请求
	 */
	//单呼请求广播
	public final static String  PACKET_PTT_CALL_START = "PTT_CALL_START";
	//单呼请求应答
	public final static String  PACKET_PTT_CALL_ACK = "PTT_CALL_ACK";
	//单呼通话允许通知
	public final static String  PACKET_PTT_CALL_OK = "PTT_CALL_OK";
	//单呼请求拒绝通知
	public final static String  PACKET_PTT_CALL_REJECT = "PTT_CALL_REJECT";
	
	
	//语音广播发送完成ACTION标识
	public static final String  ACTION_VOICE_BCST_SENDED = "com.beidouoa.action.VoiceBcstSended";
	//语音广播到达ACTION标识
	public static final String  ACTION_VOICE_BCST_REACH = "com.beidouoa.action.VoiceBcstReach";
	//语音广播已读ACTION标识
	public static final String  ACTION_VOICE_BCST_READ = "com.beidouoa.action.VoiceBcstRead";
	
	public static final String  ACTION_MBO_MODEL_ACK_DOWN = "com.beidouoa.action.MboModelAckDown";
	//会议室进出ACTION标识
	public static final String  ACTION_IN_MEETING_ROOM = "com.beidouoa.action.InMeetingRoom";
	public static final String  ACTION_LEAVE_MEETING_ROOM = "com.beidouoa.action.LeaveMeetingRoom";
	public static final String  ACTION_GET_MEETING_ROOM_LIST = "com.beidouoa.action.getMeetingRoomList";
	public static final String  ACTION_GET_MEETING_STATE = "com.beidouoa.action.getMeetingState";
	
	/**
	 * 调频广播相关
	 */
	public static final String  ACTION_GET_CHN_LIST = "com.beidouoa.action.getChnList";
	public static final String  ACTION_GET_CHN_STATE= "com.beidouoa.action.getChnState";
	public static final String  ACTION_GET_CHN_SAY_START= "com.beidouoa.action.getChnSayStart";
	public static final String  ACTION_GET_CHN_SAY_END= "com.beidouoa.action.getChnSayEnd";
	
	
	public static final String  ACTION_SUCCESS_REQ_WORK_FORM_ITEM= "com.beidouoa.action.SuccessReqWorkFormItem";
	
	public static final String  ACTION_GET_SERVICE_LIST= "com.beidouoa.action.getServiceList";
	
	
	public static final String ACTION_CUR_DINGWEI= "com.beidouoa.action.curDingwei";
	
	public static final String ACTION_FUNC_UPDATE= "com.beidouoa.action.funcUpdate";
	
	public static final String ACTION_ALERT_ACTIVE= "com.beidouoa.action.alertActive";
	
	public static final String ACTION_SEARCH_RESULT= "com.beidouoa.action.searchResult";//搜索返回结果
	public static final String ACTION_OPTION_QUERY_RESULT= "com.beidouoa.action.OptionQueryResult";//在线选项返回
	public static final String ACTION_OPTION_QUERY_UPDATE= "com.beidouoa.action.OptionQueryUpdate";//在线单选返回
	public static final String ACTION_ROLE_LIST_RESULT= "com.beidouoa.action.RoleListResult";
	
	public static final String ACTION_MARKET_RESULT= "com.beidouoa.action.MarketResult";
	
	/**
	 * Unlike every other code here, these RESULT_ codes are not final. They take 0 to 5 in order,
	 * and each must stay distinct from the others to be told apart where they are compared.
	 */
	public static int RESULT_CAMERA = 0;
	public static int RESULT_VEDIO = 1;
	public static int RESULT_LOCAL_PIC = 2;
	public static int RESULT_SELECT_USER = 3;
	public static int RESULT_LBS = 4;
	public static int RESULT_MONEY = 5;
	
	
	public static final String SER_KEY = "com.beidouoa.meetingroom.ser";
	
	//-------------------------------附件扩展
	public static final String  DOC_PDF = "pdf";
	public static final String  DOC_EXCEL = "excel";
	public static final String  DOC_WORD = "word";
	public static final String  DOC_TXT = "txt";
	
	/**
	 * Shares the value cr with ATTACH_CR; only the constant's name shows which context is meant.
	 */
	public static final String  PACKET_TYPE_CR = "cr";//警情
	
	//工作流反馈类型附带的内嵌信息格式
	public static final String  PACKET_UPDATE_CRITICAL_REPORT = "UPDATE_C_R";//刷新警情
	public static final String  PACKET_CHANGE_WORKFORM = "CHANGE_WF";//发送工作单更新的详细内容
	public static final String  PACKET_CHANGE_WORKFORM_ITEM = "CHANGE_WF_ITEM";//工作单文件变更
	public static final String  PACKET_PASS_WORKFORM_ITEM = "PASS_WF_ITEM";
	public static final String  PACKET_PASS_MBO = "PASS_MBO";
	public static final String  PACKET_PASS_MBO_TARGET_ITEM = "PASS_MBO_TARGET_ITEM";
	public static final String  PACKET_CHANGE_MBO = "CHANGE_MBO";
	public static final String  PACKET_CHANGE_MBO_MARK = "CHANGE_MBO_REPORT_MARK";
	public static final String  PACKET_CHANGE_MBO_TARGET_ITEM = "CHANGE_MBO_TARGET_ITEM";
	public static final String  PACKET_COLSE_WORKFORM = "COLSE_WF";//关闭工作单
	public static final String  PACKET_COMMENT_WORKLOG = "COMMENT_WORKLOG";//点赞，评论
	public static final String  PACKET_DO_WORKFORM_ITEM = "DO_WF_ITEM";//处理WF事项
	public static final String  PACKET_SAY_WORKFORM_ITEM = "SAY_WF_ITEM";//流程里程碑说点什么
	public static final String  PACKET_SAY_MBO_TARGET_ITEM = "SAY_MBO_TARGET_ITEM";
	
	
	
	//mbo 信息采集方式
	public static final String MBO_REPORT_ITEM_TYPE_ATTACHED = "attached";//附件采集
	public static final String MBO_REPORT_ITEM_TYPE_LBS = "lbs";//定位
	public static final String MBO_REPORT_ITEM_TYPE_DIGITAL = "digital";//数字量采集
	public static final String MBO_REPORT_ITEM_TYPE_TEXT = "text";//文本量采集
	
	//信息上报类型：  警情、巡检、手工
	public static final String MBO_REPORT_TYPE_CR = "警情";
	/**
	 * These values are user-facing Chinese words, so translating them changes the values
	 * themselves, not just their display.
	 */
	public static final String MBO_REPORT_TYPE_XJ = "巡检";
	public static final String MBO_REPORT_TYPE_PI = "手工填报";

	
	//---------------------------------公共连接通道--------------------------------
	public static final String  PACKET_SYS_PERMIT = "SYS_PERMIT";//同步报文 不包括附加信息
	public static final String  PACKET_SYS_PERMIT_ADD_USER = "SYS_PERMIT_ADD_USER";
	public static final String  PACKET_SYS_PERMIT_ADD_USER_OK = "SYS_PERMIT_ADD_USER_OK";
	public static final String  PACKET_SYS_PERMIT_ADD_USER_FAIL = "SYS_PERMIT_ADD_USER_FAIL";
	/**
	 * Both are display wording rather than short tags, so editing the text also changes whatever
	 * compares against it.
	 */
	public static final String  PACKET_SYS_PERMIT_WORD = "系统授权：添加用户";
	public static final String  SYS_MEETING_INVITE_WORD = "系统授权：会议邀请";
	
	public static final String  PACKET_SYS_CONTACT_UPDATE = "SYS_CONTACT_UPDATE";//请求更新通讯录内容
	public static final String  PACKET_CONTACT_DOWN = "CONTACT_DOWN";//通讯录应答内容下载
	public static final String  PACKET_SYS_CONTACT_UPDATE_OK = "SYS_CONTACT_OK";//更新通讯录OK
	public static final String  PACKET_SYS_CONTACT_UPDATE_FAIL = "SYS_CONTACT_FAIL";//更新通讯录FAIL
	
	public static final String  PACKET_SYS_FRIEND_UPDATE = "SYS_FRIEND_UPDATE";
	/**
	 * Every SYS friend tag has a V2 counterpart except the FAIL tag, which exists only in the SYS
	 * form.
	 */
	public static final String  PACKET_V2_FRIEND_UPDATE = "V2_FRIEND_UPDATE";
	public static final String  PACKET_SYS_FRIEND_DOWN = "SYS_FRIEND_DOWN";
	public static final String  PACKET_V2_FRIEND_DOWN = "V2_FRIEND_DOWN";
	public static final String  PACKET_SYS_FRIEND_UPDATE_OK = "SYS_FRIEND_OK";
	public static final String  PACKET_V2_FRIEND_UPDATE_OK = "V2_FRIEND_OK";
	public static final String  PACKET_SYS_FRIEND_UPDATE_FAIL = "SYS_FRIEND_FAIL";
	
	public static final String  PACKET_SYS_DIVISION_UPLOAD = "SYS_DIVISION_UPLOAD";//上报通讯录权限修改
	public static final String  PACKET_DIVISION_DOWN = "DIV_DOWN";
	
	public static final String  PACKET_NEW_WORK = "NEW_WORK";//新建任务报文
	public static final String  PACKET_PUT_WORK = "PUT_WORK";//任务报文
	public static final String  PACKET_DO_WORK = "DO_WORK";//任务报文
	
	public static final String  PACKET_UPDATE_WORK_ATTR = "UPDATE_WORK_ATTR";
	
	/**
	 * Wallet tags follow the same NEW/PUT/DO verb set as the work tags above, plus CLOSE and DOWN.
	 */
	public static final String  PACKET_NEW_WALLET = "NEW_WALLET";
	public static final String  PACKET_PUT_WALLET = "PUT_WALLET";
	public static final String  PACKET_DO_WALLET = "DO_WALLET";
	public static final String  PACKET_CLOSE_WALLET = "CLOSE_WALLET";
	public static final String  PACKET_DOWN_WALLET = "DOWN_WALLET";
	
	public static final String  PACKET_CREATE_COM_APPLY = "COM_CREATE_APPLY";//单位申请   加入已有单位或创建新单位
	public static final String  PACKET_COM_JOIN_ACK = "ACK_JOIN_COM";//加入单位应答
	public static final String  PACKET_COM_JOIN_REQ = "JOIN_COM";
	public static final String  PACKET_COM_LIST_SYNC = "COM_LIST_SYNC";
	public static final String  PACKET_CHANGE_PWD = "CHANGE_PWD";
	
	public static final String  PACKET_NEW_MEETING = "NEW_MEETING";
	public static final String  PACKET_QUIT_MEETING = "QUIT_MEETING";//退出会议
	public static final String  PACKET_DEL_MEETING = "DEL_MEETING";//解散会议
	public static final String  PACKET_REFUSE = "REFUSE";//拒绝会议邀请
	public static final String  PACKET_JOIN_MEETING = "JOIN_MEETING";//进入会议
	public static final String  PACKET_INVITE_MEETING = "INVITE_MEETING";//会议邀请
	public static final String  PACKET_KICK_MEETING = "KICK_MEETING";//被主持人从会议中删除
	public static final String  PACKET_ACK_PWD_SUCCESS ="PACKET_ACK_PWD_SUCCESS";
	public static final String  PACKET_ACK_PWD_FAIL ="PACKET_ACK_PWD_FAIL";
	
	
	//广播消息报文
	public static final String  PACKET_BEEP = "BEEP";//广播提示音
	public final static  String PACKET_SERVICE_LIST = "SERVICE_LIST";
	public final static  String PACKET_MEETING_STATE = "MEETING_STATE";
	public final static  String PACKET_CUR_DINGWEI = "CUR_DINGWEI";
	public final static  String PACKET_DINGWEI_REPORT = "DINGWEI_REPORT";
	public final static  String PACKET_DO_MBO_TARGET_ITEM = "DO_MBO_TARGET_ITEM";//确认目标
	public final static  String PACKET_REQ_MBO_TARGET = "REQ_MBO_TARGET";
	public final static  String PACKET_REQ_MBO_TARGET_ITEM = "REQ_MBO_TARGET_ITEM";
	public final static  String PACKET_MBO_TARGET_NEW = "MBO_TARGET_NEW";
	public final static  String PACKET_MBO_TARGET_ACK = "MBO_TARGET_ACK";
	
	public final static  String PACKET_PUT_MBO = "PUT_MBO";//问题上报
	public final static  String PACKET_PUT_MBO_TARGET_ITEM = "PUT_MBO_TARGET_ITEM";
	
	public final static  String PACKET_DO_MBO = "DO_MBO";//处理业务流程事项，[审核]，[委托]
	public final static  String PACKET_NEW_MBO = "NEW_MBO";//新的MBO流程
	public final static  String PACKET_MBO_MODEL_NEW = "MBO_MODEL_NEW";//新的MBO模型
	
	public final static  String PACKET_VOICEBCST_NEW = "VBCST_NEW";
	public final static  String PACKET_REQ_MBO_MODEL = "REQ_MBO_MODEL";
	public final static  String PACKET_REQ_KEY_FORM_ITEM = "REQ_KEY_ITEM";
	
	public final static  String PACKET_ACK_JOIN_MEETING = "ACK_JOIN_MEETING";//自己同意进入会议
	public final static  String PACKET_ACK_REJECT_MEETING = "ACK_REJECT_MEETING";//自己拒绝进入会议
	
	
	public final static  String PACKET_READ_WORKLINE = "READ_WL";
	public final static  String PACKET_VOICEBCST_REACH = "VBCST_REACH";
	public final static  String PACKET_VOICEBCST_READ = "VBCST_READ";
	
	public final static  String PACKET_REACH_WORKLINE = "REACH_WL";
	public final static  String PACKET_NOTIFY_WORKLINE = "NOTIFY_WL";
	public final static  String PACKET_ADD_WATCH_WORKLINE = "ADD_WATCH_WL";
	public final static  String PACKET_DEL_WATCH_WORKLINE = "DEL_WATCH_WL";
	public final static  String PACKET_REQ_WORKLINE = "REQ_WL";
	public final static  String PACKET_PUT_WORKLINE = "PUT_WL";
	public final static  String PACKET_NEW_WORKLINE = "NEW_WL";
	public final static  String PACKET_DO_WORKLINE = "DO_WL";
	public final static  String PACKET_LIST_WORKLINE = "LIST_WL";
	
	public final static  String PACKET_WATCH_WORKLINE = "WATCH_WL";//关注
	
	//统计表单
	public final static  String PACKET_STATFORM_REQ = "REQ_SF";//请求指定时间序列的统计表单
	public final static  String PACKET_STATFORM_ITEM_REQ = "REQ_SF_ITEM";//请求老表单最新个人数据
	public final static  String PACKET_NEW_STATFORM = "NEW_SF";
	public final static  String PACKET_PUT_STATFORM_ITEM = "PUT_SF_ITEM";
	public final static  String PACKET_CHANGE_STATFORM = "CHANGE_SF";
	
	/**
	 * The option-query tags come in pairs: ADD_OPTION_QUERY with ADD_OPTION_QUERY_OK, and
	 * OPTION_QUERY with OPTION_QUERY_RESULT. On the broadcast side, ACTION_OPTION_QUERY_RESULT and
	 * ACTION_OPTION_QUERY_UPDATE correspond to them.
	 */
	public final static  String PACKET_ADD_OPTION_QUERY = "ADD_OPTION_QUERY";
	public final static  String PACKET_OPTION_QUERY = "OPTION_QUERY";
	public final static  String PACKET_OPTION_QUERY_RESULT = "OPTION_QUERY_RESULT";
	public final static  String PACKET_ADD_OPTION_QUERY_OK = "ADD_OPTION_QUERY_OK";
	
	
	public final static  String PACKET_OPT_MARKET_ITEM = "OPT_MARKET_ITEM";
	public final static  String PACKET_QUERY_MARKET = "QUERY_MARKET";
	
	
	public final static  String PACKET_SYS_PERMIT_OK = "SYS_PERMIT_OK";
	public final static  String PACKET_SYS_PERMIT_DEL = "SYS_PERMIT_DEL";
	public final static  String PACKET_SYS_PERMIT_UNBIND = "SYS_PERMIT_UNBIND";
	public final static  String PACKET_QUERY_ROLE_LIST = "QUERY_ROLE_LIST";//查询角色列表
	
	/**
	 * Acknowledgement tags mostly put ACK_ before the short form of the tag they answer, as with
	 * ACK_WF and ACK_WL. PACKET_ACK_BROADCAST differs: its value is ACKBCAST, with no underscore.
	 */
	public final static  String PACKET_ACK_STATFORM= "ACK_SF";
	public final static  String PACKET_ACK_MBO = "ACK_MBO";
	public final static  String PACKET_ACK_WORKFORM = "ACK_WF";
	public final static  String PACKET_ACK_WALLET = "ACK_WALLET";
	public final static  String PACKET_ACK_WORKLINE = "ACK_WL";
	public final static  String PACKET_ACK_CRITICAL_REPORT = "ACK_C_R";
	public final static  String PACKET_ACK_BROADCAST = "ACKBCAST";
	public final static  String PACKET_ACK_NEW_WORK = "ACK_NEW_WORK";
	public final static  String PACKET_ACK_WORK = "ACK_WORK";
	public final static  String PACKET_ACK_NEW_MEETING = "ACK_NEW_MEETING";
	public final static  String PACKET_ACK_QUIT_MEETING = "ACK_QUIT_MEETING";
	public final static  String PACKET_ACK_WORKLOG = "ACK_WORKLOG";
	
	
	/**
	 * CHECK_V2 and CHECK are separate tags, each with its own DOWN_ and ACK_DOWN_ tags further
	 * below.
	 */
	public final static  String PACKET_CHECK_V2 = "CHECK_V2";//上班 下班 签到，发送每日考勤数据需回馈确认
	public final static  String PACKET_CHECK = "CHECK";//上班 下班 签到，发送每日考勤数据需回馈确认
	public final static  String PACKET_FUNC_QUERY= "QUERY_FUNC";
	public final static  String PACKET_FUNC_CREATE= "CREATE_FUNC";
	public final static  String PACKET_REMOVE_FUNC= "REMOVE_FUNC";
	public final static  String PACKET_FUNC_UPDATE_TIMEMARK= "UPDATE_TIMEMARK_FUNC";
	
	//上报消息
	public final static  String PACKET_UNREG = "UNREG";//毁单  取消注册
	/**
	 * SEARCH is paired with SEARCH_RESULT, and ACTION_SEARCH_RESULT is the matching broadcast
	 * action.
	 */
	public final static  String PACKET_SEARCH = "SEARCH";//查询
	public final static  String PACKET_SEARCH_RESULT = "SEARCH_RESULT";//查询结果
	
	
	//工作表单报文
	public final static  String PACKET_OPEN_WORKFORM = "OPEN_WF";//开启新的工作单
	public final static  String PACKET_NEW_WORKFORM = "NEW_WF";
	public final static  String PACKET_PUT_WORKFORM_ITEM = "PUT_WF_ITEM";
	
	
	//工作日志
	public final static  String PACKET_WORKLOG = "WORKLOG";
	public final static  String PACKET_DOWN_WORKLOG = "DOWN_WORKLOG";
	
	
	//请求下载报文
	public final static  String PACKET_ACK_DOWN_CRITICAL_REPORT = "ACK_DOWN_C_R";
	public final static  String PACKET_ACK_DOWN_BROADCAST = "ACK_DOWN_BROADCAST";
	public final static  String PACKET_ACK_DOWN_WORKLOG = "ACK_DOWN_WORKLOG";
	public final static  String PACKET_ACK_DOWN_MBO_MODEL = "ACK_DOWN_MBO_MODEL";
	public final static  String PACKET_ACK_DOWN_KEY_FORM_ITEM = "ACK_DOWN_KEY_ITEM";
	
	public final static  String PACKET_DOWN_BROADCAST = "DOWN_BROADCAST";
	public final static  String PACKET_DOWN_MBO_ITEM = "DOWN_MBO_ITEM";
	public final static  String PACKET_DOWN_MBO_REPORT = "DOWN_MBO_REPORT";
	public final static  String PACKET_DOWN_CRITICAL_REPORT = "DOWN_C_R";
	
	//考勤、目标上报、功能下载
	public final static  String PACKET_DOWN_CHECK_V2 = "DOWN_CHECK_V2";
	public final static  String PACKET_ACK_DOWN_CHECK_V2 = "ACK_DOWN_CHECK_V2";
	public final static  String PACKET_DOWN_CHECK = "DOWN_CHECK";
	public final static  String PACKET_ACK_DOWN_CHECK = "ACK_DOWN_CHECK";
	public final static  String PACKET_ACK_DOWN_MBO_V2 = "ACK_DOWN_MBO_V2";//目标上报
	public final static  String PACKET_DOWN_MBO_V2 = "DOWN_MBO_V2";//目标上报
	public final static  String PACKET_ACK_DOWN_FUNC = "ACK_DOWN_FUNC";
	public final static  String PACKET_DOWN_FUNC = "DOWN_FUNC";
	public final static  String PACKET_CHN_LIST = "CHN_LIST";
	
	//工作单
	public final static  String PACKET_WORK_FORM_ACK_DOWN = "ACK_DOWN_WF";
	public final static  String PACKET_WORK_FORM_ITEM_ACK_DOWN = "ACK_DOWN_WF_ITEM";
	public final static  String PACKET_STAT_FORM_ACK_DOWN = "ACK_DOWN_SF";
	public final static  String PACKET_STAT_FORM_ITEM_ACK_DOWN = "ACK_DOWN_SF_ITEM";//含项目数据ACK刷新明细
	public final static  String PACKET_REQ_WORK_FORM = "REQ_WF";
	public final static  String PACKET_REQ_WORK_FORM_ITEM = "REQ_WF_ITEM";
	
	//工作流
	public final static  String PACKET_WORKLINE_ACK_DOWN = "ACK_DOWN_WL";
	/**
	 * Listing downloads have a separate DONE tag so the end of a multi-part listing can be
	 * signalled, mirroring ACTION_LIST_WORKLINE_ACK_DOWN and ACTION_LIST_WORKLINE_ACK_DONE.
	 */
	public final static  String PACKET_LIST_WORKLINE_ACK_DOWN = "ACK_DOWN_LIST_WL";
	public final static  String PACKET_LIST_WORKLINE_ACK_DONE = "ACK_DONE_LIST_WL";
	
	//MBO
	public final static  String PACKET_MBO_TARGET_ACK_DOWN = "ACK_DOWN_MBO_TARGET";
	public final static  String PACKET_MBO_TARGET_ITEM_ACK_DOWN = "ACK_DOWN_MBO_TARGET_ITEM";
	
	//工作监控方案
	public final static  String PACKET_WORK_MODEL_REQ = "REQ_WORK_MODEL";
	public final static  String PACKET_WORK_MODEL_CREATE = "CREATE_WORK_MODEL";
	public final static  String PACKET_WORK_MODEL_ACK_DOWN = "ACK_DOWN_WORK_MODEL";
	
	//单呼自定义信息
	public final static  String PACKET_WORKLINE = "WORKLINE";
	public final static  String PACKET_BROADCAST = "BCAST";
	
	public final static  String PACKET_GPS = "GPS";
	
	public final static  String PACKET_CRITICAL_REPORT = "C_R";
	
	
	public static final String LOGIN_NAME_UNKOWN="unkown";//未注册状态下
	
	//选择用户/列表用户类型 人员/单位 id
	public static final String LIST_TYPE_USER = "user";
	public static final String LIST_TYPE_WL = "workline";
	public static final String LIST_TYPE_DIV = "div";
	

	//用户密级
	public final static int SECRET_LEVEL_ZERO = 0;
	/**
	 * Levels rise from 0 to 3, so ordering comparisons are meaningful. SECRET_LEVEL_NULL is -1,
	 * below every real level.
	 */
	public final static int SECRET_LEVEL_LOW = 1;
	public final static int SECRET_LEVEL_MIDDLE = 2;
	public final static int SECRET_LEVEL_HIGH = 3;
	public final static int SECRET_LEVEL_NULL = -1;
	
	//事件输入UI页面密级
	public final static int SUPERFORM_ITEM_SECRET_LEVEL_ZERO = 0;
	/**
	 * FLOW_ADMIN equals FLOW plus ADMIN (1 + 2 = 3), which is the two low bits combined.
	 */
	public final static int SUPERFORM_ITEM_SECRET_LEVEL_FLOW = 1;
	public final static int SUPERFORM_ITEM_SECRET_LEVEL_ADMIN = 2;
	public final static int SUPERFORM_ITEM_SECRET_LEVEL_FLOW_ADMIN = 3;
	
	//用户操作类型
	public static final String OP_ADD_DIV = "ADD_DIV";
	public static final String OP_DEL_DIV = "DEL_DIV";
	public static final String OP_UPDATE_SHARENUM = "UPDATE_SHARENUM";
	public static final String OP_UPDATE_VISIBLE = "UPDATE_VISIBLE";//用户设置是否对其他用户可见
	public static final String OP_UPDATE_NAME = "UPDATE_NAME";//用户群
	public static final String OP_UPDATE_ADMIN = "UPDATE_ADMIN";//设置管理员
	public static final String OP_UPDATE_USER = "UPDATE_USER";
	public static final String OP_SYNC_FRIEND = "SYNC_FRIEND";
	public static final String OP_CR_CLASS= "CR_CLASS";
	public static final String OP_REQ_FRIEND = "REQ_FRIEND";
	public static final String OP_ADD_FRIEND = "ADD_FRIEND";
	public static final String OP_DEL_FRIEND = "DEL_FRIEND";
	public static final String OP_DOWN_QUERY= "DOWN_QUERY";
	
	//表单项目类型
	public static final int FORM_ITEM_TEXT = 0;
	/**
	 * Codes 0 to 30 are consecutive and index get_form_item_name directly, so a new code needs the
	 * next number and a name appended at that position. FORM_ITEM_DIVIDER is -1 and has no entry
	 * in that table.
	 */
	public static final int FORM_ITEM_INT = 1;
	public static final int FORM_ITEM_MONEY = 2;
	public static final int FORM_ITEM_DOUBLE = 3;
	public static final int FORM_ITEM_TIME = 4;
	public static final int FORM_ITEM_TIMESPAN = 5;	
	public static final int FORM_ITEM_CHECK = 6;
	public static final int FORM_ITEM_LBS = 7;
	public static final int FORM_ITEM_PICTURE = 8;
	public static final int FORM_ITEM_VOICE = 9;
	public static final int FORM_ITEM_VIDEO = 10;
	public static final int FORM_ITEM_DOC = 11;
	public static final int FORM_ITEM_OPTION = 12;
	public static final int FORM_ITEM_SEEKBAR = 13;
	public static final int FORM_ITEM_PHONE = 14;
	public static final int FORM_ITEM_COMMENT = 15;
	public static final int FORM_ITEM_TOLIST = 16;
	public static final int FORM_ITEM_TO_DETAIL = 17;
	public static final int FORM_ITEM_URL = 18;
	public static final int FORM_ITEM_DATE = 19;
	public static final int FORM_ITEM_KEY = 20;
	public static final int FORM_ITEM_INT_N = 21;
	public static final int FORM_ITEM_MONEY_N = 22;
	public static final int FORM_ITEM_FORMULA = 23;
	public static final int FORM_ITEM_SUPERFORM= 24;
	public static final int FORM_ITEM_OPTION_NEXT= 25;
	public static final int FORM_ITEM_SRC_WORKLINE= 26;
	public static final int FORM_ITEM_DES_WORKLINE= 27;
	public static final int FORM_ITEM_CHECK_OPTION= 28;
	public static final int FORM_ITEM_SVR_S_OPTION= 29;
	public static final int FORM_ITEM_SVR_M_OPTION= 30;
	public static final int FORM_ITEM_DIVIDER= -1;
	//表单类型
	public final static  String WORK_FORM_TYPE_MBO = "mbo";
	public final static  String WORK_FORM_TYPE_COM_BILL = "com_bill";
	@SuppressWarnings("unused")
	public static final String  WORK_FORM_TYPE_CHECK = "check";
	//统计报表周期
	public final static  String STAT_FORM_TIMESPAN_UNLIMIT = "长期统计";
	public final static  String STAT_FORM_TIMESPAN_DAY = "日报表";
	public final static  String STAT_FORM_TIMESPAN_MONTH= "月报表";
	public final static  String STAT_FORM_TIMESPAN_YEAR = "年报表";
			
	//统计表单类型
	public static final String STAT_FORM_TYPE0 = "统计样式1：行=分类项  列=统计项";
	/**
	 * These style labels are display strings, and the spacing inside each, including the trailing
	 * spaces of TYPE1, is part of the value. An equality test must therefore match them exactly,
	 * padding included.
	 */
	public static final String STAT_FORM_TYPE1 = "统计样式2：行=分类项  列=时间   ";
	public static final String STAT_FORM_TYPE2 = "统计样式3：行=时间     列=统计项";
	public static final String STAT_FORM_TYPE3 = "统计样式4：行=分类项  列=分类项";
	public static final String STAT_FORM_TYPE4 = "统计样式5：行=业务表  列=统计项";
	
	/**
	 * Range labels for the hour, day and month column axes, named like the codes
	 * STAT_FORM_COL_HOUR, _DAY and _MONTH below.
	 */
	public final static  String STAT_FORM_COL_HOUR_ALIAS = "0时 － 23时";
	public final static  String STAT_FORM_COL_DAY_ALIAS = "1日 － 31日";
	public final static  String STAT_FORM_COL_MONTH_ALIAS = "1月 － 12月";
	
	
	
	//统计方式
	public final static  String STAT_MATH_NONE = "none";//默认值
	public final static  String STAT_MATH_SUM = "sum";
	public final static  String STAT_MATH_AVERAGE = "average";
	public final static  String STAT_MATH_DIY = "diy";
	
	/**
	 * Each _ALIAS label pairs by name with a code above: none with 无, sum with 求和, average with
	 * 平均值, diy with 自定义公式.
	 */
	public final static  String STAT_MATH_NONE_ALIAS = "无";//默认值
	public final static  String STAT_MATH_SUM_ALIAS = "求和";
	public final static  String STAT_MATH_AVERAGE_ALIAS = "平均值";
	public final static  String STAT_MATH_DIY_ALIAS = "自定义公式";
	
	
	/**
	 * Column and row variants put col_ or row_ before the base codes. Only rows have a diy
	 * variant; columns offer just sum and average.
	 */
	public final static  String STAT_MATH_SUM_COL= "col_sum";
	public final static  String STAT_MATH_AVERAGE_COL= "col_average";
	public final static  String STAT_MATH_SUM_ALIAS_COL= "列 求和";
	public final static  String STAT_MATH_AVERAGE_ALIAS_COL= "列 平均值";
	
	public final static  String STAT_MATH_DIY_ROW= "row_diy";
	public final static  String STAT_MATH_SUM_ROW= "row_sum";
	public final static  String STAT_MATH_AVERAGE_ROW= "row_average";
	public final static  String STAT_MATH_DIY_ALIAS_ROW= "行 自定义公式";
	public final static  String STAT_MATH_SUM_ALIAS_ROW= "行 求和";
	public final static  String STAT_MATH_AVERAGE_ALIAS_ROW= "行 平均值";
	
	public final static  String STAT_FORM_COL_MONTH= "month";
	public final static  String STAT_FORM_COL_DAY= "day";
	public final static  String STAT_FORM_COL_HOUR= "hour";
	
	//功能项类型
	public static final String FUNC_ITEM_TYPE_SYNC = "sync";//同步更新
	public static final String FUNC_ITEM_TYPE_WORKMODEL = "workmodel";//监控功能
	public static final String FUNC_ITEM_TYPE_WORKFORM = "workform";
	public static final String FUNC_ITEM_TYPE_WEBPAGE = "webpage";
	public static final String FUNC_ITEM_TYPE_HIDE_WORKMODEL = "hide_workmodel";
	
	public static final String FUNC_ITEM_TYPE_MBOMODEL = "mbomodel";//MBO
	public static final String FUNC_ITEM_TYPE_STATFORM = "statform";//统计表单
	public static final String FUNC_ITEM_TYPE_STATALERT = "statalert";//统计表单到数据填写UI
	
	//老数据服务
	public static final String FUNC_ITEM_TYPE_OLD_CONTACT = "old_contact";//old version 联系人
	public static final String FUNC_ITEM_TYPE_OLD_WORKLINE = "old_workline";
	public static final String FUNC_ITEM_TYPE_OLD_WORKLOG = "old_worklog";
	public static final String FUNC_ITEM_TYPE_OLD_CHECK = "old_check";//old version 考勤
	public static final String FUNC_ITEM_TYPE_OLD_MBO = "old_mbo";//old version MBO
	public static final String FUNC_ITEM_TYPE_OLD_BCAST = "old_bcast";//old version 广播
	public static final String FUNC_ITEM_TYPE_OLD_PTT = "old_ptt";
	
	//功能类别
	public static final String FUNCMODEL_TYPE_CHECK = "check";// 考勤
	/**
	 * CHECK and MBO reuse the values check and mbo from WORK_FORM_TYPE_CHECK and
	 * WORK_FORM_TYPE_MBO, and COMMON matches WORKLINE_TYPE_COMMON. Only the constant names tell
	 * these contexts apart.
	 */
	public static final String FUNCMODEL_TYPE_COMMON = "common";// 通用
	public static final String FUNCMODEL_TYPE_MBO = "mbo";
	
	//按钮按下时的颜色矩阵，RGB 各减 30
	public static final float[] BT_SELECTED = {1, 0, 0, 0, -30, 0, 1, 0, 0, -30, 0,
			0, 1, 0, -30, 0, 0, 0, 1, 0};
	//按钮未按下时的颜色矩阵，原色
	public static final float[] BT_NOT_SELECTED = {1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0,
			0, 1, 0, 0, 0, 0, 0, 1, 0};
	
	
	/**
	 * Mounted external storage returns true at once. Any other storage state, such as read-only,
	 * removed or unmounted, falls through to Config.existInternalSDcard(), whose answer is
	 * returned unchanged.
	 */
	public static boolean existSDcard() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			return true;
		return Config.existInternalSDcard();
	}

	/**
	 * 获取某一日期的缩略显示：今天为 [11:21]，今年为 [02月29日]，否则为 [2012年]
	 * @param pTime
	 * @return
	 */
	public static String showTimeShort(Time pTime)
	{
		// Builds a Time for the current moment and compares calendar fields. A time on the same
		// day shows only hours and minutes (for example 19:38); any other day in the same year
		// shows month and day; any other year shows the year alone. Future times are handled
		// exactly like past ones.
		Time dtNow = new Time(); 
		dtNow.setToNow();
		// A same-day match needs both year and yearDay to be equal; yearDay alone would also match
		// the same day in a different year.
		if (pTime.year == dtNow.year
				&& dtNow.yearDay == pTime.yearDay) {
			return pTime.format(TIME_FORMAT_TIME);
		} else if (pTime.year == dtNow.year) {
			return pTime.format(TIME_FORMAT_DATE2);
		} else
			return pTime.format(TIME_FORMAT_DATE3);
	}
	

	//时间显示换算
	public static String getTimeDescribe(int pHour){
		// Up to 24 hours is shown in hours; anything longer is shown in days, rounded up. For 25,
		// day is 1 and the remainder of 1 lifts it to 2天; for 48 the remainder is 0 and it stays
		// 2天. Zero and negative values give <1小时.
		int day = pHour/24;
		if(pHour < 1){
			return "<1小时";
		}else if( pHour >=1 && pHour <= 24 ){
			return pHour + "小时";
		}else if( pHour > 24 ){
			// hour is the remainder left after whole days, the same as pHour % 24 but computed by
			// subtraction.
			int hour = pHour - day * 24;
			if(hour>0){
				day = day + 1;
			}
			return day + "天";
		}else{
			return "";
		}
	}
	
	/**
	 * 返回时长描述：不足1小时、小时数，或超过24小时时向上取整的天数
	 * @param pTimespan 毫秒
	 * @return
	 */
	public static String getTimeInterval(long pTimespan) {
		// Both counts truncate toward zero before any comparison, so 5,399,999 ms (just under 90
		// minutes) is 1 hour and prints 1小时. 90,000,000 ms (25 hours) gives day 1 and a remainder
		// of 1, so 2天. The divisors 86,400,000 and 3,600,000 fit in an int and are widened to long
		// for the division.
		int day = (int) (pTimespan / (1000 * 60 * 60 * 24));
		int hours = (int) (pTimespan / (1000 * 60 * 60));
		if(hours < 1){
			return "<1小时";
		}else if( hours >=1 && hours <= 24 ){
			return hours + "小时";
		}else if( hours > 24 ){
			int hour = hours - day * 24;
			if(hour>0){
				day = day + 1;
			}
			return day + "天";
		}else{
			return "";
		}
	}
	
	/**
	 * Returns whole hours, truncated, so 7,199,999 ms gives 1, and any span under an hour gives 0.
	 */
	public static int getTimeInterval_hour(long pTimespan) {
		return (int) (pTimespan / (1000 * 60 * 60));
	}
	

	/**
	 * 0 reads as 无 and values under 24 are shown as hours. Anything larger becomes whole days with
	 * the remainder dropped, so 47 gives 1 天 and 48 gives 2 天. Unlike getTimeDescribe, days round
	 * down here.
	 */
	public static String preHourToStr(int pHour) {
		return pHour == 0 ? "无"
				: (pHour < 24 ? pHour + " 小时" : (pHour / 24 + " 天"));
	}

	/**
	 * Maps a seekbar position to a label in three bands: 0–22 give 1–23 小时, 23–43 give 1–21 天, and
	 * 44 upward give weeks starting at 4 周 (3 + 44 − 43). The band limits must match those in
	 * getWorkflowPrehours and getWorkflowSeekbarProgress.
	 */
	public static String getWorkflowPrehourStr(int progress){
		String result = "";
		if(progress<23){
			result = String.valueOf(progress+1) + " 小时";
		}else if(progress<44){
			result = String.valueOf(progress-22) + " 天";
		}else{
			result = String.valueOf(3+(progress-43)) + " 周";
		}
		return result;
	}
	
	
	/**
	 * Uses the same bands as getWorkflowPrehourStr but returns hours: 22 gives 23, 23 gives 24, 43
	 * gives 21 × 24 = 504, and 44 gives 4 × 7 × 24 = 672. The result strictly increases with
	 * progress, so a further position always means more hours.
	 */
	public static int getWorkflowPrehours(int progress){
		int result=0;
		if(progress<23){
			result = progress+1;
		}else if(progress<44){
			result = (progress-22)*24;
		}else{
			result =( 3+(progress-43) )* 7 *24;
		}
		return result;
	}
	

	/**
	 * Inverts getWorkflowPrehours: 23 hours gives 22, 24 gives 23, 504 gives 504/24 + 22 = 43, and
	 * 672 gives 672/168 − 3 + 43 = 44. Hours between steps truncate to the step below, so 30 hours
	 * maps to 23, which converts back to 24. The 505 boundary is the first hour past the 21-day
	 * value of 504.
	 */
	public static int getWorkflowSeekbarProgress(int prehours){
		int result = 0;
		if(prehours<24){
			result = prehours-1;
		}else if(prehours<505){
			result = prehours/24 + 22;
		}else{
			result= prehours/24/7 - 3 + 43;
		}
		return result;
	}
	
	
	/**
	 *  格式化文件大小, 调整单位、小数
	 * 
	 * @param length
	 * @return
	 */
	public static String formatM(long length) {
		// Each branch divides by its unit (1024, 1024² or 1024³), turns the float into text and
		// keeps up to two digits after the dot. Appending 000 guarantees those two places exist.
		// For 1536, 1.5 becomes 1.5000, the dot is at index 1, and substring(0, 4) gives 1.50KB.
		// Extra digits are cut, not rounded, so 2047 bytes (1.9990234) shows as 1.99KB.
		String show = "";
		int sub_index = 0;
		// Thresholds are tested from the largest down, so each length takes the biggest unit it
		// reaches; 1048576 bytes prints as 1.00MB rather than 1024.00KB.
		if (length >= 1073741824) {
			sub_index = (String.valueOf((float) length / 1073741824))
					.indexOf(".");
			show = ((float) length / 1073741824 + "000").substring(0,
					sub_index + 3)
					+ "GB";
		} else if (length >= 1048576) {
			sub_index = (String.valueOf((float) length / 1048576)).indexOf(".");
			show = ((float) length / 1048576 + "000").substring(0,
					sub_index + 3)
					+ "MB";
		} else if (length >= 1024) {
			sub_index = (String.valueOf((float) length / 1024)).indexOf(".");
			show = ((float) length / 1024 + "000").substring(0, sub_index + 3)
					+ "KB";
		} else if (length < 1024)
			show = String.valueOf(length) + "B";
		return show;
	}
	
	//字节数组转为 xx-xx- 形式的十六进制串
	public static String printHexString( byte[] b) {
		
		// Masking with 0xFF maps a negative byte into 0–255 before conversion, so (byte)0xFF gives
		// ff rather than ffffffff, and single digits get a leading 0. {0x0A, (byte)0xFF} yields
		// 0a-ff-, with a dash after every byte including the last; an empty array gives an empty
		// string.
		String result = "";
		  for (int i = 0; i < b.length; i++) {
		    String hex = Integer.toHexString(b[i] & 0xFF);
		    if (hex.length() == 1) {
		      hex = '0' + hex;
		    }
		    result += hex + "-";
		  }
		  return result;
		}

	/**
	 * df_int drops the fraction using DecimalFormat's default half-even rounding, so 2.5 gives 2
	 * and 3.5 gives 4. df_money groups thousands and always shows two decimals (1234567.8 gives
	 * 1,234,567.80). df_money_common gives the same two decimals without grouping (1234567.80).
	 */
	public static DecimalFormat df_int = new DecimalFormat("#");
	public static DecimalFormat df_money = new DecimalFormat(",###,###,##0.00");
	public static DecimalFormat df_money_common = new DecimalFormat("#0.00");
	//去掉千分位逗号后解析
	public static double parseDouble(String pStr){
		// Strips every comma before parsing, so text produced by df_money reads back: 1,234.50
		// gives 1234.5. Empty or non-numeric text throws NumberFormatException, and null throws
		// NullPointerException at replace.
		return Double.parseDouble(pStr.replace(",","").trim());
	}
	
	public static int parseInt(String pStr){
		// Strips commas the same way, but Integer.parseInt rejects a decimal point. So 1,234 gives
		// 1234, while 1,234.00 from df_money throws NumberFormatException.
		return Integer.parseInt(pStr.replace(",","").trim());
	}
	
	/**
	 * 判断是否数字量
	 * @param pItemType
	 * @return
	 */
	public static boolean isFormItem_Digtal(int pItemType){
		// True only for INT, DOUBLE, MONEY and FORMULA. The signed variants INT_N and MONEY_N, and
		// every other code, return false.
		return (pItemType  == myConst.FORM_ITEM_INT
				|| pItemType == myConst.FORM_ITEM_DOUBLE
				|| pItemType == myConst.FORM_ITEM_MONEY
				|| pItemType == myConst.FORM_ITEM_FORMULA
				);
	}
	/**
	 * 判断是否是整数类
	 * @param pItemType
	 * @return
	 */
	public static boolean isFormItem_Int(int pItemType){
		// Only FORM_ITEM_INT counts, so FORM_ITEM_INT_N (21) returns false.
		return (pItemType  == myConst.FORM_ITEM_INT);
	}
		
	//把 a,b 转为查询参数 'a','b'，值中的单引号转义
	public static String transStrForDB(String pStr){
		  // Splits on commas, doubles each single quote as SQL string literals require, and wraps
		  // each piece in quotes: a,b gives 'a','b' and o'k gives 'o''k'. Pieces are not trimmed,
		  // so a, b keeps the leading space inside the second quotes. An empty input yields one
		  // empty literal '' because split returns a single empty piece. Trailing empty pieces
		  // after a final comma are dropped by split.
		  String result="";
		  String[] pStrList = pStr.split(",");
		  for(int i=0;i<pStrList.length;i++){
			  String item = pStrList[i].replace("'", "''");
			  // This test picks out only the first piece. After it, result holds at least two
			  // quote characters, so a later empty piece still gets its leading comma.
			  if(result.equals("")){
				  result = "'" + item + "'";
			  }else result = result + "," + "'" + item + "'";
		  }
		return result;
	}
	


	/**
	 * 判断表单是否必填（最低位为1）
	 * @param pMust
	 * @return
	 */
	public static boolean isFormItemMust(int pMust){
		// Reads only the lowest bit via the binary string: 5 is 101 and returns true, while 4
		// (100) and 0 (0) return false. A value with other bits set gives the same answer as its
		// low bit alone. Negatives work too, because toBinaryString writes the two's-complement
		// bits.
		String s_must = Integer.toBinaryString(pMust);
		if(s_must.substring(s_must.length()-1, s_must.length()).equals("1")){
			return true;
		}else return false;
	}
	

	//表单项目类型名称，按类型值索引
	public static final String get_form_item_name[] = {"文本", "数字", "金额", "浮点数", "时间",
			"时长", "开关","LBS", "图片", "声音", "视频", "文档", "选项",
			"滑动条", "电话号码", "备注", "目标用户列表","目标用户详情", "网址", "日期", "关键条目",
			"负数字", "负金额", "公式", "业务表单","下级选项","流程来源","发起新流程","复选选项","在线单选项","在线多选项"
			};
	//公式处理所需的项目名称
	public static final String formulaItemConst[] = {"A","B","C","D","E","F","G","H","I","J","K",
						"L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
	
	/**
	 * Haversine great-circle distance in metres, with R = 6378137 m. Each point is given longitude
	 * first, then latitude, in degrees. For two equator points one degree of longitude apart, a is
	 * 0, b is π/180, and d = 2R·asin(sin(π/360)) ≈ 111,319 m. Passing latitude first gives a wrong
	 * number with no error.
	 */
	public static double Distance( double long1, double lat1, double long2, double lat2){
        double a, b, R;
        R = 6378137; // 地球半径 单位m
        // Only the latitudes are converted in place; the longitude difference is converted where b
        // is computed, so the longitude parameters stay in degrees.
        lat1 = lat1 * Math.PI / 180.0;
        lat2 = lat2 * Math.PI / 180.0;
        a = lat1 - lat2;
        b = (long1 - long2) * Math.PI / 180.0;
        double d;
        double sa2, sb2;
        sa2 = Math.sin(a / 2.0);
        sb2 = Math.sin(b / 2.0);
        // sa2² + cos(lat1)·cos(lat2)·sb2² is the haversine term h, and 2R·asin(√h) turns it into
        // an arc length along the sphere.
        d = 2 * R
                * Math.asin(Math.sqrt(sa2 * sa2 + Math.cos(lat1) * Math.cos(lat2)
                        * sb2 * sb2));
        return Math.abs(d);
}
	//获取方位角
	public static int getDirect(double lng1,double lat1,double lng2,double lat2)
	{
        // Treats the coordinate differences as flat x (longitude) and y (latitude). It returns
        // whole degrees measured counterclockwise from the direction of increasing longitude,
        // which is not a compass bearing from north. A change of +1 in both gives z = √2 and 45;
        // −1 longitude with +1 latitude gives 180 − 45 = 135.
        double x1 = lng2 - lng1;
        double y1 = lat2 - lat1;
        double x = Math.abs(lng2- lng1);
        double y = Math.abs(lat2 - lat1);
        double z = 0.0;
        int jiaodu = 0;
        // Equal points return 0 directly, without dividing zero by zero below.
        if (x == 0 && y == 0)
        {
            return 0;
        }
        z = Math.sqrt(x*x + y*y);
        // asin(|y| / z) gives a reference angle from 0 to 90, and the signs of x1 and y1 then
        // choose the quadrant. On the axes, x1 = 0 with y1 < 0 falls into the second branch and
        // gives 270, while y1 = 0 with x1 < 0 falls into the third branch and gives 180.
        jiaodu = Math.round((float) (Math.asin(y / z) / Math.PI * 180));
        if (x1 >= 0 && y1 >= 0)
        { 
            //第一象限
            jiaodu = jiaodu;
        }
        else if (x1 >= 0 && y1 <= 0)
        { 
            //第四象限
            jiaodu = 360 - jiaodu;
        }
        else if (x1 <= 0 && y1 >= 0)
        { 
            //第二象限
            jiaodu = 180 - jiaodu;
        }
        else if (x1 <= 0 && y1 <= 0)
        { 
            //第三象限
            jiaodu = 180 + jiaodu;
        }
        return jiaodu;
    }
}

/*
 * Holds process-wide state reached through getApplication: the login name, a public userName field
 * and the four message stores. The stores are opened once in onCreate and kept while the process
 * lives. alarmApplitation schedules the repeating broadcast, and showNotification posts one
 * notification per call.
 */
package com.torrolor.other;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.torrolor.db.DbmOAmessage;
import com.torrolor.db.DbmOAmessageBaojing;
import com.torrolor.db.DbmOAmessageDiaoDu;
import com.torrolor.db.DbmOAmessageJishu;
import com.torrolor.db.myConst;

/**
 * The app: the logged-in user, the four local message stores, notifications and the alarm that
 * keeps the message service running.
 */
public class MyApplication extends Application {

	private static final String CHANNEL = "xiaoxi";
	/**
	 * Static, so numbering restarts when the process restarts. It is pre-incremented, so the first
	 * id is 1.
	 */
	private static int notificationId = 0;

	public String userName;
	private String loginName;

	public DbmOAmessage dbmMsg;
	public DbmOAmessageDiaoDu dbmMsgDiaodu;
	public DbmOAmessageBaojing dbmMsgBaojing;
	public DbmOAmessageJishu dbmMsgJishu;

	@Override
	public void onCreate() {
		super.onCreate();
		dbmMsg = new DbmOAmessage(this);
		dbmMsgDiaodu = new DbmOAmessageDiaoDu(this);
		dbmMsgBaojing = new DbmOAmessageBaojing(this);
		dbmMsgJishu = new DbmOAmessageJishu(this);
	}

	public String getLoginName() {
		return loginName;
	}

	/** Messages are stored under the login name, so the alias is that name. */
	public String getLoginAlias() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	/** Starts the repeating alarm whose AlarmReceiver starts MyService. */
	public void alarmApplitation() {
		Intent intent = new Intent(this, AlarmReceiver.class);
		// The same intent with request code 0 gives the same PendingIntent, so calling this again
		// replaces the existing alarm rather than adding a second one.
		PendingIntent pending = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The first trigger is the current elapsed time, so the broadcast fires right away. It
		// then repeats every myConst.ALARM_INTERVAL milliseconds and can wake the device.
		alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
				myConst.ALARM_INTERVAL, pending);
	}

	public void showNotification(String msg) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists changes nothing, so this runs on every call.
			// On Android 8 and later a notification with no channel is not shown.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, "消息", NotificationManager.IMPORTANCE_DEFAULT));
		}
		android.app.Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new android.app.Notification.Builder(this, CHANNEL) : new android.app.Notification.Builder(this);
		builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
				.setContentText(msg)
				.setAutoCancel(true);
		// A new id each time keeps earlier notifications on screen instead of replacing them.
		manager.notify(++notificationId, builder.build());
	}
}

/*
 * Starts MyService for every broadcast it receives, whatever the intent's action, without passing
 * the intent's extras on.
 */
package com.torrolor.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//广播
public class AlarmReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// 收到闹钟广播后启动服务
		Intent i = new Intent(context,MyService.class);
		context.startService(i);
	}
}

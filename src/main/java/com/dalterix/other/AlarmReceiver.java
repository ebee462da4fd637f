/*
 * Starts MyService whenever this receiver gets a broadcast, whatever its action or extras.
 */
package com.dalterix.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torrolor.other.MyService;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context,MyService.class);
		context.startService(i);
	}
}

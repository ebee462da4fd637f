/*
 * A started service with no work of its own: onStartCommand only returns START_STICKY, so the
 * system may recreate it after killing it, and onBind returns null, so it cannot be bound.
 */
package com.torrolor.other;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the module screen and, every few minutes, by the alarm: a started service keeps the
 * app's process, and with it the socket connection that the module screen opened, running in the
 * background.
 */
public class MyService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

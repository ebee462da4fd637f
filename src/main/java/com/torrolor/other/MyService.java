package com.torrolor.other;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the socket connection of the logged-in user (HBD_userName) open: each start, by the
 * alarm or by the module screen, opens it again when it has ended.
 */
public class MyService extends Service {

	private static Thread connection;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String user = intent == null ? null : intent.getStringExtra("HBD_userName");
		if (user == null) {
			user = ((MyApplication) getApplication()).userName;
		}
		if (user != null && (connection == null || !connection.isAlive())) {
			final SocketConnect socket = new SocketConnect(this, user);
			connection = new Thread(new Runnable() {
				@Override
				public void run() {
					socket.start();
				}
			});
			connection.start();
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

package com.lordeno.eshore.goldeyes.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lordeno.eshore.goldeyes.util.BaseSharedPreferences;
import com.lordeno.eshore.goldeyes.util.SocketClient;

/**
 * Keeps the push socket busy while logged in: it registers the user on it again and again
 * (SocketClient.sendOrder) and listens for the conference ids pushed back
 * (SocketClient.getServerInfo). Started after login, and again by PollingUtil's alarm.
 */
public class PollingService extends Service {

	/** Time between two registrations of the user on the push socket. */
	private static final int ORDER_INTERVAL = 10000;
	/** SocketClient.init connects on a thread of its own; this gives it time to. */
	private static final int CONNECT_WAIT = 1000;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread() {
			public void run() {
				try {
					Thread.sleep(CONNECT_WAIT);
				} catch (InterruptedException e) {
					return;
				}
				SocketClient.sendOrder(BaseSharedPreferences.getInstance(PollingService.this),
						ORDER_INTERVAL);
				SocketClient.getServerInfo(PollingService.this);
			}
		}.start();
		return START_STICKY;
	}
}

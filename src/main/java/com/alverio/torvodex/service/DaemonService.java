/*
 * Handles each start request once: when the intent carries the start-daemon action, it passes the
 * package name and the SDK version stored in MainApplication to the native forkDaemon. It then
 * stops itself in every case, so it never stays running between requests.
 */
package com.alverio.torvodex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alverio.torvodex.MainApplication;

/**
 * 保活
 * 
 */
public class DaemonService extends Service {

	static {
		// Loading the library in the static initializer binds the native forkDaemon before any
		// instance can call it.
		System.loadLibrary("daemon");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no action, so the service only stops itself.
		if (intent == null) {
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}

		String action = intent.getAction();
		String path = this.getApplicationInfo().packageName;
		int targetSDKVersion = MainApplication.sdkVersion;

		if ("com.alverio.torvodex.ACTION_START_DAEMON".equals(action)) {
			forkDaemon(path, targetSDKVersion);
		}

		// This is reached for every non-null intent, whatever its action.
		stopSelf();

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 在JNI层执行fork()方法，初始化keeplive
	 */
	public static native void forkDaemon(String path, int targetSDKVersion);
}

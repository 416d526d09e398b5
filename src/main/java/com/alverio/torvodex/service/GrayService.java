package com.alverio.torvodex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keep-alive service started by IndexActivity: a sticky started service, so the system restarts
 * the process (and with it the XMPP connection's reconnect) after killing it.
 */
public class GrayService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}

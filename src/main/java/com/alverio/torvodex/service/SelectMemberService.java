package com.alverio.torvodex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by IndexActivity beside its "user-select" command listener (a TV asks the phone to pick
 * meeting members): a sticky started service that keeps the process, and so that listener, alive
 * while the app is in the background.
 */
public class SelectMemberService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}

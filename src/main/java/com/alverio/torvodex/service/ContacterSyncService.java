package com.alverio.torvodex.service;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;

/**
 * Started by MsgFragment. Watches the phone book and asks SyncContactReceiver (registered by MainApplication) to sync it to the
 * server after it changes.
 */
public class ContacterSyncService extends Service {

    /** Sent after the phone book changed; SyncContactReceiver then syncs it. */
    public static final String ACTION_SYNC_CONTACT = "com.alverio.torvodex.action_sync_contact";

    private ContentObserver contactObserver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        contactObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                Intent intent = new Intent(ACTION_SYNC_CONTACT);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
        };
        try {
            getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactObserver);
        } catch (SecurityException e) {
            // No READ_CONTACTS permission yet: nothing to watch.
            contactObserver = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (contactObserver != null) {
            getContentResolver().unregisterContentObserver(contactObserver);
        }
        super.onDestroy();
    }
}

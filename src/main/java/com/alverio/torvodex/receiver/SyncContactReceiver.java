package com.alverio.torvodex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.alverio.torvodex.service.ContacterSyncService;
import com.alverio.torvodex.util.ContactLoader;
import com.torvodex.umtv.simplexmpp.protocol.XmppManager;

/**
 * Registered by MainApplication. ContacterSyncService sends ACTION_SYNC_CONTACT when the phone
 * book changes; the phone book of the logged-in account is then synced to the server.
 */
public class SyncContactReceiver extends BroadcastReceiver {

    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ContacterSyncService.ACTION_SYNC_CONTACT);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only with an account logged in.
        if (intent != null && ContacterSyncService.ACTION_SYNC_CONTACT.equals(intent.getAction())
                && !TextUtils.isEmpty(XmppManager.getInstance().getProfileId())) {
            ContactLoader.syncPhoneContacts(context);
        }
    }
}

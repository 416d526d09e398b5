/*
 * Creates the contact-watching service, fires a change on the contacts URI and idles the main
 * looper so the observer's callback runs. It then expects one sync broadcast addressed to this
 * app's package. After the service is destroyed, a second change must add no broadcast, showing
 * that the observer was unregistered.
 */
package com.alverio.torvodex.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * Job: the phone book is synced to the server after it changes. The service watches it and asks
 * SyncContactReceiver (registered by MainApplication) to sync.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContacterSyncServiceTest {

    @Test
    public void aChangedPhoneBookAsksForASync() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<ContacterSyncService> controller = Robolectric.buildService(ContacterSyncService.class).create();

        app.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(ContacterSyncService.ACTION_SYNC_CONTACT, sent.get(0).getAction());
        // The broadcast is limited to the app's own package, so only receivers inside the app can
        // get it.
        assertEquals(app.getPackageName(), sent.get(0).getPackage());

        controller.destroy();
        app.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow keeps every broadcast sent, so a count still at 1 proves the second change
        // sent nothing after destroy.
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }
}

/*
 * Checks under Robolectric that creating the service takes a wake lock and that destroying it lets
 * that same lock go.
 */
package com.alverio.torvodex.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

/** Job: a ringing meeting call turns the screen on while the call screen shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenAndLockServiceTest {

    @Test
    public void theScreenStaysOnUntilTheServiceStops() {
        // Only create() runs, with no start command, so the lock must already be held once
        // onCreate returns.
        ServiceController<ScreenAndLockService> controller = Robolectric.buildService(ScreenAndLockService.class).create();

        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        // The same lock object is checked again, so onDestroy must release this one.
        controller.destroy();
        assertFalse(wakeLock.isHeld());
    }
}

/*
 * Calls InitializeService.start and reads the intent that the shadow application recorded as
 * started. That intent is then run through the service's handler directly, since Robolectric only
 * records started services and does not run them. Afterwards the image loader singleton must
 * report itself initialised.
 */
package com.alverio.torvodex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Start-up: MainApplication starts InitializeService, which sets up the image loader. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InitializeServiceTest {

    @Test
    public void startSetsUpTheImageLoader() {
        Application app = RuntimeEnvironment.getApplication();
        InitializeService.start(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(InitializeService.class.getName(), started.getComponent().getClassName());

        // handleIntent runs the intent handling on the test thread, so the check below needs no
        // waiting.
        Robolectric.buildIntentService(InitializeService.class, started).handleIntent();

        assertTrue(ImageLoader.getInstance().isInited());
    }
}

/*
 * Checks that the push service starts or stops the notification service depending on a message's
 * topic. A helper builds a push intent carrying JSON whose custom payload is itself JSON text
 * holding the topic. The test feeds a start push first. It then makes the activity manager report
 * the service as running before feeding the stop push.
 */
package com.alverio.torvodex.push.umeng;

import static org.junit.Assert.assertEquals;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.alverio.torvodex.service.ChatNotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** Job 80: a push with topic appName:startService starts the notification service; appName:stopService stops it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UMengPushIntentServiceTest {

    /**
     * The topic sits inside doubly escaped JSON: the outer "custom" value is a string containing
     * another JSON object, so its quotes carry backslashes escaped once for Java and once for the
     * outer JSON.
     */
    private static Intent push(String topic) {
        return new Intent().putExtra("body", "{\"msg_id\":\"m1\",\"display_type\":\"custom\",\"body\":{\"custom\":"
                + "\"{\\\"topic\\\":\\\"" + topic + "\\\"}\"}}");
    }

    @Test
    public void topicsStartAndStopTheNotificationService() {
        Application app = RuntimeEnvironment.getApplication();
        UMengPushIntentService service = Robolectric.buildService(UMengPushIntentService.class).create().get();

        service.onMessage(app, push("appName:startService"));
        assertEquals(ChatNotificationManager.class.getName(), Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ChatNotificationManager.class);
        // The running-services list is set before the stop push, so the stop path sees the
        // notification service among the running services.
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        service.onMessage(app, push("appName:stopService"));
        assertEquals(ChatNotificationManager.class.getName(), Shadows.shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}

package com.alverio.torvodex.push;

import static com.alverio.torvodex.Steps.server;
import static com.alverio.torvodex.Steps.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alverio.torvodex.Steps;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** Job 79: the push channel's registration token reaches the server once the main screen is up. */
@RunWith(RobolectricTestRunner.class)
public class UnionPushReceiverTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Steps.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Steps.stopServer();
    }

    /** A token registered again (a new one) replaces the one the server kept for the user. */
    @Test
    public void theRegisteredTokenIsSentToTheServer() throws Exception {
        Steps.login("13800000001");
        for (String token : new String[] {"push-token-1", "push-token-2"}) {
            // what the push channel broadcasts when it has registered (the OnePush stand-in's command result)
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.peng.one.push.ACTION_RECEIVE_COMMAND_RESULT")
                    .addCategory("com.alverio.torvodex").putExtra("type", 2021).putExtra("resultCode", 200).putExtra("token", token));
            boolean sent = false;
            for (int i = 0; i < 100 && !sent; i++) {
                tick();
                List<Map<String, String>> tokens = server.store.records("token.star");
                synchronized (server.store) {
                    for (Map<String, String> r : tokens) {
                        sent |= "1001".equals(r.get("profileId")) && r.get("xml").contains(token);
                    }
                }
            }
            assertTrue(sent);
        }
        synchronized (server.store) {
            assertEquals(1, server.store.records("token.star").size());
        }
    }
}

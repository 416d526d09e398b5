/*
 * Feeds a parsed scan.star IQ straight to MQrLoginAPI.handlerPacket and records each listener call
 * as a string. It checks which callback the header action picks and what device id is kept.
 */
package com.torvodex.umtv.simplexmpp.protocol.qrlogin.m;

import static org.junit.Assert.assertEquals;

import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MQrLoginAPITest {

    @Test
    public void deviceNotificationIsParsedAndReachesTheListener() throws Exception {
        MQrLoginAPI api = MQrLoginAPI.getInstance();
        final List<String> heard = new ArrayList<>();
        api.setNotifyListener(new OnMQrLoginNotifyListener() {
            @Override
            public void onWaitAuthNotify(String from) {
                heard.add("wait-auth " + from);
            }

            @Override
            public void onAuthRejectNotify() {
                heard.add("auth-reject");
            }

            @Override
            public void onLoginSuccessNotify() {
                heard.add("login-success");
            }

            @Override
            public void onLoginFailedNotify() {
                heard.add("login-fail");
            }

            @Override
            public void onLogoutNotify() {
                heard.add("logout");
            }
        });

        // The header action wait-auth selects onWaitAuthNotify, and the text of the item named
        // from is passed to it.
        Stanza packet = PacketParserUtils.parseStanza("<iq type='set' id='q1' from='scan.y' to='1001@y/android'>"
                + "<scan xmlns='scan.star' action='tv_commond'><header action='wait-auth'/>"
                + "<item name='from'>2002@y/tv</item><item name='to' type='profileid'>1001</item></scan></iq>");
        api.handlerPacket(packet);

        // Exactly one callback must fire, so the list holds a single entry.
        assertEquals("[wait-auth 2002@y/tv]", heard.toString());
        // The kept device id is the from value without its resource: 2002@y/tv gives 2002@y.
        assertEquals("2002@y", api.getDeviceProfileId());
    }
}

package com.alverio.torvodex.view.activity;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alverio.torvodex.R;
import com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnection;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.LinkedBlockingQueue;

/** System messages against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WatchSysMsgActivityTest extends ChatSteps {

    /** Job 46: 李四 adds 张三 to his group; the server's system message is listed, and its row opens WatchSysMsgActivity showing it. */
    @Test
    public void systemMessageIsListedAndShown() throws Exception {
        group("5003", "销售群", "1002");
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, login()).setup().get();
        UXMPPTCPConnection peer = peer(new LinkedBlockingQueue<Message>());
        try {
            com.torvodex.umtv.simplexmpp.protocol.conference.packet.Item me = new com.torvodex.umtv.simplexmpp.protocol.conference.packet.Item();
            me.setAffiliation("member");
            me.setMemberJid("1001@y");
            peer.sendStanza(new com.torvodex.umtv.simplexmpp.protocol.conference.packet.ManageMemberPacket("conference.y",
                    "5003@conference.y", "", java.util.Collections.singletonList(me)));
            ListView list = messageList(index);
            waitForRow(list, "销售群");
            tap(list, "销售群", false);
            WatchSysMsgActivity watch = Robolectric.buildActivity(WatchSysMsgActivity.class,
                    waitForStart(WatchSysMsgActivity.class, 20)).setup().get();
            ListView shown = (ListView) watch.findViewById(R.id.activity_notice_list);
            for (int i = 0; i < 100 && !texts(shown).contains("销售群"); i++) {
                tick();
            }
            assertTrue(texts(shown), texts(shown).contains("李四 邀请你加入了群组「销售群」"));
        } finally {
            peer.disconnect();
        }
    }
}

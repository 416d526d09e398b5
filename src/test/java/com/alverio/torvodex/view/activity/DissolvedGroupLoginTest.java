package com.alverio.torvodex.view.activity;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alverio.torvodex.R;
import com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnection;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.LinkedBlockingQueue;

/** What a login brings of the time the user's phone was off, against the stand-in server (one flow, as ChatSteps says). */
@RunWith(RobolectricTestRunner.class)
public class DissolvedGroupLoginTest extends ChatSteps {

    /** Each test logs in as its own user: the previous one logs out first (else his main screen and person outlive him). */
    @After
    public void logOut() throws Exception {
        logout();
    }

    /**
     * 张三's other phone is on when 李四 adds him to 年会筹备群 and 王五 writes to him, and off when 李四
     * dissolves the group; he logs in on this phone: 消息 lists 王五's chat by name (the session sync's history
     * holds the system messages too) and the system row, which shows both (the first from the server's history).
     * What 李四 wrote there meanwhile goes with the group (no row without a name).
     */
    @Test
    public void aMemberLogsInAfterHisGroupWasDissolved() throws Exception {
        group("5004", "年会筹备群", "1002");
        LinkedBlockingQueue<Message> toMe = new LinkedBlockingQueue<Message>();
        UXMPPTCPConnection otherPhone = peer("13800000001", "android", toMe);
        UXMPPTCPConnection lisi = peer(new LinkedBlockingQueue<Message>());
        com.torvodex.umtv.simplexmpp.protocol.conference.packet.Item me = new com.torvodex.umtv.simplexmpp.protocol.conference.packet.Item();
        me.setAffiliation("member");
        me.setMemberJid("1001@y");
        lisi.sendStanza(new com.torvodex.umtv.simplexmpp.protocol.conference.packet.ManageMemberPacket("conference.y",
                "5004@conference.y", "", java.util.Collections.singletonList(me)));
        peer("13800000003", "android", new LinkedBlockingQueue<Message>()).sendStanza(text("1003@y", "1001@y", "年会节目报好了吗"));
        next(toMe);
        next(toMe);
        otherPhone.disconnect();
        lisi.sendStanza(text("1002@y", "5004@conference.y", "节目单周五交"));
        for (String room : new String[] {"5005", "5006"}) {   // more system messages wait for him
            group(room, "节目组" + room, "1002");
            lisi.sendStanza(new com.torvodex.umtv.simplexmpp.protocol.conference.packet.ManageMemberPacket("conference.y",
                    room + "@conference.y", "", java.util.Collections.singletonList(me)));
        }
        lisi.sendStanza(new com.torvodex.umtv.simplexmpp.protocol.conference.packet.DeleteConferencePacket("5004@conference.y", "", "conference.y"));
        for (int i = 0; i < 100 && server.store.groups.containsKey("5004"); i++) {
            tick();
        }
        lisi.disconnect();

        ListView list = messageList(login("13800000001"));
        waitForRow(list, "王五");
        waitForRow(list, "解散了群组");
        // The row counts all four, though the login's three headlines are handled in parallel
        for (int i = 0; i < 100 && !shownTexts(row(list, "解散了群组")).endsWith("|4|"); i++) {
            tick();
        }
        assertTrue(shownTexts(row(list, "解散了群组")), shownTexts(row(list, "解散了群组")).endsWith("|4|"));
        tap(list, "解散了群组", false);
        WatchSysMsgActivity watch = Robolectric.buildActivity(WatchSysMsgActivity.class,
                waitForStart(WatchSysMsgActivity.class, 20)).setup().get();
        ListView shown = (ListView) watch.findViewById(R.id.activity_notice_list);
        for (int i = 0; i < 100 && !texts(shown).contains("邀请你加入了群组「年会筹备群」"); i++) {
            tick();
        }
        assertTrue(texts(shown), texts(shown).contains("李四 邀请你加入了群组「年会筹备群」") && texts(shown).contains("李四 解散了群组「年会筹备群」"));
        assertTrue(texts(list), !texts(list).contains("节目单周五交"));
    }

    /** 李四 writes in 节目组 and removes 赵六, whose phone is off; 赵六 logs in: the removal shows, the message (no row without a name) does not. */
    @Test
    public void aMemberLogsInAfterHisRemoval() throws Exception {
        group("5007", "节目组", "1002").members.add("1005");
        UXMPPTCPConnection lisi = peer(new LinkedBlockingQueue<Message>());
        lisi.sendStanza(text("1002@y", "5007@conference.y", "彩排改到周三"));
        com.torvodex.umtv.simplexmpp.protocol.conference.packet.Item out = new com.torvodex.umtv.simplexmpp.protocol.conference.packet.Item();
        out.setAffiliation("none");
        out.setMemberJid("1005@y");
        lisi.sendStanza(new com.torvodex.umtv.simplexmpp.protocol.conference.packet.ManageMemberPacket("conference.y",
                "5007@conference.y", "", java.util.Collections.singletonList(out)));
        for (int i = 0; i < 100 && server.store.groups.get("5007").members.contains("1005"); i++) {
            tick();
        }
        lisi.disconnect();

        ListView list = messageList(login("13800000005"));
        waitForRow(list, "李四 将你移出了群组「节目组」");
        assertTrue(texts(list), !texts(list).contains("彩排改到周三"));
    }
}

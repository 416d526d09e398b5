package com.alverio.torvodex.view.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.Steps;
import com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnection;
import com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnectionConfiguration;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.protocol.XmppManager;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.MsgBeanMapList;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.TextPicAtMsg;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;
import com.torvodex.umtv.simplexmpp.protocol.msg.packet.MessageFactory;
import com.torvodex.umtv.simplexmpp.utils.XmlBeanUtil;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.concurrent.BlockingQueue;

import stubserver.Store;

/**
 * What the chat and group tests share: the stand-in server on the settings' fixed ports, the login
 * of 1001 (张三) through LoginActivity, 李四's (1002) plain client, and taps and waits as a user's.
 * Each test class is its own JVM (the app keeps its databases in singletons), one flow each.
 */
public abstract class ChatSteps extends Steps {

    @BeforeClass
    public static void startChatServer() throws Exception {
        startServer();
    }

    @AfterClass
    public static void stopChatServer() throws Exception {
        stopServer();
    }

    static Intent chatIntent(String jid, String name) {
        ChatEntity entity = new ChatEntity();
        entity.setConversationId("1001@y/" + jid);
        entity.setConversationType("chat");
        entity.setJid(jid);
        entity.setName(name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("type_chat", 0);
        intent.putExtra("chat_data", entity);
        return intent;
    }

    /** A text message as the app builds one (MessageFactory), from one user to another, or to a group (a room jid @conference.). */
    public static Message text(String from, String to, String content) {
        TextPicAtMsg body = new TextPicAtMsg();
        TextPicAtMsg.Section section = new TextPicAtMsg.Section();
        section.setType(0);
        section.setContent(content);
        body.addSection(section);
        return message(from, to, 1, body);
    }

    /** A message of a type (MsgBeanMapList: 1 text, 3 file ...) with its body, as the app builds one. */
    public static Message message(String from, String to, int type, Object body) {
        ChatMsg msg = new ChatMsg();
        msg.setPacketId("t" + System.nanoTime());
        msg.setFromUser(from);
        msg.setToUser(to);
        msg.setMsgType(to.contains("@conference.") ? "groupchat" : "chat");
        msg.setType(type);
        msg.setDate(new Date());
        msg.setMsgObject(body);
        msg.setContent(XmlBeanUtil.bean2Xml(MsgBeanMapList.getMsgBeanClass(type), body));
        return MessageFactory.chatMsgToMessage(msg);
    }

    /** 李四's client: a plain connection whose incoming messages go to the queue. */
    static UXMPPTCPConnection peer(final BlockingQueue<Message> received) throws Exception {
        return peer("13800000002", "android", received);
    }

    public static UXMPPTCPConnection peer(String phone, String resource, final BlockingQueue<Message> received) throws Exception {
        return peer(phone, "123456", resource, received);
    }

    /** A colleague's phone: a plain connection logged in with the app's login (the start command's peer steps too). */
    public static UXMPPTCPConnection peer(String phone, String password, String resource, final BlockingQueue<Message> received) throws Exception {
        return peer(new UXMPPTCPConnection(UXMPPTCPConnectionConfiguration.builder()
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setServiceName("y").setHost("127.0.0.1")
                .setPort(server.xmppPort).setSendPresence(false).build()), phone, password, resource, received);
    }

    /** Logs a client not yet connected in as that user (its incoming messages go to the queue) and sends its presence. */
    public static UXMPPTCPConnection peer(UXMPPTCPConnection peer, String phone, String password, String resource, final BlockingQueue<Message> received) throws Exception {
        peer.addAsyncStanzaListener(new StanzaListener() {
            @Override
            public void processPacket(Stanza packet) {
                received.add((Message) packet);
            }
        }, new StanzaTypeFilter(Message.class));
        peer.connect();
        peer.login(phone, password, resource, XmppManager.LoginType.phone_password.getVaule());
        peer.sendStanza(new Presence(Presence.Type.available));
        return peer;
    }

    /** 张三 logs in through the login screen; the main screen's intent. */
    public static Intent login() throws Exception {
        return signIn("13800000001");
    }

    /** The next message the peer gets, the main looper running meanwhile (the app's sends go through it). */
    public static Message next(BlockingQueue<Message> received) throws InterruptedException {
        Message in = null;
        for (int i = 0; i < 200 && in == null; i++) {
            tick();
            in = received.poll();
        }
        return in;
    }

    static int rowWith(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** A frame of the screen as a device draws one each vsync (a pager's scroll moves on in its draw). */
    static void frame(android.app.Activity activity) throws InterruptedException {
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                    android.graphics.Bitmap.Config.ARGB_8888)));
        }
        tick();
    }

    /** Taps a department of the organisation tree until its row child shows (a department may start folded, or open before that child has loaded). */
    public static void open(android.app.Activity activity, ListView org, String department, String child) throws Exception {
        for (int t = 0; t < 3 && rowWith(org, child) < 0; t++) {
            // a tap folds an open department at once; opening one waits for its members to load
            boolean folds = node(org, department).isExplaned();
            tap(org, department, false);
            for (int i = 0; !folds && i < 200 && rowWith(org, child) < 0; i++) {
                frame(activity);
            }
        }
    }

    /** Chooses people of one department in SelectContactActivity's organisation tab, opening the department. */
    public static void pick(SelectContactActivity activity, String department, String... names) throws Exception {
        click(activity.findViewById(R.id.ll_organization));
        ListView org = null;
        for (int i = 0; i < 100 && (org == null || shownRow(org, department) == null); i++) {
            frame(activity);
            org = find(ListView.class, activity.findViewById(R.id.viewpager), department);
        }
        assertNotNull(org);
        open(activity, org, department, names[0]);
        for (String name : names) {
            for (int i = 0; i < 40 && rowWith(org, name) < 0; i++) {  // a department's members may load after its first
                frame(activity);
            }
            frame(activity);
            tap(org, name, false);
            tick();
        }
    }

    /** The department's node in the organisation tree. */
    static com.alverio.torvodex.multistage.tree.Node node(ListView org, String department) {
        return (com.alverio.torvodex.multistage.tree.Node) org.getAdapter().getItem(rowWith(org, department));
    }

    static <T extends View> T find(Class<T> type, View view, String text) {
        if (type.isInstance(view) && texts(view).contains(text)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(type, ((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A group of the server's that 1001 is not in yet. */
    static Store.Group group(String roomId, String name, String owner) {
        Store.Group group = new Store.Group();
        group.roomId = roomId;
        group.name = name;
        group.owner = owner;
        group.members.add(owner);
        server.store.groups.put(roomId, group);
        return group;
    }

    static ListView messageList(IndexActivity index) throws InterruptedException {
        click(index.findViewById(R.id.activity_main_msg_layout));   // the main screen opens on the service tab
        Fragment msg = index.getSupportFragmentManager().findFragmentByTag("msgFragment");
        return (ListView) msg.getView().findViewById(R.id.fragment_msg_list);
    }

    /** The message list's row that shows text, once it does. */
    static int waitForRow(ListView list, String text) throws InterruptedException {
        int row = -1;
        for (int i = 0; i < 200 && row < 0; i++) {
            tick();
            row = rowWith(list, text);
        }
        assertTrue(texts(list), row >= 0);
        return row;
    }

    /** Taps the list's row at a position, scrolled to as a finger would, as Steps.tapRow does (frames drawn till it shows). */
    static void tapRow(ListView list, int row) throws InterruptedException {
        View shown = null;
        for (int i = 0; i < 40 && (shown == null || untouchable(shown) != null); i++) {
            list.setSelection(row);
            View root = list.getRootView();
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                        android.graphics.Bitmap.Config.ARGB_8888)));
            }
            tick();
            shown = list.getChildAt(row - list.getFirstVisiblePosition());
        }
        assertNotNull("row " + row + " of " + name(list) + " is not shown: " + untouchable(list), shown);
        tapRow(list, shown, null, false);
    }
}

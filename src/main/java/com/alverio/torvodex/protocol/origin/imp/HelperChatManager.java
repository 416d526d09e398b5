/*
 * Sends and receives helper messages as XMPP headline stanzas over a Smack connection. getInstance
 * builds one shared instance, and its constructor attaches the static stanzaListener only when the
 * connection is already connected and authenticated. Later calls return that same instance,
 * whatever connection they pass. init(connection) detaches the listener and clears the instance,
 * so it has to run before getInstance can attach to a new connection. Incoming headlines become
 * ChatMsg objects for ChatMsgUtil, and outgoing ones go out through GeneralManager.
 */
package com.alverio.torvodex.protocol.origin.imp;

import android.content.Context;
import android.text.TextUtils;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.util.ChatMsgUtil;
import com.alverio.torvodex.util.LogUtil;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.protocol.msg.packet.MessageFactory;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

/**
 * 小助手消息类
 */
public class HelperChatManager {

    /**
     * Null until the first getInstance call, and null again after init.
     */
    private static HelperChatManager instance;

    private Context context;

    public interface HelperChatListener {
        public void onResult(boolean success, String message);
    }


    public static synchronized HelperChatManager getInstance(XMPPConnection connection, Context context) {
        if (instance == null) {
            instance = new HelperChatManager(connection, context);
        }
        return instance;
    }

    /**
     * Static, so the object added in the constructor is the same one init removes, even after the
     * instance has been replaced.
     */
    private static StanzaListener stanzaListener = new StanzaListener() {
        @Override
        public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
            if (packet != null && packet instanceof Message) {
                Message message = (Message) packet;
                // The filter lets every Message type through, so this check is what drops chat and
                // other types and keeps only headlines.
                if (Message.Type.headline.equals(message.getType())) {
                    ChatMsg msg = MessageFactory.messageToChatMsg(message);
                    if(msg != null){
                        // A converted message that reports zero unread gets send/receive state 1
                        // and display state 1 before it is handed on. Other messages keep the
                        // states the factory set.
                        if(msg.getUnReadCount() ==0){
                            msg.setSndRcvState(1);
                            msg.setShowSndRcvState(1);
                        }
                        // Uses the application context, not the context stored in the instance.
                        ChatMsgUtil.handleOutgoingMsg(msg, MainApplication.getAppContext());
                    }
                }
            }
        }
    };

    public static void init(XMPPConnection connection) {
        if(connection!=null){
            connection.removeAsyncStanzaListener(stanzaListener);
        }
        LogUtil.log(HelperChatManager.class.getName(), "移除事件监听:" + String.valueOf(connection) + "," + stanzaListener.toString());
        instance = null;
    }

    private HelperChatManager(XMPPConnection connection, Context context) {
        this.context = context;
        // If the connection is not ready yet, no listener is attached but the instance is still
        // cached. No headlines arrive until init clears it and getInstance runs again.
        if (connection != null && connection.isAuthenticated() && connection.isConnected()) {
            LogUtil.log(HelperChatManager.class.getName(), "添加事件监听:" + connection.toString() + "," + this.toString() + "," + stanzaListener.toString());
            connection.addAsyncStanzaListener(stanzaListener, new StanzaTypeFilter(Message.class));
        }
    }


    /**
     * 发送消息
     */
    public void sendMsg(String from, final String to, final Message message,
                        final HelperChatListener listener) {

        // A missing recipient or message is rejected at once with onResult(false, "") and nothing
        // is sent.
        if (TextUtils.isEmpty(to) || message == null) {
            if (listener != null) {
                listener.onResult(false, "");
            }
            return;
        }
        // Overwrites any type the caller set, matching the only type the listener above accepts.
        message.setType(Message.Type.headline);
        message.setTo(to);
        message.setFrom(from);

        GeneralManager.getInstance().sendPacket(message, new GeneralManager.SendPacketListener() {
            @Override
            public void onSendResult(boolean result, String errMessage) {
                if (listener != null) {
                    // The error text from GeneralManager is not passed on; the listener gets only
                    // the boolean result and an empty string.
                    listener.onResult(result, "");
                }
            }
        });

    }

}

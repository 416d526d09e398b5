/*
 * Receives one-to-one chat messages and sends them through Smack's ChatManager. The constructor,
 * reached once through getInstance, registers the static chatManagerListener on the connection's
 * ChatManager. That listener attaches a message listener to each chat, whether created locally or
 * remotely, and those listeners pass chat messages to ChatMsgUtil. init unregisters the listener
 * and clears both the ChatManager and the instance, so it must run before getInstance binds to a
 * new connection. Sending runs on ThreadPools.executor and reports back through a Handler on the
 * calling thread.
 */
package com.alverio.torvodex.protocol.origin.imp;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alverio.torvodex.util.ChatMsgUtil;
import com.alverio.torvodex.util.ThreadPools;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.impl.ChatMsgDaoImp;
import com.torvodex.umtv.simplexmpp.protocol.msg.packet.MessageFactory;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;

/**
 * 消息在这里统一接收处理
 */
public class P2PChatManager {

    private static P2PChatManager instance;
    private static ChatManager chatManager;
    /**
     * Static but assigned from the constructor, because the static chat listeners read it; it
     * holds the context of the most recently built instance.
     */
    private static Context context;
    private ChatMsgDaoImp chatMsgDaoImp;

    private static final int RESULT_OK = 0;
    private static final int RESULT_FAILED = 1;

    public interface P2PChatListener {
        public void onResult(boolean success, String message);
    }


    public static synchronized P2PChatManager getInstance(XMPPConnection connection, Context context) {
        if (instance == null) {
            instance = new P2PChatManager(connection, context);
        }
        return instance;
    }

    private static ChatManagerListener chatManagerListener = new ChatManagerListener() {
        @Override
        public void chatCreated(Chat chat, boolean createdLocally) {
            chat.addMessageListener(new ChatMessageListener() {
                @Override
                public void processMessage(Chat chat, Message message) {
                    // Only messages of chat type with a non-empty stanza id are processed;
                    // everything else is ignored.
                    if (message != null
                            && Message.Type.chat.equals(message.getType())
                            && !TextUtils.isEmpty(message.getStanzaId())) {// 单聊消息
                        ChatMsg msg = MessageFactory.messageToChatMsg(message);
                        ChatMsgUtil.handleOutgoingMsg(msg, context);
                    }
                }
            });
        }
    };

    public static void init() {
        if (chatManager != null) {
            chatManager.removeChatListener(chatManagerListener);
        }
        chatManager = null;
        instance = null;
    }

    private P2PChatManager(XMPPConnection connection, Context context) {
        this.context = context;
        chatManager = ChatManager.getInstanceFor(connection);
        chatManager.addChatListener(chatManagerListener);

    }


    private boolean sendMsg(String from, String to, Message message) {
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to) || message == null) {
            return false;
        }
        // Copied into a local so that a concurrent init setting the field to null cannot strike
        // between the null check and createChat.
        ChatManager manager = chatManager;
        if (manager == null) {
            return false;
        }
        // createChat also fires chatCreated, so a locally opened chat gets the same
        // incoming-message listener. The thread id and the per-chat listener are left null.
        Chat chat = manager.createChat(to, null, null);
        message.setTo(to);
        message.setFrom(from);

        boolean flag = false;
        try {
            // Only NotConnectedException is caught, in which case flag stays false; the chat is
            // closed in finally either way.
            chat.sendMessage(message);
            flag = true;
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } finally {
            chat.close();
        }
        return flag;
    }

    /**
     * 统一处理发送消息
     */
    public void sendMsg(final String from, final String to, final Message message,
                        final P2PChatListener listener) {
        // from is not checked here. An empty from reaches the private sendMsg, which returns
        // false, so the failure comes back through the Handler instead of immediately.
        if (TextUtils.isEmpty(to) || message == null) {
            if (listener != null) {
                listener.onResult(false, "");
            }
            return;
        }
        // runMethod runs on the pool thread and records the send result through setFlag.
        CommonRunnable runnable = new CommonRunnable(listener) {
            @Override
            public void runMethod() {
                setFlag(sendMsg(from, to, message));
            }
        };
        ThreadPools.executor.execute(runnable);
    }


    /**
     * A non-static inner class. run calls runMethod and then posts RESULT_OK or RESULT_FAILED to
     * its Handler, so the listener runs on the thread that built the runnable, not on the pool
     * thread.
     */
    public abstract class CommonRunnable implements Runnable {

        private P2PChatListener listener;

        public CommonRunnable(P2PChatListener listener) {
            this.listener = listener;
        }

        /**
         * Handler(Callback) binds to the Looper of the thread that constructs it, so a
         * CommonRunnable must be created on a thread that has a Looper, such as the main thread.
         */
        final Handler handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(android.os.Message msg) {
                if (msg != null) {
                    if (msg.what == RESULT_OK) {
                        if (listener != null) {
                            listener.onResult(true, "");
                        }
                    } else if (msg.what == RESULT_FAILED) {
                        if (listener != null) {
                            listener.onResult(false, "");
                        }
                    }

                }
                // Returning true marks every message as handled, including codes other than 0 and
                // 1, which reach no listener.
                return true;
            }
        });

        /**
         * Starts as false, so a runMethod that never calls setFlag is reported as a failure.
         */
        private boolean flag = false;

        public boolean isFlag() {
            return flag;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        @Override
        public void run() {
            runMethod();
            android.os.Message msg = new android.os.Message();
            // For example, if chat.sendMessage throws NotConnectedException, flag stays false,
            // what becomes 1 and the listener gets onResult(false, "").
            if (flag) {
                msg.what = RESULT_OK;
            } else {
                msg.what = RESULT_FAILED;
            }
            handler.sendMessage(msg);
        }

        public abstract void runMethod();
    }

}

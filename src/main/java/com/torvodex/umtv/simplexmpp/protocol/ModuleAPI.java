package com.torvodex.umtv.simplexmpp.protocol;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * A protocol module bound to the XMPP connection: it registers its provider (element +
 * namespace), receives the stanzas of its packet class (handlerPacket, and the IQs also go to the
 * OnGetStanzaListeners), and sends requests whose reply comes back to an OnInteractResult.
 * <p>
 * Every module is initialised when it is created and started on the current connection and on
 * each new one (XmppManager.newConnection calls startAll).
 */
public abstract class ModuleAPI extends AbstractModule {
    private static final long DEFAULT_REPLY_TIMEOUT = 15000;
    private static final List<ModuleAPI> modules = new CopyOnWriteArrayList<>();
    private static XMPPConnection currentConnection;
    private static final Timer timeoutTimer = new Timer("ModuleAPI-timeout", true);

    /**
     * Receives every IQ of the module's packet class.
     */
    public interface OnGetStanzaListener {
        void onGetStanza(IQ iq);
    }

    protected XMPPConnection connection;
    private final List<OnGetStanzaListener> stanzaListeners = new CopyOnWriteArrayList<>();
    private final StanzaListener packetListener = new StanzaListener() {
        @Override
        public void processPacket(Stanza packet) {
            handlerPacket(packet);
            if (packet instanceof IQ) {
                for (OnGetStanzaListener listener : stanzaListeners) {
                    listener.onGetStanza((IQ) packet);
                }
            }
        }
    };

    protected ModuleAPI() {
        init();
        synchronized (ModuleAPI.class) {
            modules.add(this);
            XMPPConnection current = currentConnection;
            if (current != null) {
                start(current);
            }
        }
    }

    /**
     * Starts every module created so far on a new connection.
     */
    public static synchronized void startAll(XMPPConnection connection) {
        currentConnection = connection;
        for (ModuleAPI module : modules) {
            module.start(connection);
        }
    }

    public void init() {
        register();
    }

    public void start(XMPPConnection connection) {
        if (this.connection != null) {
            this.connection.removeAsyncStanzaListener(packetListener);
        }
        this.connection = connection;
        if (connection != null && getFilter() != null) {
            connection.addAsyncStanzaListener(packetListener, new StanzaTypeFilter(getFilter()));
        }
    }

    public void stop() {
        if (connection != null) {
            connection.removeAsyncStanzaListener(packetListener);
            connection = null;
        }
    }

    public void destory() {
        stop();
        unregister();
        modules.remove(this);
    }

    public void addGetStanzaListener(OnGetStanzaListener listener) {
        if (listener != null && !stanzaListeners.contains(listener)) {
            stanzaListeners.add(listener);
        }
    }

    public void removeGetStanzaListener(OnGetStanzaListener listener) {
        stanzaListeners.remove(listener);
    }

    public XMPPConnection getConnection() {
        return connection != null ? connection : currentConnection;
    }

    /**
     * Sends the packet and reports the stanza that answers it (same stanza id). A reply of type
     * error, no reply within the connection's reply timeout, or no connection reports failure.
     */
    public void interactWithServer(final Stanza packet, final OnInteractResult result) {
        final XMPPConnection conn = getConnection();
        if (conn == null || packet == null) {
            result.onResult(false, null, "not connected");
            return;
        }
        final AtomicBoolean answered = new AtomicBoolean(false);
        final StanzaListener replyListener = new StanzaListener() {
            @Override
            public void processPacket(Stanza reply) {
                conn.removeAsyncStanzaListener(this);
                if (answered.compareAndSet(false, true)) {
                    boolean isError = reply instanceof IQ && ((IQ) reply).getType() == IQ.Type.error;
                    result.onResult(!isError, reply, null);
                }
            }
        };
        conn.addAsyncStanzaListener(replyListener, new StanzaIdFilter(packet));
        long timeout = conn.getPacketReplyTimeout() > 0 ? conn.getPacketReplyTimeout() : DEFAULT_REPLY_TIMEOUT;
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (answered.compareAndSet(false, true)) {
                    conn.removeAsyncStanzaListener(replyListener);
                    result.onResult(false, null, "timeout");
                }
            }
        }, timeout);
        try {
            conn.sendStanza(packet);
        } catch (SmackException.NotConnectedException e) {
            if (answered.compareAndSet(false, true)) {
                conn.removeAsyncStanzaListener(replyListener);
                result.onResult(false, null, e.getMessage());
            }
        }
    }

    /**
     * The packet class this module receives.
     */
    protected abstract Class getFilter();

    protected abstract void register();

    /** Removes the IQ provider of the module's element and namespace. */
    protected void unregister() {
        ProviderManager.removeIQProvider(getElement(), getNameSpace());
    }

    protected abstract String getElement();

    protected abstract String getNameSpace();

    protected abstract void handlerPacket(Stanza packet);
}

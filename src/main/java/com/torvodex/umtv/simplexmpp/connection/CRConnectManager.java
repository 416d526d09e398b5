/*
 * start creates one daemon scheduler that runs ping every 30 seconds after a first 30-second
 * delay, and registers a close listener that calls stop. stop shuts the scheduler down and clears
 * it so that start can run again. Each tick checks the connection, pings, logs, then hands both
 * results to the listener set at that moment.
 */
package com.torvodex.umtv.simplexmpp.connection;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smackx.ping.PingManager;

/**
 * Keep-alive of one connection: while it is connected, pings the server (urn:xmpp:ping) at a
 * fixed interval and reports the result and the authenticated state. Ends when the connection is
 * closed on purpose.
 */
public class CRConnectManager {
    private static final long PING_INTERVAL_SECONDS = 30;

    public interface PingStatusListener {
        void onPingStatus(boolean pingStatus);

        void onAuthenticated(boolean isAuthenticated);
    }

    private Logger logger = Logger.getLogger(CRConnectManager.class);
    private final UXMPPTCPConnection connection;
    /**
     * Volatile so that a setListener call from another thread is seen by the ping thread; ping
     * reads it once, so both callbacks of one tick go to the same listener.
     */
    private volatile PingStatusListener listener;
    private ScheduledExecutorService executor;

    public CRConnectManager(UXMPPTCPConnection connection) {
        this.connection = connection;
    }

    public void setListener(PingStatusListener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        // A second start while running returns here, so there is never a second schedule or a
        // second close listener for the same run.
        if (executor != null) {
            return;
        }
        executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "CRConnectManager");
                thread.setDaemon(true);
                return thread;
            }
        });
        // With a fixed delay the next ping begins 30 seconds after the previous one finishes, so a
        // slow ping never overlaps the next.
        executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                ping();
            }
        }, PING_INTERVAL_SECONDS, PING_INTERVAL_SECONDS, TimeUnit.SECONDS);
        // Each start after a stop adds another such listener; repeated stop calls are harmless
        // because stop checks executor for null.
        connection.addConnectionListener(new AbstractConnectionListener() {
            @Override
            public void connectionClosed() {
                stop();
            }
        });
    }

    public synchronized void stop() {
        if (executor != null) {
            // shutdownNow also interrupts a ping in progress; clearing executor is what lets a
            // later start create a new scheduler.
            executor.shutdownNow();
            executor = null;
        }
    }

    private void ping() {
        // While disconnected the tick is skipped and the listener hears nothing.
        if (!connection.isConnected()) {
            return;
        }
        boolean pong;
        try {
            // Passing false keeps PingManager from notifying its own ping-failed listeners; a miss
            // is reported only through this class's listener.
            pong = PingManager.getInstanceFor(connection).pingMyServer(false);
        } catch (SmackException.NotConnectedException e) {
            pong = false;
        }
        logger.info("ping " + pong);
        PingStatusListener l = listener;
        if (l != null) {
            l.onPingStatus(pong);
            // Sent after every ping, whether or not the server answered.
            l.onAuthenticated(connection.isAuthenticated());
        }
    }
}

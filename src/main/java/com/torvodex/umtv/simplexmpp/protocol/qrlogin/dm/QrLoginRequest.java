package com.torvodex.umtv.simplexmpp.protocol.qrlogin.dm;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.IQ;

/**
 * A scan request to the server's scan component, or (built from a received packet) a command
 * or notification the other side sent.
 */
public class QrLoginRequest {
    private final QrLoginPacket packet;

    public QrLoginRequest(IQ.Type type) {
        this(null, type);
    }

    /**
     * @param from the sender's own JID, when it is known
     */
    public QrLoginRequest(String from, IQ.Type type) {
        packet = new QrLoginPacket();
        packet.setType(type);
        packet.setTo(QrLoginXmppConfig.getInstance().getServiceName());
        if (!TextUtils.isEmpty(from)) {
            packet.setFrom(from);
        }
    }

    public QrLoginRequest(QrLoginPacket packet) {
        this.packet = packet;
    }

    public void setAction(String action) {
        packet.setAction(action);
    }

    public QrLoginPacket getPacket() {
        return packet;
    }
}

package com.torvodex.umtv.simplexmpp.protocol.qrlogin.dm;

/**
 * The server's answer to a scan request; its header "code" is "000000" on success.
 */
public class QrLoginResponse {
    private final QrLoginPacket packet;

    public QrLoginResponse(QrLoginPacket packet) {
        this.packet = packet;
    }

    public String getCode() {
        return packet.getItemHeader("code");
    }

    public QrLoginPacket getPacket() {
        return packet;
    }
}

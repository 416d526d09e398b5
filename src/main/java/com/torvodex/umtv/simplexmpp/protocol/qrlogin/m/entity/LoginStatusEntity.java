package com.torvodex.umtv.simplexmpp.protocol.qrlogin.m.entity;

/**
 * Login state of the device that shows the QR code: its status and JID.
 */
public class LoginStatusEntity {
    private int status;
    private String jid;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }
}

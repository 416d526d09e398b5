package com.torvodex.umtv.simplexmpp.protocol.qrlogin.d.entity;

/**
 * What the device shows as QR code to be scanned.
 */
public class LoginInfoEntity {
    private String qrCode;

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }
}

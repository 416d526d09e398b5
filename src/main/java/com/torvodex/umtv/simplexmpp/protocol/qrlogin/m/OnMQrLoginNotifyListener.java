package com.torvodex.umtv.simplexmpp.protocol.qrlogin.m;

/**
 * Notifications the device that shows the QR code sends to the phone that scanned it.
 */
public interface OnMQrLoginNotifyListener {
    void onWaitAuthNotify(String from);

    void onAuthRejectNotify();

    void onLoginSuccessNotify();

    void onLoginFailedNotify();

    void onLogoutNotify();
}

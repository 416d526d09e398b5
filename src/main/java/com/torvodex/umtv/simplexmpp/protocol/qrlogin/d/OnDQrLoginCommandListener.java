package com.torvodex.umtv.simplexmpp.protocol.qrlogin.d;

/**
 * Commands the phone that scanned the QR code sends to the device that shows it.
 */
public interface OnDQrLoginCommandListener {
    /**
     * @param from     the phone's JID
     * @param mobileId the account to log in with
     * @param authCode the one-time code for that login
     */
    void onAuthPassCommand(String from, String mobileId, String authCode);

    void onWaitAuthCommand(String from);

    void onAuthRejectCommand();

    void onLogoutCommand();
}

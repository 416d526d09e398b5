/*
 * Receives notification of login success, delivered by SdkLoginNotifier.
 */
package com.torvodex.meetinglib.session;

public interface LoginListener {
    void onLoginSuccess();
}

/*
 * Boxmate events: client connect with token, client offline, share start and stop requests, and
 * RGBData screen frames.
 */
package com.torvodex.coreum.meeting.boxmate;

public interface IBoxmateListener {
    public void onConnectRequest(String address, int token);

    public void onClientOffline();

    public void onStartShareRequest();

    public void onStopShareRequest();

    public void onScreenData(RGBData data, boolean imm);
}

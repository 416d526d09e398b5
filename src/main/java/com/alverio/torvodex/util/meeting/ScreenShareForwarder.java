/*
 * Forwards screen-share start, stop and received frames to a MeetingListener when one is set,
 * passing the arguments unchanged. The start-request, connect-request, client-offline and
 * stop-request callbacks are ignored.
 */
package com.alverio.torvodex.util.meeting;

import com.torvodex.coreum.util.YImage;
import com.torvodex.meetinglib.screenshare.ScreenShareListener;

public class ScreenShareForwarder implements ScreenShareListener {
    private MeetingListener listener;

    public ScreenShareForwarder(MeetingListener meetingListener) {
        this.listener = meetingListener;
    }

    @Override
    public void onShareStarted(String jidMember, String option) {
        if (listener != null) {
            // The member jid and the option string go to onStart as received.
            listener.onStart(jidMember, option);
        }
    }

    @Override
    public void onShareStopped(String jidOperator) {
        if (listener != null) {
            listener.onStop(jidOperator);

        }

    }

    @Override
    public void onStartShareRequested() {

    }

    @Override
    public void onConnectRequested(String addr, int port) {

    }

    @Override
    public void onClientOffline() {

    }

    @Override
    public void onStopShareRequested() {

    }

    @Override
    public void onFrameReceived(YImage image, boolean isLocal) {
        if (listener != null) {
            // Both local and remote frames are forwarded; isLocal tells the listener which kind it
            // is.
            listener.onScreenData(image, isLocal);
        }

    }
}

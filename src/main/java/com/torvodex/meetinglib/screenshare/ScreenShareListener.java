/*
 * Receiver for screen-share events forwarded by ScreenShareModuleDefault: share start and stop,
 * frames, and requests arriving from the boxmate side.
 */
package com.torvodex.meetinglib.screenshare;

import com.torvodex.coreum.util.YImage;

public interface ScreenShareListener {
	public void onShareStarted(String boxmateNo,String bixmateName);
	public void onShareStopped(String boxmateNo);
	public void onFrameReceived(YImage image, boolean isScreenRequest);	
	
	public void onConnectRequested(String boxmateNo, int port);
	public void onStartShareRequested();
	public void onStopShareRequested();
	public void onClientOffline();
	
}

/*
 * Meeting-module contract for screen sharing. It covers running the boxmate server, accepting,
 * rejecting or ending a share, requesting frames, and registering listeners for the resulting
 * events.
 */
package com.torvodex.meetinglib.screenshare;

import com.torvodex.meetinglib.MeetingModule;
import com.torvodex.meetinglib.MeetingSets;

public interface ScreenShareModule  extends MeetingModule{
	public boolean startBoxmateServer(MeetingSets.ScreenShareMode type, String port) ;
	public void stopBoxmateServer();
	public void requestScreen(boolean bscreenRequest);
	public void startShare();
	public void rejectShare();
	public boolean isStarted();
	public void requestLastFrame();
	public void stopShare();	
	public void addListener(ScreenShareListener listener);
	public void removeListener(ScreenShareListener listener);
}

/*
 * Defines the callbacks that VideoModuleDefault uses to pass on events from the meeting video
 * layer: main-video and video-wall changes, a member's video opening or closing, open-video
 * requests and refusals, camera changes and device open results.
 */
package com.torvodex.meetinglib.video;

import com.torvodex.coreum.meeting.video.UserCameraID;

import java.util.Vector;

public interface VideoEventListener {

	void onMainVideoChange2(UserCameraID cameraID, UserCameraID remoteUserCameraID);

	/**
	 * Receives the jid exactly as the video layer reported it; it is not reduced to a bare jid
	 * first.
	 */
	void onVideoOpened(String jid);

	void onVideoClosed(String jid);

	void onUpdateVideoWall2(Vector<UserCameraID> videoList);

	void onMemberCameraData(UserCameraID userCameraID);

	void onWatchVideosPause();

	void onRequestOpenVideo2(String jid);

	void onRefuseOpenVideo2(String jid);

	void onCameraNumberChange2(String jidMember);

	void onDefaultCameraChange2(String jid, short cameraIndex);
	
	void openDeviceResult(String sid, boolean success);

}

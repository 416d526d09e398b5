/*
 * Declares the video operations a meeting module exposes: opening and closing one's own or a
 * member's video, camera and device queries, main camera and device selection, definition and
 * frame-rate settings, subscription to camera streams, and listener registration for video events.
 * Methods taking an OperationCallback or ResultCallback hand their outcome to that callback
 * instead of returning it, while the others return values directly.
 */
package com.torvodex.meetinglib.video;

import android.util.Pair;

import com.torvodex.coreum.meeting.video.CameraInfo;
import com.torvodex.coreum.meeting.video.UserCameraID;
import com.torvodex.coreum.meeting.video.VideoFrame;
import com.torvodex.meetinglib.MeetingModule;
import com.torvodex.meetinglib.MeetingSets;
import com.torvodex.meetinglib.ResultCallback;
import com.torvodex.meetinglib.session.OperationCallback;

import java.util.Map;
import java.util.Set;
import java.util.Vector;

public interface VideoModule extends MeetingModule {
	
	public void addListener(VideoEventListener listener);
	
	public void closeMemberVideo(String jid, OperationCallback callback);
	
	public void closeVideo(OperationCallback callback);
	
	public void getAllCameras(String deviceId, ResultCallback<Set<CameraInfo>> callback);
	
	public Set<String> getAllDevices();
	
	/**
	 * Takes a set of device ids and answers through the callback with a map from string keys to
	 * sets of camera ids.
	 */
	public void getAllOpenedCamera(Set<String> deviceIDs, ResultCallback<Map<String, Set<UserCameraID>>> callback);
	
	public UserCameraID getDefaultCamera(String deviceId);
	
	public int getDefinition();
	
	public String getDeviceName(String deviceId);
	
	public int getFPS();
	
	public void getMainCamera(ResultCallback<UserCameraID> callback);
	
	public String getMainDevice();
	
	/**
	 * Returns a Boolean together with the frame for the given camera in one pair.
	 */
	public Pair<Boolean, VideoFrame> getVideoFrame(UserCameraID camera);
	
	public void getVideoStatus(Set<String> jids, ResultCallback<Map<String, MeetingSets.VideoStatus>> callback);
	
	public boolean isMultiCamera();
	
	public boolean isOpen(UserCameraID camera);
	
	public void openMemberVideo(String jid, OperationCallback callback);
	
	public void openVideo(OperationCallback callback);
	
	public void refuseOpenVideo();
	
	public void removeListener(VideoEventListener listener);
	
	public void setDefaultCamera(UserCameraID camera);
	
	/**
	 * Unlike setFPS, this setter returns a boolean result.
	 */
	public boolean setDefinition(int definition);
	
	public void setFPS(int fps);
	
	public void setMainDevice(String deviceId);
	
	public void setMainVideo(UserCameraID camera);
	
	public void setMultiCamera(Set<String> deviceIDs);
	
	/**
	 * Takes the cameras as a Vector together with an enabled flag; unsubscribeVideo takes no
	 * arguments.
	 */
	public void subscribeVideo(Vector<UserCameraID> cameras, boolean enabled);
	
	public void unsubscribeVideo();
}

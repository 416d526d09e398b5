/*
 * Receives the two events VideoEventDispatcher fans out: data for one camera ID and a subscription
 * result for a camera list.
 */
package com.alverio.torvodex.util.meeting;

import com.torvodex.coreum.meeting.video.UserCameraID;

import java.util.Vector;

// 监听数据 摄像头数据
public interface CameraDataListener {
    public void onCameraData(UserCameraID cameraID);

    public void onSubscription(Vector<UserCameraID> vusers, boolean succeed);
}

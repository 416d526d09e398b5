/*
 * Callbacks the app registers with VideoManager.setVideoListener to learn of video changes for
 * members and cameras. Most callbacks identify the subject by member string or by UserCameraID.
 * onMainVideoChange and onDefaultCameraChange pass the previous value, so the current one has to
 * be read back through VideoManager's getters.
 */
package com.torvodex.coreum.meeting.video;

import java.util.Vector;

public interface IVideoListener {

    /**
     * 成员摄像头数量变化回调
     */
    public void onCameraNumberChange(String jid);

    /**
     * 成员的视频状态改变
     *
     * 视频状态参照 VideoManager::VIDEO_STATUS_*
     */
    public void onVideoStatus(String jid, int oldStatus, int newStatus);


    /**
     * 某个用户的所有camera数据
     */
    public void onMemberCameraData(UserCameraID userCamera);

    /**
     * 开启视频回调
     */
    public void openDeviceResult(String deviceSid, boolean bResult);

    /**
     *
     * 设置默认摄像机
     */
    public void onDefaultCameraChange(String jidOldDefaultCamera, short idOldDefaultCamera);

    /**
     *
     *
     * 请求对方打开视频回调
     */
    public void onRequestOpenVideo(String jidRequester);

    /**
     *
     *
     * 拒绝对方打开视频回调
     */
    public void onRefuseOpenVideo(String jidRequester);

    /**
     *
     *
     * 视频轮询回调
     */
    public void onSetVideoPolling(boolean bPolling, int nSeconds);


    /**
     * 设置主视频回调
     */
    public void onMainVideoChange(UserCameraID oldUserCamera, UserCameraID newUserCamera);

    /**
     * 开视频墙回调
     */
    public void onStartVideoWall(boolean bStart, String senderPidp);

    /**
     * 暂停视频回调
     */
    public void onWatchVideosPause();

    /**
     * 更新视频墙回调
     *
     * @param[in] vecUserCamera        最新的视频墙摄像头列表
     */
    public void onUpdateVideoWall(final Vector<UserCameraID> vecUserCamera);


    /**
     * Reports a layout change as a bare int. VideoManager.setVideoLayout and getVideoLayout handle
     * the same int-typed split-screen setting, whose named values are the CUM_VIDEOLAYOUT_*
     * constants.
     */
    public void onUpdateVideoLayout(int nVideoLayout);
}

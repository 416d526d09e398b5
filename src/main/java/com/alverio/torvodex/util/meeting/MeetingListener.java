/*
 * Declares the callbacks through which the meeting layer reports events to the app. These cover
 * session start and stop; entering, leaving and being kicked out; member, microphone and camera
 * changes; main-video and video-wall updates; screen and camera frames; and whiteboard edits. The
 * interface has no default methods, so each implementation must supply every callback.
 * VideoSubscribeManager.setBoardListener takes one of these and wraps it in a BoardEventForwarder.
 */
package com.alverio.torvodex.util.meeting;

import com.torvodex.coreum.meeting.DocumentDemo.ElementID;
import com.torvodex.coreum.meeting.DocumentDemo.LineElement;
import com.torvodex.coreum.meeting.DocumentDemo.Page;
import com.torvodex.coreum.meeting.video.UserCameraID;
import com.torvodex.coreum.meeting.video.VideoFrame;
import com.torvodex.coreum.util.YImage;
import com.torvodex.meetinglib.MeetingSets;
import com.torvodex.meetinglib.board.Board;
import com.torvodex.meetinglib.session.MeetingInfo;
import com.torvodex.meetinglib.session.MeetingMember;

import java.util.Set;
import java.util.Vector;

public interface MeetingListener {

    public void onStart(String account, String text);

    /**
     * @param accout
     */
    public void onStop(String accout);


    /**
     * 退出会议
     *
     * @param account
     * @param reason
     */
    public void onExitMeeting(String account, MeetingSets.ExitReason reason);

    /**
     * 开启视频的结果，成功/失败
     *
     * @param account
     */
    public void onOpenDeviceResult(String account, boolean success);

    /**
     * 某个参会人开启视频
     *
     * @param account
     */
    public void onOpenMemberVideo(String account);

    /**
     * 某个参会人关闭视频
     *
     * @param string
     */
    public void onCloseMemberVideo(String string);

    /**
     * 收到屏幕数据
     *
     * @param screen
     * @param needRepaint
     */
    public void onScreenData(YImage screen, boolean needRepaint);

    /**
     * 请求开启视频权限
     *
     * @param account
     */
    public void onRequestOpenVideo(String account);

    /**
     * 拒绝开启视频请求
     *
     * @param account
     */
    public void onRefuseOpenVideo(String account);


    /**
     * 被强制退出会议
     *
     * @param account
     */
    public void onBeenKickout(String account);


    /**
     * 更新视频墙
     */
    public void onUpdateVideoWall(Vector<UserCameraID> users);

    /**
     * 参会人信息变化
     */
    public void onMemberUpdate(String account, Vector<MeetingMember> member);

    /**
     * 当某个成员的麦克风状态变化
     *
     * @param oldMicStatus
     * @param newMicStatus
     */
    public void onAudioStatus(MeetingMember member, MeetingSets.MicStatus oldMicStatus, MeetingSets.MicStatus newMicStatus);

    /**
     * 音频设备变化 蓝牙,耳机,扬声器,麦克风
     */
    public void onAudioDeviceChange();

    /**
     * The whiteboard callbacks from here to onChangeRotate all take an int board index first and a
     * String board ID last, with any other arguments in between.
     */
    public void onClearAllElement(int boardIndex,String boardId);

    public void onAddLine(int boardIndex, LineElement elementId,String boardId);

    public void onSetHotspot(int boardIndex, int x, int y,String boardId);

    public void onDeleteElement(int boardIndex, ElementID elementId,String boardId);

    public void onSetCurrentPage(int boardIndex,String boardId);

    public void onChangeScale(int boardIndex,String boardId);

    public void onChangeRotate(int boardIndex, String boardId);

    /**
     * Declared without public, but interface methods are implicitly public, so this and the other
     * such methods are implemented like the rest.
     */
    void displayLoadingVideo(UserCameraID userCameraID, boolean b);

    /**
     * Receives both the previous and the new camera ID in one call.
     */
    public void onMainVideoChange(UserCameraID changeBeforCamera, UserCameraID changeAftarCamera);

    public void onSetHost(String meetingId, String userId);

    void onRejectMeetingCall(String meetingId, String  meetingPwd, MeetingSets.RejectType reason);

    void onBeenPhoneReplace(String phoneNum);

    void onReplace(MeetingMember oldMember, MeetingMember newMember);

    /**
     * The camera here is a short number, not a UserCameraID.
     */
    public void onDefaultCameraChange(String userId, short cameraId);

    public void onBeenReplace(MeetingSets.MResource resource);

    void onCloseMeeting(String code, String text);

    void onQuitMeeting(String account, MeetingMember member);

    void onCameraNumberChange(String account);

    void onMeetingSubjectChange(String meetingId, String text);

    public void onReloginSuccess();

    //会议列表变化
    public void onMeetingListChange(Set<MeetingInfo> list);

    public void onEnterMeeting(MeetingMember member);

    void onKickOut(String meetingId, String account, MeetingMember member);

    public void onWatchVideosPause();

    public void onVideoCallHandled(String account, int type);

    public void onConfirmAutoEnd(int leftMinutes);

    //收到摄像头数据
    void onMemberCameraData(UserCameraID userCameraID, VideoFrame videoFrame);

    /**
     * Gets the Board object itself, while onCloseBoard and onShowThumbnail receive only a board ID
     * string.
     */
    void onCreateBoard(Board board);

    /**
     * The imported page arrives with the ID of the board it belongs to.
     */
    void onImportePage(Page page,String boardId);

    void onCloseBoard(String boardId);

    void onShowThumbnail(boolean isShow,String boardId);
    void onChangeName(String sid,String pptName);
}

/*
 * Entry point for the meeting lifecycle: create, start with invitees, enter, exit, close and
 * clearing server state. The work runs in native methods, which report back through the nested
 * result interfaces or OnResult. Meeting state changes reach the IMeetingListener set by
 * setListener. The Java overloads only fill defaults: multi-party mode, no forced password, an
 * empty password and map, role 0, and the meeting ID from getMeetingID.
 */
package com.torvodex.coreum.meeting;

import com.torvodex.coreum.Account;

import java.util.HashMap;

public class MeetingManager {
    /**
     * Success delivers the new meeting's ID, subject, URL, both passwords and extension map.
     */
    public static interface OnCreateMeetingResult {
        public abstract void onSuccess(String meetingId, String subject, String meetingURL, String password, String hostPassword, HashMap<String, String> extParams);

        public abstract void onFailure(int errCode, String errText);
    }

    public static interface OnStartResult {
        public abstract void onSuccess(String meetingId);

        public abstract void onFailure(int errCode, String errText);
    }

    public static interface OnEnterMeetingResult {
        public abstract void onSuccess(String meetingId);

        public abstract void onFailure(int errCode, String errText);
    }

    /**
     * Values for the mode argument of createMeeting and startMeeting; the convenience overloads
     * pass MULTI.
     */
    public static final int CUM_MEETING_MODE_P2P = 0; //!< P2P模式。
    public static final int CUM_MEETING_MODE_MULTI = 1; //!< 多人会模式

    /**
     * Not final, unlike the mode codes above, so these cannot be switch case labels.
     */
    public static int MEETING_CLOSE_REASEON_UNKOWN = 0;   //!< 未知
    public static int MEETING_CLOSE_REASEON_MEMBER = 1;   //!< 结束点
    public static int MEETING_CLOSE_REASEON_AUTO = 2;   //!< 时间到


    public static native void setListener(IMeetingListener listener);

    public static native void createMeeting(String subject, int mode, boolean forcePassword,  HashMap<String, String> extParamsmit, String password, OnCreateMeetingResult result);

    /**
     * Invitees are a map from Account to an int. Unlike createMeeting, the result callback comes
     * before mode, forcePassword and password.
     */
    public static native void startMeeting(HashMap<Account, Integer> vecAccount, String subject, HashMap<String, String> extParams, OnStartResult result, int mode, boolean forcePassword,  String password);

    public static native void cancelStartMeeting();

    public static native void clearServerStatus(String meetingID,OnResult result);

    /**
     * Multi-party mode, no forced password and an empty password; the caller's map is passed
     * through as given.
     */
    public static void createMeeting(String subject, HashMap<String, String> extParamsmit, OnCreateMeetingResult result) {
        createMeeting(subject, CUM_MEETING_MODE_MULTI, false, extParamsmit, "", result);
    }

    /**
     * Like the overload above but with a new empty map, so extParams is never null on this path.
     */
    public static void createMeeting(String subject, OnCreateMeetingResult result) {
        createMeeting(subject, CUM_MEETING_MODE_MULTI, false, new HashMap<String, String>(), "", result);
    }

    //result密码为空时，将进入无密码的会议
    public static native void enterMeeting(String meetingID, String passWord,String nickname,String phone, byte role, OnEnterMeetingResult result);

    public static native void enterMeetingExt(String meetingID, byte role, final OnEnterMeetingResult result);


    public static native void cancelEnterMeeting();
    public static native String getMeetingID();
    public static native boolean isAtMeeting();

    public static native void exitMeeting(String idMeeting,OnResult result);
    public static native void closeMeeting(String idMeeting,OnResult result);

    /**
     * Closes whichever meeting getMeetingID reports as current.
     */
    public static void closeMeeting(OnResult result) {
        closeMeeting(getMeetingID(),result);
    }

    /**
     * Goes through enterMeetingExt with role 0, which takes no password, nickname or phone.
     */
    public static void enterMeeting(String meetingID, OnEnterMeetingResult result) {
        enterMeetingExt(meetingID, (byte) 0, result);
    }

    /**
     * Exits whichever meeting getMeetingID reports as current.
     */
    public static void exitMeeting(OnResult result) {
        exitMeeting(getMeetingID(),result);
    }

    //取消等待上麦
    public static native void DeleteMember(String meetingID, HashMap<String, Integer> accounts, OnResult result);

    //修改成员连麦状态至空闲
    public static native void ChangePhoneStatus(String meetingID, String account, String resource, boolean isAuto, OnResult result);

    //会议结束期间点击取消结束
    public static native void cancelAutoEnd(OnResult result);
}

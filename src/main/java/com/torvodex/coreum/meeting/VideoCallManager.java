/*
 * Drives video calls through native methods: start a call whose success yields a meeting ID,
 * invite accounts into an existing meeting, cancel, accept, reject, select members and switch to
 * telephone. Outcomes come back through OnResult or OnStartVideoCall. The remote side's actions
 * reach the IVideoCallListener set with setVideoCallListener.
 */
package com.torvodex.coreum.meeting;

import com.torvodex.coreum.Account;

import java.util.HashMap;
import java.util.Vector;

public class VideoCallManager {
    public static interface OnStartVideoCall {
        public abstract void onSuccess(String meetingId);

        public abstract void onFailure(int errCode, String errText);
    }

    public static final int CUM_CALL_CONTEXT_ATMEETING = 0; //!< 会中呼叫
    public static final int CUM_CALL_CONTEXT_BEFOREMEETING = 1; //!< 会前呼叫
    public static final int CUM_CALL_CONTEXT_INTERACTIVE = 2; //!< 新互动连麦

    public static native void setVideoCallListener(IVideoCallListener listener);

    public static native void cancelVideoCall(String meetingID, HashMap<Account, Integer> vecAccount, OnResult result);

    /**
     * Same argument order as MeetingManager.startMeeting, with OnStartVideoCall in place of
     * OnStartResult.
     */
    public static native void startVideoCall(HashMap<Account, Integer> vecAccount, String subject, HashMap<String, String> extParams, OnStartVideoCall result, int mode, boolean forcePassword, String password);

    /**
     * Passes context 0, the same value as CUM_CALL_CONTEXT_ATMEETING.
     */
    public static void videoCall(String meetingID, HashMap<Account, Integer> vecAccount, OnResult result) {
        videoCall(meetingID, vecAccount, result, 0);
    }

    public static native void videoCall(String meetingID, HashMap<Account, Integer> vecAccount, OnResult result, int context);

    public static native void acceptVideoCall(String meetingID, String userId, OnResult result);

    public static native void rejectVideoCall(String meetingID, String userId,int reason, OnResult result);

    public static native void selectMembers(String meetingID, String userId, OnResult result);

    public static native void handleVideoCall(String meetingID, OnResult result);

    //选择指定类型的成员列表
    public static native void postSelectedMembers(String meetingID, String userId, Vector<Account> vecMembers, OnResult result);

    public static native void switchToTel(String meetingID, String userId, String phone,OnResult result);
}

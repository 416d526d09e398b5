/*
 * Callbacks for the video call flow of VideoCallManager. They cover incoming calls, the remote
 * side's cancel, reject and accept, entering the meeting, member selection and the result of
 * switching to a telephone.
 */
package com.torvodex.coreum.meeting;

import com.torvodex.coreum.Account;

import java.util.Vector;

public interface IVideoCallListener {
    void onCancelCall(String idFrom, String meetingID);
    void onRejectCall(String idFrom, String meetingID, int reason);
    void onAcceptCall(String account,String meetingID);
    void onEnterMeeting(String account,String meetingID);
    void onVideoCall(String idFrom, String meetingId, String subject, int context);
    void onVideoCallHandled(String account,int context);

    void onSelectMember(String account,String meetingID);
    void onPostSelectedMembers(String account,String meetingID,Vector<Account> vecAccount);

    /**
     * Receives an int result and the terminal ID for the meeting given.
     */
    void onSwitchPhoneResponse(String meetingId, int result,String terminalId);

}

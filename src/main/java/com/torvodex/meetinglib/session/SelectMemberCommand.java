/*
 * Session command that asks VideoCallManager to select members for a meeting and reports the
 * result to an OperationCallback. Parameters are set with setParam before send, which reads only
 * KEY_MEETING_ID.
 */
package com.torvodex.meetinglib.session;

import com.torvodex.common.basecommon.StringUtil;
import com.torvodex.coreum.meeting.OnResult;
import com.torvodex.coreum.meeting.VideoCallManager;
import com.torvodex.meetinglib.MeetingSets;
import com.torvodex.meetinglib.SessionCommand;
import com.torvodex.meetinglib.utils.MeetingKeys;

import java.util.HashMap;
import java.util.Map;

public class SelectMemberCommand implements SessionCommand {

    private String targetId;
    private String conferenceId;
    private String commandType;

    private String uuid;
    private Map<String, Object> params;

    public SelectMemberCommand(String targetId, String conferenceId) {
        this.commandType = MeetingSets.CommandType.SELECTMEMBER.getValue();
        this.params = new HashMap<String, Object>();
        this.targetId = targetId;
        this.conferenceId = conferenceId;
        uuid = StringUtil.getUUID();
    }

    @Override
    public String getCommandName() {
        return this.commandType;
    }

    @Override
    public String getAction() {
        return targetId;
    }

    /**
     * Stored values are untyped, and send casts the meeting id to String.
     */
    @Override
    public Object getParam(String key) {
        return params.get(key);
    }

    @Override
    public void setParam(String key, Object value) {
        params.put(key, value);
    }

    /**
     * selectMembers gets the KEY_MEETING_ID parameter first and the constructor's conferenceId
     * second, and a missing parameter is passed as null. Failure codes reach the callback as
     * decimal strings.
     */
    @Override
    public void send(final OperationCallback callback) {
        VideoCallManager.selectMembers((String) params.get(MeetingKeys.KEY_MEETING_ID), conferenceId, new OnResult() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onError(code + "", msg);
            }
        });
    }

}

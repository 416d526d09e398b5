/*
 * Session command that posts a chosen set of members to a conference through VideoCallManager and
 * relays the outcome to an OperationCallback. Callers fill params with setParam before calling
 * send, and the target id is returned as the action.
 */
package com.torvodex.meetinglib.session;

import com.torvodex.common.basecommon.StringUtil;
import com.torvodex.coreum.Account;
import com.torvodex.coreum.meeting.OnResult;
import com.torvodex.coreum.meeting.VideoCallManager;
import com.torvodex.meetinglib.MeetingSets;
import com.torvodex.meetinglib.SessionCommand;
import com.torvodex.meetinglib.utils.MeetingHelper2;
import com.torvodex.meetinglib.utils.MeetingKeys;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class MemberCallCommand implements SessionCommand {
	
	private String targetId;
	private String conferenceId;
	private String commandType;
	private String uuid;
    private Map<String, Object> params;

	/**
	 * meetingCode is kept as the conference id, which is passed first to postSelectedMembers.
	 */
	public MemberCallCommand(String targetId, String meetingCode) {
		this.commandType = MeetingSets.CommandType.MEMBERCALL.getValue();
		this.params = new HashMap<String, Object>();
		this.targetId = targetId;
		this.conferenceId = meetingCode;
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

	@Override
	public Object getParam(String key) {
		return params.get(key);
	}

	@Override
	public void setParam(String key, Object value) {
		params.put(key, value);
	}

	/**
	 * KEY_MEMBERS must hold a Set of MeetingMember before this runs; a missing value makes the
	 * loop throw NullPointerException. Each member becomes an Account via MeetingHelper2, and the
	 * integer failure code is turned into a string, so 404 becomes "404".
	 */
	@Override
	public void send(final OperationCallback callback) {
		Vector<Account> accounts = new Vector<Account>();
		for(MeetingMember m :(Set<MeetingMember>)params.get(MeetingKeys.KEY_MEMBERS)){
			accounts.add(MeetingHelper2.toAccount(m));
		}
        VideoCallManager.postSelectedMembers(conferenceId, (String) params.get(MeetingKeys.KEY_MEETING_ID), accounts, new OnResult() {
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

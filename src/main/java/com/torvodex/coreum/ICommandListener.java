/*
 * Callbacks for a member-selection request and a meeting invitation, registered through
 * CommandManager.
 */
package com.torvodex.coreum;

public interface ICommandListener {
	public void onMemberSelect(String idMeeting);

	public void onInvite(String idMeeting, String idFrom,
			String nickName,String phoneNum,
			String host, String name, String subject);
}

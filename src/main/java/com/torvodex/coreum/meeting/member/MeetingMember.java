package com.torvodex.coreum.meeting.member;

/**
 * A member of a meeting as the SDK reports it: a video member by jid and resource, or a phone
 * member by phone number (isPhoneEntered). relevance is 0 in the meeting, 1 left, 2 not entered
 * (SessionModuleDefault counts 0 as in); flag the change (ModifyFlag); enterTime and exitTime in
 * milliseconds.
 */
public class MeetingMember {
	public String jid; //!< 成员jid（不含资源）
	public String resource; //!< 资源
	public String nickName; //!< 昵称
	public int role; //!< 角色
	public boolean isPhoneEntered; //!< 是否电话入会
	public String phone; //!< 电话号码
	public int relevance; //!< 成员状态
	public long enterTime; //!< 入会时间
	public long exitTime; //!< 离会时间
	public String flag; //!< 增量标记

	public String getJid() {
		return jid;
	}

	public String getFullJid() {
		return resource == null || resource.length() == 0 ? jid : jid + "/" + resource;
	}

	public String getResource() {
		return resource;
	}

	public String getNickName() {
		return nickName;
	}

	public int getRole() {
		return role;
	}

	public String getPhone() {
		return phone;
	}

	public int getRelevance() {
		return relevance;
	}

	public String getFlag() {
		return flag;
	}
}

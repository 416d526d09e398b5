/*
 * Serializable per-member settings for a group or discussion group: the group jid plus one notice
 * flag.
 */
package com.torvodex.umtv.simplexmpp.protocol.conference;

import java.io.Serializable;

/**
 * 群成员/讨论组成员个人  属性配置的底层实体
 */
public class MembGroupConfigEntity implements Serializable{
	private static final long serialVersionUID = 4389263948628848233L;
	
	private String groupJId; //群/讨论组id
	
	/**
	 * -1 means unset, so it differs from 0.
	 */
	private int notice = -1; //是否消息免打扰
	
	
	public String getGroupJId() {
		return groupJId;
	}
	public void setGroupJId(String groupJId) {
		this.groupJId = groupJId;
	}
	public int getNotice() {
		return notice;
	}
	public void setNotice(int notice) {
		this.notice = notice;
	}

}

/*
 * Serializable holder for a group or discussion group's settings: jid, subject, avatar and three
 * int flags. Accessors only, with no checks.
 */
package com.torvodex.umtv.simplexmpp.protocol.conference;

import java.io.Serializable;

/**
 * 群/讨论组 配置属性的底层实体
 */
public class GroupConfigEntity implements Serializable{
	private static final long serialVersionUID = 4927800507780419276L;
	
	private String groupJId; //id
	
	private String subject; //名称
	
	private String avatar; //群头像
	
	/**
	 * All three start at -1 until set, so readers can tell an unset value from 0.
	 */
	private int invite = -1; //群是否邀请确认
	/**
	 * Like the other two flags, -1 means it has not been set.
	 */
	private int privacy = -1;
	private int needaudit = -1; //加群是否需要审核
	
	public String getGroupJId() {
		
		return groupJId;
	}
	public void setGroupJId(String groupJId) {
		this.groupJId = groupJId;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	/**
	 * Static, so it returns the serialization constant without an instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public int getInvite() {
		return invite;
	}
	public void setInvite(int invite) {
		this.invite = invite;
	}
	public int getPrivacy() {
		return privacy;
	}
	public void setPrivacy(int privacy) {
		this.privacy = privacy;
	}
	public int getNeedaudit() {
		return needaudit;
	}
	public void setNeedaudit(int needaudit) {
		this.needaudit = needaudit;
	}
}

/*
 * Plain mutable holder for one conversation-list row: each field has a getter and a setter that
 * store and return it unchanged, with no checks, no defaults beyond Java's own and no links
 * between fields.
 */
package com.torvodex.umtv.simplexmpp.protocol.entity;

/**
 * One row of the conversation list: a person, group, notice or service conversation with its
 * last message, unread counts and @-reminder.
 */
public class ChatEntity implements java.io.Serializable {

	/**
	 * Set explicitly so Java serialization does not compute a value from the class shape; changing
	 * the fields then does not by itself make older serialized rows unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Identifier strings start as null, so a row built with only some setters called keeps null in
	 * the rest.
	 */
	private String conversationId;
	private String conversationType;
	private String jid;
	private String name;
	private String iconUrl;
	private String phone;
	/**
	 * sex and type are plain ints with no range check here, and they read as 0 until set.
	 */
	private int sex;
	private int type;
	/**
	 * groupType is text while type is an int; they are separate fields and neither is derived from
	 * the other.
	 */
	private String groupType;
	private int membCount;
	private String orgId;
	private String lastMsg;
	private String lastMsgName;
	/**
	 * lastTime is kept as text, whereas topTime is a long, and nothing here converts between them.
	 */
	private String lastTime;
	private int msgType;
	private String fromGroupMembJid;
	private String remindContent;
	private String remindFromName;
	/**
	 * A long, so it reads as 0 rather than null when no reminder has been set.
	 */
	private long remindSequence;
	/**
	 * unReadCount and unReadCount2 are independent counters; no setter keeps them in step or
	 * refuses negative values.
	 */
	private int unReadCount;
	private int unReadCount2;
	private String draft;
	/**
	 * top is an int and topTime a long; nothing here ties one to the other.
	 */
	private int top;
	private long topTime;

	public String getConversationId() {
		return conversationId;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	public String getConversationType() {
		return conversationType;
	}

	public void setConversationType(String conversationType) {
		this.conversationType = conversationType;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	public int getMembCount() {
		return membCount;
	}

	public void setMembCount(int membCount) {
		this.membCount = membCount;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getLastMsg() {
		return lastMsg;
	}

	public void setLastMsg(String lastMsg) {
		this.lastMsg = lastMsg;
	}

	public String getLastMsgName() {
		return lastMsgName;
	}

	public void setLastMsgName(String lastMsgName) {
		this.lastMsgName = lastMsgName;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getFromGroupMembJid() {
		return fromGroupMembJid;
	}

	public void setFromGroupMembJid(String fromGroupMembJid) {
		this.fromGroupMembJid = fromGroupMembJid;
	}

	public String getRemindContent() {
		return remindContent;
	}

	public void setRemindContent(String remindContent) {
		this.remindContent = remindContent;
	}

	public String getRemindFromName() {
		return remindFromName;
	}

	public void setRemindFromName(String remindFromName) {
		this.remindFromName = remindFromName;
	}

	public long getRemindSequence() {
		return remindSequence;
	}

	public void setRemindSequence(long remindSequence) {
		this.remindSequence = remindSequence;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}

	public int getUnReadCount2() {
		return unReadCount2;
	}

	public void setUnReadCount2(int unReadCount2) {
		this.unReadCount2 = unReadCount2;
	}

	public String getDraft() {
		return draft;
	}

	public void setDraft(String draft) {
		this.draft = draft;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public long getTopTime() {
		return topTime;
	}

	public void setTopTime(long topTime) {
		this.topTime = topTime;
	}
}

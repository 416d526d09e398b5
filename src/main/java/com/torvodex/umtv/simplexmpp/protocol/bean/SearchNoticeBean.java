/*
 * Groups notice search results under one conversation id: the first notice, its sender and the
 * total notice count, each behind a plain getter and setter.
 */
package com.torvodex.umtv.simplexmpp.protocol.bean;

import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.ReliableNotice;

import java.io.Serializable;

public class SearchNoticeBean implements Serializable {

	private static final long serialVersionUID = -7707498887201414897L;
	/**
	 * 首条通知
	 */
	private ReliableNotice notice;
	/**
	 * 发送人
	 */
	private PersonInfo personInfo;
	/**
	 * 通知总条数
	 */
	private int count;
	/**
	 * 当前分组的标识
	 */
	private String conversationId;

	public ReliableNotice getNotice() {
		return notice;
	}

	public void setNotice(ReliableNotice notice) {
		this.notice = notice;
	}

	public PersonInfo getPersonInfo() {
		return personInfo;
	}

	public void setPersonInfo(PersonInfo personInfo) {
		this.personInfo = personInfo;
	}

	public int getCount() {
		return count;
	}

	/**
	 * count is never derived from the notice held; it starts at 0 and the caller supplies the
	 * total.
	 */
	public void setCount(int count) {
		this.count = count;
	}

	public String getConversationId() {
		return conversationId;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

}

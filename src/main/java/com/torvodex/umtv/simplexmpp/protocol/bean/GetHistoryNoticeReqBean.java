/*
 * Carries the fields of a request for past notices, each behind a plain getter and setter, with
 * nothing checked or derived; being Serializable, it can be written to a Java object stream.
 */
package com.torvodex.umtv.simplexmpp.protocol.bean;

import java.io.Serializable;

public class GetHistoryNoticeReqBean implements Serializable {

	private static final long serialVersionUID = 1282976554690825189L;
	/**
	 * 序号
	 */
	private long sequence;
	/**
	 * 聊天系统消息个数
	 */
	private int noticeCount;
	/**
	 * 聊天系统消息传输通道是否连续标示 false--断开
	 */
	private boolean isContinuous;

	public long getSequence() {
		return sequence;
	}

	public void setSequence(long sequence) {
		this.sequence = sequence;
	}

	public int getNoticeCount() {
		return noticeCount;
	}

	public void setNoticeCount(int noticeCount) {
		this.noticeCount = noticeCount;
	}

	public boolean isContinuous() {
		return isContinuous;
	}

	public void setContinuous(boolean isContinuous) {
		this.isContinuous = isContinuous;
	}
	/**
	 * Stays null until setNoticeId is called, while the primitive fields above start at 0 and
	 * false.
	 */
	private String noticeId;

	public String getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}
	
	
}

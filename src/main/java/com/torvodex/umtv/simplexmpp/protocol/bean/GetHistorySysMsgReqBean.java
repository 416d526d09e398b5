/*
 * Carries the parameters of a request for past system messages, a message id, sequence number,
 * count and continuity flag, each read and written by a plain getter and setter with no checks.
 */
package com.torvodex.umtv.simplexmpp.protocol.bean;

import java.io.Serializable;

public class GetHistorySysMsgReqBean implements Serializable {

	private static final long serialVersionUID = 3307104368872895865L;
	/**
	 * 聊天系统消息Id
	 */
	private String msgId;
	/**
	 * 序号
	 */
	private long sequence;
	/**
	 * 聊天系统消息个数
	 */
	private int sysMsgCount;
	/**
	 * 聊天系统消息传输通道是否连续标示 false--断开
	 */
	private boolean isContinuous;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public long getSequence() {
		return sequence;
	}

	public void setSequence(long sequence) {
		this.sequence = sequence;
	}

	public int getSysMsgCount() {
		return sysMsgCount;
	}

	public void setSysMsgCount(int sysMsgCount) {
		this.sysMsgCount = sysMsgCount;
	}

	public boolean isContinuous() {
		return isContinuous;
	}

	/**
	 * Until this is called the flag is false, the Java default, just as sequence and sysMsgCount
	 * start at 0.
	 */
	public void setContinuous(boolean isContinuous) {
		this.isContinuous = isContinuous;
	}

}

/*
 * Carries the parameters of a history request, a list of ids, a message id, a count and a
 * continuity flag, each behind a plain getter and setter.
 */
package com.torvodex.umtv.simplexmpp.protocol.bean;

import java.io.Serializable;
import java.util.List;

public class GetHistoryReqBean implements Serializable {

	private static final long serialVersionUID = 2219383427482775725L;
	private List<String> absentIds;
	private long messageId;
	
	
	private int msgCount;
	
	private boolean isContinuous;

	public boolean isContinuous() {
		return isContinuous;
	}

	public void setContinuous(boolean isContinuous) {
		this.isContinuous = isContinuous;
	}

	public int getMsgCount() {
		return msgCount;
	}

	public void setMsgCount(int msgCount) {
		this.msgCount = msgCount;
	}

	public long getMessageId() {
		return messageId;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

	public List<String> getAbsentIds() {
		return absentIds;
	}

	/**
	 * Stores the caller's list reference itself, so later changes to that list are seen through
	 * getAbsentIds.
	 */
	public void setAbsentIds(List<String> absentIds) {
		this.absentIds = absentIds;
	}
}

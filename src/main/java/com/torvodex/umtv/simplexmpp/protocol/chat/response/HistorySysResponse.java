/*
 * Response bean carrying the system messages read from history, on top of what BaseResponse holds.
 */
package com.torvodex.umtv.simplexmpp.protocol.chat.response;

import com.torvodex.umtv.simplexmpp.db.account.SystemMsg;

import com.torvodex.umtv.simplexmpp.protocol.common.response.BaseResponse;

import java.util.List;

/**
 * System messages read back from history.star.
 */
public class HistorySysResponse extends BaseResponse {

	/**
	 * Null until setSystemMsgs is called, so readers must handle a null list.
	 */
	private List<SystemMsg> systemMsgs;

	public List<SystemMsg> getSystemMsgs() {
		return systemMsgs;
	}

	public void setSystemMsgs(List<SystemMsg> systemMsgs) {
		this.systemMsgs = systemMsgs;
	}
}

/*
 * Holds two CircleMessage lists, one for added and one for modified messages, and has no base
 * class, unlike the other responses.
 */
package com.torvodex.umtv.simplexmpp.protocol.workcircle.response;

import com.torvodex.umtv.simplexmpp.db.account.CircleMessage;

import java.util.ArrayList;
import java.util.List;

public class WorkMsgResponse {
	private List<CircleMessage> addDatas;
	private List<CircleMessage> midifyDatas;

	public List<CircleMessage> getAddDatas() {
		return addDatas;
	}

	public void setAddDatas(List<CircleMessage> addDatas) {
		this.addDatas = addDatas;
	}

	public List<CircleMessage> getMidifyDatas() {
		return midifyDatas;
	}

	public void setMidifyDatas(List<CircleMessage> midifyDatas) {
		this.midifyDatas = midifyDatas;
	}

	/**
	 * Starting both lists empty lets callers add to them without null checks, though the setters
	 * can still replace them with null.
	 */
	public WorkMsgResponse() {
		this.addDatas = new ArrayList<CircleMessage>();
		this.midifyDatas = new ArrayList<CircleMessage>();
	}

}

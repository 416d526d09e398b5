/*
 * Extends BaseResponse with a WorkLine and an int state; state stays 0 and workLine stays null
 * until the setters fill them.
 */
package com.torvodex.umtv.simplexmpp.protocol.workcircle.response;

import com.torvodex.umtv.simplexmpp.db.account.WorkLine;

import com.torvodex.umtv.simplexmpp.protocol.common.response.BaseResponse;

/**
 * 获取工作圈详情
 * 
 */
public class WorkLineDetailResponse extends BaseResponse{

	private int state;
	private WorkLine workLine;
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public WorkLine getWorkLine() {
		return workLine;
	}
	public void setWorkLine(WorkLine workLine) {
		this.workLine = workLine;
	}

}

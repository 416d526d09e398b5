/*
 * Extends BaseResponse with a list of changed WorkLine entries, stored by reference and null until
 * setChangeDatas is called.
 */
package com.torvodex.umtv.simplexmpp.protocol.workcircle.response;

import com.torvodex.umtv.simplexmpp.db.account.WorkLine;

import com.torvodex.umtv.simplexmpp.protocol.common.response.BaseResponse;

import java.util.List;

public class WorkLineListResponse extends BaseResponse{
	
	private List<WorkLine> changeDatas;

	public List<WorkLine> getChangeDatas() {
		return changeDatas;
	}

	public void setChangeDatas(List<WorkLine> changeDatas) {
		this.changeDatas = changeDatas;
	}
	

}

package com.alverio.torvodex.protocol.workcircle.response;

import com.alverio.torvodex.dao.account.WorkLine;
import com.alverio.torvodex.protocol.response.BaseResponse;

import java.util.List;

/**
 * changeDatas is null until set.
 */
public class WorkLineListResponse extends BaseResponse{
	
	private List<WorkLine> changeDatas;

	public List<WorkLine> getChangeDatas() {
		return changeDatas;
	}

	public void setChangeDatas(List<WorkLine> changeDatas) {
		this.changeDatas = changeDatas;
	}
	

}

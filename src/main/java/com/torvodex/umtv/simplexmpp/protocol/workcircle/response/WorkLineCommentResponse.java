/*
 * Extends BaseResponse with a list of WorkLineComment; the setter keeps the given list itself, so
 * the getter returns null until it is set.
 */
package com.torvodex.umtv.simplexmpp.protocol.workcircle.response;

import com.torvodex.umtv.simplexmpp.db.account.WorkLineComment;
import com.torvodex.umtv.simplexmpp.protocol.common.response.BaseResponse;

import java.util.List;

/**
 * 获取工作圈评论
 * 
 */
public class WorkLineCommentResponse extends BaseResponse{


	private List<WorkLineComment> workLineCommentList;

	public List<WorkLineComment> getWorkLineCommentList() {
		return workLineCommentList;
	}

	public void setWorkLineCommentList(List<WorkLineComment> workLineCommentList) {
		this.workLineCommentList = workLineCommentList;
	}


}

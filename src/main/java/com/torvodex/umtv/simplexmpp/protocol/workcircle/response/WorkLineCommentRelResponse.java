/*
 * Extends BaseResponse with one WorkLineComment, stored by reference and null until
 * setWorkLineComment is called.
 */
package com.torvodex.umtv.simplexmpp.protocol.workcircle.response;

import com.torvodex.umtv.simplexmpp.db.account.WorkLineComment;
import com.torvodex.umtv.simplexmpp.protocol.common.response.BaseResponse;

public class WorkLineCommentRelResponse extends BaseResponse{

	
	private WorkLineComment workLineComment;

	public WorkLineComment getWorkLineComment() {
		return workLineComment;
	}

	public void setWorkLineComment(WorkLineComment workLineComment) {
		this.workLineComment = workLineComment;
	}


}

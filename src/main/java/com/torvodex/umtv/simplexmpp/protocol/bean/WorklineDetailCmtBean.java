/*
 * Pairs a work-line comment with its sender and receiver, all given to the constructor, and treats
 * two beans as equal when their comments carry the same comment id. hashCode reads that same id
 * and gives 0 for a null comment or a null id.
 */
package com.torvodex.umtv.simplexmpp.protocol.bean;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.WorkLineComment;

import java.io.Serializable;

public class WorklineDetailCmtBean implements Serializable {

	/**
	 * 发送人
	 */
	private PersonInfo fromPersonInfo;
	/**
	 * 接收人
	 */
	private PersonInfo toPersonInfo;

	/**
	 * 评论
	 */
	private WorkLineComment workLineComment;

	public WorklineDetailCmtBean(PersonInfo fromPersonInfo, PersonInfo toPersonInfo, WorkLineComment workLineComment) {
		this.fromPersonInfo = fromPersonInfo;
		this.toPersonInfo = toPersonInfo;
		this.workLineComment = workLineComment;
	}

	public PersonInfo getFromPersonInfo() {
		return fromPersonInfo;
	}

	public void setFromPersonInfo(PersonInfo fromPersonInfo) {
		this.fromPersonInfo = fromPersonInfo;
	}

	public PersonInfo getToPersonInfo() {
		return toPersonInfo;
	}

	public void setToPersonInfo(PersonInfo toPersonInfo) {
		this.toPersonInfo = toPersonInfo;
	}

	public WorkLineComment getWorkLineComment() {
		return workLineComment;
	}

	public void setWorkLineComment(WorkLineComment workLineComment) {
		this.workLineComment = workLineComment;
	}

	@Override
	public boolean equals(Object o) {
		// TextUtils.equals compares the two ids by content, and two null ids count as equal. The
		// argument is cast to WorklineDetailCmtBean and both beans' comments are read, so only
		// beans holding a WorkLineComment should be compared.
		if (o != null && TextUtils.equals(((WorklineDetailCmtBean) o).getWorkLineComment().getCommentId(),
				this.getWorkLineComment().getCommentId())) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Follows equals: beans with the same comment id give the same hash.
		if (workLineComment == null) {
			return 0;
		}
		CharSequence id = workLineComment.getCommentId();
		// The id is turned into a String first, so a String and any other CharSequence with the
		// same characters give the same hash, matching the content comparison in equals.
		return id == null ? 0 : id.toString().hashCode();
	}

}

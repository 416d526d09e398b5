/*
 * Response holder that sorts group information into three lists: newly added, modified and deleted
 * groups.
 */
package com.torvodex.umtv.simplexmpp.protocol.conference.response;

import com.torvodex.umtv.simplexmpp.db.account.GroupInfo;
import com.torvodex.umtv.simplexmpp.protocol.common.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class GroupInfoResponse extends BaseResponse{
	
	/**
	 * All three lists start empty rather than null, so callers can iterate or add without checks;
	 * the setters replace a list wholesale and may store null.
	 */
	private List<GroupInfo> newGroupInfos = new ArrayList<GroupInfo>();
	
	private List<GroupInfo> modifyGroupInfos = new ArrayList<GroupInfo>();
	
	private List<GroupInfo> deleteGroupInfos = new ArrayList<GroupInfo>();

	/**
	 * Returns the stored list itself, so additions made by the caller change this response.
	 */
	public List<GroupInfo> getNewGroupInfos() {
		return newGroupInfos;
	}

	public void setNewGroupInfos(List<GroupInfo> newGroupInfos) {
		this.newGroupInfos = newGroupInfos;
	}

	public List<GroupInfo> getModifyGroupInfos() {
		return modifyGroupInfos;
	}

	public void setModifyGroupInfos(List<GroupInfo> modifyGroupInfos) {
		this.modifyGroupInfos = modifyGroupInfos;
	}

	public List<GroupInfo> getDeleteGroupInfos() {
		return deleteGroupInfos;
	}

	public void setDeleteGroupInfos(List<GroupInfo> deleteGroupInfos) {
		this.deleteGroupInfos = deleteGroupInfos;
	}

}

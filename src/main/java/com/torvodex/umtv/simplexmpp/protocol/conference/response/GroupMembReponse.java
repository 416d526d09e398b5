/*
 * Response holder that splits group members into new, modified and deleted lists, in the same
 * shape as the group-level response beside it.
 */
package com.torvodex.umtv.simplexmpp.protocol.conference.response;

import com.torvodex.umtv.simplexmpp.db.account.GroupMember;
import com.torvodex.umtv.simplexmpp.protocol.common.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class GroupMembReponse extends BaseResponse{
	
	/**
	 * Each list starts empty, so a response with no changes yields three empty lists rather than
	 * nulls; a setter stores the given list as is, null included.
	 */
	private List<GroupMember> newGroupMembers = new ArrayList<GroupMember>();
	
	private List<GroupMember> modifyGroupMembers = new ArrayList<GroupMember>();
	
	private List<GroupMember> deleteGroupMembers = new ArrayList<GroupMember>();

	/**
	 * The getter hands out the stored list itself, so a caller's add lands in this response.
	 */
	public List<GroupMember> getNewGroupMembers() {
		return newGroupMembers;
	}

	public void setNewGroupMembers(List<GroupMember> newGroupMembers) {
		this.newGroupMembers = newGroupMembers;
	}

	public List<GroupMember> getModifyGroupMembers() {
		return modifyGroupMembers;
	}

	public void setModifyGroupMembers(List<GroupMember> modifyGroupMembers) {
		this.modifyGroupMembers = modifyGroupMembers;
	}

	public List<GroupMember> getDeleteGroupMembers() {
		return deleteGroupMembers;
	}

	public void setDeleteGroupMembers(List<GroupMember> deleteGroupMembers) {
		this.deleteGroupMembers = deleteGroupMembers;
	}

}

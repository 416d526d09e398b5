/*
 * Holds four identifiers from the create reply as strings, each null until its setter runs.
 * Nothing here checks that they belong together; the caller fills them from one reply.
 */
package com.torvodex.umtv.simplexmpp.protocol.org.response;

import com.torvodex.umtv.simplexmpp.protocol.common.response.BaseResponse;

/**
 * Reply of add-org-join (create organisation): the new organisation, the creator as member and
 * the root department.
 */
public class CreateOrgResponse extends BaseResponse {

	private String orgId;
	/**
	 * The creator's membership as one string, set as given, not a member object.
	 */
	private String member;
	private String deptId;
	private String deptMemberId;

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getMember() {
		return member;
	}

	public void setMember(String member) {
		this.member = member;
	}

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getDeptMemberId() {
		return deptMemberId;
	}

	public void setDeptMemberId(String deptMemberId) {
		this.deptMemberId = deptMemberId;
	}
}

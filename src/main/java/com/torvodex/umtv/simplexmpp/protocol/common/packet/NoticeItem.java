package com.torvodex.umtv.simplexmpp.protocol.common.packet;

/**
 * One item of an org change notification ({@code <notify xmlns="jabber:iq:group"><item action-code
 * org-id dept-id action-text/></notify>}): type is the action code.
 */
public class NoticeItem {

	private String type;
	private String actionText;
	private String orgId;
	private String departmentInfoID;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getActionText() {
		return actionText;
	}

	public void setActionText(String actionText) {
		this.actionText = actionText;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getDepartmentInfoID() {
		return departmentInfoID;
	}

	public void setDepartmentInfoID(String departmentInfoID) {
		this.departmentInfoID = departmentInfoID;
	}
}

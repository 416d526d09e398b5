/*
 * Plain serializable bean for one row of a join application, with every column kept as the string
 * received, so joinStatus and createTime are not parsed here. Identity is the organisation alone:
 * equals and hashCode both look only at orgId, so two applications to the same organisation count
 * as one in a set or map whatever their other fields hold.
 */
package com.torvodex.umtv.simplexmpp.protocol.org.entity;

/**
 * An application to join an organisation (get-member-apply-info rows).
 */
public class OrgApplyInfo implements java.io.Serializable {

	/**
	 * Part of the serialized form; changing it makes instances serialized earlier fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String applyId;
	private String orgId;
	private String profileId;
	private String userName;
	private String no;
	private String name;
	private String email;
	private String telOffice;
	private String joinStatus;
	private String createTime;

	public String getApplyId() {
		return applyId;
	}

	public void setApplyId(String applyId) {
		this.applyId = applyId;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getProfileId() {
		return profileId;
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTelOffice() {
		return telOffice;
	}

	public void setTelOffice(String telOffice) {
		this.telOffice = telOffice;
	}

	public String getJoinStatus() {
		return joinStatus;
	}

	public void setJoinStatus(String joinStatus) {
		this.joinStatus = joinStatus;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/** The same organisation's application: SearchJoinOrgAdapter looks an organisation up by its id alone. */
	@Override
	public boolean equals(Object o) {
		// Only orgId is compared; an instance whose orgId is null equals no object, not even
		// itself.
		return o instanceof OrgApplyInfo && orgId != null && orgId.equals(((OrgApplyInfo) o).orgId);
	}

	@Override
	public int hashCode() {
		// A null orgId hashes to 0, matching equals on the non-null case so equal objects share a
		// hash.
		return orgId == null ? 0 : orgId.hashCode();
	}
}

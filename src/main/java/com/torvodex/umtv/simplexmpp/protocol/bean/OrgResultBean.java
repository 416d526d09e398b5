/*
 * Holds an organization id, which starts as the empty string, together with an OrgInfo and an
 * OrgApplyInfo that both start null. Equality and hashing read only the org id. TextUtils.equals
 * treats two null ids as equal, and a null id hashes to 0, so equals and hashCode stay consistent.
 */
package com.torvodex.umtv.simplexmpp.protocol.bean;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;
import com.torvodex.umtv.simplexmpp.protocol.org.entity.OrgApplyInfo;

public class OrgResultBean {
	/**
	 * 关键字
	 */
	String orgId = "";

	/**
	 * 机构信息-已登录机构
	 */
	OrgInfo orgInfo = null;

	/**
	 * 机构信息-未登录机构
	 */
	OrgApplyInfo orgApplyInfo = null;

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public OrgInfo getOrgInfo() {
		return orgInfo;
	}

	public void setOrgInfo(OrgInfo orgInfo) {
		this.orgInfo = orgInfo;
	}
	
	

	public OrgApplyInfo getOrgApplyInfo() {
		return orgApplyInfo;
	}

	public void setOrgApplyInfo(OrgApplyInfo orgApplyInfo) {
		this.orgApplyInfo = orgApplyInfo;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		} else if (o instanceof OrgResultBean) {
			OrgResultBean ret = (OrgResultBean) o;
			return TextUtils.equals(getOrgId(), ret.getOrgId());
		}

		// Any argument that is not an OrgResultBean reaches Object.equals, which here gives false.
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		String id = getOrgId();
		return id == null ? 0 : id.hashCode();
	}

}

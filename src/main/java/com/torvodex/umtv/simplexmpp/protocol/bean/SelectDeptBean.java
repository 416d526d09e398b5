/*
 * Identifies a selected department by deptId alone, with a people count and an org id carried
 * alongside; equals and hashCode both read only deptId, which starts as "".
 */
package com.torvodex.umtv.simplexmpp.protocol.bean;

import java.io.Serializable;

public class SelectDeptBean implements Serializable {

	private String deptId = "";
	
	private int peoples = 0;
	/**
	 * 属于那个机构
	 */
	private String orgId = "";
	
	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}


	public int getPeoples() {
		return peoples;
	}


	public void setPeoples(int peoples) {
		this.peoples = peoples;
	}


	public String getOrgId() {
		return orgId;
	}


	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}


	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		} else if (o instanceof SelectDeptBean) {
			SelectDeptBean ret = (SelectDeptBean) o;
			// Departments in different orgs with the same deptId compare equal here, since orgId
			// and peoples are ignored.
			if (this.getDeptId().equals(ret.getDeptId())) {
				return true;
			} else {
				return false;
			}
		}
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		return getDeptId().hashCode();
	}
	
}

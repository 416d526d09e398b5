package com.torvodex.umtv.simplexmpp.protocol.org.response;

import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;
import com.torvodex.umtv.simplexmpp.protocol.common.response.BaseResponse;

import java.util.List;

/**
 * Reply of get-org-summary and search-org-summary: the organisations read and the status of
 * their item.
 */
public class OrgSumResponse extends BaseResponse {

	private String orgInfoStatus;
	private List<OrgInfo> orgInfos;

	public String getOrgInfoStatus() {
		return orgInfoStatus;
	}

	public void setOrgInfoStatus(String orgInfoStatus) {
		this.orgInfoStatus = orgInfoStatus;
	}

	public List<OrgInfo> getOrgInfos() {
		return orgInfos;
	}

	public void setOrgInfos(List<OrgInfo> orgInfos) {
		this.orgInfos = orgInfos;
	}
}

/*
 * Holds a list of OrgApplyInfo entries and a separate status string, both null until set,
 * alongside the respState from BaseResponse.
 */
package com.torvodex.umtv.simplexmpp.protocol.org.response;

import com.torvodex.umtv.simplexmpp.protocol.common.response.BaseResponse;

import com.torvodex.umtv.simplexmpp.protocol.org.entity.OrgApplyInfo;

import java.util.List;

public class ApplyListResponse extends BaseResponse {
    private List<OrgApplyInfo> applyInfos;
    private String getApplyListStatus;

    public List<OrgApplyInfo> getApplyInfos() {
        return applyInfos;
    }

    public void setApplyInfos(List<OrgApplyInfo> applyInfos) {
        this.applyInfos = applyInfos;
    }

    /**
     * The doubled get prefix comes from the field name getApplyListStatus, so callers must use
     * these exact accessor names.
     */
    public String getGetApplyListStatus() {
        return getApplyListStatus;
    }

    public void setGetApplyListStatus(String getApplyListStatus) {
        this.getApplyListStatus = getApplyListStatus;
    }
}

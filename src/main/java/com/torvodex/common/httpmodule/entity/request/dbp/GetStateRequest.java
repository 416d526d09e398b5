/*
 * Gson request body carrying five string fields, each sent under the JSON key of the same name.
 * Callers fill it through the plain setters before it is serialised.
 */
package com.torvodex.common.httpmodule.entity.request.dbp;

import com.google.gson.annotations.SerializedName;

public class GetStateRequest {

    /**
     * Starts as an empty string, so it is written even if never set. The other fields stay null
     * and a default Gson instance leaves them out.
     */
    @SerializedName(value = "subjectId")
    private String subjectId = "";

    @SerializedName(value = "sign")
    private String sign;

    @SerializedName(value = "validCode")
    private String validCode;

    @SerializedName(value = "loginId")
    private String loginId;

    @SerializedName(value = "liveId")
    private String liveId;

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getValidCode() {
        return validCode;
    }

    public void setValidCode(String validCode) {
        this.validCode = validCode;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }
}

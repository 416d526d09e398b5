package com.torvodex.common.httpmodule.entity.response;

/**
 * The phone number now bound and the login code to sign in with.
 */
public class BindMobileResp {
    private String mobile;
    private String loginCode;

    public String getMobile() {
        return mobile;
    }

    public String getLoginCode() {
        return loginCode;
    }

    @Override
    public String toString() {
        return "BindMobileResp{" + "mobile=" + mobile + ", " + "loginCode=" + loginCode + "}";
    }
}

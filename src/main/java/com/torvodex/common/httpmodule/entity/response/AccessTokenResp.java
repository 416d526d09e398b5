package com.torvodex.common.httpmodule.entity.response;

/**
 * The account a WeChat sign-in code belongs to: its open id and the phone number and login code to sign in with.
 */
public class AccessTokenResp {
    private String openId;
    private String mobile;
    private String loginCode;

    public String getOpenId() {
        return openId;
    }

    public String getMobile() {
        return mobile;
    }

    public String getLoginCode() {
        return loginCode;
    }

    @Override
    public String toString() {
        return "AccessTokenResp{" + "openId=" + openId + ", " + "mobile=" + mobile + ", " + "loginCode=" + loginCode + "}";
    }
}

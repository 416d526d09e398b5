package com.torvodex.common.httpmodule.entity.request;

/**
 * Binds the phone number to the account (its profile id or WeChat open id).
 */
public class BindMobileReq {
    private String mobile;
    private String profileId;

    public BindMobileReq(String mobile, String profileId) {
        this.mobile = mobile;
        this.profileId = profileId;
    }
}

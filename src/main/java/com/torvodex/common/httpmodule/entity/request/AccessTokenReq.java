package com.torvodex.common.httpmodule.entity.request;

/**
 * The WeChat sign-in code to exchange for an account.
 */
public class AccessTokenReq {
    private String code;

    public AccessTokenReq(String code) {
        this.code = code;
    }
}

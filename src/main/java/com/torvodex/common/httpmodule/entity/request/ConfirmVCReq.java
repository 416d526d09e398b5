package com.torvodex.common.httpmodule.entity.request;

/**
 * A phone number with the verification code the user typed.
 */
public class ConfirmVCReq {
    private String mobile;
    private String code;

    public ConfirmVCReq(String mobile, String code) {
        this.mobile = mobile;
        this.code = code;
    }
}

package com.torvodex.common.httpmodule.entity.request;

/**
 * Asks for an SMS verification code to the phone number.
 */
public class VCCodeReq {
    private String mobile;

    public VCCodeReq(String mobile) {
        this.mobile = mobile;
    }
}

/*
 * Gson response model for a validation token and its expiry time, both kept as raw strings.
 */
package com.torvodex.common.httpmodule.entity.response;

import com.google.gson.annotations.SerializedName;

public class ValidCode {

    /**
     * On reading, either "validToken" or "validCode" fills this field, and Gson takes the last one
     * if both appear. Writing always uses "validToken".
     */
    @SerializedName(value = "validToken", alternate = {"validCode"})
    private String validToken;

    @SerializedName(value = "expireTime")
    private String expireTime;

    public String getValidToken() {
        return validToken;
    }

    public void setValidToken(String validToken) {
        this.validToken = validToken;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    @Override
    public String toString() {
        return "ValidCode{" +
            "validToken='" + validToken + '\'' +
            ", expireTime='" + expireTime + '\'' +
            '}';
    }
}

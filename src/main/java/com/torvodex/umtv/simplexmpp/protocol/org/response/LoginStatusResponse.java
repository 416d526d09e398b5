/*
 * Holds a LoginStatusEntity and a status string, both null until set, alongside the respState from
 * BaseResponse.
 */
package com.torvodex.umtv.simplexmpp.protocol.org.response;

import com.torvodex.umtv.simplexmpp.protocol.common.response.BaseResponse;

import com.torvodex.umtv.simplexmpp.protocol.org.entity.LoginStatusEntity;

public class LoginStatusResponse extends BaseResponse{
    private LoginStatusEntity loginStatusEntity;
    private String getLoginStatus;


    public LoginStatusEntity getLoginStatusEntity() {
        return loginStatusEntity;
    }

    public void setLoginStatusEntity(LoginStatusEntity loginStatusEntity) {
        this.loginStatusEntity = loginStatusEntity;
    }

    /**
     * The doubled get prefix follows the field name getLoginStatus; this string is kept apart from
     * both the entity and respState.
     */
    public String getGetLoginStatus() {
        return getLoginStatus;
    }

    public void setGetLoginStatus(String getLoginStatus) {
        this.getLoginStatus = getLoginStatus;
    }
}

/*
 * Carries a user-info sync reply as new, modify and delete lists of UserInfo plus one status
 * string, all reached through plain accessors.
 */
package com.torvodex.umtv.simplexmpp.protocol.profile.response;

import com.torvodex.umtv.simplexmpp.protocol.common.response.BaseResponse;

import com.torvodex.umtv.simplexmpp.db.account.UserInfo;

import java.util.List;

public class UserInfoResponse extends BaseResponse{
    /**
     * None of the three lists is initialized, so each getter returns null until its setter runs;
     * callers must check before iterating.
     */
    private List<UserInfo> newUserInfos;

    private List<UserInfo> modifyUserInfos;

    private List<UserInfo> delUserInfos;

    /**
     * Stored as given; nothing here interprets it.
     */
    private String userInfoStatus;

    /**
     * Returns the stored reference, not a copy.
     */
    public List<UserInfo> getNewUserInfos() {
        return newUserInfos;
    }

    public void setNewUserInfos(List<UserInfo> newUserInfos) {
        this.newUserInfos = newUserInfos;
    }

    public List<UserInfo> getModifyUserInfos() {
        return modifyUserInfos;
    }

    public void setModifyUserInfos(List<UserInfo> modifyUserInfos) {
        this.modifyUserInfos = modifyUserInfos;
    }

    public List<UserInfo> getDelUserInfos() {
        return delUserInfos;
    }

    public void setDelUserInfos(List<UserInfo> delUserInfos) {
        this.delUserInfos = delUserInfos;
    }

    public String getUserInfoStatus() {
        return userInfoStatus;
    }

    public void setUserInfoStatus(String userInfoStatus) {
        this.userInfoStatus = userInfoStatus;
    }
}

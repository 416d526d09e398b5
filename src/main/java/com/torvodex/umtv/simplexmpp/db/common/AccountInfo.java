/*
 * Stores one login record: user name, auth info, login type, jid, profileId and three flags for
 * current, recent and first login. Besides plain accessors it offers getPhone, which returns the
 * user name, and isUseAbleToLogin, which checks that the name and auth info are both non-empty.
 * The flags are primitive booleans, so they start false, and their accessors use the getIs and
 * setIs form.
 */
package com.torvodex.umtv.simplexmpp.db.common;

/**
 * Entity mapped to table "ACCOUNT_INFO" of the common database.
 */
public class AccountInfo implements java.io.Serializable {

    private Long id;
    private String userName;
    /**
     * Must be non-null and non-empty for isUseAbleToLogin to return true.
     */
    private String authInfo;
    private String loginType;
    private String jid;
    private String profileId;
    /**
     * Primitive booleans default to false, so a new record is neither current, recent nor a first
     * login until the setters say so.
     */
    private boolean isCurrentAccount;
    private boolean isRecent;
    private boolean isFirstLogin;

    public AccountInfo() {
    }

    public AccountInfo(Long id) {
        this.id = id;
    }

    public AccountInfo(Long id, String userName, String authInfo, String loginType, String jid, String profileId, boolean isCurrentAccount, boolean isRecent, boolean isFirstLogin) {
        this.id = id;
        this.userName = userName;
        this.authInfo = authInfo;
        this.loginType = loginType;
        this.jid = jid;
        this.profileId = profileId;
        this.isCurrentAccount = isCurrentAccount;
        this.isRecent = isRecent;
        this.isFirstLogin = isFirstLogin;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAuthInfo() {
        return authInfo;
    }

    public void setAuthInfo(String authInfo) {
        this.authInfo = authInfo;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public boolean getIsCurrentAccount() {
        return isCurrentAccount;
    }

    public void setIsCurrentAccount(boolean isCurrentAccount) {
        this.isCurrentAccount = isCurrentAccount;
    }

    public boolean getIsRecent() {
        return isRecent;
    }

    public void setIsRecent(boolean isRecent) {
        this.isRecent = isRecent;
    }

    public boolean getIsFirstLogin() {
        return isFirstLogin;
    }

    public void setIsFirstLogin(boolean isFirstLogin) {
        this.isFirstLogin = isFirstLogin;
    }

    /** The login name; for a phone login this is the phone number. */
    public String getPhone() {
        return userName;
    }

    /** An account can log in again when both its login name and its auth info are stored. */
    public boolean isUseAbleToLogin() {
        // Each null check comes before its length() call, so a null field yields false instead of
        // an exception; for example userName "u1" with authInfo "" gives false, and with authInfo
        // "x" gives true.
        return userName != null && userName.length() > 0 && authInfo != null && authInfo.length() > 0;
    }

}

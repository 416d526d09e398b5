package com.torvodex.umtv.simplexmpp.db.account;

/**
 * Entity mapped to table "PHONE_CONTACT_RELATION".
 */
public class PhoneContactRelation implements java.io.Serializable {

    private Long id;
    private String contactId;
    private String mobile;
    private String showMobile;
    private String profileID;
    private String appName;
    private int relation;

    public PhoneContactRelation() {
    }

    public PhoneContactRelation(Long id) {
        this.id = id;
    }

    public PhoneContactRelation(Long id, String contactId, String mobile, String showMobile, String profileID, String appName, int relation) {
        this.id = id;
        this.contactId = contactId;
        this.mobile = mobile;
        this.showMobile = showMobile;
        this.profileID = profileID;
        this.appName = appName;
        this.relation = relation;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getShowMobile() {
        return showMobile;
    }

    public void setShowMobile(String showMobile) {
        this.showMobile = showMobile;
    }

    public String getProfileID() {
        return profileID;
    }

    public void setProfileID(String profileID) {
        this.profileID = profileID;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

}

/*
 * Carries one related entry of a phone contact as a plain bean whose fields each have a getter and
 * setter. It shares contactId, profileID, appName, the two name sort keys, sex and relation with
 * PhoneContact, which can hold a list of these. Unlike PhoneContact it defines no equals or
 * hashCode, so two instances compare by reference.
 */
package com.torvodex.umtv.simplexmpp.db.account;

/**
 * Entity mapped to table "PHONE_CONTACT_RELATION".
 */
public class PhoneContactRelation implements java.io.Serializable {

    /**
     * Nullable boxed id; sex and relation are primitives and read 0 when never set, for example
     * after the one-argument constructor.
     */
    private Long id;
    private String contactId;
    private String mobile;
    private String showMobile;
    private String profileID;
    private String appName;
    private String nameSortKey1;
    private String nameSortKey2;
    private int sex;
    private int relation;

    public PhoneContactRelation() {
    }

    public PhoneContactRelation(Long id) {
        this.id = id;
    }

    /**
     * Parameters map straight onto the fields in declaration order, with no checks or conversion;
     * mobile and showMobile are stored independently, and neither is derived from the other here.
     */
    public PhoneContactRelation(Long id, String contactId, String mobile, String showMobile, String profileID, String appName, String nameSortKey1, String nameSortKey2, int sex, int relation) {
        this.id = id;
        this.contactId = contactId;
        this.mobile = mobile;
        this.showMobile = showMobile;
        this.profileID = profileID;
        this.appName = appName;
        this.nameSortKey1 = nameSortKey1;
        this.nameSortKey2 = nameSortKey2;
        this.sex = sex;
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

    public String getNameSortKey1() {
        return nameSortKey1;
    }

    public void setNameSortKey1(String nameSortKey1) {
        this.nameSortKey1 = nameSortKey1;
    }

    public String getNameSortKey2() {
        return nameSortKey2;
    }

    public void setNameSortKey2(String nameSortKey2) {
        this.nameSortKey2 = nameSortKey2;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

}

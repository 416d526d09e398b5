/*
 * Stores a profile's display details (head icon URL, sex as an int, name and phone) under a Long
 * id and a profileId string. It has no behaviour beyond getters and setters.
 */
package com.torvodex.umtv.simplexmpp.db.common;

/**
 * Entity mapped to table "ACCOUNT_DETAIL" of the common database.
 */
public class AccountDetail implements java.io.Serializable {

    private Long id;
    /**
     * AccountInfo has a profileId field of the same type; nothing in this class links the two.
     */
    private String profileId;
    private String headIconUrl;
    /**
     * sex is a primitive int, 0 after the no-argument constructor; no meaning of its values is
     * defined here.
     */
    private int sex;
    private String name;
    private String phone;

    public AccountDetail() {
    }

    public AccountDetail(Long id) {
        this.id = id;
    }

    public AccountDetail(Long id, String profileId, String headIconUrl, int sex, String name, String phone) {
        this.id = id;
        this.profileId = profileId;
        this.headIconUrl = headIconUrl;
        this.sex = sex;
        this.name = name;
        this.phone = phone;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getHeadIconUrl() {
        return headIconUrl;
    }

    public void setHeadIconUrl(String headIconUrl) {
        this.headIconUrl = headIconUrl;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

}

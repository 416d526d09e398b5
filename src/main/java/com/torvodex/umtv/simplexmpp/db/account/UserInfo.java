/*
 * Holds one user's profile as a plain bean: two name sort keys, a name, a jid, a numeric profile
 * id, avatar, phone number, type, sex, an etag and an active flag, each with a getter and setter.
 * A modifyFlag field rides along outside the table and is changed only by setModifyFlag.
 */
package com.torvodex.umtv.simplexmpp.db.account;

/**
 * Entity mapped to table "USER_INFO".
 */
public class UserInfo implements java.io.Serializable {

    private Long id;
    private String nameSortKey1;
    private String nameSortKey2;
    private String name;
    private String jid;
    /**
     * Primitive long, unlike the String profile ids in PhoneContact and PresenceState, so moving a
     * value between them needs parsing or formatting; it reads 0 when unset.
     */
    private long profileId;
    private String avatar;
    private String phoneNum;
    private int type;
    private int sex;
    /**
     * Kept as an opaque string; nothing in this class compares or updates it.
     */
    private String etag;
    /**
     * Primitive int that defaults to 0; no code here gives meaning to particular values.
     */
    private int actived;

    // not persisted
    private int modifyFlag;

    public UserInfo() {
    }

    public UserInfo(Long id) {
        this.id = id;
    }

    /**
     * Arguments are stored in field order; modifyFlag is not a parameter and stays 0 until
     * setModifyFlag is called.
     */
    public UserInfo(Long id, String nameSortKey1, String nameSortKey2, String name, String jid, long profileId, String avatar, String phoneNum, int type, int sex, String etag, int actived) {
        this.id = id;
        this.nameSortKey1 = nameSortKey1;
        this.nameSortKey2 = nameSortKey2;
        this.name = name;
        this.jid = jid;
        this.profileId = profileId;
        this.avatar = avatar;
        this.phoneNum = phoneNum;
        this.type = type;
        this.sex = sex;
        this.etag = etag;
        this.actived = actived;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public long getProfileId() {
        return profileId;
    }

    public void setProfileId(long profileId) {
        this.profileId = profileId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public int getActived() {
        return actived;
    }

    public void setActived(int actived) {
        this.actived = actived;
    }

    public int getModifyFlag() {
        return modifyFlag;
    }

    public void setModifyFlag(int modifyFlag) {
        this.modifyFlag = modifyFlag;
    }

}

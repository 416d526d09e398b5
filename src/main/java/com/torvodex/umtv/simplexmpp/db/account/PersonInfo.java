/*
 * Holds one person record as a nullable Long key plus name, contact and profile fields, with int
 * codes and a long profileId. The full constructor takes all twenty-four fields, modifyFlag
 * included, so unlike OrgMember and OrgMembDept every field can be filled in one call. Accessors
 * store and return values with no check or conversion.
 */
package com.torvodex.umtv.simplexmpp.db.account;

/**
 * Entity mapped to table "PERSON_INFO".
 */
public class PersonInfo implements java.io.Serializable {

    private Long id;
    /**
     * nameSortKey1 and nameSortKey2 are set separately from name; changing name through setName
     * does not refresh either key.
     */
    private String nameSortKey1;
    private String nameSortKey2;
    private String hometown;
    private String school;
    /**
     * improved, invalid, moos, onlymoos, type, sex, modifyFlag and actived are all primitive ints
     * with no range checks, so each reads 0 after the no-arg or id-only constructor.
     */
    private int improved;
    private int invalid;
    /**
     * smobile and mobile are separate Strings; nothing copies a value between them.
     */
    private String smobile;
    private int moos;
    private int onlymoos;
    private String jid;
    private int type;
    /**
     * Primitive long, so it reads 0 rather than null when unset, unlike the boxed id.
     */
    private long profileId;
    private String headIconUrl;
    private String name;
    /**
     * Kept as a String, with no date parsing or format check.
     */
    private String birthday;
    private int sex;
    private String address;
    private String tel;
    private String mobile;
    private String email;
    private String qrCode;
    private int modifyFlag;
    private int actived;

    public PersonInfo() {
    }

    /**
     * Sets only the key, leaving the String fields null and the numeric fields at 0.
     */
    public PersonInfo(Long id) {
        this.id = id;
    }

    /**
     * Copies each argument to the field of the same name, in declaration order. Many neighbours
     * share a type, for example tel, mobile and email are consecutive Strings, so swapped
     * arguments compile without warning.
     */
    public PersonInfo(Long id, String nameSortKey1, String nameSortKey2, String hometown, String school, int improved, int invalid, String smobile, int moos, int onlymoos, String jid, int type, long profileId, String headIconUrl, String name, String birthday, int sex, String address, String tel, String mobile, String email, String qrCode, int modifyFlag, int actived) {
        this.id = id;
        this.nameSortKey1 = nameSortKey1;
        this.nameSortKey2 = nameSortKey2;
        this.hometown = hometown;
        this.school = school;
        this.improved = improved;
        this.invalid = invalid;
        this.smobile = smobile;
        this.moos = moos;
        this.onlymoos = onlymoos;
        this.jid = jid;
        this.type = type;
        this.profileId = profileId;
        this.headIconUrl = headIconUrl;
        this.name = name;
        this.birthday = birthday;
        this.sex = sex;
        this.address = address;
        this.tel = tel;
        this.mobile = mobile;
        this.email = email;
        this.qrCode = qrCode;
        this.modifyFlag = modifyFlag;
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

    public String getHometown() {
        return hometown;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public int getImproved() {
        return improved;
    }

    public void setImproved(int improved) {
        this.improved = improved;
    }

    public int getInvalid() {
        return invalid;
    }

    public void setInvalid(int invalid) {
        this.invalid = invalid;
    }

    public String getSmobile() {
        return smobile;
    }

    public void setSmobile(String smobile) {
        this.smobile = smobile;
    }

    public int getMoos() {
        return moos;
    }

    public void setMoos(int moos) {
        this.moos = moos;
    }

    public int getOnlymoos() {
        return onlymoos;
    }

    public void setOnlymoos(int onlymoos) {
        this.onlymoos = onlymoos;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getProfileId() {
        return profileId;
    }

    public void setProfileId(long profileId) {
        this.profileId = profileId;
    }

    public String getHeadIconUrl() {
        return headIconUrl;
    }

    public void setHeadIconUrl(String headIconUrl) {
        this.headIconUrl = headIconUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public int getModifyFlag() {
        return modifyFlag;
    }

    public void setModifyFlag(int modifyFlag) {
        this.modifyFlag = modifyFlag;
    }

    public int getActived() {
        return actived;
    }

    public void setActived(int actived) {
        this.actived = actived;
    }

}

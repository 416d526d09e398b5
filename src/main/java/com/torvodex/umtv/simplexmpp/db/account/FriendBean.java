/*
 * Carries one FRIEND_BEAN row and defines identity by profileId alone. Collections therefore treat
 * beans with the same profileId as one friend, whatever their other fields hold.
 */
package com.torvodex.umtv.simplexmpp.db.account;

/**
 * Entity mapped to table "FRIEND_BEAN".
 */
public class FriendBean implements java.io.Serializable {

    private Long id;
    private String jid;
    /**
     * A primitive long that defaults to 0. Every bean whose profileId was never set equals every
     * other such bean and shares hash 0.
     */
    private long profileId;
    private String name;
    /**
     * nameSortKey1 and nameSortKey2 are stored as given; nothing here computes them from name.
     */
    private String nameSortKey1;
    private String nameSortKey2;
    private String mobile;
    private String headIconUrl;
    private int sex;

    public FriendBean() {
    }

    public FriendBean(Long id) {
        this.id = id;
    }

    public FriendBean(Long id, String jid, long profileId, String name, String nameSortKey1, String nameSortKey2, String mobile, String headIconUrl, int sex) {
        this.id = id;
        this.jid = jid;
        this.profileId = profileId;
        this.name = name;
        this.nameSortKey1 = nameSortKey1;
        this.nameSortKey2 = nameSortKey2;
        this.mobile = mobile;
        this.headIconUrl = headIconUrl;
        this.sex = sex;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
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

    /** A friend is told apart by its profile id (the app finds friends by a bean holding only that id). */
    @Override
    public boolean equals(Object o) {
        // Neither jid nor name takes part in the comparison. instanceof makes a null argument
        // unequal and lets subclass instances match. Example: two beans with profileId 7 and
        // different jids are equal.
        return o instanceof FriendBean && ((FriendBean) o).profileId == profileId;
    }

    @Override
    public int hashCode() {
        // Agrees with equals by hashing the same field. Long.hashCode folds the high and low
        // halves together, so profileId 5 gives 5 and 2^32 gives 1.
        return Long.hashCode(profileId);
    }
}

/*
 * Carries one GROUP_INFO row. Two objects count as the same group when their non-null jids match,
 * regardless of name, counts and flags.
 */
package com.torvodex.umtv.simplexmpp.db.account;

/**
 * Entity mapped to table "GROUP_INFO".
 */
public class GroupInfo implements java.io.Serializable {

    private Long id;
    private String jid;
    private String name;
    private String nameSortKey1;
    private String nameSortKey2;
    private String iconUrl;
    /**
     * type and orgId are Strings here, while other entities hold type as an int or Integer and
     * orgId as a long.
     */
    private String type;
    private String orgId;
    /**
     * A stored number that nothing here compares with the actual GroupMember rows.
     */
    private int memberCount;
    /**
     * A primitive, false until set, accessed through getIsMsgNotice and setIsMsgNotice.
     */
    private boolean isMsgNotice;

    public GroupInfo() {
    }

    public GroupInfo(Long id) {
        this.id = id;
    }

    public GroupInfo(Long id, String jid, String name, String nameSortKey1, String nameSortKey2, String iconUrl, String type, String orgId, int memberCount, boolean isMsgNotice) {
        this.id = id;
        this.jid = jid;
        this.name = name;
        this.nameSortKey1 = nameSortKey1;
        this.nameSortKey2 = nameSortKey2;
        this.iconUrl = iconUrl;
        this.type = type;
        this.orgId = orgId;
        this.memberCount = memberCount;
        this.isMsgNotice = isMsgNotice;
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

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public boolean getIsMsgNotice() {
        return isMsgNotice;
    }

    public void setIsMsgNotice(boolean isMsgNotice) {
        this.isMsgNotice = isMsgNotice;
    }

    /** A group is its room's jid: a copy (parcelled to another screen, read again from the store) is the same group. */
    @Override
    public boolean equals(Object o) {
        // && binds tighter than ||, so the test is either identity or a GroupInfo whose jid is
        // non-null and equal. A GroupInfo with a null jid is equal only to itself: two such
        // objects differ even if every other field matches.
        return o == this || o instanceof GroupInfo && jid != null && jid.equals(((GroupInfo) o).jid);
    }

    @Override
    public int hashCode() {
        // A null jid maps to 0; otherwise the hash follows String.hashCode, so equal groups share
        // a hash. Groups with null jids all hash to 0 yet stay unequal.
        return jid == null ? 0 : jid.hashCode();
    }

}

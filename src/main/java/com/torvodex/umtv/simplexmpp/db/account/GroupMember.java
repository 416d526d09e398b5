/*
 * Carries one GROUP_MEMBER row. Identity is the pair of memberJid and groupJid, so the same person
 * in two groups gives two distinct members.
 */
package com.torvodex.umtv.simplexmpp.db.account;

/**
 * Entity mapped to table "GROUP_MEMBER".
 */
public class GroupMember implements java.io.Serializable {

    private Long id;
    private String groupJid;
    private String memberJid;
    /**
     * Stored and set on its own; nothing here builds it from groupJid and memberJid.
     */
    private String groupMembJid;
    private String nickName;
    private String affiliation;

    public GroupMember() {
    }

    public GroupMember(Long id) {
        this.id = id;
    }

    public GroupMember(Long id, String groupJid, String memberJid, String groupMembJid, String nickName, String affiliation) {
        this.id = id;
        this.groupJid = groupJid;
        this.memberJid = memberJid;
        this.groupMembJid = groupMembJid;
        this.nickName = nickName;
        this.affiliation = affiliation;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGroupJid() {
        return groupJid;
    }

    public void setGroupJid(String groupJid) {
        this.groupJid = groupJid;
    }

    public String getMemberJid() {
        return memberJid;
    }

    public void setMemberJid(String memberJid) {
        this.memberJid = memberJid;
    }

    public String getGroupMembJid() {
        return groupMembJid;
    }

    public void setGroupMembJid(String groupMembJid) {
        this.groupMembJid = groupMembJid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAffiliation() {
        return affiliation;
    }

    public void setAffiliation(String affiliation) {
        this.affiliation = affiliation;
    }

    /** A member is his jid in the group's jid: a copy (parcelled in a broadcast, read again from the store) is the same member. */
    @Override
    public boolean equals(Object o) {
        // Requires a non-null, equal memberJid, then a groupJid that is equal by Objects.equals,
        // where two null groupJids count as equal. Example: one memberJid in groups g1 and g2
        // gives unequal members, and a null memberJid matches only the same object.
        return o == this || o instanceof GroupMember && memberJid != null && memberJid.equals(((GroupMember) o).memberJid)
                && java.util.Objects.equals(groupJid, ((GroupMember) o).groupJid);
    }

    @Override
    public int hashCode() {
        // Uses only memberJid, which equals always compares, so equal members share a hash. The
        // same jid in different groups gives the same hash but the members stay unequal.
        return memberJid == null ? 0 : memberJid.hashCode();
    }

}

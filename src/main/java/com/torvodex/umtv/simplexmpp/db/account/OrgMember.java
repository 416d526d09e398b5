/*
 * Stores one organization member record: a nullable Long key, three long identifiers, contact
 * strings, int codes and switches, plus a modifyFlag that the full constructor leaves out. Getters
 * and setters pass values through unchanged, so callers must enforce any format or range rule. The
 * long identifiers are primitives and read 0 until set, and each String field reads null until
 * assigned.
 */
package com.torvodex.umtv.simplexmpp.db.account;

/**
 * Entity mapped to table "ORG_MEMBER".
 */
public class OrgMember implements java.io.Serializable {

    private Long id;
    /**
     * memberId, orgId and profileId are primitive longs; a member built with new OrgMember(4L)
     * carries 0 in all three.
     */
    private long memberId;
    private long orgId;
    private long profileId;
    /**
     * A plain String; nothing here parses or checks its form.
     */
    private String jid;
    private String remarkName;
    private String email;
    /**
     * phoneNum, callPhone and answerPhone are three independent Strings; setting one leaves the
     * other two untouched.
     */
    private String phoneNum;
    private String callPhone;
    private String answerPhone;
    /**
     * no and joinType are ints with no range check, so any int passed in comes back as is, and 0
     * when never set.
     */
    private int no;
    private int joinType;
    private String childrenName;
    private String childRelationship;
    private String identityName;
    private String netPhoneUserId;
    /**
     * netPhoneSwitcher and meetSwitcher are ints, not booleans, so values other than 0 and 1 are
     * kept unchanged.
     */
    private int netPhoneSwitcher;
    private String meetUserId;
    private String meetUserPwd;
    private int meetSwitcher;
    private String priorityIdName;

    // not persisted
    private int modifyFlag;

    /**
     * Leaves every String null and every long and int field, modifyFlag included, at 0.
     */
    public OrgMember() {
    }

    public OrgMember(Long id) {
        this.id = id;
    }

    /**
     * Takes twenty-one arguments in field order but not modifyFlag, which stays 0. Neighbours such
     * as email, phoneNum, callPhone and answerPhone are all Strings, so a swap compiles unnoticed.
     */
    public OrgMember(Long id, long memberId, long orgId, long profileId, String jid, String remarkName, String email, String phoneNum, String callPhone, String answerPhone, int no, int joinType, String childrenName, String childRelationship, String identityName, String netPhoneUserId, int netPhoneSwitcher, String meetUserId, String meetUserPwd, int meetSwitcher, String priorityIdName) {
        this.id = id;
        this.memberId = memberId;
        this.orgId = orgId;
        this.profileId = profileId;
        this.jid = jid;
        this.remarkName = remarkName;
        this.email = email;
        this.phoneNum = phoneNum;
        this.callPhone = callPhone;
        this.answerPhone = answerPhone;
        this.no = no;
        this.joinType = joinType;
        this.childrenName = childrenName;
        this.childRelationship = childRelationship;
        this.identityName = identityName;
        this.netPhoneUserId = netPhoneUserId;
        this.netPhoneSwitcher = netPhoneSwitcher;
        this.meetUserId = meetUserId;
        this.meetUserPwd = meetUserPwd;
        this.meetSwitcher = meetSwitcher;
        this.priorityIdName = priorityIdName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getProfileId() {
        return profileId;
    }

    public void setProfileId(long profileId) {
        this.profileId = profileId;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getCallPhone() {
        return callPhone;
    }

    public void setCallPhone(String callPhone) {
        this.callPhone = callPhone;
    }

    public String getAnswerPhone() {
        return answerPhone;
    }

    public void setAnswerPhone(String answerPhone) {
        this.answerPhone = answerPhone;
    }

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public int getJoinType() {
        return joinType;
    }

    public void setJoinType(int joinType) {
        this.joinType = joinType;
    }

    public String getChildrenName() {
        return childrenName;
    }

    public void setChildrenName(String childrenName) {
        this.childrenName = childrenName;
    }

    public String getChildRelationship() {
        return childRelationship;
    }

    public void setChildRelationship(String childRelationship) {
        this.childRelationship = childRelationship;
    }

    public String getIdentityName() {
        return identityName;
    }

    public void setIdentityName(String identityName) {
        this.identityName = identityName;
    }

    public String getNetPhoneUserId() {
        return netPhoneUserId;
    }

    public void setNetPhoneUserId(String netPhoneUserId) {
        this.netPhoneUserId = netPhoneUserId;
    }

    public int getNetPhoneSwitcher() {
        return netPhoneSwitcher;
    }

    public void setNetPhoneSwitcher(int netPhoneSwitcher) {
        this.netPhoneSwitcher = netPhoneSwitcher;
    }

    public String getMeetUserId() {
        return meetUserId;
    }

    public void setMeetUserId(String meetUserId) {
        this.meetUserId = meetUserId;
    }

    public String getMeetUserPwd() {
        return meetUserPwd;
    }

    public void setMeetUserPwd(String meetUserPwd) {
        this.meetUserPwd = meetUserPwd;
    }

    public int getMeetSwitcher() {
        return meetSwitcher;
    }

    public void setMeetSwitcher(int meetSwitcher) {
        this.meetSwitcher = meetSwitcher;
    }

    public String getPriorityIdName() {
        return priorityIdName;
    }

    public void setPriorityIdName(String priorityIdName) {
        this.priorityIdName = priorityIdName;
    }

    public int getModifyFlag() {
        return modifyFlag;
    }

    /**
     * The only way to change modifyFlag, since no constructor sets it.
     */
    public void setModifyFlag(int modifyFlag) {
        this.modifyFlag = modifyFlag;
    }

}

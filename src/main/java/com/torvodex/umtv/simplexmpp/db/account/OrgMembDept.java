/*
 * Records one link between a member and a department: a nullable Long key, five long identifiers,
 * duty text, an int weight and a path name. Two more fields are left out of the full constructor.
 * The long identifiers are primitives, so they can never be null and read 0 until set. The
 * accessors only store and return values.
 */
package com.torvodex.umtv.simplexmpp.db.account;

/**
 * Entity mapped to table "ORG_MEMB_DEPT".
 */
public class OrgMembDept implements java.io.Serializable {

    private Long id;
    /**
     * memberDeptId through departmentId are primitive longs, unlike the boxed id; new
     * OrgMembDept(3L) has all five at 0.
     */
    private long memberDeptId;
    private long orgId;
    private long memberId;
    private long profileId;
    private long departmentId;
    private String dutyName;
    private String dutyType;
    /**
     * Stored as given; nothing here sorts by it or limits its range, so a negative weight is kept.
     */
    private int weight;
    private String pathName;

    // not persisted
    private int modifyFlag;
    /**
     * Like modifyFlag above, this is outside the full constructor, so it starts null and changes
     * only through setClassId. It is a String, while the other identifiers here are longs.
     */
    private String classId;

    public OrgMembDept() {
    }

    public OrgMembDept(Long id) {
        this.id = id;
    }

    /**
     * Copies ten arguments in field order; modifyFlag stays 0 and classId stays null after this
     * call.
     */
    public OrgMembDept(Long id, long memberDeptId, long orgId, long memberId, long profileId, long departmentId, String dutyName, String dutyType, int weight, String pathName) {
        this.id = id;
        this.memberDeptId = memberDeptId;
        this.orgId = orgId;
        this.memberId = memberId;
        this.profileId = profileId;
        this.departmentId = departmentId;
        this.dutyName = dutyName;
        this.dutyType = dutyType;
        this.weight = weight;
        this.pathName = pathName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getMemberDeptId() {
        return memberDeptId;
    }

    public void setMemberDeptId(long memberDeptId) {
        this.memberDeptId = memberDeptId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public long getProfileId() {
        return profileId;
    }

    public void setProfileId(long profileId) {
        this.profileId = profileId;
    }

    public long getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(long departmentId) {
        this.departmentId = departmentId;
    }

    public String getDutyName() {
        return dutyName;
    }

    public void setDutyName(String dutyName) {
        this.dutyName = dutyName;
    }

    public String getDutyType() {
        return dutyType;
    }

    public void setDutyType(String dutyType) {
        this.dutyType = dutyType;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getPathName() {
        return pathName;
    }

    public void setPathName(String pathName) {
        this.pathName = pathName;
    }

    /**
     * No constructor sets this, so it reads 0 until setModifyFlag runs.
     */
    public int getModifyFlag() {
        return modifyFlag;
    }

    public void setModifyFlag(int modifyFlag) {
        this.modifyFlag = modifyFlag;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

}

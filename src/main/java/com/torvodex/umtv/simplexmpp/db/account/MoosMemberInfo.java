/*
 * Carries one member record that points to a school and a class through string identifiers, along
 * with names and a role. Every field is a String except the nullable Long key. Each setter stores
 * its argument unchanged, and nothing compares or derives values, so callers must keep schoolId
 * and classId consistent with other records.
 */
package com.torvodex.umtv.simplexmpp.db.account;

/**
 * Entity mapped to table "MOOS_MEMBER_INFO".
 */
public class MoosMemberInfo implements java.io.Serializable {

    private Long id;
    /**
     * memberId, classMemberId and profileId are separate String fields; nothing here ties them
     * together, so changing one leaves the others as they were.
     */
    private String memberId;
    private String classMemberId;
    private String profileId;
    /**
     * name, pyName and pyjcName are independent; setName does not update the other two.
     */
    private String name;
    private String pyName;
    private String pyjcName;
    private String schoolId;
    private String classId;
    private String role;

    public MoosMemberInfo() {
    }

    public MoosMemberInfo(Long id) {
        this.id = id;
    }

    /**
     * The argument order matches the field order; because all nine parameters after id are
     * Strings, a swapped pair still compiles, so check positions at every call.
     */
    public MoosMemberInfo(Long id, String memberId, String classMemberId, String profileId, String name, String pyName, String pyjcName, String schoolId, String classId, String role) {
        this.id = id;
        this.memberId = memberId;
        this.classMemberId = classMemberId;
        this.profileId = profileId;
        this.name = name;
        this.pyName = pyName;
        this.pyjcName = pyjcName;
        this.schoolId = schoolId;
        this.classId = classId;
        this.role = role;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getClassMemberId() {
        return classMemberId;
    }

    public void setClassMemberId(String classMemberId) {
        this.classMemberId = classMemberId;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPyName() {
        return pyName;
    }

    public void setPyName(String pyName) {
        this.pyName = pyName;
    }

    public String getPyjcName() {
        return pyjcName;
    }

    public void setPyjcName(String pyjcName) {
        this.pyjcName = pyjcName;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

}

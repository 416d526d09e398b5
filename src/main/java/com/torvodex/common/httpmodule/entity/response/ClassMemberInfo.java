/*
 * Read-only holder for one class membership: every field has a getter, but the class has no setter
 * or constructor, so each field stays null or 0 unless something outside fills it, such as a JSON
 * parser.
 */
package com.torvodex.common.httpmodule.entity.response;

/**
 * A class membership as the service lists it; update is -1 deleted, 0 added, 1 changed.
 */
public class ClassMemberInfo {
    private String classMemberId;
    private String memberId;
    private String profileId;
    private String name;
    private String pyName;
    private String pyjcName;
    private String schoolId;
    private String classId;
    private String role;
    /**
     * A missing update reads 0, which the convention above treats as added.
     */
    private int update;

    public String getClassMemberId() {
        return classMemberId;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getProfileId() {
        return profileId;
    }

    public String getName() {
        return name;
    }

    public String getPyName() {
        return pyName;
    }

    public String getPyjcName() {
        return pyjcName;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getClassId() {
        return classId;
    }

    public String getRole() {
        return role;
    }

    public int getUpdate() {
        return update;
    }
}

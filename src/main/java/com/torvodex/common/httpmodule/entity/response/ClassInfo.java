package com.torvodex.common.httpmodule.entity.response;

/**
 * A class as the service lists it; update is -1 deleted, 0 added, 1 changed.
 */
public class ClassInfo {
    private String schoolId;
    private String classId;
    private String name;
    private int count;
    private int update;

    public String getSchoolId() {
        return schoolId;
    }

    public String getClassId() {
        return classId;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public int getUpdate() {
        return update;
    }
}

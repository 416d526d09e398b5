/*
 * Stores one class record: a nullable key, school and class identifiers, a name and an int count,
 * all passed through plain accessors with no checks.
 */
package com.torvodex.umtv.simplexmpp.db.account;

/**
 * Entity mapped to table "MOOS_CLASS_INFO".
 */
public class MoosClassInfo implements java.io.Serializable {

    private Long id;
    private String schoolId;
    private String classId;
    private String name;
    /**
     * Primitive int, so it reads 0 unless the full constructor or setCount supplies a value; a
     * negative number is stored as given.
     */
    private int count;

    public MoosClassInfo() {
    }

    public MoosClassInfo(Long id) {
        this.id = id;
    }

    /**
     * Copies all five arguments in order with no checks, so null Strings are kept as they are.
     */
    public MoosClassInfo(Long id, String schoolId, String classId, String name, int count) {
        this.id = id;
        this.schoolId = schoolId;
        this.classId = classId;
        this.name = name;
        this.count = count;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}

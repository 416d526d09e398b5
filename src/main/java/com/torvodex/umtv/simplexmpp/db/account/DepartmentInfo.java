/*
 * Carries one DEPARTMENT_INFO row plus five values used only in memory. The ten-value constructor
 * fills the stored fields, and the in-memory ones stay 0 or null until their setters run. No
 * accessor derives one value from another.
 */
package com.torvodex.umtv.simplexmpp.db.account;

/**
 * Entity mapped to table "DEPARTMENT_INFO".
 */
public class DepartmentInfo implements java.io.Serializable {

    private Long id;
    private String departmentName;
    /**
     * departmentId, orgId and parentId are primitive longs, so an unset value reads as 0, not
     * null. parentId is kept only as a number, not as a reference to another DepartmentInfo
     * object.
     */
    private long departmentId;
    private long orgId;
    private long parentId;
    private int weight;
    /**
     * The only boxed number besides id, so it can be null while weight, count and the other ints
     * default to 0. Unboxing a null from getType into an int throws NullPointerException.
     */
    private Integer type;
    private int count;
    /**
     * A long, unlike the string times in other entities; nothing here interprets its unit.
     */
    private long clickTime;
    private int ceal;

    // not persisted
    private int modifyFlag;
    private int moosFlag;
    private String schoolId;
    private String classId;
    private String logo;

    public DepartmentInfo() {
    }

    public DepartmentInfo(Long id) {
        this.id = id;
    }

    /**
     * Takes the ten stored values in field order. modifyFlag, moosFlag, schoolId, classId and logo
     * are not among them.
     */
    public DepartmentInfo(Long id, String departmentName, long departmentId, long orgId, long parentId, int weight, Integer type, int count, long clickTime, int ceal) {
        this.id = id;
        this.departmentName = departmentName;
        this.departmentId = departmentId;
        this.orgId = orgId;
        this.parentId = parentId;
        this.weight = weight;
        this.type = type;
        this.count = count;
        this.clickTime = clickTime;
        this.ceal = ceal;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public long getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(long departmentId) {
        this.departmentId = departmentId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getClickTime() {
        return clickTime;
    }

    public void setClickTime(long clickTime) {
        this.clickTime = clickTime;
    }

    public int getCeal() {
        return ceal;
    }

    public void setCeal(int ceal) {
        this.ceal = ceal;
    }

    public int getModifyFlag() {
        return modifyFlag;
    }

    public void setModifyFlag(int modifyFlag) {
        this.modifyFlag = modifyFlag;
    }

    public int getMoosFlag() {
        return moosFlag;
    }

    public void setMoosFlag(int moosFlag) {
        this.moosFlag = moosFlag;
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

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

}

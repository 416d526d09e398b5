/*
 * Represents one school record as a nullable Long key plus eight String fields. The full
 * constructor fills them all at once, or setters fill them one at a time. No method parses or
 * checks a value, so type, status and liveServiceStatus stay as free text, exactly as supplied.
 */
package com.torvodex.umtv.simplexmpp.db.account;

/**
 * Entity mapped to table "MOOS_SCHOOL_INFO".
 */
public class MoosSchoolInfo implements java.io.Serializable {

    private Long id;
    private String schoolId;
    private String name;
    private String imageUrl;
    private String orgId;
    private String type;
    private String status;
    /**
     * Kept apart from status; setting one never touches the other.
     */
    private String liveServiceStatus;
    private String introduction;

    public MoosSchoolInfo() {
    }

    /**
     * Sets only the key; the eight String fields stay null until their setters run.
     */
    public MoosSchoolInfo(Long id) {
        this.id = id;
    }

    /**
     * Stores each argument as given, in declaration order; every parameter after id is a String,
     * so the compiler cannot catch two swapped values.
     */
    public MoosSchoolInfo(Long id, String schoolId, String name, String imageUrl, String orgId, String type, String status, String liveServiceStatus, String introduction) {
        this.id = id;
        this.schoolId = schoolId;
        this.name = name;
        this.imageUrl = imageUrl;
        this.orgId = orgId;
        this.type = type;
        this.status = status;
        this.liveServiceStatus = liveServiceStatus;
        this.introduction = introduction;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLiveServiceStatus() {
        return liveServiceStatus;
    }

    public void setLiveServiceStatus(String liveServiceStatus) {
        this.liveServiceStatus = liveServiceStatus;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

}

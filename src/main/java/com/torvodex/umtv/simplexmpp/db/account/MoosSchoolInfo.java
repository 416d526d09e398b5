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

    public MoosSchoolInfo() {
    }

    public MoosSchoolInfo(Long id) {
        this.id = id;
    }

    public MoosSchoolInfo(Long id, String schoolId, String name, String imageUrl, String orgId) {
        this.id = id;
        this.schoolId = schoolId;
        this.name = name;
        this.imageUrl = imageUrl;
        this.orgId = orgId;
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

}

/*
 * Read-only holder for one school; nothing in the class writes its fields, so each stays null or 0
 * unless something outside fills it, such as a JSON parser.
 */
package com.torvodex.common.httpmodule.entity.response;

/**
 * A school as the service lists it; update is -1 deleted, 0 added, 1 changed.
 */
public class MoosInfo {
    private String schoolId;
    private String orgId;
    private String name;
    private String introduction;
    /**
     * status, type and liveServiceStatus are plain strings with no checks, so whatever the reply
     * holds is kept as it is.
     */
    private String status;
    private String imageUrl;
    private String type;
    private String liveServiceStatus;
    private int update;

    public String getSchoolId() {
        return schoolId;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getName() {
        return name;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getStatus() {
        return status;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getType() {
        return type;
    }

    public String getLiveServiceStatus() {
        return liveServiceStatus;
    }

    public int getUpdate() {
        return update;
    }
}

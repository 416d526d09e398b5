/*
 * Carries one CLOUD_FILE row: a row id, the file id and name, its size, an update time, and three
 * string tags (dirType, possessType and orgId). Each is stored and returned unchanged.
 */
package com.torvodex.umtv.simplexmpp.db.account;

/**
 * Entity mapped to table "CLOUD_FILE".
 */
public class CloudFile implements java.io.Serializable {

    private Long id;
    private String fileId;
    private String fileName;
    /**
     * A primitive long, so an entity built without a size reports 0 rather than null. A long holds
     * sizes far past the int limit of 2,147,483,647 bytes.
     */
    private long fileSize;
    /**
     * Kept as text; nothing here parses or orders it.
     */
    private String updateTime;
    private String dirType;
    private String possessType;
    /**
     * A String here, while DepartmentInfo stores orgId as a long, so matching the two needs a
     * conversion.
     */
    private String orgId;

    public CloudFile() {
    }

    public CloudFile(Long id) {
        this.id = id;
    }

    /**
     * Parameters follow field order. Six of them are Strings, so swapping two of them compiles
     * unnoticed.
     */
    public CloudFile(Long id, String fileId, String fileName, long fileSize, String updateTime, String dirType, String possessType, String orgId) {
        this.id = id;
        this.fileId = fileId;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.updateTime = updateTime;
        this.dirType = dirType;
        this.possessType = possessType;
        this.orgId = orgId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getDirType() {
        return dirType;
    }

    public void setDirType(String dirType) {
        this.dirType = dirType;
    }

    public String getPossessType() {
        return possessType;
    }

    public void setPossessType(String possessType) {
        this.possessType = possessType;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

}

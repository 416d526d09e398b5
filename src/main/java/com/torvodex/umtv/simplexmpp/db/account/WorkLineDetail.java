/*
 * Describes one attachment entry as a plain serializable object: its kind as an int, file name,
 * size, URL and creation time, plus a Long key and the circleId it belongs to. Values are only
 * stored and returned; nothing checks or converts them.
 */
package com.torvodex.umtv.simplexmpp.db.account;

/**
 * Entity mapped to table "WORK_LINE_DETAIL".
 */
public class WorkLineDetail implements java.io.Serializable {

    private Long id;
    private String circleId;
    /**
     * type is a primitive int, so it is 0 until set; no meaning of its codes is defined in this
     * class.
     */
    private int type;
    private String fileName;
    /**
     * fileSize is an int, so sizes above Integer.MAX_VALUE (2147483647) cannot be held.
     */
    private int fileSize;
    private String url;
    private String createTime;

    public WorkLineDetail() {
    }

    public WorkLineDetail(Long id) {
        this.id = id;
    }

    public WorkLineDetail(Long id, String circleId, int type, String fileName, int fileSize, String url, String createTime) {
        this.id = id;
        this.circleId = circleId;
        this.type = type;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.url = url;
        this.createTime = createTime;
    }

    /** One file or picture section of a work-line post's content. */
    public WorkLineDetail(int type, String fileName, int fileSize, String url) {
        // Leaves id, circleId and createTime null; they stay null until their setters are called.
        this.type = type;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.url = url;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

}

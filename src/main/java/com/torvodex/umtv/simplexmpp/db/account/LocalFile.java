/*
 * Keeps one local file record as plain fields: a nullable Long key, string descriptors, a Long
 * size and two int type codes. Callers fill it through one of three constructors, then read or
 * change each field through its getter and setter pair. No method checks or derives a value, and
 * the object holds no state beyond its own fields.
 */
package com.torvodex.umtv.simplexmpp.db.account;

/**
 * Entity mapped to table "LOCAL_FILE".
 */
public class LocalFile implements java.io.Serializable {

    /**
     * Boxed so it can be null before a key is assigned; both constructors that take an id store it
     * unchanged.
     */
    private Long id;
    private String fileId;
    private String fileName;
    /**
     * Boxed, unlike the int codes below, so a size that was never set reads back as null rather
     * than 0.
     */
    private Long fileSize;
    private String loaclPath;
    private String urlPatch;
    private String time;
    /**
     * Primitive, so after the no-arg or id-only constructor this reads 0 until setSrcType runs;
     * handlerType behaves the same way.
     */
    private int srcType;
    private int handlerType;
    private String relationId;
    private String fromOrToDetail;

    public LocalFile() {
    }

    /**
     * Sets only the key; for example new LocalFile(7L) leaves every String field and fileSize null
     * and both int codes at 0.
     */
    public LocalFile(Long id) {
        this.id = id;
    }

    /**
     * Copies the arguments to the fields of the same name, in declaration order; none is checked,
     * so null Strings and a null size are kept.
     */
    public LocalFile(Long id, String fileId, String fileName, Long fileSize, String loaclPath, String urlPatch, String time, int srcType, int handlerType, String relationId, String fromOrToDetail) {
        this.id = id;
        this.fileId = fileId;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.loaclPath = loaclPath;
        this.urlPatch = urlPatch;
        this.time = time;
        this.srcType = srcType;
        this.handlerType = handlerType;
        this.relationId = relationId;
        this.fromOrToDetail = fromOrToDetail;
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

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public String getLoaclPath() {
        return loaclPath;
    }

    public void setLoaclPath(String loaclPath) {
        this.loaclPath = loaclPath;
    }

    public String getUrlPatch() {
        return urlPatch;
    }

    public void setUrlPatch(String urlPatch) {
        this.urlPatch = urlPatch;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getSrcType() {
        return srcType;
    }

    public void setSrcType(int srcType) {
        this.srcType = srcType;
    }

    public int getHandlerType() {
        return handlerType;
    }

    public void setHandlerType(int handlerType) {
        this.handlerType = handlerType;
    }

    public String getRelationId() {
        return relationId;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public String getFromOrToDetail() {
        return fromOrToDetail;
    }

    public void setFromOrToDetail(String fromOrToDetail) {
        this.fromOrToDetail = fromOrToDetail;
    }

}

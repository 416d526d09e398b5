/*
 * Holds one comment row as a plain serializable object: a Long key and seven String fields, among
 * them circleId, the commentJid and commentToJid pair, toCommentId, content and contentTime. The
 * getters and setters only read and write these fields, and nothing checks or converts their
 * values. etag sits beside them and is filled only through its own setter.
 */
package com.torvodex.umtv.simplexmpp.db.account;

/**
 * Entity mapped to table "WORK_LINE_COMMENT".
 */
public class WorkLineComment implements java.io.Serializable {

    /**
     * Boxed Long, so the key stays null after the no-argument constructor until one is set.
     */
    private Long id;
    private String circleId;
    private String commentId;
    private String commentJid;
    private String commentToJid;
    private String toCommentId;
    private String content;
    /**
     * contentTime is kept as text; nothing here parses it or checks its format.
     */
    private String contentTime;

    // not persisted
    private String etag;

    public WorkLineComment() {
    }

    public WorkLineComment(Long id) {
        this.id = id;
    }

    /**
     * Sets every stored field in declared order; etag is left null here and needs setEtag.
     */
    public WorkLineComment(Long id, String circleId, String commentId, String commentJid, String commentToJid, String toCommentId, String content, String contentTime) {
        this.id = id;
        this.circleId = circleId;
        this.commentId = commentId;
        this.commentJid = commentJid;
        this.commentToJid = commentToJid;
        this.toCommentId = toCommentId;
        this.content = content;
        this.contentTime = contentTime;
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

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getCommentJid() {
        return commentJid;
    }

    public void setCommentJid(String commentJid) {
        this.commentJid = commentJid;
    }

    public String getCommentToJid() {
        return commentToJid;
    }

    public void setCommentToJid(String commentToJid) {
        this.commentToJid = commentToJid;
    }

    public String getToCommentId() {
        return toCommentId;
    }

    public void setToCommentId(String toCommentId) {
        this.toCommentId = toCommentId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentTime() {
        return contentTime;
    }

    public void setContentTime(String contentTime) {
        this.contentTime = contentTime;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

}

/*
 * Carries one CIRCLE_MESSAGE row as plain fields: a row id, a set of string identifiers and jids,
 * text content and detail, a time kept as a string, and two int codes. Accessors only store and
 * return values; nothing is checked or derived.
 */
package com.torvodex.umtv.simplexmpp.db.account;

/**
 * Entity mapped to table "CIRCLE_MESSAGE".
 */
public class CircleMessage implements java.io.Serializable {

    /**
     * Boxed so it can be null. The one-argument constructor sets only this field and leaves every
     * other field null or 0.
     */
    private Long id;
    private String messageId;
    private String nextId;
    private String circleId;
    private String commentId;
    private String fromJid;
    private String commentToJid;
    private String publicjid;
    private String pId;
    private String content;
    private String circleDetail;
    /**
     * Held as text. Nothing here parses or orders it, so callers must convert it themselves.
     */
    private String messageTime;
    /**
     * type and flag default to 0 when the shorter constructors are used, and no range is enforced.
     */
    private int type;
    private int flag;

    public CircleMessage() {
    }

    public CircleMessage(Long id) {
        this.id = id;
    }

    /**
     * Assigns all fourteen values in parameter order. Eleven of them are Strings, so swapping two
     * of them still compiles and silently stores values in the wrong fields, for example passing
     * circleId where messageId goes.
     */
    public CircleMessage(Long id, String messageId, String nextId, String circleId, String commentId, String fromJid, String commentToJid, String publicjid, String pId, String content, String circleDetail, String messageTime, int type, int flag) {
        this.id = id;
        this.messageId = messageId;
        this.nextId = nextId;
        this.circleId = circleId;
        this.commentId = commentId;
        this.fromJid = fromJid;
        this.commentToJid = commentToJid;
        this.publicjid = publicjid;
        this.pId = pId;
        this.content = content;
        this.circleDetail = circleDetail;
        this.messageTime = messageTime;
        this.type = type;
        this.flag = flag;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getNextId() {
        return nextId;
    }

    public void setNextId(String nextId) {
        this.nextId = nextId;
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

    public String getFromJid() {
        return fromJid;
    }

    public void setFromJid(String fromJid) {
        this.fromJid = fromJid;
    }

    public String getCommentToJid() {
        return commentToJid;
    }

    public void setCommentToJid(String commentToJid) {
        this.commentToJid = commentToJid;
    }

    public String getPublicjid() {
        return publicjid;
    }

    public void setPublicjid(String publicjid) {
        this.publicjid = publicjid;
    }

    /**
     * The accessors for the field pId are spelled getPId and setPId.
     */
    public String getPId() {
        return pId;
    }

    public void setPId(String pId) {
        this.pId = pId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCircleDetail() {
        return circleDetail;
    }

    public void setCircleDetail(String circleDetail) {
        this.circleDetail = circleDetail;
    }

    public String getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(String messageTime) {
        this.messageTime = messageTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

}

/*
 * Holds one system message as a plain bean: ids for the message, sender, receiver, conversation
 * and org, its content and a content type code, a date, a sequence number and an unread count,
 * each behind a getter and setter. It carries no derived state and no equals or hashCode, so
 * instances compare by reference.
 */
package com.torvodex.umtv.simplexmpp.db.account;

/**
 * Entity mapped to table "SYSTEM_MSG".
 */
public class SystemMsg implements java.io.Serializable {

    private Long id;
    private String msgId;
    private String fromUser;
    private String toUser;
    private String conversationId;
    private String orgid;
    private String content;
    /**
     * contentType, sequence and unReadCount are primitives that read 0 when unset, and a caller
     * cannot tell that apart from a stored 0.
     */
    private int contentType;
    /**
     * The same mutable Date reference goes in and out of the getter and setter, so changing it
     * changes this message.
     */
    private java.util.Date date;
    private long sequence;
    private int unReadCount;

    public SystemMsg() {
    }

    public SystemMsg(Long id) {
        this.id = id;
    }

    /**
     * Parameter order follows the field order, with contentType between content and date; the
     * arguments are stored without checks.
     */
    public SystemMsg(Long id, String msgId, String fromUser, String toUser, String conversationId, String orgid, String content, int contentType, java.util.Date date, long sequence, int unReadCount) {
        this.id = id;
        this.msgId = msgId;
        this.fromUser = fromUser;
        this.toUser = toUser;
        this.conversationId = conversationId;
        this.orgid = orgid;
        this.content = content;
        this.contentType = contentType;
        this.date = date;
        this.sequence = sequence;
        this.unReadCount = unReadCount;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getToUser() {
        return toUser;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getOrgid() {
        return orgid;
    }

    public void setOrgid(String orgid) {
        this.orgid = orgid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public java.util.Date getDate() {
        return date;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }

    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

}

/*
 * Holds one notice as a plain bean: identifiers, sender and receiver, conversation and org ids,
 * subject and content, a date, a sequence number, two type codes and an unread count, each with a
 * getter and setter. A users list travels with the notice but is not one of its columns and is set
 * only through setUsers. The class defines no equals or hashCode, so instances compare by
 * reference.
 */
package com.torvodex.umtv.simplexmpp.db.account;

/**
 * Entity mapped to table "RELIABLE_NOTICE".
 */
public class ReliableNotice implements java.io.Serializable {

    private Long id;
    /**
     * packetId and noticeId are separate strings; nothing here ties one to the other.
     */
    private String packetId;
    private String noticeId;
    private String fromUser;
    private String toUser;
    private String conversationId;
    private String orgid;
    private String subject;
    private String content;
    /**
     * java.util.Date is mutable, and the getter and setter pass the same reference through, so
     * calling setTime on the returned Date also changes this notice.
     */
    private java.util.Date date;
    /**
     * sequence, srcType, notificationType and unReadCount are primitives and read 0 when the
     * no-argument or one-argument constructor is used.
     */
    private long sequence;
    private int srcType;
    private int notificationType;
    private int unReadCount;

    // not persisted
    private java.util.List<String> users;

    public ReliableNotice() {
    }

    public ReliableNotice(Long id) {
        this.id = id;
    }

    /**
     * Arguments go to the fields in declaration order; users is not among them and stays null.
     */
    public ReliableNotice(Long id, String packetId, String noticeId, String fromUser, String toUser, String conversationId, String orgid, String subject, String content, java.util.Date date, long sequence, int srcType, int notificationType, int unReadCount) {
        this.id = id;
        this.packetId = packetId;
        this.noticeId = noticeId;
        this.fromUser = fromUser;
        this.toUser = toUser;
        this.conversationId = conversationId;
        this.orgid = orgid;
        this.subject = subject;
        this.content = content;
        this.date = date;
        this.sequence = sequence;
        this.srcType = srcType;
        this.notificationType = notificationType;
        this.unReadCount = unReadCount;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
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

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public int getSrcType() {
        return srcType;
    }

    public void setSrcType(int srcType) {
        this.srcType = srcType;
    }

    public int getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(int notificationType) {
        this.notificationType = notificationType;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    /**
     * Returns the list held by this notice, not a copy, and null when none was set.
     */
    public java.util.List<String> getUsers() {
        return users;
    }

    public void setUsers(java.util.List<String> users) {
        this.users = users;
    }

}

/*
 * Carries one HELPER_MSG row: message ids and participants, content, a Date, a long sequence, two
 * int codes and an unread count. Accessors store and return values without checks.
 */
package com.torvodex.umtv.simplexmpp.db.account;

/**
 * Entity mapped to table "HELPER_MSG".
 */
public class HelperMsg implements java.io.Serializable {

    private Long id;
    private String packetId;
    private String fromUser;
    private String toUser;
    private String conversationId;
    private String content;
    /**
     * The getter and setter pass the Date object itself, so changing a returned Date changes this
     * entity too.
     */
    private java.util.Date date;
    /**
     * A primitive long, 0 until set. Nothing here assigns or increments it, so ordering by it
     * depends on callers filling it in.
     */
    private long sequence;
    /**
     * type and srcType are separate int codes, both 0 when unset, and no range is enforced.
     */
    private int type;
    private int srcType;
    /**
     * unReadCount spells Read with a capital R, unlike ChatInfo's unreadCount. It is 0 by default
     * and accepts any int.
     */
    private int unReadCount;

    public HelperMsg() {
    }

    public HelperMsg(Long id) {
        this.id = id;
    }

    /**
     * Takes the eleven values in field order. Five Strings come first, one after another, so
     * swapping fromUser and toUser compiles unnoticed.
     */
    public HelperMsg(Long id, String packetId, String fromUser, String toUser, String conversationId, String content, java.util.Date date, long sequence, int type, int srcType, int unReadCount) {
        this.id = id;
        this.packetId = packetId;
        this.fromUser = fromUser;
        this.toUser = toUser;
        this.conversationId = conversationId;
        this.content = content;
        this.date = date;
        this.sequence = sequence;
        this.type = type;
        this.srcType = srcType;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSrcType() {
        return srcType;
    }

    public void setSrcType(int srcType) {
        this.srcType = srcType;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

}

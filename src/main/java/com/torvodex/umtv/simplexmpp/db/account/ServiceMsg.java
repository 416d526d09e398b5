/*
 * Stores one service message as a plain bean: packet id, sender, content and date, each with a
 * getter and setter.
 */
package com.torvodex.umtv.simplexmpp.db.account;

/**
 * Entity mapped to table "SERVICE_MSG".
 */
public class ServiceMsg implements java.io.Serializable {

    private Long id;
    private String packetId;
    private String fromUser;
    private String content;
    /**
     * Mutable java.util.Date shared by reference through getDate and setDate, so altering the
     * returned object alters this message.
     */
    private java.util.Date date;

    public ServiceMsg() {
    }

    public ServiceMsg(Long id) {
        this.id = id;
    }

    /**
     * Copies the arguments in field order without checks; every field is a reference type, so any
     * of them may be null.
     */
    public ServiceMsg(Long id, String packetId, String fromUser, String content, java.util.Date date) {
        this.id = id;
        this.packetId = packetId;
        this.fromUser = fromUser;
        this.content = content;
        this.date = date;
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

}

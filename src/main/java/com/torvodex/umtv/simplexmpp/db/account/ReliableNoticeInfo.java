/*
 * Pairs a notice id with a jid and a boolean status as a plain bean, with one getter and setter
 * per field.
 */
package com.torvodex.umtv.simplexmpp.db.account;

/**
 * Entity mapped to table "RELIABLE_NOTICE_INFO".
 */
public class ReliableNoticeInfo implements java.io.Serializable {

    private Long id;
    private String noticeId;
    private String jid;
    /**
     * Primitive boolean, so it reads false until set; its getter is named getStatus rather than
     * isStatus, and callers must use that name.
     */
    private boolean status;

    public ReliableNoticeInfo() {
    }

    public ReliableNoticeInfo(Long id) {
        this.id = id;
    }

    public ReliableNoticeInfo(Long id, String noticeId, String jid, boolean status) {
        this.id = id;
        this.noticeId = noticeId;
        this.jid = jid;
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

}

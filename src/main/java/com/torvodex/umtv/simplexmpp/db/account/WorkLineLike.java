/*
 * Holds one like: a database key, the circleId of the post it belongs to, and the userJid of the
 * user who gave it. WorkLineLikeDao maps it to and from its table.
 */
package com.torvodex.umtv.simplexmpp.db.account;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 点赞表对应对象
 */
public class WorkLineLike implements Serializable{
    private Long id;
    private String circleId;//朋友圈Id
    private String userJid;//谁点赞了

    public WorkLineLike() {
    }

    public WorkLineLike(Long id) {
        this.id = id;
    }

    public WorkLineLike(Long id, String circleId, String userJid) {
        this.id = id;
        this.circleId = circleId;
        this.userJid = userJid;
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

    public String getUserJid() {
        return userJid;
    }

    public void setUserJid(String userJid) {
        this.userJid = userJid;
    }

    /**
     * Only userJid is compared, so two likes by one user are equal even when their id or circleId
     * differ. TextUtils.equals also treats two null Jids as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof WorkLineLike){
            WorkLineLike workLineLike = (WorkLineLike) obj;
            if(TextUtils.equals(workLineLike.getUserJid(),getUserJid())){
                return true;
            }
        }
        return false;
    }

    /**
     * Hashes userJid alone to match equals; a null Jid hashes to 0.
     */
    @Override
    public int hashCode() {
        return userJid == null ? 0 : userJid.hashCode();
    }
}

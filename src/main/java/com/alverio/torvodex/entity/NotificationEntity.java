/*
 * Serializable record pairing a notification id with a notice flag and a chat entity; each is a
 * plain field with a getter and a setter.
 */
package com.alverio.torvodex.entity;

import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;

import java.io.Serializable;

public class NotificationEntity implements Serializable {
    /**
     * Fixed version id that Java serialization checks when it reads instances back.
     */
    private static final long serialVersionUID = -829830319440435682L;
    private int notificationId;
    private boolean isNotice;
    private ChatEntity chatEntity;

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public ChatEntity getChatEntity() {
        return chatEntity;
    }

    public void setChatEntity(ChatEntity chatEntity) {
        this.chatEntity = chatEntity;
    }

    public boolean isNotice() {
        return isNotice;
    }

    public void setNotice(boolean isNotice) {
        this.isNotice = isNotice;
    }



}

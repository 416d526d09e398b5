/*
 * Holds one CHAT_INFO row: a conversation id, whether it is shown, and its unread count, with a
 * boxed id that may be null.
 */
package com.torvodex.umtv.simplexmpp.db.account;

/**
 * Entity mapped to table "CHAT_INFO".
 */
public class ChatInfo implements java.io.Serializable {

    private Long id;
    private String conversationId;
    /**
     * A primitive, so it is false until set. Its accessors are getIsDisplay and setIsDisplay
     * rather than isDisplay.
     */
    private boolean isDisplay;
    /**
     * Starts at 0. The setter stores any int, negative ones included, without checks.
     */
    private int unreadCount;

    public ChatInfo() {
    }

    public ChatInfo(Long id) {
        this.id = id;
    }

    public ChatInfo(Long id, String conversationId, boolean isDisplay, int unreadCount) {
        this.id = id;
        this.conversationId = conversationId;
        this.isDisplay = isDisplay;
        this.unreadCount = unreadCount;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public boolean getIsDisplay() {
        return isDisplay;
    }

    public void setIsDisplay(boolean isDisplay) {
        this.isDisplay = isDisplay;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

}

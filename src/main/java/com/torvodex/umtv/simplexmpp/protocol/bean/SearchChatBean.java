/*
 * Holds one chat search hit: an int type, the person, group, phone contact and chat message it
 * concerns, a conversation id and a count of records in its group. Every field is set and read
 * through plain accessors, none is required, and any object field may be null.
 */
package com.torvodex.umtv.simplexmpp.protocol.bean;

import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;

import com.torvodex.umtv.simplexmpp.db.account.GroupInfo;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;

/**
 * This class is Serializable with no declared serialVersionUID, so the runtime computes one from
 * the class shape, and any field change alters it.
 */
public class SearchChatBean implements java.io.Serializable {
    /**
     * 标签，表示类型
     */
    private int type = 0;
    /**
     * 联系人信息
     */
    private PersonInfo personInfo;
    /**
     * 群信息
     */
    private GroupInfo groupInfo;
    /**
     * 该条聊天记录
     */
    private ChatMsg chatMsg;
    /**
     * 会话id
     */
    private String ConversationId;
    /**
     * 联系人通讯录
     */
    private PhoneContact phoneContact;

    public PhoneContact getPhoneContact() {
        return phoneContact;
    }

    public void setPhoneContact(PhoneContact phoneContact) {
        this.phoneContact = phoneContact;
    }


    public String getConversationId() {
        return ConversationId;
    }

    /**
     * The field is named ConversationId with a capital letter, so this assignment needs no this
     * qualifier; the parameter differs from it by case only.
     */
    public void setConversationId(String conversationId) {
        ConversationId = conversationId;
    }

    public ChatMsg getChatMsg() {
        return chatMsg;
    }

    public void setChatMsg(ChatMsg chatMsg) {
        this.chatMsg = chatMsg;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public PersonInfo getPersonInfo() {
        return personInfo;
    }

    public void setPersonInfo(PersonInfo personInfo) {
        this.personInfo = personInfo;
    }

    public GroupInfo getGroupInfo() {
        return groupInfo;
    }

    public void setGroupInfo(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    /**
     * count is declared at the bottom of the class but is an ordinary int field starting at 0.
     */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * 分组中聊天记录的数量
     */
    private int count;
}

/*
 * Serializable bundle of the state a chat detail page keeps: its message list, a member map and
 * the chat entity. Both collections start empty, so the getters return non-null until a setter
 * passes null. Setters store the given reference rather than a copy. Serializing succeeds only if
 * the contained objects are serializable too.
 */
package com.alverio.torvodex.entity;

import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 *  包装聊天信息详情页面保存的对象
 */

public class MsgEntity implements Serializable {
    private static final long serialVersionUID = -1958985724515082130L;
    private List<ChatMsg> chatMsgs = new ArrayList<ChatMsg>();
    /** 如果是群组聊天,memberId为key,personInfo为value */
    private Map<String, PersonInfo> membSumMap = new HashMap<String, PersonInfo>();
    private ChatEntity chatEntity;

    public List<ChatMsg> getChatMsgs() {
        return chatMsgs;
    }

    public void setChatMsgs(List<ChatMsg> chatMsgs) {
        this.chatMsgs = chatMsgs;
    }

    public Map<String, PersonInfo> getMembSumMap() {
        return membSumMap;
    }

    public void setMembSumMap(Map<String, PersonInfo> membSumMap) {
        this.membSumMap = membSumMap;
    }

    public ChatEntity getChatEntity() {
        return chatEntity;
    }

    public void setChatEntity(ChatEntity chatEntity) {
        this.chatEntity = chatEntity;
    }

}

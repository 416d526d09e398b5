/*
 * Collects history chat messages for a response; the list starts empty and setChatMsgs appends to
 * it.
 */
package com.torvodex.umtv.simplexmpp.protocol.chat.response;

import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;

import com.torvodex.umtv.simplexmpp.protocol.common.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 历史消息的Response处理
 *
 */

public class HistoryMsgResponse extends BaseResponse {

    List<ChatMsg> chatMsgs = new ArrayList<>();

    public HistoryMsgResponse() {
    }

    public List<ChatMsg> getChatMsgs() {
        return chatMsgs;
    }

    /**
     * Repeated calls accumulate, and a null argument throws NullPointerException from addAll.
     */
    public void setChatMsgs(List<ChatMsg> chatMsgs) {
        this.chatMsgs.addAll(chatMsgs);
    }

}

/*
 * Converts history query items into a HistoryMsgResponse holding ChatMsg objects, each built by
 * MessageFactory from the item's message string. Null items, empty messages and null conversions
 * are skipped. A null or empty list yields a response with a false state and no message list set.
 */
package com.torvodex.umtv.simplexmpp.protocol.chat.paraser;

import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.protocol.chat.packet.QueryHistoryMsgPacket;
import com.torvodex.umtv.simplexmpp.protocol.chat.response.HistoryMsgResponse;
import com.torvodex.umtv.simplexmpp.protocol.msg.packet.MessageFactory;

import java.util.ArrayList;
import java.util.List;

public class HistoryMsgRespParaser extends HistoryRespParaser {
    @Override
    public Object paraseResponseData(List<QueryHistoryMsgPacket.Item> items) {

        HistoryMsgResponse response = new HistoryMsgResponse();
        if(items == null || items.size() == 0){
            response.setRespState(false);
        }else{
            //封装
            List<ChatMsg> chatMsgs = new ArrayList<ChatMsg>();
            for (QueryHistoryMsgPacket.Item item : items) {
                ChatMsg chatMsg = getChatMsgFromItem(item);
                if(chatMsg != null) chatMsgs.add(chatMsg);
            }
            // State is true for any non-empty input, even when every item was skipped and the list
            // is empty.
            response.setRespState(true);
            response.setChatMsgs(chatMsgs);
        }
        return response;
    }

    /**
     * 从Item数据中分别安装成ChatMsg
     */
    private static ChatMsg getChatMsgFromItem(QueryHistoryMsgPacket.Item item){
        if(item == null || TextUtils.isEmpty(item.getMessage())){
            return null;
        }
        //聊天消息数据实体封装
        return MessageFactory.messageToChatMsg(item.getMessage());
    }
}

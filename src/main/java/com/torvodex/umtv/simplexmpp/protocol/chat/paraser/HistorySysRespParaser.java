/*
 * Converts history query items into a HistorySysResponse holding SystemMsg objects, each built by
 * MessageFactory from the item's message string. Null items, empty messages and null conversions
 * are skipped. A null or empty list yields a response with a false state and no message list set.
 */
package com.torvodex.umtv.simplexmpp.protocol.chat.paraser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.account.SystemMsg;
import com.torvodex.umtv.simplexmpp.protocol.chat.packet.QueryHistoryMsgPacket;
import com.torvodex.umtv.simplexmpp.protocol.chat.response.HistorySysResponse;
import com.torvodex.umtv.simplexmpp.protocol.msg.packet.MessageFactory;

import java.util.ArrayList;
import java.util.List;

public class HistorySysRespParaser extends HistoryRespParaser {
    @Override
    public Object paraseResponseData(List<QueryHistoryMsgPacket.Item> items) {

        HistorySysResponse response = new HistorySysResponse();
        if(items == null || items.size() == 0){
            response.setRespState(false);
        }else{
            //封装
            List<SystemMsg> systemMsgs = new ArrayList<SystemMsg>();
            for (QueryHistoryMsgPacket.Item item : items) {
                SystemMsg systemMsg = getSysMsgFromItem(item);
                if(systemMsg != null) systemMsgs.add(systemMsg);
            }
            // State is true for any non-empty input, even when every item was skipped and the list
            // is empty.
            response.setRespState(true);
            response.setSystemMsgs(systemMsgs);
        }
        return response;
    }

    /**
     * 从Item数据中分别安装成SystemMsg
     */
    private static SystemMsg getSysMsgFromItem(QueryHistoryMsgPacket.Item item){
        if(item == null || TextUtils.isEmpty(item.getMessage())){
            return null;
        }
        //系统消息数据实体封装
        return MessageFactory.messageToSysMsg(item.getMessage());
    }
}

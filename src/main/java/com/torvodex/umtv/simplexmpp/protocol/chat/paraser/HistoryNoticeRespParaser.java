/*
 * Converts history query items into a HistoryNoticeResponse of ReliableNotice objects. Each item's
 * message can expand to several notices through MessageFactory, and all of them are concatenated
 * in item order. The role given at construction decides which notice type the factory is asked
 * for.
 */
package com.torvodex.umtv.simplexmpp.protocol.chat.paraser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.account.ReliableNotice;
import com.torvodex.umtv.simplexmpp.protocol.chat.packet.QueryHistoryMsgPacket;
import com.torvodex.umtv.simplexmpp.protocol.chat.response.HistoryNoticeResponse;
import com.torvodex.umtv.simplexmpp.protocol.msg.packet.MessageFactory;
import com.torvodex.umtv.simplexmpp.protocol.msg.packet.Notice;

import java.util.ArrayList;
import java.util.List;

public class HistoryNoticeRespParaser extends HistoryRespParaser {
    private QueryHistoryMsgPacket.Role role = QueryHistoryMsgPacket.Role.receiver;

    public HistoryNoticeRespParaser(QueryHistoryMsgPacket.Role role){
        this.role = role;
    }

    @Override
    public Object paraseResponseData(List<QueryHistoryMsgPacket.Item> items) {

        HistoryNoticeResponse response = new HistoryNoticeResponse();
        if (items == null || items.size() == 0) {
            response.setRespState(false);
        } else {
            //封装
            List<ReliableNotice> reliableNotices = new ArrayList<ReliableNotice>();
            for (QueryHistoryMsgPacket.Item item : items) {
                // A receiver role asks for notice type notice; any other role, including null,
                // asks for result.
                List<ReliableNotice> reliableNoticeList = getRelNoticeFromItem(item,role== QueryHistoryMsgPacket.Role.receiver?
                        Notice.NoticeType.notice:Notice.NoticeType.result);
                // Null or empty lists from the factory add nothing.
                if (reliableNoticeList != null && reliableNoticeList.size() > 0) {
                    reliableNotices.addAll(reliableNoticeList);
                }
            }
            // State is true for non-empty input even if no notices were produced.
            response.setRespState(true);
            response.setReliableNotices(reliableNotices);
        }
        return response;
    }

    /**
     * 从Item数据中分别安装成可靠通知数据封装
     */
    private static List<ReliableNotice> getRelNoticeFromItem(QueryHistoryMsgPacket.Item item, Notice.NoticeType noticeType) {
        if (item == null || TextUtils.isEmpty(item.getMessage())) {
            return null;
        }
        //可靠通知数据实体封装
        return MessageFactory.messageToNotice(item.getMessage(),noticeType);
    }
}

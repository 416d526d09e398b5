/*
 * Abstract base for parsers that turn a list of history query items into a response object.
 */
package com.torvodex.umtv.simplexmpp.protocol.chat.paraser;

import com.torvodex.umtv.simplexmpp.protocol.chat.packet.QueryHistoryMsgPacket;

import java.util.List;

/**
 * 历史消息查询接口数据解析器
 */
public abstract class HistoryRespParaser {

    public abstract Object paraseResponseData(List<QueryHistoryMsgPacket.Item> items);

}

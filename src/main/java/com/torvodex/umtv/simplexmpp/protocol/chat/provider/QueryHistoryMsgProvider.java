/*
 * Smack IQ provider that collects every item element inside a history query into a
 * QueryHistoryMsgPacket. Each item keeps its jid attribute and its text content as the message
 * string, in document order, until the query end tag is reached.
 */
package com.torvodex.umtv.simplexmpp.protocol.chat.provider;

import com.torvodex.umtv.simplexmpp.protocol.chat.packet.QueryHistoryMsgPacket;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 查询历史消息解析节点
 */
public class QueryHistoryMsgProvider extends IQProvider<QueryHistoryMsgPacket>{

    @Override
    public QueryHistoryMsgPacket parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        QueryHistoryMsgPacket packet = new QueryHistoryMsgPacket("",null);

        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("query".equals(name)) {//查询历史消息节点
                } else if ("item".equals(name)) {//查询消息Item
                    // The jid must be read before nextText, which moves the parser off the start
                    // tag; a missing jid gives null.
                    String jid = parser.getAttributeValue("","jid");
                    // The item must contain only text; nested elements make nextText throw
                    // XmlPullParserException.
                    String message = parser.nextText();
                    QueryHistoryMsgPacket.Item item = new QueryHistoryMsgPacket.Item();
                    item.setMessage(message);
                    item.setJid(jid);
                    packet.getItems().add(item);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                String name = parser.getName();
                if ("query".equals(name)) {
                    done = true;
                }
            }
        }

        return packet;
    }
}

/*
 * Extracts service IDs from history query items whose message strings are XML. Each message is
 * parsed with Smack's XMPP pull parser. The text of its first serviceID element becomes one
 * HistoryServiceResponse item, and messages without one are left out.
 */
package com.torvodex.umtv.simplexmpp.protocol.chat.paraser;

import com.torvodex.umtv.simplexmpp.protocol.chat.packet.QueryHistoryMsgPacket;
import com.torvodex.umtv.simplexmpp.protocol.chat.response.HistoryServiceResponse;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HistoryServiceParaser extends HistoryRespParaser {
    @Override
    public Object paraseResponseData(List<QueryHistoryMsgPacket.Item> items) {

        // Unlike the other history parsers, a null or empty list yields null rather than a
        // response with a false state, so callers must check for null.
        HistoryServiceResponse response = null;
        if(items != null && items.size() > 0){
            response = new HistoryServiceResponse();
            //封装
            for (QueryHistoryMsgPacket.Item item : items) {
                HistoryServiceResponse.Item serviceItem = paraseItemToService(item);
                if(serviceItem != null){
                    response.getItems().add(serviceItem);
                }
            }
        }
        return response;
    }

    /**
     * 解析服务ID
     */
    private HistoryServiceResponse.Item paraseItemToService(QueryHistoryMsgPacket.Item item){
        HistoryServiceResponse.Item serviceItem = null;

        //解析服务ID
        try {
            XmlPullParser parser = PacketParserUtils.newXmppParser();
            // The message text is read as a standalone XML document.
            parser.setInput(new StringReader(item.getMessage()));

            boolean done = false;
            // The loop stops at the first serviceID or at end of document; service elements and
            // anything else are passed over.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("service".equals(name)) {
                        //服务节点
                    }else if ("serviceID".equals(name)) {
                        //创建服务器插入ID
                        String serviceID = parser.nextText();
                        serviceItem = new HistoryServiceResponse.Item();
                        serviceItem.setServiceID(serviceID);
                        done = true;
                    }
                } else if (eventType == XmlPullParser.END_DOCUMENT) {
                    done = true;
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return serviceItem;
    }

}

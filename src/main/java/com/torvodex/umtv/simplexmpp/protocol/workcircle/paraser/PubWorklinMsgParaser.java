/*
 * Turns a pushed workline message into a PubWorklinMsgPacket. The text and code attributes come
 * from the element the parser sits on at entry. The loop then fills one Item from the opt
 * attribute of item and from the momentid, createtime and etag child texts, until item closes.
 */
package com.torvodex.umtv.simplexmpp.protocol.workcircle.paraser;

import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.PubWorklinMsgPacket;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineIQ;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 工作圈消息推送解析类
 */

public class PubWorklinMsgParaser extends WorkLineRespParaser {


    @Override
    public WorkLineIQ parase(XmlPullParser parser) throws XmlPullParserException, IOException {
        PubWorklinMsgPacket.Item item = new PubWorklinMsgPacket.Item();
        boolean done = false;
        // Both attributes are read before the loop, because parser.next moves off the entry
        // element and its attributes are then no longer available.
        String text = parser.getAttributeValue("","text");
        String code = parser.getAttributeValue("","code");
        while (!done){
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG){
                String name = parser.getName();
                // Any tag not listed here is stepped over without effect, and a repeated child
                // simply overwrites the earlier value.
                if ("item".equals(name)){
                    String opt = parser.getAttributeValue("","opt");
                    item.setOpt(opt);
                }else if ("momentid".equals(name)){
                    String momentid = parser.nextText();
                    item.setMomentid(momentid);
                }else if ("createtime".equals(name)){
                    String createtime = parser.nextText();
                    item.setCreatetime(createtime);
                }else if ("etag".equals(name)){
                    String etag = parser.nextText();
                    item.setEtag(etag);
                }
            }else if (eventType == XmlPullParser.END_TAG){
                String name = parser.getName();
                // Only the closing item ends the loop; the end tags of the children are consumed
                // by nextText and never reach this branch.
                if ("item".equals(name)){
                    done = true;
                }
            }
        }

        PubWorklinMsgPacket msgPacket = new PubWorklinMsgPacket("","",item);
        msgPacket.setText(text);
        msgPacket.setCode(code);
        return msgPacket;
    }
}

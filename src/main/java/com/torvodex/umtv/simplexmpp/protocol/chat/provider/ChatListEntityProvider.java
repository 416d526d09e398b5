/*
 * Smack IQ provider that reads a chat-list sync element into a ChatListEntityPacket. The action,
 * dataid and synType attributes come from the element the parser sits on when parse is called.
 * Nested item elements each collect one h header text and any number of r row texts, and a
 * lastAnchor element sets the packet's anchor. The result holds the H/R data that
 * ChatListEntityPespParaser later splits into sync items.
 */
package com.torvodex.umtv.simplexmpp.protocol.chat.provider;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.protocol.chat.packet.ChatListEntityPacket;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 会话列表操作节点
 */
public class ChatListEntityProvider extends IQProvider<ChatListEntityPacket> {
    @Override
    public ChatListEntityPacket parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        ChatListEntityPacket packet = new ChatListEntityPacket("", "", "", "", "");
        // Attributes must be read before the first next() call, while the parser is still on the
        // opening element; a missing attribute gives null.
        String action = parser.getAttributeValue("", "action");
        String dataid = parser.getAttributeValue("", "dataid");
        String synType = parser.getAttributeValue("","synType");
        packet.setAction(action);
        packet.setDataid(dataid);
        packet.setSynType(synType);

        // The type is set to result whatever the incoming stanza carried.
        packet.setType(IQ.Type.result);
        ChatListEntityPacket.Item item = null;

        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (TextUtils.equals(name, "x")) {//会话列表节点
                } else if (TextUtils.equals(name,"item")) {//咨询列表Item
                    // Each item element starts a new entry, which is added to the packet when it
                    // closes.
                    item = new ChatListEntityPacket.Item();
                } else if (TextUtils.equals(name,"h")) {//H：对应字段信息
                    // nextText consumes up to the matching end tag, so h and r end tags never
                    // reach the END_TAG branch; h or r outside an item are read and discarded.
                    String niceName = parser.nextText();
                    if(item != null) item.setH(niceName);
                } else if (TextUtils.equals(name,"r")) {//R：对应字段值
                    String value = parser.nextText();
                    if(item != null )item.getR().add(value);
                }else if(TextUtils.equals(name,"lastAnchor")){//最后一次同步记录点
                    packet.setLastAnchor(parser.nextText());
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                String name = parser.getName();
                // Each item is added when it closes. The loop ends when x closes, leaving the parser on
                // that end tag.
                if (TextUtils.equals(name,"item")) {
                    if(item != null) {
                        packet.getItems().add(item);
                    }
                    item = null;
                } else if (TextUtils.equals(name,"x")) {
                    done = true;
                    // An item still open when x closes is kept rather than lost.
                    if(item != null) {
                        packet.getItems().add(item);
                    }
                }
            }
        }

        return packet;
    }
}

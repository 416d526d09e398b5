/*
 * Smack IQ provider that reads a publish element into a RegisterChatPacket. Each item element,
 * with its from attribute, becomes one RegisterChatPacket.Item, and the jid and action elements
 * that follow fill in the most recent item. Parsing ends when the publish end tag is reached.
 */
package com.torvodex.umtv.simplexmpp.protocol.chat.provider;

import com.torvodex.umtv.simplexmpp.protocol.chat.packet.RegisterChatPacket;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RegisterChatProvider extends IQProvider<RegisterChatPacket> {
    @Override
    public RegisterChatPacket parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        RegisterChatPacket registerChatPacket = new RegisterChatPacket("","",null);
        boolean done = false;

        RegisterChatPacket.Item item = null;
        // orgid is first taken from the element the parser starts on; a nested publish start tag
        // reads it again and replaces it, with null if that tag lacks the attribute.
        registerChatPacket.setOrgId(parser.getAttributeValue("","orgid"));
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("publish".equals(name)){
                    registerChatPacket.setOrgId(parser.getAttributeValue("","orgid"));
                    continue;
                }
                // jid and action elements met before any item element are read and discarded.
                if("jid".equals(name)){
                    String jid = parser.nextText();
                    if(item != null)
                        item.setJid(jid);
                    continue;
                }
                if("action".equals(name)){
                    int action = DataParseUtil.parseInt(parser.nextText());
                    if(item != null)
                        item.setAction(action);
                    continue;
                }
                if("item".equals(name))
                {
                    String from = parser.getAttributeValue("","from");
                    item = new RegisterChatPacket.Item();
                    item.setFrom(from);
                    // The item is added as soon as it opens, so later jid and action values fill
                    // it through the same reference.
                    registerChatPacket.getItems().add(item);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                String name = parser.getName();
                if ("publish".equals(name)) {
                    done = true;
                }
            }
        }
        return registerChatPacket;
    }
}

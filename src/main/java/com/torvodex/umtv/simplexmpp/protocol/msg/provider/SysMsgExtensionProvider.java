/*
 * Parses a sys extension element into a SysMsgExtensionPacket. The orgid attribute is read from
 * the start tag, then a pull loop puts each known child element's text onto the packet. The body
 * element is handled in two steps: a MessageBody is created at its start tag and filled from
 * locals at its end tag. The loop stops at the closing sys tag.
 */
package com.torvodex.umtv.simplexmpp.protocol.msg.provider;

import com.torvodex.umtv.simplexmpp.protocol.msg.packet.SysMsgExtensionPacket;
import com.torvodex.umtv.simplexmpp.protocol.msg.packet.MessageBody;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SysMsgExtensionProvider extends ExtensionElementProvider<SysMsgExtensionPacket> {

    @Override
    public SysMsgExtensionPacket parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {

        SysMsgExtensionPacket extensionPacket = new SysMsgExtensionPacket();
        MessageBody messageBody = null;

        boolean done = false;

        int contentType = 0;
        String content = "";
        int time = 0;
        long fileSize = 0;
        String fileName = "";
        // Read before the loop, while the parser is still on the sys start tag.
        String orgid = parser.getAttributeValue("", "orgid");
        extensionPacket.setOrgid(orgid);
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();

                if ("operator".equals(name)) {
                    // Keeps only the text before the first slash, e.g. "user@host/phone" becomes
                    // "user@host". Text with no slash is kept whole.
                    extensionPacket.setOperator(parser.nextText().split("/")[0]);
                } else if ("date".equals(name)) {
                    extensionPacket.setDate(parser.nextText());
                } else if ("id".equals(name)) {
                    extensionPacket.setId(parser.nextText());
                } else if ("sequence".equals(name)) {
                    // The text is parsed as an int and widened to long for the setter.
                    extensionPacket.setSequence(DataParseUtil.parseInt(parser.nextText()));
                } else if ("status".equals(name)) {
                    extensionPacket.setStatus(DataParseUtil.parseInt(parser.nextText()));
                } else if ("body".equals(name)) {
                    // The body is attached to the packet at once, so the packet has a body even
                    // when the element is empty. Its fields are set at the body end tag.
                    messageBody = new MessageBody();
                    extensionPacket.setBody(messageBody);
                } else if ("content".equals(name)) {
                    // content, contentType, fileName, time and fileSize are matched by name
                    // wherever they appear and held in locals until the body closes. Any field
                    // missing from the XML keeps its starting value, e.g. time 0 and fileName "".
                    content = parser.nextText();
                } else if ("contentType".equals(name)) {
                    contentType = DataParseUtil.parseInt(parser.nextText());
                } else if ("fileName".equals(name)) {
                    fileName = parser.nextText();
                } else if ("time".equals(name)) {
                    time = DataParseUtil.parseInt(parser.nextText());
                } else if ("fileSize".equals(name)) {
                    fileSize = DataParseUtil.parseLong(parser.nextText());
                }
            } else if (eventType == XmlPullParser.END_TAG) {

                if ("body".equals(parser.getName())) {
                    // messageBody is null only when a body end tag arrives without a body start
                    // tag having been seen.
                    if (messageBody != null) {
                        messageBody.setContent(content);
                        messageBody.setContentType(contentType);
                        messageBody.setFileName(fileName);
                        messageBody.setTime(time);
                        messageBody.setFileSize(fileSize);
                    }
                } else if (SysMsgExtensionPacket.ELEMENT.equals(parser.getName())) {
                    done = true;
                }
            }
        }
        return extensionPacket;
    }
}

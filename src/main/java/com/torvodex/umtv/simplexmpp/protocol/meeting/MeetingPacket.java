package com.torvodex.umtv.simplexmpp.protocol.meeting;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An IQ of the meeting SDK ({@code <meeting xmlns="meeting.star" action=..>...</meeting>}). The
 * SDK builds and reads these itself, so the packet keeps the element's attributes and content as
 * received and gives them back unchanged in toXML.
 */
public class MeetingPacket extends IQ {

    public static final String ELEMENT = "meeting";
    public static final String NAME_SPACE = "meeting.star";

    private final Map<String, String> attributes = new LinkedHashMap<>();
    private CharSequence content = "";

    public MeetingPacket() {
        super(ELEMENT, NAME_SPACE);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            xml.attribute(attribute.getKey(), attribute.getValue());
        }
        xml.rightAngleBracket();
        xml.append(content);
        return xml;
    }

    public static class Provider extends IQProvider<MeetingPacket> {

        @Override
        public MeetingPacket parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException {
            MeetingPacket packet = new MeetingPacket();
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                if (!"xmlns".equals(parser.getAttributeName(i))) {
                    packet.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                }
            }
            // every child element (parseContent keeps only the first: a member list would lose all but one member)
            StringBuilder content = new StringBuilder();
            while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > initialDepth) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    content.append(PacketParserUtils.parseElement(parser));
                }
            }
            packet.content = content;
            return packet;
        }
    }
}

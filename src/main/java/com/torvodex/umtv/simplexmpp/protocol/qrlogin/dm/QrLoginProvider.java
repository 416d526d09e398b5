/*
 * Walks the events under the scan element until its own end tag. Header attributes become packet
 * headers, and each item's name attribute picks the entry whose text and remaining attributes are
 * stored. Other elements are passed over. A header or item nested inside them is still read, since
 * names are matched at any depth.
 */
package com.torvodex.umtv.simplexmpp.protocol.qrlogin.dm;

import java.io.IOException;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses {@code <scan xmlns="scan.star">} into a QrLoginPacket (see there for the shape).
 */
public class QrLoginProvider extends IQProvider<QrLoginPacket> {

    @Override
    public QrLoginPacket parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException {
        QrLoginPacket packet = new QrLoginPacket();
        packet.setAction(parser.getAttributeValue("", "action"));
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if ("header".equals(parser.getName())) {
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        packet.setItemHeader(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                } else if ("item".equals(parser.getName())) {
                    String name = parser.getAttributeValue("", "name");
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if (!"name".equals(parser.getAttributeName(i))) {
                            // Attributes go in before the text: setItemValueHeader adds an empty
                            // placeholder that setItemValue then overwrites.
                            packet.setItemValueHeader(name, parser.getAttributeName(i), parser.getAttributeValue(i));
                        }
                    }
                    // nextText moves to the item's end tag; an item holding child elements makes
                    // it throw XmlPullParserException.
                    packet.setItemValue(name, parser.nextText());
                }
            } else if (eventType == XmlPullParser.END_TAG && parser.getDepth() == initialDepth) {
                return packet;
            } else if (eventType == XmlPullParser.END_DOCUMENT) {
                return packet;
            }
        }
    }
}

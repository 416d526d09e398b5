/*
 * Pulls events after the inform start tag and picks the packet type from the action attribute. It
 * attaches each item element, and the param elements under it, and stops at the closing inform
 * tag.
 */
package com.torvodex.umtv.simplexmpp.protocol.inform.provider;

import com.torvodex.umtv.simplexmpp.protocol.inform.informs.InformItem;
import com.torvodex.umtv.simplexmpp.protocol.inform.packet.InformIQ;
import com.torvodex.umtv.simplexmpp.protocol.inform.packet.NotifyInformPacket;

import java.io.IOException;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads an inform IQ: a notify action into a NotifyInformPacket with its items, any other action
 * into a bare InformIQ. Reads up to the closing inform tag.
 */
public class InformProvider extends IQProvider<InformIQ> {

    @Override
    public InformIQ parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException {
        String action = parser.getAttributeValue("", "action");
        InformIQ iq = NotifyInformPacket.ACTION.equals(action) ? new NotifyInformPacket() : new InformIQ(action);
        // Holds the latest item seen, so each param goes to the item opened just before it; a
        // param before any item is skipped.
        InformItem item = null;
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if ("item".equals(parser.getName())) {
                    item = new InformItem();
                    item.setNotifytype(parser.getAttributeValue("", "notifytype"));
                    // For any other action the item is still built and its params read, but it is
                    // not kept.
                    if (iq instanceof NotifyInformPacket) {
                        ((NotifyInformPacket) iq).getInformItems().add(item);
                    }
                } else if ("param".equals(parser.getName()) && item != null) {
                    String name = parser.getAttributeValue("", "name");
                    // Params are stored by name in a HashMap, so a repeated name keeps only its
                    // last value; the class comment's example leaves schoolid mapped to 12.
                    item.getParam().put(name, parser.nextText());
                }
            } else if (eventType == XmlPullParser.END_TAG && InformIQ.ELEMENT.equals(parser.getName())) {
                done = true;
            }
        }
        return iq;
    }
}

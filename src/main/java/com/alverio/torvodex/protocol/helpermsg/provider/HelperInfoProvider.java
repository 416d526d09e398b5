/*
 * Turns the helper's profile reply into a HelperInfoPacket. The parse loop remembers the
 * comma-separated header from h; when an r follows, toItem maps each row value to the field its
 * header column names. The loop ends at the end tag of HelperInfoPacket.ELEMENT.
 */
package com.alverio.torvodex.protocol.helpermsg.provider;

import com.alverio.torvodex.protocol.helpermsg.packet.HelperInfoPacket;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.io.IOException;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the helper's profile, {@code <sec xmlns="sec.star"><item type="1"><h>avator,name,sex,..</h>
 * <r>..</r></item></sec>}, the columns HelperInfoPacket.Item writes, into a HelperInfoPacket.
 */
public class HelperInfoProvider extends IQProvider<HelperInfoPacket> {

    @Override
    public HelperInfoPacket parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException {
        HelperInfoPacket packet = new HelperInfoPacket();
        // The item starts as null, so a reply with no r row leaves it null, and getHelperInfo
        // reports that as a failure.
        packet.setItem(null);
        // The header is empty until an h is read. An r that comes before any h maps no columns and
        // gives an empty Item.
        String[] head = new String[0];
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if ("h".equals(parser.getName())) {
                    // The -1 limit keeps trailing empty columns so that header and row stay
                    // aligned; for example, "a,b," splits into three values.
                    head = parser.nextText().split(",", -1);
                } else if ("r".equals(parser.getName())) {
                    // Each r replaces the item, so when there are several rows the last one wins.
                    packet.setItem(toItem(head, parser.nextText().split(",", -1)));
                }
            } else if (eventType == XmlPullParser.END_TAG && HelperInfoPacket.ELEMENT.equals(parser.getName())) {
                done = true;
            }
        }
        return packet;
    }

    private static HelperInfoPacket.Item toItem(String[] head, String[] row) {
        HelperInfoPacket.Item item = new HelperInfoPacket.Item();
        // Only the positions both arrays have are read. With a four-column header and three
        // values, the fourth column is ignored; unknown header names fall through to default.
        for (int i = 0; i < head.length && i < row.length; i++) {
            String value = row[i];
            switch (head[i].trim()) {
                case "avator": item.setAvator(value); break;
                case "name": item.setName(value); break;
                case "sex": item.setSex(DataParseUtil.parseInt(value)); break;
                case "birthday": item.setBirthday(value); break;
                case "hometown": item.setHometown(value); break;
                case "address": item.setAddress(value); break;
                case "area": item.setArea(value); break;
                case "school": item.setSchool(value); break;
                default: break;
            }
        }
        return item;
    }
}

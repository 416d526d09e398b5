/*
 * Parses an IQ child element into a CommonInfoPacket by pulling XML events until the end tag of an
 * operate element. Status, text and code are first read from the attributes of the element the
 * parser starts on, and the attributes of any operate start tag met later replace them. Each item
 * element becomes an Item on the packet. Each table after it is attached to the latest item, and h
 * and r elements fill the latest table as its header and rows.
 */
package com.torvodex.umtv.simplexmpp.protocol.common.provider;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.CommonInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Row;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CommonInfoProvider extends IQProvider<CommonInfoPacket> {

    /**
     * Always returns a packet of type result, whatever the stanza type. A missing attribute makes
     * getAttributeValue return null, and that null is passed to the matching setter.
     */
    @Override
    public CommonInfoPacket parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        CommonInfoPacket packet = new CommonInfoPacket(IQ.Type.result);
        String status = parser.getAttributeValue("", "status");
        String text = parser.getAttributeValue("", "text");
        String code = parser.getAttributeValue("", "code");
        packet.setStatus(status);
        packet.setText(text);
        packet.setCode(code);
        // These track the most recently opened item and table and are never reset at end tags. An
        // h or r that comes after a new item but before its first table therefore still lands in
        // the previous item's table.
        Item item = null;
        Table table = null;
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                // Unknown attribute names are ignored, and a matched one overwrites the value read
                // before the loop.
                if (TextUtils.equals(name, "operate")) {
                    int count = parser.getAttributeCount();
                    for (int i = 0; i < count; i++) {
                        String attributeName = parser.getAttributeName(i);
                        String attributeValue = parser.getAttributeValue(i);
                        if (TextUtils.equals(attributeName, "status")) {
                            packet.setStatus(attributeValue);
                        }
                        if (TextUtils.equals(attributeName, "text")) {
                            packet.setText(attributeValue);
                        }
                        if (TextUtils.equals(attributeName, "code")) {
                            packet.setCode(attributeValue);
                        }
                    }
                } else if (TextUtils.equals(name, "item")) {
                    // The item joins the packet before its attributes are read, so an item with no
                    // recognized attributes is still kept with its fields unset.
                    item = new Item();
                    packet.getItems().add(item);
                    int count = parser.getAttributeCount();
                    for (int j = 0; j < count; j++) {
                        String attributeName = parser.getAttributeName(j);
                        String attributeValue = parser.getAttributeValue(j);
                        if (TextUtils.equals(attributeName, "etag")) {
                            item.setEtag(attributeValue);
                        }
                        if (TextUtils.equals(attributeName, "status")) {
                            item.setStatus(attributeValue);
                        }
                        if (TextUtils.equals(attributeName, "text")) {
                            item.setText(attributeValue);
                        }
                        if (TextUtils.equals(attributeName, "desp")) {
                            item.setDesp(attributeValue);
                        }
                        if (TextUtils.equals(attributeName, "code")) {
                            item.setCode(attributeValue);
                        }
                        if (TextUtils.equals(attributeName, "hash-key")) {
                            item.setHashKey(attributeValue);
                        }
                        if (TextUtils.equals(attributeName, "hash-value")) {
                            item.setHashValue(attributeValue);
                        }
                    }
                } else if (TextUtils.equals(name, "table")) {
                    table = new Table();
                    // A table seen before any item is still created and filled by later h and r
                    // elements, but it is attached to nothing and so does not appear in the
                    // packet.
                    if (item != null) {
                        item.getTables().add(table);
                    }
                } else {
                    // Every other element is treated as text only. nextText leaves the parser on
                    // that element's end tag, so the loop never sees that tag, and an element with
                    // child elements makes nextText throw.
                    String value = parser.nextText();
                    if (TextUtils.equals(name, "h")) {
                        if (table != null) {
                            table.setH(value);
                        }
                    } else if (TextUtils.equals(name, "r")) {
                        if (table != null) {
                            Row row = new Row();
                            row.setrValue(value);
                            table.getR().add(row);
                        }
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                // Only the operate end tag stops the loop; end tags of item, table and other
                // elements are passed over.
                if (TextUtils.equals(parser.getName(), "operate")) {
                    done = true;
                }
            }
        }
        return packet;
    }
}

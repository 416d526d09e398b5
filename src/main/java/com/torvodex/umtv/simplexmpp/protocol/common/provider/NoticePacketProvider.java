/*
 * Parses a notify payload into a NoticePacket of NoticeItem entries, pulling events until the
 * notify end tag. Each item element contributes one NoticeItem built from its action-code,
 * action-text, org-id and dept-id attributes, and other elements are read past as text. The same
 * loop exists twice: parseNoticeIQ is a static entry point that needs no provider instance, while
 * parse is the Smack IQProvider hook. The two bodies are identical, so a change to one must be
 * copied to the other to keep them parsing alike.
 */
package com.torvodex.umtv.simplexmpp.protocol.common.provider;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.NoticeItem;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.NoticePacket;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Row;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NoticePacketProvider extends IQProvider<NoticePacket> {
    /**
     * Declared to throw Exception, so callers must catch broadly, even though the body only raises
     * the XmlPullParser and IO errors that next and nextText can throw.
     */
    public static IQ parseNoticeIQ(XmlPullParser parser) throws Exception {
        NoticePacket packet = new NoticePacket();
        Table table = null;
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (TextUtils.equals(name, "notify")) {
                    // nothing to read from the notify element itself
                } else if (TextUtils.equals(name, "item")) {
                    // Each item element gets its own NoticeItem, added before its attributes are
                    // read, so an item with no recognized attributes is still listed.
                    NoticeItem item = new NoticeItem();
                    packet.getItems().add(item);
                    int count = parser.getAttributeCount();
                    for (int j = 0; j < count; j++) {
                        String attributeName = parser.getAttributeName(j);
                        String attributeValue = parser.getAttributeValue(j);
                        // action-code is stored through setType, so the item's type holds the
                        // action code value.
                        if (TextUtils.equals(attributeName, "action-code")) {
                            item.setType(attributeValue);
                        }
                        if (TextUtils.equals(attributeName, "action-text")) {
                            item.setActionText(attributeValue);
                        }
                        if (TextUtils.equals(attributeName, "org-id")) {
                            item.setOrgId(attributeValue);
                        }
                        if (TextUtils.equals(attributeName, "dept-id")) {
                            item.setDepartmentInfoID(attributeValue);
                        }
                    }
                } else {
                    // Elements other than notify and item must hold only text. nextText moves to
                    // their end tag and throws if the element has child elements.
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
                // Stops at the first notify end tag; end tags of item and other elements are
                // passed over.
                if (TextUtils.equals(parser.getName(), "notify")) {
                    done = true;
                }
            }
        }
        return packet;
    }

    @Override
    public NoticePacket parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        // Same steps as parseNoticeIQ, but with the narrower exception list that the IQProvider
        // signature declares.
        NoticePacket packet = new NoticePacket();
        Table table = null;
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (TextUtils.equals(name, "notify")) {
                    // nothing to read from the notify element itself
                } else if (TextUtils.equals(name, "item")) {
                    NoticeItem item = new NoticeItem();
                    packet.getItems().add(item);
                    int count = parser.getAttributeCount();
                    for (int j = 0; j < count; j++) {
                        String attributeName = parser.getAttributeName(j);
                        String attributeValue = parser.getAttributeValue(j);
                        if (TextUtils.equals(attributeName, "action-code")) {
                            item.setType(attributeValue);
                        }
                        if (TextUtils.equals(attributeName, "action-text")) {
                            item.setActionText(attributeValue);
                        }
                        if (TextUtils.equals(attributeName, "org-id")) {
                            item.setOrgId(attributeValue);
                        }
                        if (TextUtils.equals(attributeName, "dept-id")) {
                            item.setDepartmentInfoID(attributeValue);
                        }
                    }
                } else {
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
                if (TextUtils.equals(parser.getName(), "notify")) {
                    done = true;
                }
            }
        }
        return packet;
    }
}

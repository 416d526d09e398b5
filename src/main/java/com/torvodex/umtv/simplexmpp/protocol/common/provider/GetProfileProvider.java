/*
 * Parses a profile search reply into a SearchProfilePacket, walking the XML the same way as the
 * parent provider but reading only etag, status, text and desp on each item. While building items
 * and tables it also keeps the last h text and the text of every r inside a table as plain
 * strings. When the operate end tag arrives, paraseToMaps splits the header and rows on commas
 * into one map per row. Each map then becomes a PersonInfo, read by column name. The parent parse
 * is never called, so changes made there do not reach this class.
 */
package com.torvodex.umtv.simplexmpp.protocol.common.provider;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Row;
import com.torvodex.umtv.simplexmpp.protocol.org.packet.SearchProfilePacket;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Overrides parse with a narrower return type, which compiles only because SearchProfilePacket is
 * a subtype of CommonInfoPacket.
 */
public class GetProfileProvider extends CommonInfoProvider {
    @Override
    public SearchProfilePacket parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        SearchProfilePacket packet = new SearchProfilePacket(IQ.Type.result);
        String status = parser.getAttributeValue("", "status");
        String text = parser.getAttributeValue("", "text");
        String code = parser.getAttributeValue("", "code");
        packet.setStatus(status);
        packet.setText(text);
        packet.setCode(code);
        // h starts empty and is overwritten by each h element. With several tables, only the last
        // header is used for all collected rows.
        String h = "";
        List<String> rValues = new ArrayList<>();
        Item item = null;
        Table table = null;
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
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
                    }
                } else if (TextUtils.equals(name, "table")) {
                    table = new Table();
                    if (item != null) {
                        item.getTables().add(table);
                    }
                } else {
                    String value = parser.nextText();
                    if (TextUtils.equals(name, "h")) {
                        if (table != null) {
                            table.setH(value);
                        }
                        // The header is kept even when no table is open, unlike rows, which are
                        // collected only inside a table.
                        h = DataParseUtil.parseString(value);
                    } else if (TextUtils.equals(name, "r")) {
                        if (table != null) {
                            Row row = new Row();
                            row.setrValue(value);
                            table.getR().add(row);
                            rValues.add(DataParseUtil.parseString(value));
                        }
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (TextUtils.equals(parser.getName(), "operate")) {
                    done = true;
                    // Conversion waits for the operate end so that rows from every table have been
                    // collected; the resulting list is handed to setPersonInfos.
                    List<Map<String, String>> maps = paraseToMaps(h, rValues);
                    if (maps == null) {
                        break;
                    }
                    List<PersonInfo> personInfos = new ArrayList<>();
                    for (Map<String, String> map : maps) {
                        PersonInfo personInfo = new PersonInfo();
                        // Each field is read by header column name. A column missing from the
                        // header, or one past the end of a short row, passes null to the
                        // DataParseUtil call.
                        personInfo.setProfileId(DataParseUtil.parseLong(map.get("profile-id")));
                        personInfo.setHeadIconUrl(DataParseUtil.parseString(map.get("avatar")));
                        personInfo.setName(DataParseUtil.parseString(map.get("name")));
                        personInfo.setSex(DataParseUtil.parseInt(map.get("sex")));
                        personInfo.setMobile(DataParseUtil.parseString(map.get("mobile")));
                        personInfo.setActived(DataParseUtil.parseInt(map.get("actived")));
                        personInfo.setImproved(DataParseUtil.parseInt(map.get("improved")));
                        personInfos.add(personInfo);
                    }
                    packet.setPersonInfos(personInfos);
                }
            }
        }
        return packet;
    }

    // Turns the comma separated header and rows into one map per row, keyed by header column
    private List<Map<String, String>> paraseToMaps(String h, List<String> rValues) {
        List<Map<String, String>> values = new ArrayList<>();
        // An empty header or an empty row list yields an empty list rather than null.
        boolean isInvalid = TextUtils.isEmpty(h) || (rValues == null) | (rValues.size() == 0);
        if (!isInvalid) {
            // The limit of -1 keeps trailing empty strings. A header of profile-id,name,sex with a
            // row of 7,,1 gives profile-id=7, name as an empty string and sex=1, while a row of 7
            // alone gives only profile-id=7. Row values beyond the header are dropped because j
            // stops at the shorter array.
            String[] keys = h.split(",", -1);
            for (int i = 0; i < rValues.size(); i++) {
                String rValue = rValues.get(i);
                String[] cvalues = rValue.split(",", -1);
                Map<String, String> map = new HashMap<>();
                for (int j = 0; j < keys.length && j < cvalues.length; j++) {
                    map.put(keys[j], cvalues[j]);
                }
                values.add(map);
            }
        }
        return values;
    }
}

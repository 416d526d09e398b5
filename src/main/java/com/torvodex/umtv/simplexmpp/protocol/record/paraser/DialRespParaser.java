/*
 * Reads a dial-record response into a DialRecordPacket. The packet's Table gets one header string
 * from the h element and a list of row strings from the r elements, in document order. Parsing
 * stops at the first closing item tag, and the rows collected so far are stored in the table at
 * that point. Header and rows stay raw strings, in the comma-separated shape that DialResponse's
 * methods split.
 */
package com.torvodex.umtv.simplexmpp.protocol.record.paraser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.protocol.record.packet.DialRecordPacket;
import com.torvodex.umtv.simplexmpp.protocol.record.packet.RecordIQ;
import com.torvodex.umtv.simplexmpp.protocol.record.packet.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DialRespParaser extends RecordRespParaser {
    @Override
    public RecordIQ parase(XmlPullParser parser) throws XmlPullParserException, IOException {
        DialRecordPacket packet = new DialRecordPacket("", "", 0, null);
        // The table belongs to the packet, so fields set on it here appear in the returned packet
        // with no further assignment.
        Table table = packet.getTable();
        String tag;
        boolean isFinish = false;
        List<String> rs = new ArrayList<>();
        while (!isFinish) {

            int eventType = parser.next();
            switch (eventType) {
                case XmlPullParser.END_TAG:
                    tag = parser.getName();
                    if (TextUtils.equals(tag, "item")) {
                        table.setR(rs);
                        isFinish = true;

                    }
                    break;
                case XmlPullParser.START_TAG:
                    tag = parser.getName();
                    // A second h element replaces the first, while each r element adds one row.
                    // Any other element is skipped.
                    if (TextUtils.equals(tag, "h")) {
                        String tempH = parser.nextText();
                        table.setH(tempH);
                    }
                    else if (TextUtils.equals(tag, "r")) {
                        String r = parser.nextText();
                        rs.add(r);
                    }
                    break;
                default:
                    break;
            }
        }
        return packet;
    }

}

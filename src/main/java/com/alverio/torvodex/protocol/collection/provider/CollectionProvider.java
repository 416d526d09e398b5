/*
 * Parses an incoming collection IQ. When the oper attribute of the current start tag is "report",
 * it returns a ReportInfoPacket with empty fields and skips the element's whole content; otherwise
 * it returns null without moving the parser.
 */
package com.alverio.torvodex.protocol.collection.provider;

import android.text.TextUtils;

import com.alverio.torvodex.protocol.collection.packet.CollectionPacket;
import com.alverio.torvodex.protocol.collection.packet.ReportInfoPacket;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CollectionProvider extends IQProvider<CollectionPacket> {

    @Override
    public CollectionPacket parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException,
            SmackException {
        boolean done = false;
        String oper = parser.getAttributeValue("","oper");
        CollectionPacket reportInfoPacket = null;
        // TextUtils.equals accepts a null attribute, so a missing oper falls through to the null
        // result.
        if(TextUtils.equals(oper,CollectionPacket.oper)){
            reportInfoPacket = new ReportInfoPacket("","","","");
            // Child tags are read and dropped: for <collection oper="report"><a/></collection> the
            // loop passes a's start and end tags and stops on the closing collection tag, leaving
            // the parser there.
            while (!done) {
                int eventType = parser.next();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        break;
                    case XmlPullParser.END_TAG:
                        if (CollectionPacket.ELEMENT.equals(parser.getName())) {
                            done = true;
                        }
                        break;
                }
            }
        }

        return reportInfoPacket;
    }
}

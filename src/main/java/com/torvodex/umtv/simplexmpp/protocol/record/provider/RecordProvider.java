/*
 * Smack IQ provider for record IQs. It reads the action attribute of the element and hands the
 * rest of the parsing to the parser registered for that action. For an action with no parser, it
 * returns a bare RecordIQ carrying only the action, and no child elements are consumed here.
 */
package com.torvodex.umtv.simplexmpp.protocol.record.provider;

import com.torvodex.umtv.simplexmpp.protocol.record.packet.RecordIQ;
import com.torvodex.umtv.simplexmpp.protocol.record.paraser.RecordRespParaser;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RecordProvider extends IQProvider<RecordIQ> {

    @Override
    public RecordIQ parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        // This IQ is returned only when no parser matches. A matching parser builds its own
        // packet, and the action is not copied onto that packet here.
        RecordIQ iq = new RecordIQ("");
        String action = parser.getAttributeValue("", "action");
        iq.setAction(action);
        RecordRespParaser paraser = RecordParaserManager.getParaser(action);
        if (paraser != null) {
            return paraser.parase(parser);
        }
        return iq;
    }
}

/*
 * Reads the body of a setClientLog log element into a LogLevelPacket, taking the text of a level
 * child as the level.
 */
package com.alverio.torvodex.protocol.log.paraser;

import com.alverio.torvodex.protocol.log.packet.LogBasePacket;
import com.alverio.torvodex.protocol.log.packet.LogLevelPacket;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LogLevelParaser extends LogBaseParaser
{
    public LogBasePacket paraseData(XmlPullParser parser) throws XmlPullParserException, IOException,
            SmackException
    {
        LogLevelPacket log_packet = new LogLevelPacket();
        boolean done = false;
        String logLevel = "";
        // Pulls events until the closing log tag. Other elements are passed over, and if several
        // level elements appear, the last one wins.
        while (!done)
        {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG)
            {
                String logNode = parser.getName();
                if ("level".equals(logNode)) {
                    String jidStr = DataParseUtil.parseString(parser.nextText());
                    logLevel = jidStr;
                }
            } else if (eventType == XmlPullParser.END_TAG)
            {
                if ("log".equals(parser.getName()))
                {
                    done = true;
                    // The level is set only at the closing tag, so a body with no level element
                    // gives the empty string rather than leaving the field unset.
                    log_packet.setLogLevel(logLevel);
                }
            }
        }
        return log_packet;
    }
}

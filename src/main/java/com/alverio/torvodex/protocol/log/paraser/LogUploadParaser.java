/*
 * Reads the body of an uploadClientLog log element into a LogUploadPacket. The log-server-url,
 * log-type, start-time and end-time children fill the URL, the level and the two times, and they
 * are copied in only once the closing log tag is reached.
 */
package com.alverio.torvodex.protocol.log.paraser;

import com.alverio.torvodex.protocol.log.packet.LogBasePacket;
import com.alverio.torvodex.protocol.log.packet.LogUploadPacket;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LogUploadParaser extends LogBaseParaser
{
    public LogBasePacket paraseData(XmlPullParser parser) throws XmlPullParserException, IOException,
            SmackException
    {
        LogUploadPacket logUploadPacket = new LogUploadPacket();
        boolean done = false;
        String logLevel = "";
        String logServerUrl = "";
        String startTime = "";
        String endTime = "";
        // Loops over pull events until the closing log tag. Unknown children are passed over, and
        // a repeated child overwrites the earlier value.
        while (!done)
        {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG)
            {
            	String node = parser.getName();
                if ("log-server-url".equals(node))
                {
                	logServerUrl = DataParseUtil.parseString(parser.nextText());
                }else if("log-type".equals(node))
                {
                	// log-type carries the level, matching the name LogUploadPacket writes it
                	// under.
                	logLevel = DataParseUtil.parseString(parser.nextText());
                }else if("start-time".equals(node))
                {
                	startTime = DataParseUtil.parseString(parser.nextText());
                }else if("end-time".equals(node))
                {
                	endTime =  DataParseUtil.parseString(parser.nextText());
                }
            } 
            else if (eventType == XmlPullParser.END_TAG)
            {
                if ("log".equals(parser.getName()))
                {
                    done = true;
                    // All four fields are set together here, so any child that was absent comes
                    // out as the empty string, not the null a freshly built LogUploadPacket holds.
                    logUploadPacket.setLogLevel(logLevel);
                    logUploadPacket.setLogServerUrl(logServerUrl);
                    logUploadPacket.setLogStartTime(startTime);
                    logUploadPacket.setLogEndTime(endTime);
                }
            }
        }
        return logUploadPacket;
    }
}

/*
 * Common type for the log parsers that LogPacketProvider picks by operation. This base returns
 * null, and subclasses override paraseData to read one packet.
 */
package com.alverio.torvodex.protocol.log.paraser;

import com.alverio.torvodex.protocol.log.packet.LogBasePacket;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LogBaseParaser
{
    public LogBasePacket paraseData(XmlPullParser parser) throws XmlPullParserException, IOException,
            SmackException {
        return null;
    }
}

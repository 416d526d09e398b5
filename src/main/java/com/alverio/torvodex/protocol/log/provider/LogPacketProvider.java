/*
 * Smack IQ provider for log stanzas. parse reads the oper attribute of the opening element and
 * hands the rest of the element to the parser for that operation: setClientLog goes to
 * LogLevelParaser and uploadClientLog goes to LogUploadParaser.
 */
package com.alverio.torvodex.protocol.log.provider;

import android.text.TextUtils;

import com.alverio.torvodex.protocol.log.packet.LogBasePacket;
import com.alverio.torvodex.protocol.log.packet.LogLevelPacket;
import com.alverio.torvodex.protocol.log.packet.LogUploadPacket;
import com.alverio.torvodex.protocol.log.paraser.LogBaseParaser;
import com.alverio.torvodex.protocol.log.paraser.LogLevelParaser;
import com.alverio.torvodex.protocol.log.paraser.LogUploadParaser;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** 日志文件发送、更改等
 */
public class LogPacketProvider extends IQProvider<LogBasePacket>
{
    public  LogPacketProvider()
    {
        super();
    }

    /**
     * Parses a log packet, choosing the parser by its oper attribute, e.g.
     * <pre>
     * &lt;log oper="setClientLog" xmlns="log.star"&gt;&lt;/log&gt;
     * </pre>
     */
    @Override
    public LogBasePacket parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException,
            IOException, SmackException
    {
        LogBasePacket log_packet = null;
        LogBaseParaser logBaseParaser = null;
        // The parser still sits on the opening log tag at this point, so the attribute can be read
        // before the chosen parser moves past it.
        String operator = parser.getAttributeValue("", "oper");
        if(TextUtils.equals(operator, LogLevelPacket.CLIENT_LOG_LEVEL))
        {
            logBaseParaser = new LogLevelParaser();
        }
        else if(TextUtils.equals(operator, LogUploadPacket.CLIENT_UPDATE_LOG))
        {
            logBaseParaser = new LogUploadParaser();
        }
        // For any other or missing oper no parser is chosen, nothing more is read from the stream,
        // and null is returned.
        if(logBaseParaser != null)
        {
            log_packet = logBaseParaser.paraseData(parser);
        }
        return log_packet;
    }
}

/*
 * Builds the setClientLog log request. Its only child is a level element holding the log level,
 * and that element is left out when the level is null or empty, which leaves the body empty.
 */
package com.alverio.torvodex.protocol.log.packet;

import android.text.TextUtils;

import org.jivesoftware.smack.util.XmlStringBuilder;

/** 日志级别设置
 */
public class LogLevelPacket extends LogBasePacket
{
    public static final String CLIENT_LOG_LEVEL = "setClientLog";
    private String logLevel = "";

    public String getLogLevel()
    {
        return logLevel;
    }

    public void setLogLevel(String logLevel)
    {
        this.logLevel = logLevel;
    }

    @Override
    public String getChildXml()
    {
        XmlStringBuilder buf = new XmlStringBuilder();

        if (!TextUtils.isEmpty(logLevel))
        {
            buf.element("level", logLevel);
        }
        return buf.toString();
    }

    @Override
    public String getChildOperation() {
        return CLIENT_LOG_LEVEL;
    }
}

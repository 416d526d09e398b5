/*
 * Builds the uploadClientLog log request, which carries the log server URL, the log level and a
 * start and end time as the children log-server-url, log-type, start-time and end-time. A new
 * packet has every one of these fields null.
 */
package com.alverio.torvodex.protocol.log.packet;

import android.text.TextUtils;

import org.jivesoftware.smack.util.XmlStringBuilder;

/** 日志上传
 */
public class LogUploadPacket extends LogBasePacket
{
    public static final String CLIENT_UPDATE_LOG = "uploadClientLog";
    private String logServerUrl;
    private String logLevel;
    private String logStartTime;
    private String logEndTime;
    
    
    public String getLogServerUrl() {
		return logServerUrl;
	}

	public void setLogServerUrl(String logServerUrl) {
		this.logServerUrl = logServerUrl;
	}

	public String getLogLevel()
    {
        return logLevel;
    }

    public void setLogLevel(String logLevel)
    {
        this.logLevel = logLevel;
    }

    
    public String getLogStartTime() {
		return logStartTime;
	}

	public void setLogStartTime(String logStartTime) {
		this.logStartTime = logStartTime;
	}

	public String getLogEndTime() {
		return logEndTime;
	}

	public void setLogEndTime(String logEndTime) {
		this.logEndTime = logEndTime;
	}

    @Override
    public String getChildXml()
    {
        XmlStringBuilder buf = new XmlStringBuilder();
        
        // Each child is written only when its field is non-empty, and always in this order. For
        // example, with only the URL and the end time set, the body is a log-server-url element
        // followed by an end-time element.
        if(!TextUtils.isEmpty(logServerUrl))
        {
            buf.element("log-server-url", logServerUrl);
        }

        if (!TextUtils.isEmpty(logLevel))
        {
            // The level travels under the name log-type, which is also the name LogUploadParaser
            // reads back into the level.
            buf.element("log-type", logLevel);
        }
        
        if (!TextUtils.isEmpty(logStartTime))
        {
            buf.element("start-time", logStartTime);
        }
        
        if (!TextUtils.isEmpty(logEndTime))
        {
            buf.element("end-time", logEndTime);
        }
        
        return buf.toString();
    }

    @Override
    public String getChildOperation() {
        return CLIENT_UPDATE_LOG;
    }
}

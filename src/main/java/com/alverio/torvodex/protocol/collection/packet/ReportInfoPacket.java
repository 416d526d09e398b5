/*
 * Builds a set-type IQ that reports the app's terminal type, app version and channel ID inside the
 * collection element. The constructor fixes the IQ type and the addresses, and getChildXml turns
 * the three fields into child elements.
 */
package com.alverio.torvodex.protocol.collection.packet;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * 埋点的上报数据包装
 */
public class ReportInfoPacket extends CollectionPacket {

    /**
     * Fixed at "A", so getChildXml always writes a terminal-type element.
     */
    private final String terminalType = "A";
    //app版本
    private String appVersion;
    //通道ID
    private String channelId;

    public ReportInfoPacket(String appVersion, String channelId, String from, String to) {
        setType(IQ.Type.set);
        this.appVersion = appVersion;
        this.channelId = channelId;
        setFrom(from);
        setTo(to);
    }

    public String getTerminalType() {
        return terminalType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    @Override
    public String getChildXml() {
        XmlStringBuilder builder = new XmlStringBuilder();

        // TextUtils.isEmpty treats null and "" alike: with appVersion "1.0" and channelId "" the
        // result is <terminal-type>A</terminal-type><app-version>1.0</app-version>.
        if(!TextUtils.isEmpty(getTerminalType())){
            builder.append("<terminal-type>"+getTerminalType()+"</terminal-type>");
        }
        if(!TextUtils.isEmpty(getAppVersion())){
            builder.append("<app-version>"+getAppVersion()+"</app-version>");
        }
        if(!TextUtils.isEmpty(getChannelId())){
            builder.append("<channelId>"+getChannelId()+"</channelId>");
        }
        return builder.toString();
    }
}

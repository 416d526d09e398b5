/*
 * Holds the XMPP connection settings: server address, port, domain, resource, channel, app
 * version, app id and a list of load-balance servers. They are filled either from an XML config
 * section or through the nested Builder. paraseXmlConfig walks pull-parser events from the
 * parser's current position, copies the text of each recognised start tag into the matching field,
 * and returns once it reaches the closing moduleConfig tag. Fields whose tags are absent keep
 * their defaults. Builder keeps its own copies of the same defaults, and build() copies them into
 * a fresh instance.
 */
package com.torvodex.umtv.simplexmpp;

import android.text.TextUtils;

import com.torvodex.common.basecommon.ModuleConfig;
import com.torvodex.umtv.simplexmpp.connection.entity.LoadBalanceInfo;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Xmpp类
 */
public class XmppModuleConfig implements ModuleConfig {

    /**
     * Defaults stay in effect when the XML has no matching tag; Builder repeats the same values,
     * except for the app id.
     */
    private int port = 50000;
    private String ip = "";
    private String domain = "y";

    private String resource = "tv";

    private String channelId = "default";

    private String appVersion = "default";
    /**
     * Null unless an appId tag is parsed or setAppID is called, whereas Builder.build() yields
     * "none" when the builder's appId is never set.
     */
    private String appID = null;

    // 多ID 路由，对应配置文件的 loadIp 标签
    private List<LoadBalanceInfo.ServerInfo> loadBalanceServers = new ArrayList<>();

    @Override
    public ModuleConfig paraseXmlConfig(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
        // Starts from whatever event the parser is already on, so the caller may hand over a
        // parser positioned at the moduleConfig start tag or anywhere inside that section.
        int loginEventType = xmlPullParser.getEventType();
        String nodeName;
        while (true) {
            nodeName = xmlPullParser.getName();
            switch (loginEventType) {
                case XmlPullParser.START_TAG:
                    // Tags are matched by name only, at any nesting depth; unknown tags are
                    // skipped, and a repeated scalar tag overwrites the earlier value.
                    if (TextUtils.equals(nodeName, "port")) {
                        // nextText() leaves the parser on this element's end tag, so the next() at
                        // the bottom of the loop moves past it.
                        this.port = DataParseUtil.parseInt(xmlPullParser.nextText());
                    } else if (TextUtils.equals(nodeName, "ip")) {
                        this.ip = DataParseUtil.parseString(xmlPullParser.nextText());
                    } else if (TextUtils.equals(nodeName, "domain")) {
                        this.domain = DataParseUtil.parseString(xmlPullParser.nextText());
                    } else if (TextUtils.equals(nodeName, "resource")) {
                        this.resource = DataParseUtil.parseString(xmlPullParser.nextText());
                    } else if (TextUtils.equals(nodeName, "channelId")) {
                        this.channelId = DataParseUtil.parseString(xmlPullParser.nextText());
                    } else if (TextUtils.equals(nodeName, "appVersion")) {
                        this.appVersion = DataParseUtil.parseString(xmlPullParser.nextText());
                    } else if (TextUtils.equals(nodeName, "loadIp")) {
                        // The port attribute has to be read before nextText(), which moves the
                        // parser off the start tag where attributes are available. Each loadIp tag
                        // appends one entry and duplicates are kept, so two loadIp lines give a
                        // two-element list in document order.
                        int loadPort = DataParseUtil.parseInt(xmlPullParser.getAttributeValue("", "port"));
                        String loadIp = DataParseUtil.parseString(xmlPullParser.nextText());
                        this.loadBalanceServers.add(new LoadBalanceInfo.ServerInfo(loadIp, loadPort));
                    }else if (TextUtils.equals(nodeName, "appId")) {
                        this.appID = DataParseUtil.parseString(xmlPullParser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Only the moduleConfig end tag ends the loop; end tags of the inner elements
                    // just fall through to next().
                    if (TextUtils.equals(nodeName, "moduleConfig")) {
                        return this;
                    }
                    break;
            }
            loginEventType = xmlPullParser.next();
        }
    }

    public int getPort() {
        return port;
    }

    public String getIp() {
        return ip;
    }

    public String getDomain() {
        return domain;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource){
        this.resource=resource;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    /**
     * Returns the live list, so changes the caller makes to it show up in this config.
     */
    public List<LoadBalanceInfo.ServerInfo> getLoadBalanceServers() {
        return loadBalanceServers;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private int port = 50000;
        private String ip = "";
        private String domain = "y";
        private String resource = "tv";

        private String channelId = "default";

        private String appVersion = "default";
        /**
         * Differs from the outer class, whose appID defaults to null.
         */
        private String appId = "none";
        private List<LoadBalanceInfo.ServerInfo> loadBalanceServers = new ArrayList<>();


        /**
         * The setters return void, so builder calls cannot be chained.
         */
        public void setPort(int port) {
            this.port = port;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public void setResource(String resource) {
            this.resource = resource;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        /**
         * A null list is accepted; build() then leaves the config's list empty.
         */
        public void setLoadBalanceServers(List<LoadBalanceInfo.ServerInfo> loadBalanceServers) {
            this.loadBalanceServers = loadBalanceServers;
        }

        /**
         * channelId and appVersion have no builder setters, so every built config carries their
         * defaults.
         */
        public XmppModuleConfig build() {
            XmppModuleConfig config = new XmppModuleConfig();
            config.ip = ip;
            config.port = port;
            config.domain = domain;
            config.resource = resource;
            config.appVersion = appVersion;
            config.channelId = channelId;
            config.appID = appId;
            if (loadBalanceServers != null) {
                // Copies the entries into the config's own new list, so later changes to the
                // builder's list do not reach the built config, although the ServerInfo objects
                // themselves are shared.
                config.loadBalanceServers.addAll(loadBalanceServers);
            }
            return config;
        }


    }


}

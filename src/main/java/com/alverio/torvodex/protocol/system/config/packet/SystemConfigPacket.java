/*
 * Builds an XMPP get request in the systemConfig.star namespace that asks for a comma-separated
 * list of config keys, sent as the p attribute of the child element. Each constructor fills p
 * once. The varargs constructor joins the keys it is given, and both constructors fall back to the
 * three named defaults. The reply's key/value pairs are kept in configValues through its setter.
 */
package com.alverio.torvodex.protocol.system.config.packet;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;

public class SystemConfigPacket extends IQ implements ExtensionElement {

    public static final String ELEMENT = "systemConfig";

    public static final String NAME_SPACE = "systemConfig.star";

    public static final String CONFERENCEMAXMEMBER = "conferenceMaxMember";
    public static final String P_CONFERENCEMAXMEMBER = "conferenceMaxMember";
    public static final String P_ORDER_TIMEOUT = "order-timeout";
    public static final String P_STOCK_BACKTIME = "stock-backtime";

    /**
     * Comma-joined key list; it starts empty so the join loop can append the first key without a
     * leading comma.
     */
    public String p = "";
    public ArrayList<String> list_p;

    public SystemConfigPacket(String to, String from) {
        super(ELEMENT, NAME_SPACE);
        this.setTo(to);
        this.setFrom(from);
        this.setType(Type.get);
        p = "conferenceMaxMember" + "," + P_ORDER_TIMEOUT + "," + P_STOCK_BACKTIME;
    }

    /**
     * Keys are joined in order, so ("a", "b") gives p "a,b"; a single empty key leaves p empty,
     * and then no p attribute is written.
     */
    public SystemConfigPacket(String to, String from, String... item_p) {
        super(ELEMENT, NAME_SPACE);
        this.setTo(to);
        this.setFrom(from);
        this.setType(Type.get);

        if (item_p != null && item_p.length > 0) {
            for (int i = 0; i < item_p.length; i++) {
                if (i == 0) {
                    p = p + item_p[0];
                } else {
                    p = p + "," + item_p[i];
                }
            }
        } else {
            p = "conferenceMaxMember" + "," + P_ORDER_TIMEOUT + "," + P_STOCK_BACKTIME;
        }
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAME_SPACE;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // The p attribute is written only when p is non-empty; the closing '>' always.
        if (!TextUtils.isEmpty(p)) {
            xml.attribute("p", p);
        }
        xml.rightAngleBracket();
        return xml;
    }

    /**
     * Stays null until a setter call stores the parsed reply; the getter returns that same map,
     * not a copy.
     */
    private HashMap<String, String> configValues;

    public HashMap<String, String> getConfigValues() {
        return configValues;
    }

    public void setConfigValues(HashMap<String, String> configValues) {
        this.configValues = configValues;
    }
}

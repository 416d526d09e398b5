/*
 * Holds a scan IQ in three insertion-ordered maps: header attributes, item values by name, and the
 * extra attributes of each item. QrLoginProvider fills them on receipt, or the setters fill them
 * before sending. getIQChildElementBuilder then writes them in that order. Items are keyed by
 * name, so setting a name twice replaces its value but keeps its first position.
 */
package com.torvodex.umtv.simplexmpp.protocol.qrlogin.dm;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;

/**
 * 扫码登录报文, between the phone (m), the server and the device that shows the QR code (d):
 * <pre>
 * &lt;scan xmlns="scan.star" action="mobile_commond"&gt;
 *   &lt;header action="wait-auth" code="000000"/&gt;
 *   &lt;item name="from"&gt;…&lt;/item&gt;
 *   &lt;item name="to" type="jid"&gt;…&lt;/item&gt;
 * &lt;/scan&gt;
 * </pre>
 * Header values are the attributes of {@code <header/>}; each item has a name, a text value and
 * optional attributes of its own.
 */
public class QrLoginPacket extends IQ {
    public static final String ELEMENT = "scan";
    public static final String NAMESPACE = "scan.star";

    private String action;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> items = new LinkedHashMap<>();
    /**
     * Attributes of each item other than its name, keyed by item name. They are written only for
     * names that also appear in items.
     */
    private final Map<String, Map<String, String>> itemHeaders = new LinkedHashMap<>();

    public QrLoginPacket() {
        super(ELEMENT, NAMESPACE);
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getItemHeader(String name) {
        String value = headers.get(name);
        // An absent header reads as the empty string, never null.
        return value == null ? "" : value;
    }

    public void setItemHeader(String name, String value) {
        headers.put(name, value);
    }

    public String getItemValue(String name, String defaultValue) {
        String value = items.get(name);
        return value == null ? defaultValue : value;
    }

    public int getItemIntValue(String name, int defaultValue) {
        // A missing item makes trim throw NullPointerException and a non-number throws
        // NumberFormatException; both are caught. So " 42 " gives 42, while "abc" or an absent
        // name gives defaultValue.
        try {
            return Integer.parseInt(items.get(name).trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public void setItemValue(String name, String value) {
        // Stores null as "" so serialization always has text to escape.
        items.put(name, value == null ? "" : value);
    }

    /**
     * Sets an attribute of the item of this name.
     */
    public void setItemValueHeader(String name, String attribute, String value) {
        Map<String, String> attributes = itemHeaders.get(name);
        if (attributes == null) {
            attributes = new LinkedHashMap<>();
            itemHeaders.put(name, attributes);
        }
        attributes.put(attribute, value);
        // Serialization walks items, not itemHeaders, so without this placeholder an item given
        // only attributes would never be written. An existing value is kept.
        if (!items.containsKey(name)) {
            items.put(name, "");
        }
    }

    public String getItemValueHeader(String name, String attribute) {
        Map<String, String> attributes = itemHeaders.get(name);
        return attributes == null ? null : attributes.get(attribute);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Skips the action attribute when it is null.
        xml.optAttribute("action", action);
        xml.rightAngleBracket();
        // The header element is written only when at least one header is set, as a single empty
        // header element carrying all of them.
        if (!headers.isEmpty()) {
            xml.halfOpenElement("header");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                xml.attribute(header.getKey(), header.getValue());
            }
            xml.closeEmptyElement();
        }
        for (Map.Entry<String, String> item : items.entrySet()) {
            xml.halfOpenElement("item").attribute("name", item.getKey());
            Map<String, String> attributes = itemHeaders.get(item.getKey());
            if (attributes != null) {
                for (Map.Entry<String, String> attribute : attributes.entrySet()) {
                    xml.attribute(attribute.getKey(), attribute.getValue());
                }
            }
            xml.rightAngleBracket();
            // Item text is escaped on output.
            xml.escape(item.getValue());
            xml.closeElement("item");
        }
        return xml;
    }
}

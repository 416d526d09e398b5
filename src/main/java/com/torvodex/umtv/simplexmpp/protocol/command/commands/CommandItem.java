/*
 * Bean for one pushed command or its acknowledgement. CommandProvider fills it while parsing, and
 * CommandPacket serializes it with toXML as one item element with its param children.
 */
package com.torvodex.umtv.simplexmpp.protocol.command.commands;

import org.jivesoftware.smack.util.XmlStringBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One command the server pushes (message-recall, meeting-invite, log-collection, user-select ...)
 * or its acknowledgement:
 * {@code <item id="c1" name="message-recall" oper-status="1"><param type="pub" name="id">m1</param></item>}.
 * operStatus is set on the ack: 1 done, 0 failed.
 */
public class CommandItem {

    private String id;
    private String name;
    private String operStatus;
    /**
     * Keyed by param name; LinkedHashMap keeps the params in insertion order, and toXML writes
     * them in that order.
     */
    private Map<String, Params> paramsMap = new LinkedHashMap<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOperStatus() {
        return operStatus;
    }

    public void setOperStatus(String operStatus) {
        this.operStatus = operStatus;
    }

    public Map<String, Params> getParamsMap() {
        return paramsMap;
    }

    /**
     * A repeated key replaces the earlier Params but keeps its original position, so two params
     * named id yield one param holding the later value.
     */
    public void addParams(String key, Params params) {
        paramsMap.put(key, params);
    }

    /**
     * optAttribute skips null values, so an ack with id c1, name message-recall, operStatus 1 and
     * no params gives an item element with those three attributes and no children.
     */
    public String toXML() {
        XmlStringBuilder xml = new XmlStringBuilder();
        xml.halfOpenElement("item");
        xml.optAttribute("id", id);
        xml.optAttribute("name", name);
        xml.optAttribute("oper-status", operStatus);
        xml.rightAngleBracket();
        for (Params params : paramsMap.values()) {
            xml.halfOpenElement("param");
            xml.optAttribute("type", params.getType());
            xml.optAttribute("name", params.getName());
            xml.rightAngleBracket();
            // A null value gives an empty param element; escape turns characters such as ampersand
            // and angle brackets into entities so the value stays text.
            if (params.getValue() != null) {
                xml.escape(params.getValue());
            }
            xml.closeElement("param");
        }
        xml.closeElement("item");
        return xml.toString();
    }

    /**
     * A named parameter; type is its scope (pub).
     */
    public static class Params {

        private String type;
        private String name;
        private String value;

        public Params(String type, String name, String value) {
            this.type = type;
            this.name = name;
            this.value = value;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}

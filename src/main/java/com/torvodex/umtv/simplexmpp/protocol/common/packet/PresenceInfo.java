/*
 * Smack extension element that writes a single int as the text body of a notice element in its own
 * namespace. For example, a value of 3 becomes the notice element with that xmlns and the text 3.
 */
package com.torvodex.umtv.simplexmpp.protocol.common.packet;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * 此类将elename设置为 notice
 */
public class PresenceInfo implements ExtensionElement {


    public PresenceInfo(int value) {
        this.value = value;
    }

    public static final String ELEMENT = "notice";
    public static final String NAMESPACE = "jabber:33e9:star";

    private int value = 0;

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public CharSequence toXML() {
        XmlStringBuilder xmlStringBuilder = new XmlStringBuilder();
        xmlStringBuilder.halfOpenElement(ELEMENT);
        xmlStringBuilder.xmlnsAttribute(NAMESPACE);
        // halfOpenElement leaves the start tag open for the xmlns attribute, so this ">" closes it
        // before the value is written.
        xmlStringBuilder.append(">"+value).append("</"+ELEMENT+">");
        return xmlStringBuilder.toString();
    }

}

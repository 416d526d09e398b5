/*
 * Defines an IQ whose child element is notify in the jabber:iq:group namespace, and which can also
 * act as an extension element with the same name and namespace. It holds a NoticeItem list that
 * callers can read or replace.
 */
package com.torvodex.umtv.simplexmpp.protocol.common.packet;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;

public class NoticePacket extends IQ implements ExtensionElement {

    public static final String ELEMENT = "notify";
    public static final String NAMESPACE = "jabber:iq:group";

    private List<NoticeItem> items = new ArrayList<NoticeItem>();

    public NoticePacket() {
        super(ELEMENT, NAMESPACE);
    }

    public List<NoticeItem> getItems() {
        return items;
    }

    public void setItems(List<NoticeItem> items) {
        this.items = items;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        return xml;
    }

}

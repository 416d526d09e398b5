/*
 * Builds a Smack get IQ from one address to another, using the same query element and history.star
 * namespace as the history request. The query carries an optional orgid attribute, then a jid
 * element holding the service id when that id is non-empty. After that comes one item element per
 * Item that has a service id, each wrapping a service element in namespace service.star.
 */
package com.torvodex.umtv.simplexmpp.protocol.chat.packet;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;

public class QueryServiceRemindPacket extends IQ implements ExtensionElement {

    public final static String NAME_SPACE = "history.star";

    public final static String ELEMENT = "query";

    private List<Item> items = new ArrayList<Item>();

    private String serviceId;
    private String orgId;

    public QueryServiceRemindPacket(String from, String to, String serviceId, String orgId) {
        super(ELEMENT, NAME_SPACE);
        setType(Type.get);
        setFrom(from);
        setTo(to);
        this.serviceId = serviceId;
        this.orgId = orgId;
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

        if (!TextUtils.isEmpty(orgId)) {
            xml.attribute("orgid", orgId);
        }
        xml.rightAngleBracket();
        // The service id is written as the text of a jid element, not as an attribute.
        if (!TextUtils.isEmpty(serviceId)) {
            xml.append("<jid>" + serviceId + "</jid>");
        }
        if (items != null) {
            for (Item item : items) {
                xml.append(item.toXML().toString());
            }
        }
        return xml;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public static class Item {
        private String serviceID;

        public String getServiceID() {
            return serviceID;
        }

        public void setServiceID(String serviceID) {
            this.serviceID = serviceID;
        }

        /**
         * Returns an empty string when serviceID is null or empty, so appending it adds nothing;
         * otherwise the id is nested as item, then service, then serviceID.
         */
        public String toXML() {
            StringBuffer sb = new StringBuffer();
            if (!TextUtils.isEmpty(serviceID)) {
                sb.append("<item><service xmlns='service.star' ><serviceID>"+serviceID+"</serviceID></service></item>");
            }
            return sb.toString();
        }
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }
}

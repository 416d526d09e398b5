/*
 * Builds the get IQ that requests an order count from the ecommerce service, filtered by query
 * conditions. Callers create an Item, add QryCondition entries to it, attach it with setItem, and
 * getChildXml renders it so that each condition becomes a child of the qrycondition element.
 */
package com.torvodex.umtv.simplexmpp.protocol.order.packet;

import com.torvodex.umtv.simplexmpp.protocol.order.response.OrderCountResponse;
import com.torvodex.umtv.simplexmpp.ServiceDomain;
import com.torvodex.umtv.simplexmpp.protocol.XmppManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * 查询订单数量
 */
public class OrderCountPacket extends OrderIQ {
    public static final String ACTION = "qryordercount";

    private Item item;

    private OrderCountResponse response;

    public OrderCountPacket() {
        super(ACTION);
        setType(IQ.Type.get);
        setFrom(XmppManager.getInstance().getUserJid());
        setTo(ServiceDomain.getServiceEcommerce());
    }

    public OrderCountResponse getResponse() {
        return response;
    }

    public void setResponse(OrderCountResponse response) {
        this.response = response;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    @Override
    protected String getChildXml() {
        // Without an Item the request has no body at all, not even an empty qrycondition element.
        return item != null ? item.toXML().toString() : "";
    }

    /**
     * Holds the ordered list of conditions; with none added it still renders an item wrapping an
     * empty qrycondition element.
     */
    public static class Item {

        private  List<QryCondition> conditions = new ArrayList<QryCondition>();

        public Item() {

        }

        public XmlStringBuilder toXML() {
            XmlStringBuilder xml = new XmlStringBuilder();
            xml.halfOpenElement("item");
            xml.rightAngleBracket();

            xml.openElement("qrycondition");
            if (conditions != null || conditions.size() > 0) {
                Iterator<QryCondition> iterator = conditions.iterator();
                while (iterator.hasNext()) {
                    QryCondition condition = iterator.next();
                    // Each condition becomes an element named by its object, with oper as an
                    // attribute and the condition text as content; for example object status, oper
                    // eq and condition 1 give a status element with oper eq around the text 1.
                    xml.halfOpenElement(condition.getObject());
                    xml.attribute("oper",condition.getOper());
                    xml.rightAngleBracket();
                    xml.append(condition.getCondition());
                    xml.closeElement(condition.getObject());
                }
            }
            xml.closeElement("qrycondition");

            xml.closeElement("item");

            return xml;
        }

        /**
         * Appends in call order and keeps duplicates, so the same filter added twice is written
         * twice.
         */
        public void addCondition(QryCondition condition) {
            if (conditions == null) {
                conditions = new ArrayList<QryCondition>();
            }
            conditions.add(condition);
        }
    }

    /**
     * Immutable triple: object names the element, oper fills its attribute, condition is its text.
     */
    public static class QryCondition {

        //qrycondition   condition
        private String object;
        private String oper;
        private String condition;

        public QryCondition(String object, String oper, String condition) {
            this.object = object;
            this.oper = oper;
            this.condition = condition;
        }

        public String getObject() {
            return object;
        }

        public String getOper() {
            return oper;
        }

        public String getCondition() {
            return condition;
        }
    }
}

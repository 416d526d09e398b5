/*
 * Builds the get IQ that asks the ecommerce service for the details of one order. The caller
 * attaches an Item holding the order id and an optional p value, and getChildXml renders that Item
 * as the request body.
 */
package com.torvodex.umtv.simplexmpp.protocol.order.packet;

import com.torvodex.umtv.simplexmpp.protocol.order.response.OrderDetailResponse;
import com.torvodex.umtv.simplexmpp.ServiceDomain;
import com.torvodex.umtv.simplexmpp.protocol.XmppManager;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class OrderDetailPacket extends OrderIQ {

    public static final String ACTION = "qryorderdetail";

    //获取订单的详细信息
    private Item item;

    private OrderDetailResponse response;

    public OrderDetailPacket() {

        super(ACTION);

        setType(IQ.Type.get);
        setFrom(XmppManager.getInstance().getUserJid());
        setTo(ServiceDomain.getServiceEcommerce());
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }
    public OrderDetailResponse getResponse() {
        return response;
    }

    public void setResponse(OrderDetailResponse response) {
        this.response = response;
    }

    @Override
    protected String getChildXml() {
        // With no Item set, the body is empty.
        return item != null ? item.toXML().toString() : "";
    }

    public static class Item {

        /**
         * Written as the item's p attribute only when it has non-whitespace content.
         */
        private String p;
        private String orderId;

        public Item(String p, String orderId) {
            this.p = p;
            this.orderId = orderId;
        }

        public String getP() {
            return p;
        }

        public void setP(String p) {
            this.p = p;
        }

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public XmlStringBuilder toXML() {

            XmlStringBuilder xml = new XmlStringBuilder();

            xml.halfOpenElement("item");
            // A blank or whitespace-only p omits the attribute; for example Item(" ", "A100")
            // yields an item with no attributes wrapping orderinfo and orderid A100.
            if (p != null && p.trim().length() > 0) {
                xml.attribute("p", p);
            }
            xml.rightAngleBracket();

            xml.openElement("orderinfo");
            // The id is concatenated as it stands, without the check applied to p, so the orderid
            // element is always written.
            xml.append("<orderid>" + orderId + "</orderid>");
            xml.closeElement("orderinfo");

            xml.closeElement("item");

            return xml;
        }
    }
}

/*
 * Builds the get IQ that asks the ecommerce service to cancel one order, identified by the order
 * id passed to the constructor or setter. The id is read only when getChildXml renders the body,
 * so it may be set any time before the packet is serialized.
 */
package com.torvodex.umtv.simplexmpp.protocol.order.packet;

import com.torvodex.umtv.simplexmpp.protocol.order.response.OrderCancelResponse;
import com.torvodex.umtv.simplexmpp.ServiceDomain;
import com.torvodex.umtv.simplexmpp.protocol.XmppManager;
import android.text.TextUtils;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class OrderCancelPacket extends OrderIQ {

    public static final String ACTION = "cancelorder";
    private String orderId;

    /**
     * Slot for a response object filled by callers; nothing in this class reads it.
     */
    private OrderCancelResponse response;

    /**
     * Leaves orderId null, so unless setOrderId is called the body carries an empty orderid
     * element.
     */
    public OrderCancelPacket() {
        super(ACTION);
        setType(IQ.Type.get);
        setFrom(XmppManager.getInstance().getUserJid());
        setTo(ServiceDomain.getServiceEcommerce());
    }

    public OrderCancelPacket(String orderId) {
        super(ACTION);
        setType(IQ.Type.get);
        setFrom(XmppManager.getInstance().getUserJid());
        setTo(ServiceDomain.getServiceEcommerce());
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public OrderCancelResponse getResponse() {
        return response;
    }

    public void setResponse(OrderCancelResponse response) {
        this.response = response;
    }

    @Override
    protected String getChildXml() {
        XmlStringBuilder sb = new XmlStringBuilder();

        sb.openElement("item");

        sb.append("<orderinfo>");

        sb.append("<orderid>");
        // A null or empty id writes nothing here, giving an empty orderid element instead of
        // failing.
        if (!TextUtils.isEmpty(orderId)) {
            sb.append(orderId);
        }
        sb.append("</orderid>");

        sb.append("</orderinfo>");

        sb.closeElement("item");

        return sb.toString();
    }
}

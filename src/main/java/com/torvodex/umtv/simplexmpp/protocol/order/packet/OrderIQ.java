package com.torvodex.umtv.simplexmpp.protocol.order.packet;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.EcommerceIQ;

/**
 * Base for order IQs: an ecommerce element in the order.star namespace.
 */
public class OrderIQ extends EcommerceIQ {

    public static final String NAME_SPACE = "order.star";

    public OrderIQ(String action) {
        super(action, NAME_SPACE);
    }

}

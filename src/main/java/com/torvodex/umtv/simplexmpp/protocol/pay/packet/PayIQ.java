package com.torvodex.umtv.simplexmpp.protocol.pay.packet;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.EcommerceIQ;

/**
 * Base for pay IQs (sent to the epay service): an ecommerce element in the pay.star namespace.
 */
public class PayIQ extends EcommerceIQ {

    public static final String NAME_SPACE = "pay.star";

    public PayIQ(String action) {
        super(action, NAME_SPACE);
    }

}

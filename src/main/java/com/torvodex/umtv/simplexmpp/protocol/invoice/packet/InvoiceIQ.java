package com.torvodex.umtv.simplexmpp.protocol.invoice.packet;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.EcommerceIQ;

/**
 * Base for invoice IQs: an ecommerce element in the invoice.star namespace.
 */
public class InvoiceIQ extends EcommerceIQ {

    public static final String NAME_SPACE = "invoice.star";

    public InvoiceIQ(String action) {
        super(action, NAME_SPACE);
    }

}

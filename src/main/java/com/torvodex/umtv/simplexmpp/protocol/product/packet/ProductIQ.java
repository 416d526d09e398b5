package com.torvodex.umtv.simplexmpp.protocol.product.packet;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.EcommerceIQ;

/**
 * Base IQ for ecommerce requests in the product.star namespace. Subclasses supply the body
 * through getChildXml, and action becomes an attribute.
 */
public class ProductIQ extends EcommerceIQ
{

    public static final String NAME_SPACE = "product.star";

    public ProductIQ(String action)
    {
        super( action, NAME_SPACE );
    }

}

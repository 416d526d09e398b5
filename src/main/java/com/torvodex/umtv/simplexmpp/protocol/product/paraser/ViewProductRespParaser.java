/*
 * Parses a view-product reply by copying only its action attribute into a ProductDetailPacket with
 * an empty id and no response. The parser is left on the same event.
 */
package com.torvodex.umtv.simplexmpp.protocol.product.paraser;

import com.torvodex.umtv.simplexmpp.protocol.product.packet.ProductDetailPacket;
import com.torvodex.umtv.simplexmpp.protocol.product.packet.ProductIQ;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ViewProductRespParaser extends ProductRespParaser
{
    @Override
    public ProductIQ parase( XmlPullParser xmlPullParser ) throws XmlPullParserException, IOException
    {
        ProductDetailPacket packet = new ProductDetailPacket("");
        packet.setAction( xmlPullParser.getAttributeValue("", "action") );

        return packet;
    }
}

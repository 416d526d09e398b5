/*
 * Turns a product IQ into a packet by looking up a parser for the element's action attribute. With
 * a match, the parser's own packet is returned and the placeholder built first is discarded. With
 * no match, the placeholder is returned with only its action set, and the rest of the element is
 * not read here.
 */
package com.torvodex.umtv.simplexmpp.protocol.product.provider;

import com.torvodex.umtv.simplexmpp.protocol.product.packet.ProductIQ;
import com.torvodex.umtv.simplexmpp.protocol.product.paraser.ProductRespParaser;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProductPrivider extends IQProvider<ProductIQ> {

    @Override
    public ProductIQ parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        ProductIQ packet = new ProductIQ("");
        String action = parser.getAttributeValue("", "action");
        packet.setAction(action);

        ProductRespParaser paraser = ProductParaserManager.getParaser(action);
        if (paraser != null) {
            packet = paraser.parase(parser);
        }
        return packet;
    }

}

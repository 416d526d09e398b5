/*
 * Smack provider for order IQs: reads the action attribute and hands parsing to the parser
 * registered for that action.
 */
package com.torvodex.umtv.simplexmpp.protocol.order.provider;

import com.torvodex.umtv.simplexmpp.protocol.order.packet.OrderIQ;
import com.torvodex.umtv.simplexmpp.protocol.order.paraser.OrderRespParaser;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OrderPrivider extends IQProvider<OrderIQ> {

    @Override
    public OrderIQ parse(XmlPullParser parser, int alreadyReadDepth) throws XmlPullParserException, IOException, SmackException {

        OrderIQ iq = new OrderIQ("");
        String action = parser.getAttributeValue("", "action");
        iq.setAction(action);
        // With no parser for the action, including when the attribute is missing, the bare IQ
        // holding only the action is returned; otherwise the parser's own result replaces it.
        OrderRespParaser parpser = OrderParaserManager.getParaser(action);
        if (parpser == null) {
            return iq;
        } else {
            return parpser.parase(parser);
        }
    }

}

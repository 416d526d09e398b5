/*
 * Common contract for the product reply parsers: each subclass turns the parser's current reply
 * into a ProductIQ subtype carrying the parsed result.
 */
package com.torvodex.umtv.simplexmpp.protocol.product.paraser;

import com.torvodex.umtv.simplexmpp.protocol.product.packet.ProductIQ;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ProductRespParaser
{
    public abstract ProductIQ parase( XmlPullParser xmlPullParser ) throws XmlPullParserException,IOException;
}

/*
 * Turns a parsed contact IQ into a typed packet; each subclass picks the packet class and what it
 * copies.
 */
package com.torvodex.umtv.simplexmpp.protocol.contact.paraser;

import com.torvodex.umtv.simplexmpp.protocol.contact.packet.ContactIQ;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public abstract class ContactRespParaser {
    public abstract ContactIQ parase(ContactIQ synResponseChild) throws XmlPullParserException, IOException;
}

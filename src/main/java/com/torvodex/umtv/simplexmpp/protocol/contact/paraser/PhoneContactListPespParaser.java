/*
 * Maps a parsed contact IQ to a get-type PhoneContactListPacket that keeps only its dataid and
 * lastAnchor; action, synType and items are dropped.
 */
package com.torvodex.umtv.simplexmpp.protocol.contact.paraser;

import com.torvodex.umtv.simplexmpp.protocol.contact.packet.ContactIQ;
import com.torvodex.umtv.simplexmpp.protocol.contact.packet.PhoneContactListPacket;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParserException;

public class PhoneContactListPespParaser extends ContactRespParaser {
    public  PhoneContactListPespParaser(){}

    @Override
    public ContactIQ parase(ContactIQ synResponseChild) throws XmlPullParserException, IOException {
        // The empty dataid and the anchor 0 are placeholders that the next two setters replace.
        PhoneContactListPacket synphoneContactListPacket = new PhoneContactListPacket(IQ.Type.get,"","0");
        synphoneContactListPacket.setDataid(synResponseChild.getDataid());
        synphoneContactListPacket.setLastAnchor(synResponseChild.getLastAnchor());
        return synphoneContactListPacket;
    }
}

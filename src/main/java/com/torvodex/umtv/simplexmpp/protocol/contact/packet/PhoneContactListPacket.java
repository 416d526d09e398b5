/*
 * Builds a negotiate request whose IQ type is chosen by the caller, addressed to the contact
 * service, with a dataid and lastAnchor and each item's XML in order as children.
 */
package com.torvodex.umtv.simplexmpp.protocol.contact.packet;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.ServiceDomain;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class PhoneContactListPacket extends ContactIQ{

    public static final String ACTION_NEGOTIATE = "negotiate";

    public PhoneContactListPacket( IQ.Type type,String dataid,String lastAnchor) {
        // An empty synType makes the base class leave the synType attribute out.
        super(ACTION_NEGOTIATE,dataid,"",lastAnchor);
        this.dataid = dataid;
        setType(type);
        setTo(ServiceDomain.getServiceContact());
    }

    @Override
    public String getChildXml() {
        XmlStringBuilder buf = new XmlStringBuilder();
        if (items != null && items.size() > 0) {
            for (Item item : items) {
                String itemXml = item.toXml();
                if (!TextUtils.isEmpty(itemXml))
                    buf.append(itemXml);
            }
        }
        return buf.toString();
    }
}

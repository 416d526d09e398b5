/*
 * Builds a contact sync request addressed to the contact service, packing a phone contact list
 * into one Item whose header is PARAMETER and whose rows hold one contact each, in that column
 * order. The two response fields stay null until SyncPhoneContactPespParaser fills the packet it
 * returns. getChildXml writes each item's XML between the attributes and lastAnchor.
 */
package com.torvodex.umtv.simplexmpp.protocol.contact.packet;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;
import com.torvodex.umtv.simplexmpp.protocol.contact.response.SynFriendBeanResponse;
import com.torvodex.umtv.simplexmpp.protocol.contact.response.SynPhoneContactResponse;
import com.torvodex.umtv.simplexmpp.ServiceDomain;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class SyncPhoneContactListPacket extends ContactIQ{

    public static final String ACTION_SYN = "syn";
    public static final String ACTION_ALERT = "synAlert";

    /**
     * Column order for every row built below: contact id, escaped name, mobile, flag.
     */
    private final static String PARAMETER = "luid,name,mobile,flag";

    public SynFriendBeanResponse synFriendBeanResponse;
    public SynPhoneContactResponse synPhoneContactResponse;

    public SyncPhoneContactListPacket(IQ.Type type, String dataid, String action, String synType, String lastAnchor, List<PhoneContact> phoneContacts){
        super(action,dataid,synType,lastAnchor);
        this.action = action;
        setType(type);
        setTo(ServiceDomain.getServiceContact());
        this.dataid = dataid;
        this.synType = synType;
        // With a null list no item is added, so the packet carries only attributes and lastAnchor;
        // the parser relies on this to start with an empty item list.
        if(phoneContacts != null)
        {
            Item item = new Item();
            item.setH(PARAMETER);
            List<String> rows = new ArrayList<String>();
            for (PhoneContact contact : phoneContacts)
            {
                StringBuilder sb = new StringBuilder();
                // & is replaced first so the entities added by the later replacements are not
                // escaped again. Example: a<b&c becomes a&lt;b&amp;c.
                String name = contact.getName().replaceAll("&", "&amp;");
                name = name.replaceAll("<", "&lt;");
                name = name.replaceAll(">", "&gt;");
                // Commas inside the name become full-width commas, so the name cannot split into
                // extra columns when the row is later split on commas.
                name = name.replace(",", "\uFF0C");
                // Example: id 12, name Ann, mobile 555, flag 0 gives the row 12,Ann,555,0.
                sb.append(contact.getContactId()).append(",").append(name).
                        append(",").append(contact.getMobile()).append(",").append(contact.getFlag());
                rows.add(sb.toString());
            }
            item.setR(rows);
            items.add(item);
        }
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

    public SynPhoneContactResponse getSynPhoneContactResponse() {
        return synPhoneContactResponse;
    }

    public void setSynPhoneContactResponse(SynPhoneContactResponse synPhoneContactResponse) {
        this.synPhoneContactResponse = synPhoneContactResponse;
    }

    public SynFriendBeanResponse getSynFriendBeanResponse() {
        return synFriendBeanResponse;
    }

    public void setSynFriendBeanResponse(SynFriendBeanResponse synFriendBeanResponse) {
        this.synFriendBeanResponse = synFriendBeanResponse;
    }
}

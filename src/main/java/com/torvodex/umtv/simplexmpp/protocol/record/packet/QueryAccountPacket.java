/*
 * Asks the record service for accounts with action "query-account" as an IQ get sent to
 * ServiceDomain.getServiceRecord(). The packet holds a list of Item objects. getChildXml
 * concatenates one item element per entry after RecordIQ has written the ecommerce element's
 * attributes. Each Item renders itself through toXML, and blank fields are omitted.
 */
package com.torvodex.umtv.simplexmpp.protocol.record.packet;

import com.torvodex.umtv.simplexmpp.ServiceDomain;
import com.alverio.torvodex.util.CommonUtils;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class QueryAccountPacket extends RecordIQ {

    public static final String action = "query-account";

    private List<Item> items;

    public QueryAccountPacket(List<Item> items) {
        super(action);

        this.items = items;
        this.setType(IQ.Type.get);
        this.setTo(ServiceDomain.getServiceRecord());
    }

    /**
     * @return the items
     */
    public List<Item> getItems() {
        return items;
    }

    /**
     * @return a new item
     */
    public Item getItem() {
        // The new Item is not added to items. It appears in the request only once the caller
        // places it in a list passed to the constructor or setItems.
        return new Item();

    }

    /**
     * @param items the items to set
     */
    public void setItems(List<Item> items) {
        this.items = items;
    }

    @Override
    public String getChildXml() {

        StringBuffer xml = new StringBuffer();
        // A null or empty list yields an empty string, so the ecommerce element then has no
        // children.
        if (items != null && items.size() > 0) {
            for (Item item : items) {
                xml.append(item.toXML().toString());
            }
        }

        return xml.toString();
    }

    /**
     * sms and call default to 0 and can be set, but toXML writes neither, so they never reach the
     * request XML.
     */
    public static class Item {

        String accountType;

        public String getAccountType() {
            return accountType;
        }

        public void setAccountType(String accountType) {
            this.accountType = accountType;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getSms() {
            return sms;
        }

        public void setSms(int sms) {
            this.sms = sms;
        }

        public int getCall() {
            return call;
        }

        public void setCall(int call) {
            this.call = call;
        }

        String id;
        int sms = 0;
        int call = 0;

        public XmlStringBuilder toXML() {
            XmlStringBuilder xml = new XmlStringBuilder();
            xml.halfOpenElement("item");
            // Each attribute is left out when CommonUtils.isBlank holds for its value.
            if (!CommonUtils.isBlank(accountType)) {
                xml.attribute("accountType", accountType);
            }
            if (!CommonUtils.isBlank(id)) {
                xml.attribute("id", id);
            }
            // For example, accountType "voice" and a blank id give <item
            // accountType="voice"></item>. If both are blank, the result is a bare <item></item>.
            xml.rightAngleBracket();
            xml.closeElement("item");
            return xml;
        }

    }

}

/*
 * Builds and serializes a set-type IQ in the contact.star namespace. Its contact child carries an
 * action attribute and at most one item element. The two-argument constructor addresses the packet
 * from the user JID to the contact service, both taken from GeneralManager. The one-argument
 * constructor makes an empty shell that InviteBuddyProvider fills from a parsed reply.
 * getIQChildElementBuilder writes the contact attributes and hands the item to Item.toXml.
 */
package com.alverio.torvodex.protocol.relation.packet;

import com.alverio.torvodex.protocol.origin.imp.GeneralManager;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class InviteBuddyPacket extends IQ implements ExtensionElement {

    public static final String NAME_SPACE = "contact.star";
    public static final String ELEMENT = "contact";

    public InviteBuddyPacket(String action, String uid) {
        super(ELEMENT, NAME_SPACE);
        this.setType(Type.set);
        this.uid = uid;
        setAction(action);
        setFrom(GeneralManager.getUserJid());
        setTo(GeneralManager.getServiceContact());
    }

    /**
     * Creates a packet of type set with empty action, empty uid and a fresh Item, which
     * InviteBuddyProvider then fills while parsing.
     */
    public InviteBuddyPacket(Type type) {
        super(ELEMENT, NAME_SPACE);
        this.setType(Type.set);
    }

    @Override
    public String getNamespace() {
        return NAME_SPACE;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    /**
     * These empty-string defaults are assigned before either constructor body runs, so the first
     * constructor's uid and action replace them.
     */
    private String action = "";
    private String uid = "";

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Starts as an empty Item, so an outgoing packet writes an item element unless setItem(null)
     * is called; the provider may store null here.
     */
    private Item item = new Item();

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Puts action on the contact start tag and closes that tag before appending children; a
        // null item leaves the contact element empty.
        xml.attribute("action", this.getAction());
        xml.rightAngleBracket();
        if (item != null)
            xml.append(item.toXml());
        return xml;
    }

    public static class Item {
        String mobile;
        String operator;
        String thread;
        String reason;
        String jid;

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getOperator() {
            return operator;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public String getThread() {
            return thread;
        }

        public void setThread(String thread) {
            this.thread = thread;
        }

        public String getJid() {
            return jid;
        }

        public void setJid(String jid) {
            this.jid = jid;
        }

        /**
         * Only thread, mobile and jid are written, while operator and reason stay out of the XML.
         * thread is always present and becomes thread='' when null; mobile and jid appear only
         * when non-null, and each value is escaped for XML. Example: thread t1, jid a@b and mobile
         * null give <item thread='t1' jid='a@b' ></item>.
         */
        public String toXml() {
            XmlStringBuilder xml = new XmlStringBuilder();
            xml.append("<item ")
                    .append("thread='").append(thread == null ? "'" : StringUtils.escapeForXML(thread) + "'")
                    .append(mobile == null ? "" : " mobile='" + StringUtils.escapeForXML(mobile) + "'")
                    .append(jid == null ? "" : " jid='" + StringUtils.escapeForXML(jid) + "'")
                    .append(" >")
                    .append("</item>");

            return xml.toString();
        }
    }
}

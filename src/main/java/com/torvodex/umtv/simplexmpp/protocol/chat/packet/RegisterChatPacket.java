/*
 * Builds a Smack set IQ to one address whose publish element in namespace publish.star carries an
 * optional orgid attribute and one item element per Item. Each Item serializes itself through
 * toXML as an item with an optional from attribute, an optional jid child and an action child.
 * getIQChildElementBuilder appends these items in list order.
 */
package com.torvodex.umtv.simplexmpp.protocol.chat.packet;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * 注册聊天
 */

public class RegisterChatPacket extends IQ implements ExtensionElement {

    public final static String NAME_SPACE = "publish.star";

    public final static String ELEMENT = "publish";

    public final static int STATUS_REGISTER = 1;
    public final static int STATUS_UNREGISTER = 0;

    private String orgId;

    private List<Item> items = new ArrayList<>();


    public RegisterChatPacket(String to, String orgId, List<Item> items) {
        super(ELEMENT, NAME_SPACE);
        setType(Type.set);
        setTo(to);
        // Copies the given entries into the packet's own list, so later changes to the caller's
        // list do not change this packet; a null argument leaves the list empty. setItems, by
        // contrast, stores the list it is given.
        if (items != null) {
            this.items.addAll(items);
        }
        this.orgId = orgId;

    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAME_SPACE;
    }

    public static class Item {
        private String from;

        private String jid;

        /**
         * Defaults to 0 and is always written, unlike jid and from.
         */
        private int action;

        public String getJid() {
            return jid;
        }

        public void setJid(String jid) {
            this.jid = jid;
        }

        public int getAction() {
            return action;
        }

        public void setAction(int action) {
            this.action = action;
        }

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public XmlStringBuilder toXML() {
            XmlStringBuilder xml = new XmlStringBuilder();
            xml.halfOpenElement("item");
            if (!TextUtils.isEmpty(from)) {
                xml.attribute("from", from);
            }
            xml.rightAngleBracket();
            if (!TextUtils.isEmpty(jid)) {
                xml.append("<jid>" + jid + "</jid>");
            }
            // Written even when action was never set, as <action>0</action>; action 1 gives
            // <action>1</action>.
            xml.append("<action>" + action + "</action>");
            xml.closeElement("item");
            return xml;
        }
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        if (!TextUtils.isEmpty(orgId)) {
            xml.attribute("orgid", orgId);
        }
        xml.rightAngleBracket();
        // Skips a null list set through setItems as well as an empty one.
        if (items != null && items.size() > 0) {
            for (Item item : items) {
                xml.append(item.toXML());
            }
        }
        return xml;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}

/*
 * Builds a Smack get IQ whose child element x in namespace session.star carries optional action
 * and dataid attributes, then one item element per entry of the item list, then a lastAnchor
 * element. The constructor fixes addresses, action, data id and anchor. Items start as an empty
 * list and are filled through setItems, or by adding to the list getItems returns, before the
 * packet is serialized. Each Item writes its own markup through toXml, and
 * getIQChildElementBuilder appends these in list order.
 */
package com.torvodex.umtv.simplexmpp.protocol.chat.packet;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * 消息同步
 */

public class ChatListEntityPacket extends IQ implements ExtensionElement {

    public static final String NAME_SPACE = "session.star";
    public static final String ELEMENT = "x";
    public static final String ACTION_NEGOTIATE = "negotiate";
    public static final String DATAID = "0004";

    private String synType;
    private String dataid;
    private String action;
    private String lastAnchor;
    /**
     * Starts empty so a packet built without items still serializes; setItems may replace it with
     * null, which serialization tolerates.
     */
    private List<Item> items = new ArrayList<>();


    public ChatListEntityPacket(String from, String to, String action, String dataId, String lastAnchor) {
        super(ELEMENT, NAME_SPACE);
        setType(IQ.Type.get);
        setFrom(from);
        setTo(to);
        this.action = action;
        this.dataid = dataId;
        this.lastAnchor = lastAnchor;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        if (!TextUtils.isEmpty(action)) {
            xml.attribute("action", action);
        }
        if (!TextUtils.isEmpty(dataid)) {
            xml.attribute("dataid", dataid);
        }
        xml.rightAngleBracket();
        // Guards against a null list set through setItems; an empty list writes no item elements.
        if (items != null && items.size() > 0) {
            for (Item item : items) {
                String itemStr = item.toXml();
                if (!TextUtils.isEmpty(itemStr)) {
                    xml.append(itemStr);
                }
            }
        }
        // Written unconditionally after the items; a null anchor becomes the text null through
        // string concatenation.
        xml.append("<lastAnchor>" + lastAnchor + "</lastAnchor>");
        return xml;
    }

    @Override
    public String getNamespace() {
        return NAME_SPACE;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    public static class Item {
        String h;
        List<String> rs;

        public Item() {
            rs = new ArrayList<>();
        }

        public Item(String h, List<String> rs) {
            this.h = h;
            this.rs = rs;
        }

        public String getH() {
            return h;
        }

        public void setH(String h) {
            this.h = h;
        }

        public List<String> getR() {
            return rs;
        }

        public void setR(List<String> r) {
            this.rs = r;
        }

        /**
         * Builds one item element: an h child when h is non-null, then one r child per list entry
         * in order. For example, h a with rs [1, 2] yields <item><h>a</h><r>1</r><r>2</r></item>;
         * a null h with a null list still yields an empty item element.
         */
        public String toXml() {
            @SuppressWarnings("deprecation")
            XmlStringBuilder xmlStringBuilder = new XmlStringBuilder();

            xmlStringBuilder.openElement("item");
            if (h != null) {
                xmlStringBuilder.append("<h>" + h + "</h>");
            }
            if (rs != null) {
                for (String r : rs) {
                    xmlStringBuilder.append("<r>" + r + "</r>");
                }
            }
            xmlStringBuilder.closeElement("item");
            return xmlStringBuilder.toString();
        }
    }

    public String getSynType() {
        return synType;
    }

    public void setSynType(String synType) {
        this.synType = synType;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getDataid() {
        return dataid;
    }

    public void setDataid(String dataid) {
        this.dataid = dataid;
    }

    public String getLastAnchor() {
        return lastAnchor;
    }

    public void setLastAnchor(String lastAnchor) {
        this.lastAnchor = lastAnchor;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }
}

/*
 * Builds a set IQ that deletes a work-circle moment: the two-argument constructor creates an Item
 * with opt moment and the moment id, and getChildXml serializes it as an item element holding one
 * momentid element.
 */
package com.torvodex.umtv.simplexmpp.protocol.workcircle.packet;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

//删除“动态”
public class WorkLineDelPacket extends WorkLineIQ {
    private Item item;
    public static final String opt = "moment";
    public static final String oper = "delwmsg";

    @Override
    public String getChildXml() {
        if (item == null) {
            throw new IllegalArgumentException("Item must not be null");
        } else {
            return item.toXml();
        }
    }


    /**
     * Leaves item null, so getChildXml throws until setItem supplies one.
     */
    public WorkLineDelPacket(String id) {
        super(id);
    }

    /**
     * Unlike the comment packets, setOper is not called here; only the WorkLineIQ constructor
     * receives oper.
     */
    public WorkLineDelPacket(String to, String momentId) {
        super(oper);
        item = new Item();
        item.setOpt(opt);
        item.setMomentid(momentId);
        this.setTo(to);
        this.setType(IQ.Type.set);
        this.setItem(item);
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    @XStreamAlias("item")
    public static class Item {
        private String opt;
        private String momentid;

        public String getOpt() {
            return opt;
        }

        public void setOpt(String opt) {
            this.opt = opt;
        }

        public String getMomentid() {
            return momentid;
        }

        public void setMomentid(String momentid) {
            this.momentid = momentid;
        }

        public String toXml() {
            XmlStringBuilder xml = new XmlStringBuilder();
            xml.append("<item");
            if (opt != null) {
                xml.attribute("opt", opt);
            }
            xml.append(">");
            // The momentid element is written unconditionally, with no null or empty check as in
            // the other packets.
            xml.append("<momentid>");
            xml.append(momentid);
            xml.append("</momentid>");
            xml.closeElement("item");
            return xml.toString();
        }
    }
}

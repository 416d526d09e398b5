/*
 * Builds a set IQ that publishes a comment on a work-circle moment: the five-argument constructor
 * fills an Item with opt comment and the comment fields, and getChildXml turns it into an item
 * element wrapping a comment element. Text fields are written with XmlStringBuilder.element, which
 * escapes their content, and empty ones are skipped.
 */
package com.torvodex.umtv.simplexmpp.protocol.workcircle.packet;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.account.WorkLineComment;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * 客户端发通知发表评论 设置
 * <item opt="">
 * <comment>
 * <momentid>被评论的内容ID</momentid>
 * <tojid>被评论的内容发布者JID</tojid>
 * <content>评论内容</content>
 * <pcommentid>父评论ID</pcommentid>
 * </comment>
 * </item>
 *
 */
public class WorkLineCommentReleasePacket extends WorkLineIQ {
    private Item item;
    /**
     * Written as the opt attribute of the item element.
     */
    public static final String OPTION = "comment";
    public static final String OPERATION = "publishcomment";

    /**
     * Leaves item null, so setItem must run before getChildXml, which otherwise throws.
     */
    public WorkLineCommentReleasePacket(String id) {
        super(OPERATION);
    }

    /**
     * A null or empty pcommentId drops the pcommentid element; the other text fields follow the
     * same rule.
     */
    public WorkLineCommentReleasePacket(String to, String momentId, String toJid, String content, String pcommentId) {
        super(OPERATION);
        item = new Item();
        item.setOpt(OPTION);
        item.setMomentid(momentId);
        item.setTojid(toJid);
        item.setContent(content);
        item.setPcommentId(pcommentId);
        this.setTo(to);
        this.setOper(OPERATION);
        this.setType(IQ.Type.set);
        this.setItem(item);
    }

    @Override
    public String getChildXml() {
        if (item == null) {
            throw new IllegalArgumentException("Item must not be null");
        } else {
            return item.toXml();
        }
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    /**
     * The alias maps the class to an element named item when XStream handles it; toXml below
     * builds its string without XStream.
     */
    @XStreamAlias("item")
    public static class Item {
        private String opt;
        //内容ID,即momentid
        private String momentid;
        //被评论的内容发布者JID
        private String tojid;
        //评论内容
        private String content;
        //父评论ID(被评论的评论ID)
        private String pcommentId;
        /**
         * Held alongside the other fields but never written by toXml.
         */
        private WorkLineComment workLineComment;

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

        public String getTojid() {
            return tojid;
        }

        public void setTojid(String tojid) {
            this.tojid = tojid;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getPcommentId() {
            return pcommentId;
        }

        public void setPcommentId(String pcommentId) {
            this.pcommentId = pcommentId;
        }

        public WorkLineComment getWorkLineComment() {
            return workLineComment;
        }

        public void setWorkLineComment(WorkLineComment workLineComment) {
            this.workLineComment = workLineComment;
        }

        /**
         * Example: opt comment, momentid m1, tojid null, content ok and pcommentId empty give an
         * item with opt comment, wrapping a comment element that holds momentid m1 and content ok.
         */
        public String toXml() {
            XmlStringBuilder xml = new XmlStringBuilder();
            xml.append("<item");
            if (opt != null) {
                xml.attribute("opt", opt);
            }
            // A plain append of the bracket closes the start tag, the same as rightAngleBracket.
            xml.append(">");

            xml.append("<comment>");
            if (!TextUtils.isEmpty(momentid)) {
                xml.element("momentid", momentid);
            }
            if (!TextUtils.isEmpty(tojid)) {
                xml.element("tojid", tojid);
            }
            if (!TextUtils.isEmpty(content)) {
                xml.element("content", content);
            }
            if (!TextUtils.isEmpty(pcommentId)) {
                // The field is pcommentId but the element name is pcommentid in lowercase.
                xml.element("pcommentid", pcommentId);
            }

            // The comment element is always written, even when all four fields are empty.
            xml.append("</comment>");
            xml.closeElement("item");
            return xml.toString();
        }
    }
}

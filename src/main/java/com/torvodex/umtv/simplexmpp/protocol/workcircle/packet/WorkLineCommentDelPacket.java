/*
 * Builds a set IQ that asks the workline service to delete one comment of a moment. The
 * constructor fills an inner Item with opt "comment" and both ids. getChildXml reads that Item
 * each time it runs and writes it inside the workline element, whose oper value WorkLineIQ
 * receives from the constructor.
 */
package com.torvodex.umtv.simplexmpp.protocol.workcircle.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * 客户端删除评论
 * <workline xmlns="workline.star" oper="delcomment">
 * <item opt="comment">
 * <momentid>被评论的内容ID</momentid>
 * <commentid>评论ID</commentid>
 * </item>
 * </workline>
 * The reply repeats the item, with text and code on the workline element.
 */
public class WorkLineCommentDelPacket extends WorkLineIQ {

    public static final String OPTION = "comment";
    public static final String OPERATION = "delcomment";

    /**
     * Must stay non-null, because getChildXml reads it without a check. Whatever setItem stores is
     * what gets serialized.
     */
    private Item item;

    public WorkLineCommentDelPacket(String to, String momentId, String commentId) {
        super(OPERATION);
        item = new Item();
        item.setOpt(OPTION);
        item.setMomentid(momentId);
        item.setCommentid(commentId);
        setTo(to);
        setType(IQ.Type.set);
    }

    @Override
    public String getChildXml() {
        XmlStringBuilder xml = new XmlStringBuilder();
        // The start tag is half open so the optional attribute can go in before the bracket.
        // optAttribute and optElement drop null values. Example: ids "m1" and "c9" give <item
        // opt="comment"><momentid>m1</momentid><commentid>c9</commentid></item>.
        xml.halfOpenElement("item");
        xml.optAttribute("opt", item.getOpt());
        xml.rightAngleBracket();
        xml.optElement("momentid", item.getMomentid());
        xml.optElement("commentid", item.getCommentid());
        xml.closeElement("item");
        return xml.toString();
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public static class Item {

        private String opt;
        private String momentid;
        private String commentid;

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

        public String getCommentid() {
            return commentid;
        }

        public void setCommentid(String commentid) {
            this.commentid = commentid;
        }
    }
}

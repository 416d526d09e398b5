/*
 * Builds a get IQ that queries comments for a work-circle moment: the constructor fills one Item
 * with moment id, etag and comment id, and getChildXml serializes that item, skipping empty
 * fields.
 */
package com.torvodex.umtv.simplexmpp.protocol.workcircle.packet;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.account.WorkLineComment;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class WorkLineCommentPacket extends WorkLineIQ {
    private Item item;
    public static final String OPERATION = "qrycomment";
    /**
     * Not written by getChildXml; only stored and read through the accessors on this class.
     */
    private List<WorkLineComment> workLineCommentList;

    /**
     * Any of the last three strings may be null or empty, and then its element is left out of the
     * item.
     */
    public WorkLineCommentPacket(String to, String momentId, String etag, String commentId) {
        super(OPERATION);
        item = new Item();
        item.setMomentid(momentId);
        item.setEtag(etag);
        item.setCommentid(commentId);
        this.setTo(to);
        // setOper receives the same value already passed to the WorkLineIQ constructor.
        this.setOper(OPERATION);
        this.setType(IQ.Type.get);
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

    public List<WorkLineComment> getWorkLineCommentList() {
        return workLineCommentList;
    }

    public void setWorkLineCommentList(List<WorkLineComment> workLineCommentList) {
        this.workLineCommentList = workLineCommentList;
    }

    public static class Item {
        private String momentid;
        private String etag;
        private String commentid;

        public String getMomentid() {
            return momentid;
        }

        public void setMomentid(String momentid) {
            this.momentid = momentid;
        }

        public String getEtag() {
            return etag;
        }

        public void setEtag(String etag) {
            this.etag = etag;
        }

        public String getCommentid() {
            return commentid;
        }

        public void setCommentid(String commentid) {
            this.commentid = commentid;
        }


        /**
         * TextUtils.isEmpty covers both null and empty strings, so either drops the element.
         * Example: momentid m1, etag null, commentid empty yield an item element holding only a
         * momentid element with m1.
         */
        public String toXml() {
            XmlStringBuilder xml = new XmlStringBuilder();
            xml.openElement("item");
            if (!TextUtils.isEmpty(momentid)) {
                xml.append("<momentid>" + momentid + "</momentid>");
            }
            if (!TextUtils.isEmpty(etag)) {
                xml.append("<etag>" + etag + "</etag>");
            }
            if (!TextUtils.isEmpty(commentid)) {
                xml.append("<commentid>" + commentid + "</commentid>");
            }
            xml.closeElement("item");
            return xml.toString();
        }
    }
}

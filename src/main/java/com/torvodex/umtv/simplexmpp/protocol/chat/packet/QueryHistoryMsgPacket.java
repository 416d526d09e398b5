/*
 * Builds a Smack get IQ addressed only to a recipient, with a query element in namespace
 * history.star. Its body is the Item entries, each an item with an optional jid attribute and its
 * message in CDATA, followed by the RequestItem entries. Each RequestItem names a jid, the
 * sequences to fetch and a role. The sequences are given either as an explicit list or as a range
 * ending at a given sequence, and the explicit list wins when it is non-empty.
 */
package com.torvodex.umtv.simplexmpp.protocol.chat.packet;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class QueryHistoryMsgPacket extends IQ implements ExtensionElement {

    public final static String NAME_SPACE = "history.star";

    public final static String ELEMENT = "query";

    private List<Item> items = new ArrayList<>();

    private List<RequestItem> requestItems = new ArrayList<>();

    /**
     * Keeps the caller's list as the request items instead of the empty default; a null list is
     * tolerated at serialization and writes no request items.
     */
    public QueryHistoryMsgPacket(String to, List<RequestItem> items) {
        super(ELEMENT, NAME_SPACE);
        setType(Type.get);
        setTo(to);
        this.requestItems = items;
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
        private String jid;

        private String message;

        public String getMessage() {
            return message;
        }

        public String getJid() {
            return jid;
        }

        public void setJid(String jid) {
            this.jid = jid;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public XmlStringBuilder toXML() {
            XmlStringBuilder xml = new XmlStringBuilder();
            xml.halfOpenElement("item");
            if (!TextUtils.isEmpty(jid)) {
                xml.attribute("jid", jid);
            }
            xml.rightAngleBracket();
            if (!TextUtils.isEmpty(message)) {
                // Any ]]> inside the message is split across two CDATA sections so it cannot end
                // the section early: a message a]]>b is written as <![CDATA[a]]]]><![CDATA[>b]]>,
                // which a parser reads back as a]]>b.
                xml.append("<![CDATA[" + message.replace("]]>", "]]]]><![CDATA[>") + "]]>");
            }
            xml.closeElement("item");
            return xml;
        }
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    /**
     * Filled by one of the two constructors, either the sequence and num pair or the explicit
     * sequences list; the form not chosen keeps its defaults of 0 or null.
     */
    public static class RequestItem {
        private String jid;
        private Role role;
        private long sequence;
        private int num;

        public String getJid() {
            return jid;
        }

        public void setJid(String jid) {
            this.jid = jid;
        }

        public List<String> getSequences() {
            return sequences;
        }

        public void setSequences(List<String> sequences) {
            this.sequences = sequences;
        }

        private List<String> sequences;

        public Role getRole() {
            return role;
        }

        public void setRole(Role role) {
            this.role = role;
        }

        public long getSequence() {
            return sequence;
        }

        public void setSequence(long sequence) {
            this.sequence = sequence;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public RequestItem(String jid, Role role, long sequence, int num) {
            super();
            this.jid = jid;
            this.role = role;
            this.sequence = sequence;
            this.num = num;
        }

        public RequestItem(String jid, Role role, List<String> sequences) {
            super();
            this.jid = jid;
            this.role = role;
            this.sequences = sequences;
        }

        public XmlStringBuilder toXML() {
            XmlStringBuilder xml = new XmlStringBuilder();
            xml.openElement("item");
            if (!TextUtils.isEmpty(jid)) {
                xml.append("<jid>" + jid + "</jid>");
            }
            // The explicit list is joined with commas and no spaces, so 3, 5 and 8 become
            // <sequences>3,5,8</sequences>; an empty list falls through to the range form.
            if (sequences != null && sequences.size() != 0) {
                String sequs = "";
                for (int i = 0; i < sequences.size(); i++) {
                    sequs += sequences.get(i);
                    if (i < sequences.size() - 1) {
                        sequs += ",";
                    }
                }
                xml.append("<sequences>" + sequs + "</sequences>");
            } else {
                // With no list and a sequence of 0 or below, no sequences element is written at
                // all.
                if (this.sequence > 0) {
                    // range "[start,end]" covering the last num sequences, starting at 1 at the lowest
                    String sequences = "[";
                    long sequenceSmall  = 1;
                    // The lower bound is sequence minus num, clamped to 1 when that is 0 or less:
                    // sequence 10 with num 3 gives [7,10], while sequence 2 with num 5 gives
                    // [1,2].
                    if ( (this.sequence - num) > 0 ) {
                        sequenceSmall = this.sequence - num;
                    }
                    sequences = sequences + sequenceSmall;
                    sequences = sequences + "," + this.sequence;
                    sequences += "]";
                    xml.append("<sequences>" + sequences + "</sequences>");
                }
            }
            if (role != null) {
                // Writes the enum constant name, one of sender, receiver or all.
                xml.append("<role>" + role.toString() + "</role>");
            }
            xml.closeElement("item");
            return xml;
        }
    }

    public enum Role {
        sender,
        receiver,
        all;

        public static Role fromString(String string) {
            // Lower-cases with a fixed locale so input such as SENDER maps to sender on any device
            // locale; names outside the three constants make valueOf throw
            // IllegalArgumentException.
            return Role.valueOf(string.toLowerCase(Locale.US));
        }
    }

    public List<RequestItem> getRequestItems() {
        return requestItems;
    }

    public void setRequestItems(List<RequestItem> requestItems) {
        this.requestItems = requestItems;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // The query element has no attributes, so its start tag is closed first; items are then
        // written before request items.
        xml.rightAngleBracket();
        if (items != null) {
            for (Item item : items) {
                xml.append(item.toXML().toString());
            }
        }
        if (requestItems != null) {
            for (RequestItem item : requestItems) {
                xml.append(item.toXML().toString());
            }
        }
        return xml;
    }
}

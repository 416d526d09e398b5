/*
 * Describes one member of a group request or reply: its jid, its affiliation, the error code the
 * server reports for it and a flag. It serialises to an empty item element and compares by jid
 * alone, so list and set lookups match members on jid whatever their affiliation.
 */
package com.torvodex.umtv.simplexmpp.protocol.conference.packet;

import android.text.TextUtils;

import java.io.Serializable;

import org.jivesoftware.smack.util.XmlStringBuilder;

public class Item implements Serializable {
    private static final long serialVersionUID = 2034692877127664219L;

    private String memberJid;

    private String affiliation;
    //flag表示成员标示
    private String flag;

    /**
     * Error code the server attached to this member in a reply, written back as the code
     * attribute.
     */
    private String errorCode;

    public Item(String affiliation, String memberJid) {
        this.affiliation = affiliation;
        this.memberJid = memberJid;
    }

    public Item() {
        this(null, null);
    }

    /**
     * 成员的item节点，例如:
     * <item jid="xxx@..." affiliation="member" code="errorcode"/>
     */

    public XmlStringBuilder toXML() {
        // Only non-null fields become attributes, and flag is never written; new Item("member",
        // "a@x") gives <item jid="a@x" affiliation="member"/>.
        XmlStringBuilder builder = new XmlStringBuilder();
        builder.halfOpenElement("item");
        if (memberJid != null) {
            builder.attribute("jid", memberJid);
        }
        if (affiliation != null) {
            builder.attribute("affiliation", affiliation.toString());
        }
        if (errorCode != null) {
            builder.attribute("code", errorCode);
        }

        builder.closeEmptyElement();
        return builder;
    }

    public String getMemberJid() {
        return memberJid;
    }

    public void setMemberJid(String memberJid) {
        this.memberJid = memberJid;
    }

    public String getAffiliation() {
        return affiliation;
    }

    public void setAffiliation(String affiliation) {
        this.affiliation = affiliation;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses memberJid alone, so two items for the same member compare equal whatever
        // their affiliation. Null or a non-Item argument falls back to Object.equals.
        return o instanceof Item ? TextUtils.equals(((Item) o).getMemberJid(), getMemberJid()) : super.equals(o);
    }

    /**
     * Hashes the jid alone to stay consistent with equals; a null jid hashes to 0, matching the
     * equality of two null-jid items.
     */
    @Override
    public int hashCode() {
        return memberJid != null ? memberJid.hashCode() : 0;
    }
}

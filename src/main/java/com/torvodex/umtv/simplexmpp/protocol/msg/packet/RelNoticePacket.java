/*
 * Represents a relnotice IQ with the same element and namespace as the extension form, but sent as
 * a stanza of its own with from, to and an IQ type. Smack's IQ serializer opens the relnotice
 * element with its namespace and passes the still-open start tag to getIQChildElementBuilder. That
 * method adds the attributes, closes the tag and appends each Notice fragment. RelNoticeProvider
 * creates instances from incoming IQs through the no-argument constructor and the setters.
 */
package com.torvodex.umtv.simplexmpp.protocol.msg.packet;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;

public class RelNoticePacket extends IQ implements ExtensionElement {


    public static final String ELEMENT = "relnotice";
    public static final String NAME_SPACE = "relnotice.star";

    private Notice.NoticeType noticeType;
    private List<Notice> notices = new ArrayList<Notice>();
    private String orgid;

    public RelNoticePacket() {
        super(ELEMENT, NAME_SPACE);
    }

    /**
     * Null from, to or type arguments are skipped, so the IQ keeps its defaults instead of having
     * them overwritten with null.
     */
    public RelNoticePacket(String from, String to, Type type, String orgid, Notice.NoticeType noticeType) {
        super(ELEMENT, NAME_SPACE);
        if (from != null) {
            setFrom(from);
        }
        if (to != null) {
            setTo(to);
        }
        if (type != null) {
            setType(type);
        }

        this.orgid = orgid;
        this.noticeType = noticeType;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buf) {

        if (noticeType != null) {
            buf.attribute("type", noticeType);
        }

        // orgid is always written, and a null value goes out as "-1".
        if (orgid != null) {
            buf.attribute("orgid", orgid);
        } else {
            buf.attribute("orgid", "-1");
        }
        // Every attribute must be added before this call, because it ends the start tag.
        buf.rightAngleBracket();

        if (notices != null) {
            for (Notice notice : notices) {
                buf.append(notice.toXml());
            }
        }

        return buf;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAME_SPACE;
    }

    public Notice.NoticeType getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(Notice.NoticeType groupAction) {
        this.noticeType = groupAction;
    }

    public String getOrgid() {
        return orgid;
    }

    public void setOrgid(String orgid) {
        this.orgid = orgid;
    }

    public List<Notice> getNotices() {
        return notices;
    }

    public void setNotices(List<Notice> notices) {
        this.notices = notices;
    }
}

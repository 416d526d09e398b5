/*
 * Represents a relnotice element carried as an extension inside another stanza, using the same
 * element name and namespace as RelNoticePacket. RelNoticeExtensionProvider builds instances from
 * incoming XML. toXML writes the notice type and the organisation id as attributes, then appends
 * each Notice's own fragment as a child.
 */
package com.torvodex.umtv.simplexmpp.protocol.msg.packet;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class RelNoticeExtensionPacket implements ExtensionElement {

	public static final String ELEMENT = "relnotice";
	public static final String NAME_SPACE = "relnotice.star";

	private Notice.NoticeType noticeType;
	private List<Notice> notices=new ArrayList<>();
    private String orgid;

	public RelNoticeExtensionPacket() {

	}

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    /**
     * Null attributes are left out, and an enum type is written by its constant name, e.g.
     * type="ack". Unlike RelNoticePacket, a null orgid writes no attribute at all.
     */
    @Override
    public CharSequence toXML() {
        XmlStringBuilder buf = new XmlStringBuilder();
        buf.halfOpenElement(ELEMENT);
        buf.xmlnsAttribute(NAME_SPACE);
        if (noticeType != null) {
            buf.attribute("type", noticeType);
        }
        if (orgid != null) {
            buf.attribute("orgid", orgid);
        }
        buf.rightAngleBracket();
        // A null list passed to setNotices yields an element with no children.
        if(notices!=null){
        	for (Notice notice : notices) {
        		buf.append(notice.toXml());
    		}
        }
        buf.closeElement(ELEMENT);
        return buf.toString();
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

	public List<Notice> getNotices() {
		return notices;
	}

	public void setNotices(List<Notice> notices) {
		this.notices = notices;
	}

    public String getOrgid() {
        return orgid;
    }

    public void setOrgid(String orgid) {
        this.orgid = orgid;
    }
    
    
}

/*
 * Builds the memconfig IQ for one member's own room settings. With type get it sends only the room
 * JID, to read them; with any other type it also sends the notice value from the
 * MembGroupConfigEntity. The ConferenceIQ parent writes the x element with action memconfig and
 * orgid.
 */
package com.torvodex.umtv.simplexmpp.protocol.conference.packet;

import com.torvodex.umtv.simplexmpp.protocol.conference.MembGroupConfigEntity;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * 设置成员的配置(notice属性)
 * <iq type='set' from='yyy@...' to='room@...'>
 * <p>
 * <x action="memconfig" orgid='xxx'>
 * <roomjid>xxx@...</roomjid>
 * <notice>1</notice>
 * </x>
 * </iq>
 * <p>
 */

public class MembConferenceConfigPacket extends ConferenceIQ {
    public static final String ACTION = "memconfig";
    private MembGroupConfigEntity membGroupConfigEntity;
    /**
     * getChildXml branches on this copy of the constructor's type, so a later setType on the IQ
     * does not change which children are written.
     */
    private IQ.Type requestType;


    public MembConferenceConfigPacket(IQ.Type requestType, String orgId, MembGroupConfigEntity membGroupConfigEntity, String to) {
        super(ACTION, orgId);

        this.membGroupConfigEntity = membGroupConfigEntity;
        this.requestType = requestType;
        setType(requestType);
        setTo(to);
    }


    @Override
    public String getChildXml() {
        XmlStringBuilder builder = new XmlStringBuilder();
        if (IQ.Type.get == requestType) {
            // A null entity or a null group JID leaves the x element empty.
            if (membGroupConfigEntity != null) {
                if (membGroupConfigEntity.getGroupJId() != null) {
                    builder.append("<roomjid>" + membGroupConfigEntity.getGroupJId() + "</roomjid>");
                }
            }
        } else {
            if (membGroupConfigEntity != null) {
                if (membGroupConfigEntity.getGroupJId() != null) {
                    builder.append("<roomjid>" + membGroupConfigEntity.getGroupJId() + "</roomjid>");
                }
                // -1 means unset: a set request with notice -1 carries only roomjid, while notice
                // 0 writes <notice>0</notice>.
                if (membGroupConfigEntity.getNotice() != -1) {
                    builder.append("<notice>" + membGroupConfigEntity.getNotice() + "</notice>");
                }
            }
        }

        return builder.toString();
    }

    public MembGroupConfigEntity getMembGroupConfigEntity() {
        return membGroupConfigEntity;
    }

    public void setMembGroupConfigEntity(MembGroupConfigEntity membGroupConfigEntity) {
        this.membGroupConfigEntity = membGroupConfigEntity;
    }
}

/*
 * Builds the conference config IQ. With type get it asks for one room's settings by sending only
 * roomjid; with any other type it sends roomjid plus whichever of avatar, subject, invite, privacy
 * and needaudit the GroupConfigEntity has set. The ConferenceIQ parent writes the x element with
 * action config and orgid, and getChildXml fills its body.
 */
package com.torvodex.umtv.simplexmpp.protocol.conference.packet;

import com.torvodex.umtv.simplexmpp.protocol.conference.GroupConfigEntity;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * <iq type='set' from='yyy@...' to='room@...'>
 * <x action="config" orgid='xxx'>
 * <roomjid>xxx@...</roomjid>
 * <avatar>xxx</avatar>
 * <subject>mm</subject>
 * <invite>0</invite>
 * <privacy>0</privacy>
 * </x>
 * </iq>
 */

public class ConferenceConfigPacket extends ConferenceIQ {
    public static final String ACTION = "config";
    private GroupConfigEntity groupConfigEntity;
    //operator会议操作发起者，为成员jid。
    private String operator;
    /**
     * Holds a copy of the type given to the constructor. getChildXml branches on it, so a later
     * setType call changes the IQ's type attribute but not which children are written.
     */
    private IQ.Type requestType;

    public ConferenceConfigPacket(Type requestType, GroupConfigEntity groupConfigEntity, String to, String orgId) {
        super(ACTION, orgId);

        setTo(to);
        this.groupConfigEntity = groupConfigEntity;
        this.requestType = requestType;
        setType(requestType);
    }

    @Override
    public String getChildXml() {
        XmlStringBuilder builder = new XmlStringBuilder();
        // A null entity or a null group JID yields an empty child string, which leaves the x
        // element with no children.
        if (Type.get == requestType) {
            if (groupConfigEntity != null) {
                if (groupConfigEntity.getGroupJId() != null) {
                    builder.append("<roomjid>" + groupConfigEntity.getGroupJId() + "</roomjid>");
                }
            }
        } else {
            if (groupConfigEntity != null) {
                if (groupConfigEntity.getGroupJId() != null) {
                    builder.append("<roomjid>" + groupConfigEntity.getGroupJId() + "</roomjid>");
                }
                // GroupSettingActivity sends the avatar's address in CDATA, which goes as it is (as FileMsg.getXml
                // keeps its CDATA): the server reads the plain address from it
                if (groupConfigEntity.getAvatar() != null && groupConfigEntity.getAvatar().startsWith("<![CDATA[")) {
                    builder.append("<avatar>" + groupConfigEntity.getAvatar() + "</avatar>");
                } else if (groupConfigEntity.getAvatar() != null) {
                    // element() escapes the text, unlike the CDATA branch above, so an avatar of
                    // "a&b.png" goes out as a&amp;b.png.
                    builder.element("avatar", groupConfigEntity.getAvatar());
                }
                if (groupConfigEntity.getSubject() != null) {
                    // The subject is escaped the same way, so a character such as < in a group
                    // name is sent as an entity.
                    builder.element("subject", groupConfigEntity.getSubject());
                }
                // -1 marks an unset number. Invite 0 writes an invite element holding 0, while -1
                // writes nothing. Privacy and needaudit follow the same rule.
                if (groupConfigEntity.getInvite() != -1) {
                    // The int values are appended as they are: with invite 1, privacy -1 and
                    // needaudit 0 the tail is <invite>1</invite><needaudit>0</needaudit>.
                    builder.append("<invite>" + groupConfigEntity.getInvite() + "</invite>");
                }
                if (groupConfigEntity.getPrivacy() != -1) {
                    builder.append("<privacy>" + groupConfigEntity.getPrivacy() + "</privacy>");
                }
                if (groupConfigEntity.getNeedaudit() != -1) {
                    builder.append("<needaudit>" + groupConfigEntity.getNeedaudit() + "</needaudit>");
                }
            }
        }

        return builder.toString();
    }

    public GroupConfigEntity getGroupConfigEntity() {
        return groupConfigEntity;
    }

    public void setGroupConfigEntity(GroupConfigEntity groupConfigEntity) {
        this.groupConfigEntity = groupConfigEntity;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }
}

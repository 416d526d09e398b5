/*
 * Builds a set-type IQ that asks for a conference to be destroyed. The ConferenceIQ parent writes
 * the x element with action destroy and orgid, and getChildXml adds the room JID as its one child.
 */
package com.torvodex.umtv.simplexmpp.protocol.conference.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * 删除会议
 * <iq type='set' from='yyy@...' to='room@...'>
 * <x action="destroy" orgid='xxx'>
 * <roomjid>xxx@...</roomjid>
 * </x>
 * </iq>
 *
 */
public class DeleteConferencePacket extends ConferenceIQ {
    public static final String ACTION = "destroy";
    private String roomJid;
    private String operator;

    public DeleteConferencePacket(String roomJid, String orgid, String to) {
        super(ACTION, orgid);
        setType(IQ.Type.set);
        setTo(to);

        setRoomJid(roomJid);
    }

    @Override
    public String getChildXml() {
        XmlStringBuilder builder = new XmlStringBuilder();
        // With a null roomJid the x element has no children at all.
        if (roomJid != null) {
            builder.append("<roomjid>" + roomJid + "</roomjid>");
        }
        return builder.toString();
    }

    public String getRoomJid() {
        return roomJid;
    }

    public void setRoomJid(String roomJid) {
        this.roomJid = roomJid;
    }


    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }
}

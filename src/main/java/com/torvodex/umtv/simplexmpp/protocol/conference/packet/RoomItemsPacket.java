package com.torvodex.umtv.simplexmpp.protocol.conference.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the set IQs whose x names the room and lists member items:
 * <x action="..." orgid='xxx'>
 * <roomjid>xxx@...</roomjid>
 * <item affiliation="xx" jid="xxx@..."/>
 * </x>
 * The reply, and the server's push to the other members, carry the same children.
 */
public abstract class RoomItemsPacket extends ConferenceIQ {

    private String roomJid;
    private List<Item> items = new ArrayList<>();

    protected RoomItemsPacket(String action, String roomJid, String orgId, String to, List<Item> items) {
        super(action, orgId);
        setType(IQ.Type.set);
        setTo(to);
        this.roomJid = roomJid;
        if (items != null) {
            this.items = items;
        }
    }

    @Override
    public String getChildXml() {
        XmlStringBuilder builder = new XmlStringBuilder();
        if (roomJid != null) {
            builder.append("<roomjid>" + roomJid + "</roomjid>");
        }
        for (Item item : items) {
            builder.append(item.toXML().toString());
        }
        return builder.toString();
    }

    public String getRoomJid() {
        return roomJid;
    }

    public void setRoomJid(String roomJid) {
        this.roomJid = roomJid;
    }

    public List<Item> getItems() {
        return items;
    }
}

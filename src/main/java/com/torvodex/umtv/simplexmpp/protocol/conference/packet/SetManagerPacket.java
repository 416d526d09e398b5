package com.torvodex.umtv.simplexmpp.protocol.conference.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置/取消管理员: items name members with affiliation "admin" (set) or "member" (cancel).
 * <iq type='set' to='...'>
 * <x action="setmanager" orgid='xxx'>
 * <roomjid>xxx@...</roomjid>
 * <item affiliation="xx" jid="xxx@..."/>
 * </x>
 * </iq>
 * The reply, and the server's push to the other members, carry the same children.
 */
public class SetManagerPacket extends ConferenceIQ {

    public static final String ACTION = "setmanager";

    private String roomJid;
    private String operator;
    private List<Item> items = new ArrayList<>();

    public SetManagerPacket(String roomJid, String orgId, String to, List<Item> items) {
        super(ACTION, orgId);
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

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public List<Item> getItems() {
        return items;
    }
}

/*
 * Builds a set-type memmanage IQ that adds or removes members of a room. It writes the room JID,
 * an optional oper marker and one child per Item into the x element. The five-argument constructor
 * runs the four-argument one first and then records oper, which is how a join by QR code is
 * tagged.
 */
package com.torvodex.umtv.simplexmpp.protocol.conference.packet;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * 管理（添加/删除）成员
 * <p>
 * <iq type='set' id='e1' from='yyy@...' to='room@...'>
 * <x action="memmanage" orgid='xxx'>
 * <roomjid>xxx@...</roomjid>
 * <item affiliation="xx" jid="xxx@..."/>
 * </x>
 * </iq>
 */
public class ManageMemberPacket extends ConferenceIQ {
    public static final String ACTION = "memmanage";
    /**
     * How the members came in: by scanning the group's QR code (written as <oper>qrcode</oper>).
     */
    public static final String OPERBYQRCODE = "qrcode";
    /**
     * Null unless the five-argument constructor passed one; when it is set, it is written between
     * roomjid and the items.
     */
    private String oper;
    //operator会议操作发起者，为成员jid。
    private String operator;
    //uid
    private String roomJid;

    //<item jid="xxx@..." affiliation="member"/>
    private List<Item> items = new ArrayList<>();

    public ManageMemberPacket(String to, String roomJid, String orgid, List<Item> items, String oper) {
        this(to, roomJid, orgid, items);
        this.oper = oper;
    }

    public ManageMemberPacket(String to, String roomJid, String orgid, List<Item> items) {
        super(ACTION, orgid);
        setType(IQ.Type.set);
        setTo(to);
        this.roomJid = roomJid;
        // A null list keeps the empty initial list.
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
        // With oper OPERBYQRCODE and roomJid "r@x", the body starts
        // <roomjid>r@x</roomjid><oper>qrcode</oper> and is followed by each item's toXML text.
        if (oper != null) {
            builder.element("oper", oper);
        }
        if (items != null) {
            for (Item item : items) {
                builder.append(item.toXML().toString());
            }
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

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

}

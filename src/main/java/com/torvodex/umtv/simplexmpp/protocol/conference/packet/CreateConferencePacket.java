/*
 * Builds a set-type IQ that asks for a conference to be created. It fills the x element with an
 * optional subject, roomjid and operator, then one child per Item from the member list. The public
 * constructor leaves subject and roomJid null, so those come only from the setters, called before
 * the packet is sent.
 */
package com.torvodex.umtv.simplexmpp.protocol.conference.packet;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * 创建会议PACKET
 * <iq type='set' id='c1' from='yyy@...' to='...'>
 * <x action="create" orgid='xxx'>
 * <subject>msw</subject>
 * <item jid="aaa@..." affiliation="member"/>
 * </x>
 * </iq>
 */

public class CreateConferencePacket extends ConferenceIQ {
    public static final String ACTION = "create";
    //uid
    private String roomJid;
    //subject 会议主题
    private String subject;
    //operator会议操作发起者，为成员jid。
    private String operator;

    private List<Item> items = new ArrayList<>();

    public CreateConferencePacket(String orgId, String to, List<Item> items) {
        this(null, null, orgId, to, items);
    }

    private CreateConferencePacket(String subject, String roomJid, String orgId, String to, List<Item> items) {
        super(ACTION, orgId);
        setType(IQ.Type.set);
        setTo(to);
        this.subject = subject;
        this.roomJid = roomJid;
        // A null list keeps the empty list from the field initializer, so getItems returns a list
        // until setItems(null) is called.
        if (items != null) {
            this.items = items;
        }
    }

    @Override
    public String getChildXml() {
        XmlStringBuilder builder = new XmlStringBuilder();
        // Children are written in a fixed order: subject (escaped by element()), roomjid,
        // operator, then each item's toXML text. With only two items set, the body is those two
        // items' markup back to back.
        if (subject != null) {
            builder.element("subject", subject);
        }
        if (roomJid != null) {
            builder.append("<roomjid>" + roomJid + "</roomjid>");
        }
        if (operator != null) {
            builder.append("<operator>" + operator + "</operator>");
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

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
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

/*
 * Builds the querymems IQ that asks for a room's member list, sending the room JID and an etag
 * inside the x element. The main constructor does not call setType, so the IQ keeps Smack's
 * default type, get.
 */
package com.torvodex.umtv.simplexmpp.protocol.conference.packet;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * 查询成员列表
 * <iq type='get' id='d1' from='yyy@...' to='room@...'>
 * <x action="querymems" orgid='xxx'>
 * <roomjid>xxx@...</roomjid>
 * <etag>xx</etag>
 * </x>
 * </iq>
 */
public class GetConferenceMembsPacket extends ConferenceIQ {

    public static final String ACTION = "querymems";

    private String roomJid;
    private String etag;

    private List<Item> items = new ArrayList<>();

    public GetConferenceMembsPacket(String to, String roomJid, String orgid,String etag) {
        super(ACTION, orgid);
        this.roomJid = roomJid;
        this.etag = etag;
        setTo(to);
    }

    public GetConferenceMembsPacket() {
        super(ELEMENT_NAME, ELEMENT_NAMESPACE);
    }


    @Override
    public String getChildXml() {
        XmlStringBuilder builder = new XmlStringBuilder();

        // The order is roomjid, etag, then each Item's toXML text: for roomJid "r@x", etag "7" and
        // no items the body is <roomjid>r@x</roomjid><etag>7</etag>.
        if (roomJid != null) {
            builder.append("<roomjid>" + roomJid + "</roomjid>");
        }
        if (etag != null) {
            builder.append("<etag>" + etag + "</etag>");
        }
        // The list stays empty unless setItems is called, and setItems(null) skips this loop.
        if (items != null) {
            for (Item item : items) {
                builder.append(item.toXML().toString());
            }
        }
        return builder.toString();
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public String getRoomJid() {
        return roomJid;
    }

    public void setRoomJid(String roomJid) {
        this.roomJid = roomJid;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }
}

package com.torvodex.umtv.simplexmpp.protocol.conference.packet;

import org.jivesoftware.smack.packet.IQ;

/**
 * 查询@所有人已用次数: how many times the user has already reminded the whole group (the
 * sys config atmax-count is the limit).
 * <iq type='get' from='me@...' to='...'>
 * <x action="remindall">
 * <roomjid>xxx@...</roomjid>
 * </x>
 * </iq>
 * The reply adds <atcount>n</atcount>.
 */
public class RemindAllConferencePacket extends ConferenceIQ {

    public static final String ACTION = "remindall";

    private String roomJid;
    private int atcount;

    public RemindAllConferencePacket(String roomJid, String from, String to) {
        super(ACTION, null);
        setType(IQ.Type.get);
        setFrom(from);
        setTo(to);
        this.roomJid = roomJid;
    }

    @Override
    public String getChildXml() {
        return roomJid == null ? "" : "<roomjid>" + roomJid + "</roomjid>";
    }

    public String getRoomJid() {
        return roomJid;
    }

    public int getAtcount() {
        return atcount;
    }

    public void setAtcount(int atcount) {
        this.atcount = atcount;
    }
}

package com.torvodex.umtv.simplexmpp.protocol.conference.packet;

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
public class SetManagerPacket extends RoomItemsPacket {

    public static final String ACTION = "setmanager";

    private String operator;

    public SetManagerPacket(String roomJid, String orgId, String to, List<Item> items) {
        super(ACTION, roomJid, orgId, to, items);
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }
}

package com.torvodex.umtv.simplexmpp.protocol.conference.packet;

import java.util.List;

/**
 * 转让群主: one item names the new owner with affiliation "owner".
 * <iq type='set' to='...'>
 * <x action="transferowner" orgid='xxx'>
 * <roomjid>xxx@...</roomjid>
 * <item affiliation="xx" jid="xxx@..."/>
 * </x>
 * </iq>
 * The reply, and the server's push to the other members, carry the same children.
 */
public class TransferownerPacket extends RoomItemsPacket {

    public static final String ACTION = "transferowner";

    public TransferownerPacket(String roomJid, String orgId, String to, List<Item> items) {
        super(ACTION, roomJid, orgId, to, items);
    }
}

package com.torvodex.umtv.simplexmpp.protocol.conference.paraser;

import com.torvodex.umtv.simplexmpp.protocol.conference.packet.RoomItemsPacket;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.TransferownerPacket;

/**
 * Reads the roomjid and member items of a TransferownerPacket reply or push, up to the closing x tag.
 */
public class TransferownerParaser extends RoomItemsParaser {

	@Override
	protected RoomItemsPacket newPacket(String orgId) {
		return new TransferownerPacket("", orgId, "", null);
	}
}

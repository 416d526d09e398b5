/*
 * Builds a get-type CommonInfoPacket for app org and operation get-is-in-same-org, carrying two
 * profile ids in a single row of a single table, and addresses it from the user JID to the service
 * group taken from GeneralManager.
 */
package com.alverio.torvodex.protocol.relation.packet;

import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.CommonInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Row;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class IsSameOrgPacket extends CommonInfoPacket {

    private static final String PARAMETER = "profile-id-1,profile-id-2";
    public static final String APPLICATION = "org";
    public static final String OPERATION = "get-is-in-same-org";

    public IsSameOrgPacket(String profileId1, String profileId2) {
        super(IQ.Type.get);

        List<Item> items = new ArrayList<>();

        Item item = new Item();
        Table table = new Table();

        List<Row> rows = new ArrayList<>();
        Row row = new Row();
        // Header fields and row values are paired by position, so the ids go in header order and
        // neither may contain a comma; ids A and B give the row A,B under
        // profile-id-1,profile-id-2.
        row.setrValue(profileId1 + "," + profileId2);
        rows.add(row);

        table.setH(PARAMETER);
        table.setR(rows);
        item.getTables().add(table);

        items.add(item);

        this.setApp(APPLICATION);
        this.setOper(OPERATION);
        this.setItems(items);
        this.setFrom(GeneralManager.getUserJid());
        this.setTo(GeneralManager.getServiceGroup());

    }
}

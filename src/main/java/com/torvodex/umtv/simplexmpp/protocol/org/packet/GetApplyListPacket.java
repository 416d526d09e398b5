/*
 * Builds a get request for a profile's membership applications, filtered by a bit set of statuses
 * that the constructor turns into a semicolon-separated list in the join-status column.
 */
package com.torvodex.umtv.simplexmpp.protocol.org.packet;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.CommonInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Row;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * 获取申请列表
 *
 */
public class GetApplyListPacket extends CommonInfoPacket {

    public static final String APPLICATION = "org";
    public static final String OPERATION = "get-member-apply-info";
    private static final String PARAMETER = "profile-id,join-status";

    /**
     * Flags combine with bitwise OR: PASS is 1, FAILED is 2, CHECKING is 4.
     */
    public static final int PASS = 0x0001;
    public static final int FAILED = PASS + 0x0001;
    public static final int CHECKING = 0x0004;

    public GetApplyListPacket(String from, String to, String profileId, int status) {
        super(IQ.Type.get);

        List<Item> itemList = new ArrayList<>();
        Item item = new Item();

        Table table = new Table();
        List<Row> rows = new ArrayList<>();
        Row row = new Row();
        String value = "";
        // The first entry is 1 when PASS is set and 0 otherwise; then ;-1 and ;0 are appended for
        // FAILED and CHECKING. Status 5 gives "1;0", 6 gives "0;-1;0", and 0 gives "0".
        if ((status & PASS) == PASS) {
            value += "1";
        } else {
            value += "0";
        }

        if ((status & FAILED) == FAILED) {
            value += ";-1";
        }
        if ((status & CHECKING) == CHECKING) {
            value += ";0";
        }

        // Row example: profile "p1" with status 5 becomes "p1,1;0".
        row.setrValue(profileId + "," + value);
        rows.add(row);
        table.setH(PARAMETER);
        table.setR(rows);
        item.getTables().add(table);

        itemList.add(item);

        setApp(APPLICATION);
        setOper(OPERATION);
        setUser(profileId);
        setItems(itemList);

        setFrom(from);
        setTo(to);
    }
}

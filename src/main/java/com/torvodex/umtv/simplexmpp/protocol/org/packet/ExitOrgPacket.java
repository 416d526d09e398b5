/*
 * Builds a set request to the org application that removes one member, given by member id, through
 * the remove-member-join operation and the remove-member-no-v service.
 */
package com.torvodex.umtv.simplexmpp.protocol.org.packet;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.CommonInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Row;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 *  组织退出请求，删除自己，如果是管理员会报错"0070703"
 *
 */
public class ExitOrgPacket extends CommonInfoPacket {

    public static final String APPLICATION = "org";
    public static final String OPERATION = "remove-member-join";
    private static final String PARAMETER = "member-id";
    public static final String SER = "remove-member-no-v";
    public static final String ERROR_ADMIN_UNABLE_EXIT = "0070703";

    public ExitOrgPacket(String from, String to, String memberId, String user) {
        super(IQ.Type.set);
        // TextUtils.isEmpty treats both null and "" as empty; in that case the packet keeps only
        // its set type, with no app, operation, items or addresses.
        if (TextUtils.isEmpty(memberId)) {
            return;
        }
        List<Item> itemList = new ArrayList<>();
        Item item = new Item();

        Table table = new Table();
        List<Row> rows = new ArrayList<>();
        Row row = new Row();
        // Header and row hold one column, so the row is just the member id.
        table.setH(PARAMETER);
        row.setrValue(memberId);
        rows.add(row);

        table.setR(rows);
        item.getTables().add(table);

        itemList.add(item);

        setType(Type.set);
        setApp(APPLICATION);
        setOper(OPERATION);
        setSer(SER);
        setUser(user);
        setItems(itemList);

        setFrom(from);
        setTo(to);
    }

}

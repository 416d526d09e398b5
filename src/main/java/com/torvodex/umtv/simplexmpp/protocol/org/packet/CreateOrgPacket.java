/*
 * Builds a set request to the org application that creates or joins an organisation, sending six
 * OrgInfo fields as one comma-joined row.
 */
package com.torvodex.umtv.simplexmpp.protocol.org.packet;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.CommonInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Row;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;

import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * 创建/加入组织信息
 *
 */
public class CreateOrgPacket extends CommonInfoPacket {

    public static final String APPLICATION = "org";
    public static final String OPERATION = "add-org-join";
    public static final String SER = "add-org-join";
    private static final String PARAMETER1 = "name,abbr-name,type,contact,email,industry";

    public CreateOrgPacket(String from, String to, OrgInfo orgInfo,String user) {
        super(IQ.Type.set);

        // A null orgInfo returns with only the set type, leaving app, operation, items and
        // addresses unset.
        if (orgInfo == null) return;

        List<Item> itemList = new ArrayList<>();
        Item item = new Item();

        Table table = new Table();
        List<Row> rows = new ArrayList<>();
        Row row = new Row();
        table.setH(PARAMETER1);
        // The order must match the header: name, abbr-name, type, contact, email, industry. A null
        // getter result appears in the row as the text null.
        row.setrValue(orgInfo.getName() + "," + orgInfo.getAbbrName() + "," + orgInfo.getType() + "," + orgInfo.getContact()
                + "," + orgInfo.getEmail() + "," + orgInfo.getIndustry());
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

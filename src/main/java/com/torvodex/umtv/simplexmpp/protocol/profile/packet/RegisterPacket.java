/*
 * Builds a set IQ for the profile application's add-profile operation, addressed to the given
 * server. The packet carries one item holding one table. The table header names comma-separated
 * columns, and a single row joins the values in the same order. The short constructor sends mobile
 * and password only. The long constructor also sends sex, name, avatar and a fixed improved flag.
 */
package com.torvodex.umtv.simplexmpp.protocol.profile.packet;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.CommonInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Row;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class RegisterPacket extends CommonInfoPacket {
    /**
     * Column order here must match the join order in the row value; the server pairs them by
     * position.
     */
    private static final String PARAMETER = "mobile,password";
    /**
     * Six columns, so the long constructor's row must join exactly six values, the last being the
     * improved flag.
     */
    private static final String PARAMETER2 = "mobile,password,sex,name,avatar,improved";
    public static final String APPLICATION = "profile";
    public static final String OPERATION = "add-profile";


    public RegisterPacket(String myServer, String mobile, String password) {
        super(IQ.Type.set);

        List<Item> itemList = new ArrayList<Item>();
        Item item = new Item();
        Table table = new Table();
        List<Row> rowList = new ArrayList<Row>();
        Row row = new Row();
        // For example, mobile "138" and password "pw" give the row "138,pw" under the header
        // "mobile,password".
        row.setrValue(mobile + "," + password);
        rowList.add(row);
        table.setH(PARAMETER);
        table.setR(rowList);
        item.getTables().add(table);
        itemList.add(item);

        this.setType(IQ.Type.set);
        this.setApp(APPLICATION);
        this.setOper(OPERATION);
        this.setItems(itemList);
        this.setTo(myServer);
    }

    public RegisterPacket(String myServer, String mobile, String password, int i_sex, String name, String head) {
        super(IQ.Type.set);

        List<Item> itemList = new ArrayList<Item>();
        Item item = new Item();
        Table table = new Table();
        List<Row> rowList = new ArrayList<Row>();
        Row row = new Row();
        // Sex goes as decimal text, so 1 becomes "1". The row ends with a literal "1" under the
        // improved column, and only the name is XML-escaped.
        String sex = "" + i_sex;
        // A comma typed into the name would split the row past the header; it goes as the
        // full-width comma, as SyncPhoneContactListPacket sends a contact's name.
        row.setrValue(mobile + "," + password + "," + sex + "," + StringUtils.escapeForXML(name.replace(",", "\uFF0C")) + "," + head + "," + "1");
        rowList.add(row);
        table.setH(PARAMETER2);
        table.setR(rowList);
        item.getTables().add(table);
        itemList.add(item);

        this.setType(IQ.Type.set);
        this.setApp(APPLICATION);
        this.setOper(OPERATION);
        this.setItems(itemList);
        this.setTo(myServer);
    }
}

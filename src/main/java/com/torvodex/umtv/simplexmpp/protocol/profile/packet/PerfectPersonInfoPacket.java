package com.torvodex.umtv.simplexmpp.protocol.profile.packet;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.CommonInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Row;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;

import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Builds a set IQ that sends all seven profile fields as one comma-separated row under the
 * PARAMETER header.
 */
public class PerfectPersonInfoPacket extends CommonInfoPacket {

    public static final String SER = "improve-profile";

    public PerfectPersonInfoPacket(String itcJid, String to, PersonInfo info) {
        super(IQ.Type.set);
        List<Item> items = new ArrayList<Item>();
        Item item = new Item();
        Table table = new Table();
        List<Row> rows = new ArrayList<Row>();
        Row row = new Row();
        // Values must stay in PARAMETER order. Text fields are XML-escaped because Table.toXml
        // appends row values raw; profile id and sex go in as they are. A comma typed into the
        // name, address or school goes as the full-width comma, as SetOrgMembPacket sends them.
        row.setrValue(info.getProfileId() + "," + String.valueOf(StringUtils.escapeForXML(info.getName())).replace(",", "\uFF0C") + "," +
            info.getSex() + "," + StringUtils.escapeForXML(info.getBirthday()) + "," + String.valueOf(StringUtils.escapeForXML(info.getAddress())).replace(",", "\uFF0C")
           + "," + StringUtils.escapeForXML(info.getHometown()) + "," + String.valueOf(StringUtils.escapeForXML(info.getSchool())).replace(",", "\uFF0C"));
        rows.add(row);
        table.setH(PARAMETER);
        table.setR(rows);
        item.getTables().add(table);
        items.add(item);
        setApp(APPLICATION);
        setOper(OPERATION);
        setSer(SER);
        // The user field carries the profile id as a string.
        setUser(info.getProfileId() + "");
        setItems(items);
        setFrom(itcJid);
        setTo(to);
    }
    private static final String PARAMETER = "profile-id,name,sex,birthday,address,hometown,school";
    private static final String APPLICATION = "profile";
    public static final String OPERATION = "modify-profile";
}

/*
 * Builds a set IQ for the profile application's modify-profile operation with ser bind-mobile,
 * tying a mobile number to the profile that itcJid names. itcJid fills both the profile-id column
 * and the user field; userJid and serviceGroup are the sender and recipient.
 */
package com.torvodex.umtv.simplexmpp.protocol.profile.packet;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.CommonInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Row;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class SetBindPhonePacket extends CommonInfoPacket {

    public SetBindPhonePacket(String userJid, String serviceGroup, String itcJid,
                              String mobile) {
        super(IQ.Type.set);
        //如果为空直接返回
        if (TextUtils.isEmpty(mobile) ||
            TextUtils.isEmpty(itcJid)) {
            return;
        }

        List<Item> items = new ArrayList<Item>();
        Item item = new Item();
        Table table = new Table();
        List<Row> rows = new ArrayList<Row>();
        table.setH(PARAMETER);
        Row r = new Row();
        // Both values are XML-escaped and joined in header order, profile-id then mobile.
        r.setrValue(StringUtils.escapeForXML(itcJid) + "," + StringUtils.escapeForXML(mobile));
        rows.add(r);
        table.setR(rows);
        item.getTables().add(table);
        items.add(item);
        setType(IQ.Type.set);
        setApp(APPLICATION);
        setOper(OPERATION);
        setSer(SER);
        setUser(itcJid);
        setItems(items);
        setFrom(userJid);
        setTo(serviceGroup);
    }

    public static final String APPLICATION = "profile";

    public static final String OPERATION = "modify-profile";
    public static final String SER = "bind-mobile";

    private static final String PARAMETER = "profile-id,mobile";

}

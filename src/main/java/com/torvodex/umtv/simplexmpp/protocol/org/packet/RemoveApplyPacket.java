/*
 * Builds a set IQ asking the org application to remove a member application, named by a single
 * member-apply-id row. itcJid goes in the user field, while userJid and serverJid are the sender
 * and recipient. The operation and ser fields carry the same value.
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
import org.jivesoftware.smack.util.StringUtils;

public class RemoveApplyPacket extends CommonInfoPacket {

    public RemoveApplyPacket(String userJid, String serverJid, String itcJid,
                             String memberApplyId) {
        super(IQ.Type.set);
        //如果为空直接返回
        if (TextUtils.isEmpty(memberApplyId) ||
            TextUtils.isEmpty(itcJid)) {
            return;
        }

        List<Item> items = new ArrayList<Item>();
        Item item = new Item();
        Table table = new Table();
        List<Row> rows = new ArrayList<Row>();
        table.setH(PARAMETER);
        Row r = new Row();
        // escapeForXML returns a CharSequence, hence the toString before storing the row value.
        r.setrValue(StringUtils.escapeForXML(memberApplyId).toString());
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
        setTo(serverJid);
    }

    public static final String APPLICATION = "org";

    public static final String OPERATION = "remove-member-apply";
    public static final String SER = "remove-member-apply";

    private static final String PARAMETER = "member-apply-id";

}

/*
 * Builds a get IQ for the org application's search-profile operation with one row of name pattern,
 * start index and page size. It is sent from the user JID held by XmppManager's instance to the
 * group address from ServiceDomain. The PersonInfo list is not filled here and stays null until
 * setPersonInfos is called. The type-only constructor leaves items, app and operation unset.
 */
package com.torvodex.umtv.simplexmpp.protocol.org.packet;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.CommonInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Row;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;

import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.ServiceDomain;
import com.torvodex.umtv.simplexmpp.protocol.XmppManager;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public class SearchProfilePacket extends CommonInfoPacket {

    public SearchProfilePacket(Type type) {
        super(type);
    }

    public SearchProfilePacket(String text, int page, int pageCount) {
        super(Type.get);
        List<Item> items = new ArrayList<Item>();
        Item item = new Item();
        Table table = new Table();
        List<Row> rows = new ArrayList<Row>();
        Row row = new Row();
        // The start index is page times pageCount, so page 0 starts at 0. For text "li", page 2
        // and pageCount 20, the row is "%li%,40,20".
        row.setrValue("%" + StringUtils.escapeForXML(text) + "%" + "," + page * pageCount + "," + pageCount);
        rows.add(row);
        table.setH(PARAMETER);
        table.setR(rows);
        item.getTables().add(table);
        items.add(item);
        setApp(APPLICATION);
        setOper(OPERATION);
        setItems(items);
        setFrom(XmppManager.getInstance().getUserJid());
        setTo(ServiceDomain.getServiceGroup());
    }

    private List<PersonInfo> personInfos;

    public void setPersonInfos(List<PersonInfo> personInfos) {
        this.personInfos = personInfos;
    }

    public List<PersonInfo> getPersonInfos() {
        return this.personInfos;
    }

    private static final String PARAMETER = "name,start-index,page-size";

    public static final String APPLICATION = "org";

    public static final String OPERATION = "search-profile";

}

/*
 * Base for system get-prop requests: the constructor wraps the rows returned by getChildConfigInfo
 * into one item with one table headed name, then sets app, operation, user and addresses.
 */
package com.torvodex.umtv.simplexmpp.protocol.common.packet;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * 请求配置信息
 */
public abstract class GetConfigPacket extends CommonInfoPacket {

    public static final String APPLICATION = "sys";
    public static final String OPERATION = "get-prop";
    private static final String PARAMETER = "name";

    public GetConfigPacket(String from, String to, String user) {
        super(IQ.Type.get);

        List<Item> itemList = new ArrayList<>();
        Item item = new Item();

        Table table = new Table();
        table.setH(PARAMETER);
        // This call runs before the subclass's own fields are initialised, so an override may rely
        // only on static data or constants.
        List<Row> rows = getChildConfigInfo();
        table.setR(rows);
        item.getTables().add(table);

        itemList.add(item);

        setApp(APPLICATION);
        setOper(OPERATION);
        setUser(user);
        setItems(itemList);

        setFrom(from);
        setTo(to);
    }

    /**
     * 子类重写该方法来获取各自的配置信息 如获取广告是获取：adv-cfg
     *
     * @return 需要请求的配置信息key的
     */
    protected abstract List<Row> getChildConfigInfo();
}

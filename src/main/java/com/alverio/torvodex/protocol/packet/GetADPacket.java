/*
 * Requests the advertisement configuration by giving the parent system config request its one key.
 */
package com.alverio.torvodex.protocol.packet;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.GetConfigPacket;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Row;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取广告的文件路径
 *
 */
public class GetADPacket extends GetConfigPacket {

    private static final String AD_CFG = "adv-cfg";

    public GetADPacket(String from, String to, String user) {
        super(from, to, user);
    }

    /**
     * Called from the parent constructor, so it reads only the static key; it yields one row,
     * adv-cfg.
     */
    @Override
    protected List<Row> getChildConfigInfo() {
        List<Row> list = new ArrayList<>();
        Row row = new Row();
        row.setrValue(AD_CFG);
        list.add(row);
        return list;
    }
}

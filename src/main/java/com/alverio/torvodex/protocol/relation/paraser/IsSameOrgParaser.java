/*
 * Turns the item list of a common response into a Boolean. parseToMaps flattens the first table of
 * each accepted item into field-to-value maps, and paraseResponseData reads is-same-org from the
 * first map. The result is null when there are no items or when the first item's status is not
 * 200.
 */
package com.alverio.torvodex.protocol.relation.paraser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Row;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;
import com.torvodex.umtv.simplexmpp.protocol.common.parser.CommonRespParaser;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IsSameOrgParaser extends CommonRespParaser<Object> {
    @Override
    public Object paraseResponseData(List<Item> items) {
        if (items == null || items.size() == 0) {
            return null;
        }
        List<Map<String, String>> mapList = parseToMaps(items);
        if (mapList == null) {
            return null;
        }
        Boolean bool = null;
        // Only a 200 status on the first item produces a result; any other status leaves bool
        // null. A 200 reply needs at least one parsed row, because the first map is read without a
        // size check.
        if (TextUtils.equals(items.get(0).getStatus(), "200")) {
            int isInSameOrg = DataParseUtil.parseInt(mapList.get(0).get("is-same-org"));
            // TRUE only when DataParseUtil.parseInt gives 1 for the is-same-org field of the first row.
            bool = (isInSameOrg == 1) ? Boolean.TRUE : Boolean.FALSE;
        }
        return bool;
    }

    public static List<Map<String, String>> parseToMaps(List<Item> items) {
        List<Map<String, String>> mapList = new ArrayList<>();
        for (Item item : items) {
            // Items with status 204 add nothing, and neither does any status other than 200 or
            // 206; only the first table of an accepted item is read.
            if (TextUtils.equals(item.getStatus(), "204")) {
                continue;
            }
            if (TextUtils.equals(item.getStatus(), "200") || TextUtils.equals(item.getStatus(), "206")) {
                Table table = item.getTables().get(0);
                String h = table.getH();
                List<Row> rows = table.getR();
                // The -1 limit keeps trailing empty values, so a row has one more value than it
                // has commas. Each row needs at least as many values as the header has fields, and
                // extra values are ignored. Example: header is-same-org with row 1 gives
                // {is-same-org=1}.
                String[] fields = h.split(",", -1);
                for (int i = 0; i < rows.size(); i++) {
                    String[] values = rows.get(i).getrValue().split(",", -1);
                    Map<String, String> map = new HashMap<>();
                    for (int index = 0; index < fields.length; index++) {
                        map.put(fields[index], values[index]);
                    }
                    mapList.add(map);
                }
            }
        }
        return mapList;
    }
}

/*
 * Builds a ConfigResponse of name/value pairs from a single-item configuration response, using the
 * inherited parseToMaps to turn table rows into maps. A 204 status yields a successful response
 * with an empty list; a 200 status fills one ConfigInfo per row.
 */
package com.torvodex.umtv.simplexmpp.protocol.common.parser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;
import com.torvodex.umtv.simplexmpp.protocol.config.response.ConfigResponse;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetConfigRespParaser extends CommonRespParaser<Object> {

	@SuppressWarnings("unchecked")
	@Override
	public Object paraseResponseData(List<Item> list) {
		ConfigResponse configResponse = new ConfigResponse();
		
		// A null list or any count other than one returns the empty response with its state left
		// as constructed.
		if (list != null && list.size() == 1) {
			List<Map<String, String>> configListMap = null;
			configListMap = parseToMaps(list);
			if (configListMap==null) {
				return configResponse;
			}

			List<ConfigResponse.ConfigInfo> configInfos = new ArrayList<ConfigResponse.ConfigInfo>();
			Item item = list.get(0);
			String status = item.getStatus();

			configResponse.setConfigInfoStatus(status);

			if (TextUtils.equals(status, "204")) {

			} else if (TextUtils.equals(status, "200")) {
				
				Table table = item.getTables().get(0);
				// Trims the maps to the row count of the item's first table, so only that table's
				// rows become entries.
				configListMap = configListMap.subList(0, table.getR().size());
				for (Map<String, String> dMap : configListMap) {
					ConfigResponse.ConfigInfo info = new ConfigResponse.ConfigInfo();
					
					info.setName(DataParseUtil.parseString(dMap.get("name")));
					

					info.setValue(DataParseUtil.parseString(dMap.get("value")));

					configInfos.add(info);
				}
			}
			// Reached for any status once one item arrived, so an unknown status also gives a true
			// state and an empty list.
			configResponse.setRespState(true);
			configResponse.setConfigInfos(configInfos);
		}
		return configResponse;
	}

}

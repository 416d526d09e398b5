/*
 * Builds a GetOrgResponse listing organisations from a one-item response, one OrgInfo per row of
 * the first table when the status is 200. The inherited parseToMaps produces the row maps, and the
 * status string is copied onto the response for callers to check.
 */
package com.torvodex.umtv.simplexmpp.protocol.org.paraser;

import com.torvodex.umtv.simplexmpp.protocol.common.parser.CommonRespParaser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;
import com.torvodex.umtv.simplexmpp.protocol.org.response.GetOrgResponse;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetOrgRespParaser extends CommonRespParaser<Object> {

	@Override
	public Object paraseResponseData(List<Item> list) {
		GetOrgResponse getOrgResponse = new GetOrgResponse();
		
		// Null or a count other than one returns the empty response with its state left as
		// constructed.
		if (list != null && list.size() == 1) {
			List<Map<String, String>> orgListMap = null;
			orgListMap = parseToMaps(list);
			if (orgListMap == null) {
				return getOrgResponse;
			}

			List<OrgInfo> orginfos = new ArrayList<OrgInfo>();
			Item item = list.get(0);
			String status = item.getStatus();

			getOrgResponse.setOrgInfoStatus(status);

			if (TextUtils.equals(status, "204")) {

			} else if (TextUtils.equals(status, "200")) {
			
				Table table = (Table) item.getTables().get(0);
				// Caps the maps at the first table's row count, e.g. 5 rows means maps 0 to 4 are
				// read.
				orgListMap = orgListMap.subList(0, table.getR().size());
				for (Map<String, String> dMap : orgListMap) {
					OrgInfo info = new OrgInfo();
					
					info.setOrgId(DataParseUtil.parseString(dMap.get("org-id")));
					
					info.setName(DataParseUtil.parseString(dMap.get("name")));
					

					info.setLogo(DataParseUtil.parseString(dMap.get("logo")));

					info.setAgreeType(DataParseUtil.parseInt(dMap.get("agree-type")));

					info.setAuth(DataParseUtil.parseInt(dMap.get("auth")));

					// Scale is read from the mbr-count column, not from a column named scale.
					info.setScale(DataParseUtil.parseInt(dMap.get("mbr-count")));
					

					orginfos.add(info);
				}
			}
			// Set for every status once one item arrived, so 204 gives an empty list with a true
			// state.
			getOrgResponse.setRespState(true);
			getOrgResponse.setOrgInfos(orginfos);
		}
		return getOrgResponse;
	}

}

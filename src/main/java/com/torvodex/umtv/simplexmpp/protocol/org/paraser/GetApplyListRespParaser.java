/*
 * Converts a one-item member-application list response into an ApplyListResponse holding one
 * OrgApplyInfo per row. It uses the inherited parseToMaps, records the item's status, and only for
 * status 200 maps each row's fields; 204 and any other status leave the list empty but still mark
 * the response successful.
 */
package com.torvodex.umtv.simplexmpp.protocol.org.paraser;

import com.torvodex.umtv.simplexmpp.protocol.common.parser.CommonRespParaser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.protocol.org.entity.OrgApplyInfo;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;
import com.torvodex.umtv.simplexmpp.protocol.org.response.ApplyListResponse;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetApplyListRespParaser extends CommonRespParaser<Object>
{

	@SuppressWarnings("unchecked")
	@Override
	public Object paraseResponseData(List<Item> list) {

		ApplyListResponse getListResponse = new ApplyListResponse();

		// A null list or any other item count returns the empty response with no status recorded.
		if (list != null && list.size() == 1) {
			List<Map<String, String>> getListMap = null;
			getListMap = parseToMaps(list);
			// A null from parseToMaps returns before the status is recorded.
			if (getListMap == null) {
				return getListResponse;
			}

			List<OrgApplyInfo> orgApplyInfos = new ArrayList<OrgApplyInfo>();
			Item item = list.get(0);
			String status = item.getStatus();

			getListResponse.setGetApplyListStatus(status);

			if (TextUtils.equals(status, "204")) {

			} else if (TextUtils.equals(status, "200")) {

				Table table = item.getTables().get(0);
				// Keeps only as many maps as the first table has rows; e.g. with 3 rows only maps
				// 0 to 2 are read.
				getListMap = getListMap.subList(0, table.getR().size());
				for (Map<String, String> dMap : getListMap) {
					new OrgApplyInfo();
					OrgApplyInfo info = new OrgApplyInfo();
					// Every field, ids and times included, is kept as a string via
					// DataParseUtil.parseString.
					info.setApplyId(DataParseUtil.parseString(dMap.get("member-apply-id")));
					info.setOrgId(DataParseUtil.parseString(dMap.get("org-id")));
					info.setProfileId(DataParseUtil.parseString(dMap.get("profile-id")));
					info.setUserName(DataParseUtil.parseString(dMap.get("user-name")));
					info.setNo(DataParseUtil.parseString(dMap.get("no")));
					info.setName(DataParseUtil.parseString(dMap.get("name")));
					info.setEmail(DataParseUtil.parseString(dMap.get("email")));
					info.setTelOffice(DataParseUtil.parseString(dMap.get("tel-office")));
					info.setJoinStatus(DataParseUtil.parseString(dMap.get("join-status")));
					info.setCreateTime(DataParseUtil.parseString(dMap.get("create-time")));

					orgApplyInfos.add(info);
				}
			}
			// Set for every status once one item arrived and the maps were built.
			getListResponse.setRespState(true);
			getListResponse.setApplyInfos(orgApplyInfos);
		}
		return getListResponse;
	}
}

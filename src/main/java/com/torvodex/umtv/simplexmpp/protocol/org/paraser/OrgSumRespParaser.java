/*
 * Parses an organization summary response of exactly one item into an OrgSumResponse. It copies
 * the status and, for status 200, builds a short OrgInfo per row; 204 and other statuses give an
 * empty list.
 */
package com.torvodex.umtv.simplexmpp.protocol.org.paraser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.org.response.OrgSumResponse;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 企业概要信息应答消息解析。
 */
public class OrgSumRespParaser extends com.torvodex.umtv.simplexmpp.protocol.common.parser.CommonRespParaser<OrgSumResponse> {

	@Override
	public OrgSumResponse paraseResponseData(List<Item> items) {
		
		OrgSumResponse response = new OrgSumResponse();
		
		// A null list or any count other than one returns the response with nothing set.
		if(items == null || items.size() != 1) {
			return response;
		}
		List<Map<String, String>> finalMaps = this.parseToMaps(items);

		if(finalMaps == null) {
			return response;
		}
		
		List<OrgInfo> orgInfoList = new ArrayList<OrgInfo>();
		Item item = items.get(0);
		String status = item.getStatus();
		response.setOrgInfoStatus(status);
		if(TextUtils.equals(status, "204")) {//不修改 
		}else if(TextUtils.equals(status, "200")) {//全部
			// The slice size comes from the first table's row count.
			int o_size = item.getTables().get(0).getR().size();
			List<Map<String, String>> o_finalMaps = finalMaps.subList(0, o_size);
			for(int i=0; i<o_finalMaps.size(); i++) {
				Map<String, String> map = o_finalMaps.get(i);
				OrgInfo orgInfo = new OrgInfo();
				orgInfo.setOrgId(DataParseUtil.parseString(map.get("org-id")));
				orgInfo.setName(DataParseUtil.parseString(map.get("name")));
				orgInfo.setLogo(DataParseUtil.parseString(map.get("logo")));
				orgInfo.setAgreeType(DataParseUtil.parseInt(map.get("agree-type")));
				orgInfo.setAuth(DataParseUtil.parseInt(map.get("auth")));
				// The member count from mbr-count is stored in the scale field.
				orgInfo.setScale(DataParseUtil.parseInt(map.get("mbr-count")));
				
				orgInfoList.add(orgInfo);
			}
		}
		// Marked successful whenever the row maps were built, whatever the status.
		response.setRespState(true);
		response.setOrgInfos(orgInfoList);

		return response;
	}
}

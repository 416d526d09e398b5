/*
 * Parses the single-item reply to an organisation creation request into a CreateOrgResponse. It
 * holds the new organisation, department, member and department-member ids.
 */
package com.torvodex.umtv.simplexmpp.protocol.org.paraser;

import com.torvodex.umtv.simplexmpp.protocol.common.parser.CommonRespParaser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.org.response.CreateOrgResponse;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.util.List;
import java.util.Map;

/**
 * 建群响应解析器
 */
public class CreateOrgRespParaser extends CommonRespParaser<CreateOrgResponse> {

	@Override
	public CreateOrgResponse paraseResponseData(List<Item> items) {
		CreateOrgResponse createOrgResp = new CreateOrgResponse();
		// Anything other than exactly one item with status 200 leaves the response unfilled, with
		// respState never set.
		if (null != items && items.size() == 1 && TextUtils.equals(items.get(0).getStatus(), RESP_STATUS_SUCCESS_ALL)) {
			List<Map<String, String>>  mapsList = parseToMaps(items);
			if(mapsList != null){
				// Each row overwrites the ids, so only the last row counts; with zero rows,
				// respState is never set to true.
				for(Map<String, String> maps : mapsList){
					createOrgResp.setRespState(true);
					createOrgResp.setOrgId(DataParseUtil.parseString(maps.get("org-id")));
					createOrgResp.setDeptId(DataParseUtil.parseString(maps.get("dept-id")));
					createOrgResp.setMember(DataParseUtil.parseString(maps.get("member-id")));
					createOrgResp.setDeptMemberId(DataParseUtil.parseString(maps.get("dept-member-id")));
				}
			}
		}
		return createOrgResp;
	}

}

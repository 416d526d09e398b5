package com.alverio.torvodex.protocol.paraser;

import android.text.TextUtils;

import com.alverio.torvodex.protocol.packet.Item;
import com.alverio.torvodex.protocol.response.CreateOrgResponse;
import com.alverio.torvodex.util.k;

import java.util.List;
import java.util.Map;

/**
 * 建群响应解析器
 */
public class CreateOrgRespParaser extends CommonRespParaser {

	@Override
	public Object paraseResponseData(List<Item> items) {
		CreateOrgResponse createOrgResp = new CreateOrgResponse();
		// Same rule as the account parser: exactly one item with status 200.
		if (null != items && items.size() == 1 && TextUtils.equals(items.get(0).getStatus(), RESP_STATUS_SUCCESS_ALL)) {
			List<Map<String, String>>  mapsList = parseToMaps(items);
			if(mapsList != null){
				// Each row overwrites all four ids, so the last row wins; no rows means the state
				// is never set true.
				for(Map<String, String> maps : mapsList){
					createOrgResp.setRespState(true);
					createOrgResp.setOrgId(k.f(maps.get("org-id")));
					createOrgResp.setDeptId(k.f(maps.get("dept-id")));
					createOrgResp.setMember(k.f(maps.get("member-id")));
					createOrgResp.setDeptMemberId(k.f(maps.get("dept-member-id")));
				}
			}
		}
		return createOrgResp;
	}

}

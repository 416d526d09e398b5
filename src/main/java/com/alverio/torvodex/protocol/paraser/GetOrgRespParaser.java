package com.alverio.torvodex.protocol.paraser;

import android.text.TextUtils;

import com.alverio.torvodex.dao.account.OrgInfo;
import com.alverio.torvodex.protocol.packet.Item;
import com.alverio.torvodex.protocol.packet.Table;
import com.alverio.torvodex.protocol.response.GetOrgResponse;
import com.alverio.torvodex.util.k;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetOrgRespParaser extends CommonRespParaser {

	@Override
	public Object paraseResponseData(List<Item> list) {
		GetOrgResponse getOrgResponse = new GetOrgResponse();
		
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

			// On 204 orgInfos stays empty, but respState is still set to true.
			if (TextUtils.equals(status, "204")) {

			} else if (TextUtils.equals(status, "200")) {
			
				Table table = (Table) item.getTables().get(0);
				// Keeps as many maps as the first table has rows. subList throws if fewer maps
				// were parsed.
				orgListMap = orgListMap.subList(0, table.getR().size());
				for (Map<String, String> dMap : orgListMap) {
					OrgInfo info = new OrgInfo();
					
					info.setOrgId(k.f(dMap.get("org-id")));
					
					info.setName(k.f(dMap.get("name")));
					

					info.setLogo(k.f(dMap.get("logo")));

					info.setAgreeType(k.c(dMap.get("agree-type")));

					info.setAgreeType(k.c(dMap.get("auth")));

					// The mbr-count column fills scale.
					info.setScale(k.c(dMap.get("mbr-count")));
					

					orginfos.add(info);
				}
			}
			getOrgResponse.setRespState(true);
			getOrgResponse.setOrgInfos(orginfos);
		}
		return getOrgResponse;
	}

}

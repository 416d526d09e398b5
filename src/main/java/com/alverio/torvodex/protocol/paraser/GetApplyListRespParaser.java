package com.alverio.torvodex.protocol.paraser;

import android.text.TextUtils;

import com.alverio.torvodex.entity.OrgApplyInfo;
import com.alverio.torvodex.protocol.packet.Item;
import com.alverio.torvodex.protocol.packet.Table;
import com.alverio.torvodex.protocol.response.ApplyListResponse;
import com.alverio.torvodex.util.k;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetApplyListRespParaser extends CommonRespParaser
{

	@SuppressWarnings("unchecked")
	@Override
	public Object paraseResponseData(List<Item> list) {

		ApplyListResponse getListResponse = new ApplyListResponse();

		// Only a one-item list is parsed. Any other list returns a response with defaults only.
		if (list != null && list.size() == 1) {
			List<Map<String, String>> getListMap = null;
			// A null result returns here, before the status is read, so the response carries no
			// status.
			getListMap = parseToMaps(list);
			if (getListMap == null) {
				return getListResponse;
			}

			List<OrgApplyInfo> orgApplyInfos = new ArrayList<OrgApplyInfo>();
			Item item = list.get(0);
			String status = item.getStatus();

			getListResponse.setGetApplyListStatus(status);

			// On 204 the apply list stays empty, but respState is still set to true.
			if (TextUtils.equals(status, "204")) {

			} else if (TextUtils.equals(status, "200")) {

				Table table = (Table) item.getTables().get(0);
				// Keeps as many maps as the first table has rows. subList throws if fewer maps
				// were parsed.
				getListMap = getListMap.subList(0, table.getR().size());
				for (Map<String, String> dMap : getListMap) {
					new OrgApplyInfo();
					OrgApplyInfo info = new OrgApplyInfo();
					info.setApplyId(k.f(dMap.get("member-apply-id")));
					info.setOrgId(k.f(dMap.get("org-id")));
					info.setProfileId(k.f(dMap.get("profile-id")));
					info.setUserName(k.f(dMap.get("user-name")));
					info.setNo(k.f(dMap.get("no")));
					info.setName(k.f(dMap.get("name")));
					info.setEmail(k.f(dMap.get("email")));
					info.setTelOffice(k.f(dMap.get("tel-office")));
					info.setJoinStatus(k.f(dMap.get("join-status")));
					info.setCreateTime(k.f(dMap.get("create-time")));

					orgApplyInfos.add(info);
				}
			}
			getListResponse.setRespState(true);
			getListResponse.setApplyInfos(orgApplyInfos);
		}
		return getListResponse;
	}
}

/*
 * Parses a single-item person profile response into a PersonInfoResponse, recording the status as
 * the member-summary status. With status 200, each row becomes a PersonInfo holding profile id,
 * name, avatar and sex, and all of them go into the new-persons list.
 */
package com.torvodex.umtv.simplexmpp.protocol.profile.paraser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.ServiceDomain;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;
import com.torvodex.umtv.simplexmpp.protocol.profile.response.PersonInfoResponse;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 
 * 组织机构人员信息应答消息解析。
 */
public class PersonInfoProfileRespParaser extends com.torvodex.umtv.simplexmpp.protocol.common.parser.CommonRespParaser<PersonInfoResponse> {
	
	@Override
	public PersonInfoResponse paraseResponseData(List<Item> items) {

		PersonInfoResponse response = new PersonInfoResponse();

		// A null list or any count other than one returns a response with nothing set.
		if(items == null || items.size() != 1) {
			return response;
		}

		List<Map<String, String>> finalMap = this.parseToMaps(items);
		if(finalMap == null) {
			return response;
		}
		
		List<PersonInfo> personInfoList_add = new ArrayList<PersonInfo>();

		Item item = items.get(0);//Info人员
		String status = item.getStatus();
		response.setMembSumStatus(status);
		
		if(TextUtils.equals(status, "204")) {//不修改
		}else if(TextUtils.equals(status, "200")) {//返回全部
			// The first table's row count bounds the slice.
			int p_size = ((Table) item.getTables().get(0)).getR().size();
			List<Map<String, String>> p_maps = finalMap.subList(0, p_size);
		
			for(int i=0; i<p_maps.size(); i++) {
				Map<String, String> map = p_maps.get(i);

				PersonInfo orgPersonInfo = new PersonInfo();
				orgPersonInfo.setProfileId(DataParseUtil.parseLong(map.get("profile-id")));
				// The jid is built from the profile id, not a user name: profile 42 gives 42@
				// followed by the service name.
				orgPersonInfo.setJid(orgPersonInfo.getProfileId() + "@" + ServiceDomain.getServiceName());
				orgPersonInfo.setName(DataParseUtil.parseString(map.get("name")));
				orgPersonInfo.setHeadIconUrl(DataParseUtil.parseString(map.get("avatar")));
				orgPersonInfo.setSex(DataParseUtil.parseInt(map.get("sex")));
				personInfoList_add.add(orgPersonInfo);
			}

		}
		
		// Marked successful and given the list, which is empty unless the status was 200.
		response.setRespState(true);
		response.setNewOrgPersonInfos(personInfoList_add);

		return response;
	}
}

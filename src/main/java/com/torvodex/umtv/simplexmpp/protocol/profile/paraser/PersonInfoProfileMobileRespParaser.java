package com.torvodex.umtv.simplexmpp.protocol.profile.paraser;

import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.profile.response.PersonInfoResponse;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.util.List;
import java.util.Map;

/**
 * Reply of get-profile by mobile number: the brief profiles as PersonInfoProfileRespParaser reads
 * them, each with its mobile column as well.
 */
public class PersonInfoProfileMobileRespParaser extends PersonInfoProfileRespParaser {

	@Override
	public PersonInfoResponse paraseResponseData(List<Item> items) {
		PersonInfoResponse response = super.paraseResponseData(items);
		List<PersonInfo> persons = response.getNewOrgPersonInfos();
		if (persons != null && !persons.isEmpty()) {
			List<Map<String, String>> maps = parseToMaps(items);
			for (int i = 0; i < persons.size(); i++) {
				persons.get(i).setMobile(DataParseUtil.parseString(maps.get(i).get("mobile")));
			}
		}
		return response;
	}
}

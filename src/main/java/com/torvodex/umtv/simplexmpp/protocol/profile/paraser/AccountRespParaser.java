/*
 * Extracts the user name from a single-item account reply into an AccountResponse.
 */
package com.torvodex.umtv.simplexmpp.protocol.profile.paraser;

import com.torvodex.umtv.simplexmpp.protocol.common.parser.CommonRespParaser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.profile.response.AccountResponse;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.util.List;
import java.util.Map;

public class AccountRespParaser extends CommonRespParaser<AccountResponse> {

	@Override
	public AccountResponse paraseResponseData(List<Item> items) {
		
		AccountResponse accountResp = new AccountResponse();
		
		// Requires exactly one item with status 200; otherwise the response is returned untouched.
		if (null != items && items.size() == 1 && TextUtils.equals(items.get(0).getStatus(), RESP_STATUS_SUCCESS_ALL)) {
			
			List<Map<String, String>>  mapsList = parseToMaps(items);
			
			if(mapsList != null){
				// respState becomes true only when at least one row exists, and the last row's
				// user-name wins.
				for(Map<String, String> maps : mapsList){
					accountResp.setRespState(true);
					accountResp.setUserName(DataParseUtil.parseString(maps.get("user-name")));
				}
			}
		}
		
		return accountResp;
	}
}

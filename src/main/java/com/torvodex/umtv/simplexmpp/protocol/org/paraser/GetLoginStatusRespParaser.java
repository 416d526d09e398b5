/*
 * Parses a one-item login-status response into a single LoginStatusEntity holding a profile's
 * counts and login status. With status 200 each row is parsed into a fresh entity in turn, so only
 * the last row's values are returned; with 204 or any other status the entity made up front is
 * returned unfilled.
 */
package com.torvodex.umtv.simplexmpp.protocol.org.paraser;

import com.torvodex.umtv.simplexmpp.protocol.common.parser.CommonRespParaser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.protocol.org.entity.LoginStatusEntity;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;
import com.torvodex.umtv.simplexmpp.protocol.org.response.LoginStatusResponse;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.util.List;
import java.util.Map;

public class GetLoginStatusRespParaser extends CommonRespParaser<LoginStatusResponse> {

	@Override
	public LoginStatusResponse paraseResponseData(List<Item> list) {
		LoginStatusResponse loginStatusResponse = new LoginStatusResponse();

		if (list != null && list.size() == 1) {
			List<Map<String, String>> getLoginStatusListMap = null;
			getLoginStatusListMap = parseToMaps(list);
			if (getLoginStatusListMap == null) {
				return loginStatusResponse;
			}

			// Created before the status check so the response always carries an entity, even when
			// no row is read.
			LoginStatusEntity info = new LoginStatusEntity();
			Item item = list.get(0);
			String status = item.getStatus();

			loginStatusResponse.setGetLoginStatus(status);

			if (TextUtils.equals(status, "204")) {

			} else if (TextUtils.equals(status, "200")) {
				Table table = item.getTables().get(0);
				getLoginStatusListMap = getLoginStatusListMap.subList(0,
						table.getR().size());
				for (Map<String, String> dMap : getLoginStatusListMap) {
					// Replaced on every row, so with several rows the last one wins; e.g. rows for
					// profiles A then B return B.
					info = new LoginStatusEntity();
					info.setProfileId(DataParseUtil
							.parseString(dMap.get("profile-id")));
					// The three counts and login-status go through DataParseUtil.parseInt, while
					// profile-id and admin-org stay strings.
					info.setAdminCount(DataParseUtil.parseInt(dMap
							.get("admin-count")));
					info.setApplyCount(DataParseUtil.parseInt(dMap
							.get("apply-count")));
					info.setJoinCount(DataParseUtil
							.parseInt(dMap.get("join-count")));
					info.setLoginStatus(DataParseUtil.parseInt(dMap
							.get("login-status")));
					info.setAdminOrg(DataParseUtil.parseString(dMap.get("admin-org")));
				}
			}
			// Set for any status once one item arrived and the maps were built.
			loginStatusResponse.setRespState(true);
			loginStatusResponse.setLoginStatusEntity(info);
		}
		return loginStatusResponse;
	}

}

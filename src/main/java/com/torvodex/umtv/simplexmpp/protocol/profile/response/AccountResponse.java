package com.torvodex.umtv.simplexmpp.protocol.profile.response;

import com.torvodex.umtv.simplexmpp.protocol.common.response.BaseResponse;

/**
 * Reply of get-user-name: the account name bound to the mobile number.
 */
public class AccountResponse extends BaseResponse {

	private String userName;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}

/*
 * A BaseResponse that also holds the lastAnchor value from a contact reply.
 */
package com.torvodex.umtv.simplexmpp.protocol.contact.response;

import com.torvodex.umtv.simplexmpp.protocol.common.response.BaseResponse;

public class PhoneContactResponse extends BaseResponse {

	private String lastAnchor;

	public String getLastAnchor() {
		return lastAnchor;
	}

	public void setLastAnchor(String lastAnchor) {
		this.lastAnchor = lastAnchor;
	}
	
	
}

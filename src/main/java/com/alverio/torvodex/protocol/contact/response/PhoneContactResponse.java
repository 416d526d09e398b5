package com.alverio.torvodex.protocol.contact.response;

import com.alverio.torvodex.protocol.response.BaseResponse;

public class PhoneContactResponse extends BaseResponse {

	/**
	 * Sync anchor; null until set.
	 */
	private String lastAnchor;

	public String getLastAnchor() {
		return lastAnchor;
	}

	public void setLastAnchor(String lastAnchor) {
		this.lastAnchor = lastAnchor;
	}
	
	
}

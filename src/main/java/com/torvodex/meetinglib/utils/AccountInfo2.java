/*
 * Holds one account's identity (bare jid, display name, token and optional resource) plus a
 * completeness flag, and getFullJid joins jid and resource.
 */
package com.torvodex.meetinglib.utils;

public class AccountInfo2 {
	String jid;
	String phone;
	String name;
	boolean complete;
	String token;
	String resource;

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	/**
	 * With jid "a@b" and resource "phone" this returns "a@b/phone"; a null resource returns the
	 * bare jid unchanged.
	 */
	public String getFullJid() {
		if(resource != null)
			return jid+"/"+resource ;
		else 
			return jid ;
	}

	@Override
	public String toString() {
		return "jid:" + jid + " phone:" + phone + " tocken:" + token
				+ " resource:" + resource;
	}

}

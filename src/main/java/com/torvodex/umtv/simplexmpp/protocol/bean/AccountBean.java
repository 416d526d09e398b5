package com.torvodex.umtv.simplexmpp.protocol.bean;

/**
 * One page of the account pager: account type (1 personal, 2 organisation), its name and the
 * SMS and call balances.
 */
public class AccountBean implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private int type;
	private String name;
	private long sms;
	private long call;


	public AccountBean(int type, String name, long sms, long call) {
		this.type = type;
		this.name = name;
		this.sms = sms;
		this.call = call;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getSms() {
		return sms;
	}

	public void setSms(long sms) {
		this.sms = sms;
	}

	public long getCall() {
		return call;
	}

	public void setCall(long call) {
		this.call = call;
	}
}

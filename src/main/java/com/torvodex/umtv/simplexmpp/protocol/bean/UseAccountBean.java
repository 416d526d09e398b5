/*
 * Holds one switchable account: its id, its name, its type as a String and an int tag, all with
 * plain accessors and no checks.
 */
package com.torvodex.umtv.simplexmpp.protocol.bean;

/**
 * An account the user can switch to; tag marks the current one.
 */
public class UseAccountBean implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String accountId;
	private String accountName;
	private String accountType;
	/**
	 * tag is 0 when it is never set. The value that marks the current account is chosen by the
	 * code that fills the bean.
	 */
	private int tag;

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}
}

package com.torvodex.umtv.simplexmpp.protocol.common.packet;

/**
 * One &lt;r&gt; of a table: comma-joined values in the order of the table's header, and the
 * optional owner attribute.
 */
public class Row {

	private String rValue;
	private String owner;

	public String getrValue() {
		return rValue;
	}

	public void setrValue(String rValue) {
		this.rValue = rValue;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}
}

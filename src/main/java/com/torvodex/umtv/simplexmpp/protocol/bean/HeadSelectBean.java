/*
 * Holds one avatar choice, its address and whether it is checked, and treats two choices as equal
 * when their addresses match.
 */
package com.torvodex.umtv.simplexmpp.protocol.bean;

/**
 * A default avatar offered for choice.
 */
public class HeadSelectBean implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String headUrl;
	private boolean checked;

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * The checked flag is left out, so a checked and an unchecked bean with the same headUrl are
	 * equal, and two null addresses are equal too.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof HeadSelectBean && java.util.Objects.equals(headUrl, ((HeadSelectBean) o).headUrl);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(headUrl);
	}
}

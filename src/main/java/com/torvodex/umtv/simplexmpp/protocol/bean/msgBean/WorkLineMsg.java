/*
 * Serializable work-circle body bean; XStream maps detail and iconUrl to plain child elements of
 * workline, with no attributes.
 */
package com.torvodex.umtv.simplexmpp.protocol.bean.msgBean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Work-circle message body (type 11): {@code <workline><detail>..</detail><iconUrl>..</iconUrl></workline>}.
 */
@XStreamAlias("workline")
public class WorkLineMsg implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both fields are plain strings, and XStream leaves a null one out of the XML.
	 */
	private String detail;
	private String iconUrl;

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
}

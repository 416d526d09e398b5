/*
 * Serializable SMS body bean whose content field XStream writes as the single content child of an
 * sms element, and reads back from it.
 */
package com.torvodex.umtv.simplexmpp.protocol.bean.msgBean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * SMS message body (type 4): {@code <sms><content>..</content></sms>}.
 */
@XStreamAlias("sms")
public class SmsMsg implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

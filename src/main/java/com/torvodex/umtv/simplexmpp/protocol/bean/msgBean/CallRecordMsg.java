/*
 * When XStream processes its annotations, it maps this class to the callRecord element and the
 * content field to a child element of the same name.
 */
package com.torvodex.umtv.simplexmpp.protocol.bean.msgBean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Call-record message body (type 13): {@code <callRecord><content>..</content></callRecord>}.
 */
@XStreamAlias("callRecord")
public class CallRecordMsg implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

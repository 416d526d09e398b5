/*
 * XStream writes this class, with annotations processed, as the feedback element. A content field
 * left null is omitted from the output.
 */
package com.torvodex.umtv.simplexmpp.protocol.bean.msgBean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Feedback message body (type 16): {@code <feedback><content>..</content></feedback>}.
 */
@XStreamAlias("feedback")
public class FeedBackMsg implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

/*
 * XStream maps this class to prompt. Its single content field travels as a child element named
 * after the field.
 */
package com.torvodex.umtv.simplexmpp.protocol.bean.msgBean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Prompt message body (type 6): {@code <prompt><content>..</content></prompt>}.
 */
@XStreamAlias("prompt")
public class PromptMsg implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

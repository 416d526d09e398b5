package com.torvodex.umtv.simplexmpp.protocol.msg.packet;

import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * The body of a system message (sys.star extension): the children of its &lt;body&gt; element,
 * which SysMsgExtensionProvider reads back.
 */
public class MessageBody {

	private String content;
	private int contentType;
	private String fileName;
	private long fileSize;
	private int time;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setTime(int time) {
		this.time = time;
	}

	/**
	 * The body's children; the caller wraps them in &lt;body&gt;.
	 */
	public String toXML() {
		XmlStringBuilder xml = new XmlStringBuilder();
		xml.optElement("content", content);
		xml.element("contentType", String.valueOf(contentType));
		xml.optElement("fileName", fileName);
		xml.element("fileSize", String.valueOf(fileSize));
		xml.element("time", String.valueOf(time));
		return xml.toString();
	}
}

/*
 * Carries a link card's fields for XStream. With annotations processed, the class maps to richText
 * and each field maps to a child element named after it. Every field is a String with plain
 * accessors.
 */
package com.torvodex.umtv.simplexmpp.protocol.bean.msgBean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Rich-text (link card) message body (type 5): {@code <richText><title/><abstract/><iconUrl/><url/>
 * <from/><fromUrl/><roomJid/></richText>}; school notices add head, paragraph, foot and serviceName.
 */
@XStreamAlias("richText")
public class RichTextMsg implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	/**
	 * A Java field cannot be named abstract, because that is a keyword. The alias gives the
	 * element its name on the wire, while the accessors use abstractText.
	 */
	@XStreamAlias("abstract")
	private String abstractText;
	private String iconUrl;
	/**
	 * url and fromUrl are held as plain text. XStream escapes characters such as & and < when it
	 * writes them.
	 */
	private String url;
	private String from;
	private String fromUrl;
	private String roomJid;
	/**
	 * head, paragraph, foot and serviceName are optional. Left null, they are omitted on output,
	 * and they stay null when their element is absent on input.
	 */
	private String head;
	private String paragraph;
	private String foot;
	private String serviceName;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAbstractText() {
		return abstractText;
	}

	public void setAbstractText(String abstractText) {
		this.abstractText = abstractText;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getFromUrl() {
		return fromUrl;
	}

	public void setFromUrl(String fromUrl) {
		this.fromUrl = fromUrl;
	}

	public String getRoomJid() {
		return roomJid;
	}

	public void setRoomJid(String roomJid) {
		this.roomJid = roomJid;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getParagraph() {
		return paragraph;
	}

	public void setParagraph(String paragraph) {
		this.paragraph = paragraph;
	}

	public String getFoot() {
		return foot;
	}

	public void setFoot(String foot) {
		this.foot = foot;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
}

/*
 * Smack IQ for the operate element. Callers set app, oper, ser, user and items before sending, and
 * status, text and code hold the outcome a reply carries.
 */
package com.torvodex.umtv.simplexmpp.protocol.common.packet;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * The generic org/profile/system request and its reply:
 * {@code <operate xmlns="jabber:iq:group" app="org" oper="get-org" ser=".." user=".."><item ..>
 * <table><h>..</h><r>..</r></table></item></operate>}. The reply carries status, text and code
 * on the operate element (see CommonInfoProvider, which reads up to the closing operate tag).
 */
public class CommonInfoPacket extends IQ {

	public static final String ELEMENT = "operate";
	public static final String NAMESPACE = "jabber:iq:group";

	private String app;
	private String oper;
	private String ser;
	private String user;
	private String status;
	private String text;
	private String code;
	private List<Item> items = new ArrayList<Item>();

	/**
	 * The type given here is the IQ type of the stanza.
	 */
	public CommonInfoPacket(Type type) {
		super(ELEMENT, NAMESPACE);
		setType(type);
	}

	public String getApp() {
		return app;
	}

	public void setApp(String app) {
		this.app = app;
	}

	public String getOper() {
		return oper;
	}

	public void setOper(String oper) {
		this.oper = oper;
	}

	public String getSer() {
		return ser;
	}

	public void setSer(String ser) {
		this.ser = ser;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public List<Item> getItems() {
		return items;
	}

	public void setItems(List<Item> items) {
		this.items = items;
	}

	/**
	 * Each attribute is written only when non-null, always in the order app, oper, ser, user,
	 * status, text, code; with only app org and oper get-org set, just those two appear.
	 */
	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
		xml.optAttribute("app", app);
		xml.optAttribute("oper", oper);
		xml.optAttribute("ser", ser);
		xml.optAttribute("user", user);
		xml.optAttribute("status", status);
		xml.optAttribute("text", text);
		xml.optAttribute("code", code);
		xml.rightAngleBracket();
		// setItems can store null, which sends an operate element with no children.
		if (items != null) {
			for (Item item : items) {
				// Item.toXml returns finished XML that is appended as is, so items follow in list
				// order.
				xml.append(item.toXml());
			}
		}
		return xml;
	}
}

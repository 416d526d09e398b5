/*
 * Holds one item of a generic operate request or reply: its attributes, the organisation hash pair
 * and a list of Table blocks. It turns itself into an item element whose children are each table's
 * XML, in list order.
 */
package com.torvodex.umtv.simplexmpp.protocol.common.packet;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * 一条消息
 * 
 */
public class Item {
	private String etag;
	private String text;
	private String status;
	private String desp;
	private String code;
	/**
	 * The organisation hash an org reply carries: comma-separated keys and their values in the
	 * same order (hash-key="member-id,member-dept-id" hash-value="h1,h2"). Read only.
	 */
	private String hashKey;
	private String hashValue;
	private List<Table> tables = new ArrayList<Table>();

	public List<Table> getTables() {
		return tables;
	}

	public void setTables(List<Table> tables) {
		this.tables = tables;
	}

	public String getEtag() {
		return etag;
	}

	public void setEtag(String etag) {
		this.etag = etag;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDesp() {
		return desp;
	}

	public void setDesp(String desp) {
		this.desp = desp;
	}

	public String getHashKey() {
		return hashKey;
	}

	public void setHashKey(String hashKey) {
		this.hashKey = hashKey;
	}

	public String getHashValue() {
		return hashValue;
	}

	public void setHashValue(String hashValue) {
		this.hashValue = hashValue;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Each of etag, text, status, desp and code becomes an attribute only when non-null, so an
	 * empty string still writes the attribute with an empty value; hashKey and hashValue are never
	 * written. A null tables list gives an item with no children, and etag "5" with one table
	 * gives <item etag="5"><table>...</table></item>.
	 */
	public String toXml() {

		XmlStringBuilder sb = new XmlStringBuilder();
		sb.append("<item");
		if (etag != null) {
			sb.attribute("etag", etag);
		}

		if (text != null) {
			sb.attribute("text", text);
		}

		if (status != null) {
			sb.attribute("status", status);
		}
		if (desp != null) {
			sb.attribute("desp", desp);
		}
		if (code != null) {
			sb.attribute("code", code);
		}
		sb.append(">");

		if (tables != null) {
			for (Table table : tables) {
                sb.append(table.toXml());
			}
		}

		sb.closeElement("item");
		return sb.toString();
	}

}

/*
 * Identifies a whiteboard element by its creator's JID plus a short number. It defines no equals
 * or hashCode, so instances compare by reference.
 */
package com.torvodex.coreum.meeting.whiteboard;

/**
 * ElementID
 *
 */
public class ElementID {
	private String jidOwner;    //Element创建者
	private short idElement;
	public String getJidOwner() {
		return jidOwner;
	}
	public void setJidOwner(String jidOwner) {
		this.jidOwner = jidOwner;
	}
	public short getIdElement() {
		return idElement;
	}
	public void setIdElement(short idElement) {
		this.idElement = idElement;
	}
	@Override
	public String toString() {
		return "{" + jidOwner + "," + idElement + "}";
	}
}

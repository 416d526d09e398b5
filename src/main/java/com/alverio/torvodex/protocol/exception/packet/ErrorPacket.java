package com.alverio.torvodex.protocol.exception.packet;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class ErrorPacket implements ExtensionElement{

	/**
	 * Both fields default to "", so toXML writes both attributes unless a setter stores null.
	 * ErrorProvider stores null for a missing attribute, and toXML then leaves that attribute out.
	 */
	private String code = "";
	private String desp = "";
	public static final String ELEMENT = "error";
	public static final String NAME_SPACE = "error.star";
	
	
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getDesp() {
		return desp;
	}
	public void setDesp(String desp) {
		this.desp = desp;
	}
	@Override
	public String getElementName() {
		return ELEMENT;
	}
	@Override
	public String getNamespace() {
		return NAME_SPACE;
	}
	@Override
	public CharSequence toXML() {
		XmlStringBuilder builder = new XmlStringBuilder();
		builder.append("<error");
		builder.xmlnsAttribute(NAME_SPACE);
		if(code!=null){
			builder.attribute("code", code);
		}
		if(desp!=null){
			builder.attribute("desp", desp);
		}
		builder.closeEmptyElement();
		return builder.toString();
	}

	
}

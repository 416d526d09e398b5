package com.alverio.torvodex.protocol.exception.packet;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * The server's error detail {@code <error xmlns="error.star" code=".." desp=".."/>}. It travels
 * inside the stanza's XMPP error element (or on a message of type error); {@link #from} finds it
 * and {@link #attach} makes it the stanza's error, so that {@code getError() instanceof
 * ErrorPacket} holds for replies that carry one.
 */
public class ErrorPacket extends XMPPError implements ExtensionElement{

	public ErrorPacket() {
		super(Condition.undefined_condition);
	}

	/**
	 * The ErrorPacket a stanza carries, as its error, inside its error or as an extension;
	 * null when it carries none.
	 */
	public static ErrorPacket from(Stanza stanza) {
		if (stanza == null) {
			return null;
		}
		XMPPError error = stanza.getError();
		if (error instanceof ErrorPacket) {
			return (ErrorPacket) error;
		}
		Object ext = error != null ? error.getExtension(ELEMENT, NAME_SPACE) : null;
		if (ext == null) {
			ext = stanza.getExtension(ELEMENT, NAME_SPACE);
		}
		return ext instanceof ErrorPacket ? (ErrorPacket) ext : null;
	}

	/**
	 * Makes the carried ErrorPacket the stanza's error; called on each incoming stanza.
	 */
	public static void attach(Stanza stanza) {
		ErrorPacket errorPacket = from(stanza);
		if (errorPacket != null && stanza.getError() != errorPacket) {
			stanza.setError(errorPacket);
		}
	}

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
	public XmlStringBuilder toXML() {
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
		return builder;
	}

	
}

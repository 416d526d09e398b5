/*
 * Base IQ for the "media" element in the "media.star" namespace; subclasses set oper and write
 * their own child XML, and the provider returns them as this type. The nested enum supplies the
 * value of the type attribute.
 */
package com.alverio.torvodex.protocol.call.packet;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;

public class CallPacket extends IQ implements ExtensionElement {
	public static final String ELEMENT = "media";

	public static final String NAME_SPACE = "media.star";

	/**
	 * Stored by setOper; the subclasses shown override getOper to return their own constant.
	 */
	private String oper;

	public String getOper() {
		return oper;
	}

	public void setOper(String oper) {
		this.oper = oper;
	}

	public CallPacket() {
		super(ELEMENT, NAME_SPACE);
	}

	enum media_type {
		voice, video, shortMsg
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
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
		return null;
	}

}

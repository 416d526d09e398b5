/*
 * Cancel request for a call, sent as a set IQ to a given address with an optional call id; an
 * empty result-typed copy is what the provider returns for a cancelcall reply.
 */
package com.alverio.torvodex.protocol.call.packet;

import com.alverio.torvodex.util.CommonUtils;

public class CancelCallPacket extends CallPacket {
	public static final String oper = "cancelcall";

	private String callId;

	/**
	 * Used when parsing a reply: no address or call id, and the type is result.
	 */
	public CancelCallPacket() {
		super();

		setOper(oper);
		this.setType(Type.result);

	}

	/**
	 * Outgoing form: a set IQ addressed to `to` and carrying the call id to cancel.
	 */
	public CancelCallPacket(String to,String callId) {
		super();

		setOper(oper);
		this.setTo(to);
		this.setType(Type.set);
		setCallId(callId);

	}

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
		// The type attribute is always voice here, whatever the call.
		xml.attribute("oper", oper);
		xml.attribute("type", CallPacket.media_type.voice.toString());
		xml.rightAngleBracket();

		// callid is left out whenever CommonUtils.isBlank holds for the id.
		if (!CommonUtils.isBlank(callId)) {
			xml.element("callid", this.callId);
		}

		return xml;
	}

	@Override
	public String getOper() {
		return oper;
	}

	public String getCallId() {
		return callId;
	}

	public void setCallId(String callId) {
		this.callId = callId;
	}

}

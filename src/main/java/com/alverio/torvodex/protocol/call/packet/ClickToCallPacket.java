/*
 * Click-to-call IQ: the outgoing set request carries the calling number, called number and
 * recording flag, and the parsed reply fills in torvodex_tel and the call id. The same builder
 * writes whichever fields are set, so one class serves both directions.
 */
package com.alverio.torvodex.protocol.call.packet;

import com.alverio.torvodex.util.CommonUtils;

public class ClickToCallPacket extends CallPacket {
	public static final String oper = "clickToCall";

	/**
	 * Filled from the reply's callid element by the provider; the builder never writes it.
	 */
	private String CallId;
	private String calling_number;
	private String called_number;
	/**
	 * -1 means not given and keeps the needRecord element out of the XML; any other value is
	 * written.
	 */
	private int needRecord = -1;
	private String torvodex_tel;

	/**
	 * Used by the provider to hold a parsed reply, hence the result type and no numbers.
	 */
	public ClickToCallPacket() {
		super();

		setOper(oper);
		this.setType(Type.result);

	}

	/**
	 * Outgoing set request; torvodex_tel and the call id stay unset and are read from the reply.
	 */
	public ClickToCallPacket(String to, String from, String calling_number, String called_number, int needRecord) {
		super();

		setOper(oper);
		this.setTo(to);
		this.setFrom(from);
		this.setType(Type.set);

		setCalling_number(calling_number);
		setCalled_number(called_number);
		setNeedRecord(needRecord);

	}

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
		xml.attribute("oper", oper);
		xml.attribute("type", CallPacket.media_type.voice.toString());
		xml.rightAngleBracket();
		// These calls write each field back with the value it already holds, so the output depends
		// only on the current fields.
		setCalling_number(calling_number);
		setCalled_number(called_number);
		setNeedRecord(needRecord);

		if (!CommonUtils.isBlank(calling_number)) {
			xml.element("calling-number", calling_number);
		}
		if (!CommonUtils.isBlank(called_number)) {
			xml.element("called-number", called_number);
		}
		if (needRecord != -1) {
			// Built by string concatenation because the value is an int; with needRecord 1 the
			// output is <needRecord>1</needRecord>.
			xml.append("<needRecord>" + needRecord + "</needRecord>");
		}
		// Empty on an outgoing request unless setTorvodex_tel was called, so a fresh request
		// leaves it out.
		if (!CommonUtils.isBlank(torvodex_tel)) {
			xml.element("torvodex-tel", torvodex_tel);
		}

		return xml;
	}

	public String getTorvodex_tel() {
		return torvodex_tel;
	}

	public void setTorvodex_tel(String torvodex_tel) {
		this.torvodex_tel = torvodex_tel;
	}

	@Override
	public String getOper() {
		return oper;
	}

	public String getCalling_number() {
		return calling_number;
	}

	public void setCalling_number(String calling_number) {
		this.calling_number = calling_number;
	}

	public String getCalled_number() {
		return called_number;
	}

	public void setCalled_number(String called_number) {
		this.called_number = called_number;
	}

	public int getNeedRecord() {
		return needRecord;
	}

	public void setNeedRecord(int needRecord) {
		this.needRecord = needRecord;
	}

	public String getCallId() {
		return CallId;
	}

	public void setCallId(String callId) {
		CallId = callId;
	}

}

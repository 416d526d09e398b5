/*
 * Builds the outgoing callpay IQ, a get sent from the current user's JID to the epay service,
 * whose body wraps the optional PayInfo in an item element; CallPayRespParaser also uses this
 * class as the parsed result, attaching a CallPayResponse to it.
 */
package com.torvodex.umtv.simplexmpp.protocol.pay.packet;

import com.torvodex.umtv.simplexmpp.protocol.bean.PayInfo;
import com.torvodex.umtv.simplexmpp.ServiceDomain;
import com.torvodex.umtv.simplexmpp.protocol.XmppManager;
import com.torvodex.umtv.simplexmpp.protocol.pay.response.CallPayResponse;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class CallPayPacket extends PayIQ {
	public static final String ACTION = "callpay";

	private PayInfo	payInfo;
	
	/**
	 * Set by CallPayRespParaser on the packet it parses; null until setResponse is called.
	 */
	private CallPayResponse response;

	public CallPayPacket() {
		super(ACTION);
		this.setType(IQ.Type.get);
		this.setFrom(XmppManager.getInstance().getUserJid());
		this.setTo(ServiceDomain.getServiceEpay());
	}

	public CallPayPacket(PayInfo payInfo) {
		super(ACTION);
		this.setType(IQ.Type.get);
		this.setFrom(XmppManager.getInstance().getUserJid());
		this.setTo(ServiceDomain.getServiceEpay());
		this.payInfo = payInfo;
	}

	public PayInfo getPayInfo() {
		return payInfo;
	}

	public void setPayInfo(PayInfo payInfo) {
		this.payInfo = payInfo;
	}
	
	public CallPayResponse getResponse() {
		return response;
	}

	public void setResponse(CallPayResponse response) {
		this.response = response;
	}

	@Override
	protected String getChildXml() {
		XmlStringBuilder xml = new XmlStringBuilder();
		xml.openElement("item");
		// A null payInfo still yields an empty item element.
		if (payInfo != null) {
			xml.append(payInfo.toXml());
		}
		xml.closeElement("item");
		return xml.toString();
	}
}

/*
 * Base IQ for every workline request, using child element "workline" in namespace "workline.star".
 * When Smack serializes the IQ it calls getIQChildElementBuilder, which adds the oper attribute
 * and appends whatever getChildXml returns. Subclasses supply their payload by overriding
 * getChildXml and, in one case, the builder itself.
 */
package com.torvodex.umtv.simplexmpp.protocol.workcircle.packet;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;

public class WorkLineIQ  extends IQ implements ExtensionElement{
	public static final String ELEMENT ="workline";
	public static final String NAME_SPACE ="workline.star";
	public String getOper() {
		return oper;
	}

	public void setOper(String oper) {
		this.oper = oper;
	}

	/**
	 * This field is public and read directly by WorkLineListPacket's builder override, so it must
	 * stay accessible to subclasses.
	 */
	public String oper;

	// text and code of the reply's workline element
	private String text;
	private String code;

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
	
	public WorkLineIQ (String oper) {
		super(ELEMENT, NAME_SPACE);
		this.oper = oper;
	}
	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buf) {
		if (!TextUtils.isEmpty(oper)) {
			buf.attribute("oper", oper);
		}
		buf.rightAngleBracket();
		buf.append(getChildXml());
		return buf;
	}

	@Override
	public String getNamespace() {
		return NAME_SPACE;
	}

	@Override
	public String getElementName() {
		return ELEMENT;
	}
	
	public String getChildXml() {
		return "";
	}

}

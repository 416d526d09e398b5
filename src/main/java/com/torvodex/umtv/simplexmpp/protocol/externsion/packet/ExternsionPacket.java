/*
 * IQ carrying a Smack data form extension; subclasses fill the public dataForm field and attach it
 * with addExtension, while the IQ child element itself gets nothing of its own.
 */
package com.torvodex.umtv.simplexmpp.protocol.externsion.packet;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.BaseIQ;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.xdata.packet.DataForm;

public class ExternsionPacket extends BaseIQ {
	
	public DataForm dataForm;// 解析文件扩展
	public static final String NAMESPACE = "jabber:x:data";
	public static final String ELEMENT = "x";

	public ExternsionPacket(IQ.Type type) {
		super(type, TYPE_EXT_DATAFORM, "", "");
	}

	public ExternsionPacket(IQ.Type type,String element,String namespace) {
		super(type,TYPE_EXT_DATAFORM, element,namespace);
	}

	public DataForm getDataForm() {
		return dataForm;
	}

	public void setDataForm(DataForm dataForm) {
		this.dataForm = dataForm;
	}



	/**
	 * Only closes the opening tag, adding no attributes or text of its own to the child element.
	 */
	@Override
	protected IQChildElementXmlStringBuilder 
		getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
		xml.rightAngleBracket();
		return xml;
	}

}

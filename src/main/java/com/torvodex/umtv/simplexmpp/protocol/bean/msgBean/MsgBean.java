/*
 * Beans implementing getXml give their own XML; bean2Xml returns it instead of XStream output.
 */
package com.torvodex.umtv.simplexmpp.protocol.bean.msgBean;

public interface MsgBean {
	String getXml();
}

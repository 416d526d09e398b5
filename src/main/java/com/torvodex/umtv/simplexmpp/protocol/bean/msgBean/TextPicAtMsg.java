package com.torvodex.umtv.simplexmpp.protocol.bean.msgBean;

public class TextPicAtMsg implements java.io.Serializable {
	public static class Section implements java.io.Serializable {
	}
}

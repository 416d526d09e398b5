package com.torvodex.umtv.simplexmpp.protocol.bean.msgBean;

public class RichTextMsg implements java.io.Serializable {
}

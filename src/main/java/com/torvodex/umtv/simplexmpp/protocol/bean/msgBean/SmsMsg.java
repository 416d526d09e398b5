package com.torvodex.umtv.simplexmpp.protocol.bean.msgBean;

public class SmsMsg implements java.io.Serializable {
}

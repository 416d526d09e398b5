package com.torvodex.umtv.simplexmpp.protocol.bean.msgBean;

public class CallRecordMsg implements java.io.Serializable {
}

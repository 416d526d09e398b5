package com.torvodex.umtv.simplexmpp.protocol.bean.msgBean;

public class FeedBackMsg implements java.io.Serializable {
}

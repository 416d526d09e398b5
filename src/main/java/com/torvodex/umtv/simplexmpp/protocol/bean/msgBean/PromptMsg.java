package com.torvodex.umtv.simplexmpp.protocol.bean.msgBean;

public class PromptMsg implements java.io.Serializable {
}

package com.torvodex.umtv.simplexmpp.protocol.bean.msgBean;

public class FileMsg implements java.io.Serializable {
}

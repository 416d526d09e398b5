package com.torvodex.umtv.simplexmpp.protocol.bean.msgBean;

public class WorkLineMsg implements java.io.Serializable {
}

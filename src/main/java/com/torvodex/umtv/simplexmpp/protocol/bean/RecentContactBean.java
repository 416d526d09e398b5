package com.torvodex.umtv.simplexmpp.protocol.bean;

public class RecentContactBean implements java.io.Serializable {
}

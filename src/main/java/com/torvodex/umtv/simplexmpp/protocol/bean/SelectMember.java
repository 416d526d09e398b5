package com.torvodex.umtv.simplexmpp.protocol.bean;

public class SelectMember implements java.io.Serializable {
}

package com.torvodex.umtv.simplexmpp.protocol.org.entity;

public class OrgApplyInfo implements java.io.Serializable {
}

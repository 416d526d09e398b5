package com.torvodex.umtv.simplexmpp.protocol.bean;

public class TreeNodeData implements java.io.Serializable {
}

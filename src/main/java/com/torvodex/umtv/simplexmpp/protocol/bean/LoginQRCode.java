package com.torvodex.umtv.simplexmpp.protocol.bean;

public class LoginQRCode implements java.io.Serializable {
}

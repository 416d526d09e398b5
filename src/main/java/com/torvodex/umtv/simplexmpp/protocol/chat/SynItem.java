package com.torvodex.umtv.simplexmpp.protocol.chat;

public class SynItem {
}

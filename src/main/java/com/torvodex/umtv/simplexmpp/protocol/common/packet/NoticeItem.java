package com.torvodex.umtv.simplexmpp.protocol.common.packet;

public class NoticeItem {
}

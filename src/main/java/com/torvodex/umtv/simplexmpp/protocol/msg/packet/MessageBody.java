package com.torvodex.umtv.simplexmpp.protocol.msg.packet;

public class MessageBody {
}

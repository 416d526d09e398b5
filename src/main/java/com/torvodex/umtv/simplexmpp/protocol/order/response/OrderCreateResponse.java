package com.torvodex.umtv.simplexmpp.protocol.order.response;

public class OrderCreateResponse {
}

package com.torvodex.umtv.simplexmpp.protocol.chat.response;

public class HistoryServiceResponse {
}

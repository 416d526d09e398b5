package com.torvodex.umtv.simplexmpp.protocol.org.response;

public class IsSameOrgResponse {
}

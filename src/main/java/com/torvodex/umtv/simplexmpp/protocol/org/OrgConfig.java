package com.torvodex.umtv.simplexmpp.protocol.org;

public class OrgConfig {
}

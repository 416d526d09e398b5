package com.torvodex.umtv.simplexmpp.protocol.org;

public interface OnInteractResult {
}

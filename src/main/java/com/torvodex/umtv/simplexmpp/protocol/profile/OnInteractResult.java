package com.torvodex.umtv.simplexmpp.protocol.profile;

public interface OnInteractResult {
}

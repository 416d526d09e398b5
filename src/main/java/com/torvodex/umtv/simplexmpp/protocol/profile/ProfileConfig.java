package com.torvodex.umtv.simplexmpp.protocol.profile;

public class ProfileConfig {
}

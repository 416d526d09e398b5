package com.torvodex.umtv.simplexmpp.protocol.profile.response;

public class AccountResponse {
}

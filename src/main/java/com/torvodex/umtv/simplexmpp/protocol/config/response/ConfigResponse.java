package com.torvodex.umtv.simplexmpp.protocol.config.response;

public class ConfigResponse {
	public static class ConfigInfo {
	}
}

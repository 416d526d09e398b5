/*
 * Holds a get-prop reply as a status string plus a list of name/value pairs, each pair a
 * serializable ConfigInfo; nothing here fills or checks them.
 */
package com.torvodex.umtv.simplexmpp.protocol.config.response;

import com.torvodex.umtv.simplexmpp.protocol.common.response.BaseResponse;

import java.util.List;

/**
 * Reply of get-prop (sys): name/value settings, and the service config changes broadcast as
 * ConfigInfo lists.
 */
public class ConfigResponse extends BaseResponse {

	private String configInfoStatus;
	/**
	 * Null until setConfigInfos is called; the setter keeps the caller's list itself, so later
	 * changes to that list show here.
	 */
	private List<ConfigInfo> configInfos;

	public String getConfigInfoStatus() {
		return configInfoStatus;
	}

	public void setConfigInfoStatus(String configInfoStatus) {
		this.configInfoStatus = configInfoStatus;
	}

	public List<ConfigInfo> getConfigInfos() {
		return configInfos;
	}

	public void setConfigInfos(List<ConfigInfo> configInfos) {
		this.configInfos = configInfos;
	}

	public static class ConfigInfo implements java.io.Serializable {

		/**
		 * Set explicitly so serialized ConfigInfo objects do not depend on a value computed from
		 * the class shape.
		 */
		private static final long serialVersionUID = 1L;

		private String name;
		private String value;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}

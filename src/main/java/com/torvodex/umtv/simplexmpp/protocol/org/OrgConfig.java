package com.torvodex.umtv.simplexmpp.protocol.org;

import com.torvodex.umtv.simplexmpp.ServiceDomain;

import com.torvodex.umtv.simplexmpp.protocol.ModuleAPI;

import org.jivesoftware.smack.XMPPConnection;

/**
 * What the organisation requests are addressed with: the logged-in user's JID, the org service
 * the operate requests go to, and the XMPP domain that user names are joined to.
 */
public class OrgConfig {

	private static final OrgConfig instance = new OrgConfig();

	public static OrgConfig getInstance() {
		return instance;
	}

	private ModuleAPI module;

	/**
	 * The module whose connection gives the user's JID (OrgAPI sets itself).
	 */
	protected void setModule(ModuleAPI module) {
		this.module = module;
	}

	public String getUserJid() {
		XMPPConnection connection = module == null ? null : module.getConnection();
		return connection == null ? null : connection.getUser();
	}

	public String getServiceGroup() {
		return ServiceDomain.getServiceGroup();
	}

	public String getServiceName() {
		return ServiceDomain.getServiceName();
	}
}

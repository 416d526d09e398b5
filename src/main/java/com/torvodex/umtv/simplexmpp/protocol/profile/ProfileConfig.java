package com.torvodex.umtv.simplexmpp.protocol.profile;

import android.content.Context;

import com.torvodex.umtv.simplexmpp.ServiceDomain;
import com.torvodex.umtv.simplexmpp.XmppModuleManager;

import com.torvodex.umtv.simplexmpp.protocol.ModuleAPI;

import org.jivesoftware.smack.XMPPConnection;

/**
 * What the profile requests are addressed with: the logged-in user's JID, the org service
 * the operate requests go to, and the XMPP domain that user names are joined to, and
 * the application context the profile DAOs open with.
 */
public class ProfileConfig {

	private static final ProfileConfig instance = new ProfileConfig();

	public static ProfileConfig getInstance() {
		return instance;
	}

	private ModuleAPI module;

	/**
	 * The module whose connection gives the user's JID (ProfileAPI sets itself).
	 */
	void setModule(ModuleAPI module) {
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

	public Context getContext() {
		return XmppModuleManager.getContext();
	}
}

package com.torvodex.umtv.simplexmpp.protocol.profile;

import android.content.Context;

import com.torvodex.umtv.simplexmpp.XmppModuleManager;

import com.torvodex.umtv.simplexmpp.protocol.ModuleAPI;
import com.torvodex.umtv.simplexmpp.protocol.org.OrgConfig;

/**
 * What the profile requests are addressed with: as OrgConfig (the user's JID, the org service,
 * the XMPP domain), and the application context the profile DAOs open with.
 */
public class ProfileConfig extends OrgConfig {

	private static final ProfileConfig instance = new ProfileConfig();

	public static ProfileConfig getInstance() {
		return instance;
	}

	/**
	 * The module whose connection gives the user's JID (ProfileAPI sets itself).
	 */
	@Override
	protected void setModule(ModuleAPI module) {
		super.setModule(module);
	}

	public Context getContext() {
		return XmppModuleManager.getContext();
	}
}

/*
 * Holds the meeting module's settings in one eagerly created static instance. paraseXmlConfig
 * fills a session section (account identity, app key, timeout, client resource) and a screen-share
 * section from XML elements. initial later takes both sections from the config that the
 * ClientManager holds under "meetingmodule". Readers then reach the values through
 * getInstance().getSessionConfig() and getScreenShareConfig().
 */
package com.torvodex.meetinglib;

import android.text.TextUtils;

import com.torvodex.common.basecommon.ClientManager;
import com.torvodex.common.basecommon.ModuleConfig;
import com.torvodex.meetinglib.utils.MeetingUtils;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MeetingConfig implements ModuleConfig {
	private static MeetingConfig instance = new MeetingConfig();
	private SessionConfig sessionConfig = new SessionConfig();
	private ScreenShareConfig screenShareConfig=new ScreenShareConfig();

	@Override
	public ModuleConfig paraseXmlConfig(XmlPullParser parser) throws XmlPullParserException, IOException {
		// Starts from the parser's current event instead of advancing first, so the event already
		// under the cursor is handled too.
		int eventType = parser.getEventType();
		String name;
		while (true) {
			// For text events getName is null, which TextUtils.equals matches against no tag.
			name = parser.getName();
			switch (eventType) {
				case XmlPullParser.START_TAG:
					// nextText moves the parser to the element's end tag, so the next() at the
					// loop bottom steps past it. Unknown tags are passed over while their children
					// are still visited.
					if (TextUtils.equals(name, "jid")) {
						sessionConfig.setJid(DataParseUtil.parseString(parser.nextText()));
					} else if (TextUtils.equals(name, "nickname")) {
						sessionConfig.setNickname(DataParseUtil.parseString(parser.nextText()));
					} else if (TextUtils.equals(name, "token")) {
						sessionConfig.setToken(DataParseUtil.parseString(parser.nextText()));
					} else if (TextUtils.equals(name, "phoneNumber")) {
						sessionConfig.setPhoneNumber(DataParseUtil.parseString(parser.nextText()));
					} else if (TextUtils.equals(name, "appkey")) {
						sessionConfig.setAppKey(DataParseUtil.parseString(parser.nextText()));
					} else if (TextUtils.equals(name, "timeout")) {
						sessionConfig.setTimeout(DataParseUtil.parseLong(parser.nextText()));
					}else if (TextUtils.equals(name, "resource")) {
						// The text is mapped through MeetingSets.MResource, and whatever that
						// lookup returns replaces the default ANDROID.
						sessionConfig.setResource(MeetingSets.MResource.getMResource(DataParseUtil.parseString(parser.nextText())));
					}else if (TextUtils.equals(name, "sh_updateUrl")) {
						screenShareConfig.setUpdateUrl(DataParseUtil.parseString(parser.nextText()));
					}else if (TextUtils.equals(name, "sh_pcVer")) {
						screenShareConfig.setPcVer(DataParseUtil.parseString(parser.nextText()));
					}else if (TextUtils.equals(name, "sh_macVer")) {
						screenShareConfig.setMacVer(DataParseUtil.parseString(parser.nextText()));
					}
					break;

				case XmlPullParser.END_TAG:
					// The loop ends only at the closing moduleConfig tag and returns this same
					// filled instance.
					if (TextUtils.equals(name, "moduleConfig")) {
						return this;
					}
					break;
			}
			eventType = parser.next();
		}
	}

	public static MeetingConfig getInstance() {
		return instance;
	}

	public void initial(ClientManager cManager) {
		// The cast requires the entry under this key to be a MeetingConfig; a missing entry
		// reaches resetConfig as null and throws there.
		resetConfig((MeetingConfig) cManager.getModuleConfig("meetingmodule"));
	}

	/**
	 * Takes the other config's section objects by reference, so later edits made through either
	 * config are seen by both.
	 */
	public void resetConfig(MeetingConfig config) {
		sessionConfig = config.getSessionConfig();
		screenShareConfig=config.getScreenShareConfig();
	}

	public SessionConfig getSessionConfig() {
		return sessionConfig;
	}


	public ScreenShareConfig getScreenShareConfig() {
		return screenShareConfig;
	}


	/**
	 * Inner class, so each instance belongs to the MeetingConfig that created it.
	 */
	public class ScreenShareConfig {
		String updateUrl;
		String pcVer;
		String macVer;

		public String getUpdateUrl() {
			return updateUrl;
		}

		public void setUpdateUrl(String updateUrl) {
			this.updateUrl = updateUrl;
		}

		public String getPcVer() {
			return pcVer;
		}

		public void setPcVer(String pcVer) {
			this.pcVer = pcVer;
		}

		public String getMacVer() {
			return macVer;
		}

		public void setMacVer(String macVer) {
			this.macVer = macVer;
		}
	}

	/**
	 * role starts as MEMBER and has no setter in this class; resource starts as ANDROID.
	 */
	public class SessionConfig {
		String jid;
		String nickname;
		String token;
		String appKey;
		Long timeout;
		String phoneNumber;
		MeetingSets.Role role = MeetingSets.Role.MEMBER;
		MeetingSets.MResource resource=MeetingSets.MResource.ANDROID;

		public String getPhoneNumber() {
			return phoneNumber;
		}

		public void setPhoneNumber(String phoneNumber) {
			this.phoneNumber = phoneNumber;
		}

		public MeetingSets.Role getRole() {
			return role;
		}

		public MeetingSets.MResource getResource() {
			return resource;
		}

		/**
		 * Example: jid a@b with a resource whose value is r gives a@b/r; when resource was set to
		 * null, the bare jid is returned.
		 */
		public String getJidWithResource(){
			if(resource!=null){
				return jid+"/"+resource.getValue();
			}else{
				return jid;
			}
		}

		public void setResource(MeetingSets.MResource resource) {
			this.resource = resource;
		}

		public String getJid() {
			return jid;
		}

		/**
		 * Keeps only the bare form that MeetingUtils.getBareJid returns; getJidWithResource adds
		 * the configured resource back.
		 */
		public void setJid(String jid) {
			this.jid = MeetingUtils.getInstance().getBareJid(jid);
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public String getAppKey() {
			return appKey;
		}

		public void setAppKey(String appKey) {
			this.appKey = appKey;
		}

		public void setTimeout(Long timeout) {
			this.timeout = timeout;
		}
	}
}

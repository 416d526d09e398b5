/*
 * Helpers shared by the meeting code: building the signed-in user's account record, splitting jid
 * strings at the last slash, loading profiles through a blocking wrapper around the asynchronous
 * profile service, copying profiles onto members, and choosing a front camera as the default.
 * createAccount and fillMemberProfiles both go through getUserInfos2, so each can block its caller
 * for up to ten seconds.
 */
package com.torvodex.meetinglib.utils;

import com.torvodex.coreum.meeting.video.CameraInfo;
import com.torvodex.coreum.meeting.video.UserCameraID;
import com.torvodex.coreum.meeting.video.VideoManager;
import com.torvodex.meetinglib.MeetingConfig;
import com.torvodex.meetinglib.MeetingManager;
import com.torvodex.meetinglib.session.MeetingMember;
import com.torvodex.umtv.simplexmpp.db.account.UserInfo;
import com.torvodex.umtv.simplexmpp.protocol.XmppManager;
import com.torvodex.umtv.simplexmpp.protocol.profile.ProfileService;
import com.torvodex.umtv.simplexmpp.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

public class MeetingUtils {
	private static Logger logger = Logger.getLogger(MeetingUtils.class) ;

	public static enum AccountType {
		JID(0), PHONE(1);

		int value;

		AccountType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
 

		/**
		 * Maps 0 to JID and 1 to PHONE, and any other code also falls back to JID.
		 */
		public static AccountType getAccountType(int type) {
			switch (type) {
			case 0:
				return JID;
			case 1:
				return PHONE;
			default:
				return JID;
			}
		}
	}

	private static MeetingUtils instance = new MeetingUtils() ;

	private MeetingUtils() {

	}

	public static MeetingUtils getInstance() {
		return instance;
	}

	/**
	 * For JID, fills in the current XMPP user's jid, token and resource and marks the record
	 * complete. The name comes from the profile when exactly one is loaded, and otherwise from the
	 * XMPP session. For PHONE, only complete=false is set.
	 */
	public AccountInfo2 createAccount(AccountType accountType, String account)
			throws Exception {
		AccountInfo2 info = new AccountInfo2();
		info.setComplete(false);
		if (accountType.equals(AccountType.JID)) {
			String jid = XmppManager.getInstance().getUserJid();
			info.setJid(jid);
			Set<String> userList = new HashSet<String>();
			userList.add(jid);
			Set<UserInfo> userInfos = getUserInfos2(userList);
			if (userInfos.size() == 1) {
				UserInfo user = userInfos.iterator().next();
				info.setName(user.getName());
			}
			if (Utils.isNull(info.getName())) {
				info.setName(XmppManager.getInstance().getUserName());
			}
			info.setComplete(true);
			info.setToken(XmppManager.getInstance().getToken());
			String full = XmppManager.getInstance().getUserFullJid();
			info.setResource(getResource(full));
		}
		return info;
	}
	

	/**
	 * Sums the values by unboxing; an empty list gives 0, and the int total wraps on overflow.
	 */
	public Integer sumIntegers(List<Integer> ids) {
		Integer sum = 0;
		for (Integer id : ids) {
			sum += id;
		}
		return sum;
	}

	/**
	 * Cuts at the last slash, so "a@b/res" gives "a@b"; a string without a slash is returned as
	 * is.
	 */
	public String getBareJid(String jidString) {
		int index = jidString.lastIndexOf("/");
		if (index != -1)
			return jidString.substring(0, index);
		return jidString;
	}

	/**
	 * Returns the text after the last slash, so "a@b/res" gives "res"; returns null when there is
	 * no slash and an empty string when the slash is last.
	 */
	public String getResource(String jidString) {
		int index = jidString.lastIndexOf("/");
		if (index == -1)
			return null;
		return jidString.substring(index + 1);
	}

 

	/**
	 * Waits until the profile service answers or ten seconds pass, then returns a copy of what has
	 * arrived; a failed or late answer yields an empty set.
	 */
	public Set<UserInfo> getUserInfos2(Set<String> jidList) {
		List<String> ids = new ArrayList<String>();
		ids.addAll(jidList);
		final Set<UserInfo> result  = new HashSet<UserInfo>();
		final Integer[] flag = new Integer[] { 0 };
		ProfileService.getInstance().getUserInfos(
				MeetingManager.getInstance().getContext(), ids,
				ProfileService.GetType.DBPriority,
				new ProfileService.OnGetUserInfosResult() {

					public void onResult(boolean success, List<UserInfo> list) {
						synchronized (result) {
							// The flag lets the waiting thread skip wait when the answer came
							// before it took the lock; notify runs whether or not the load
							// succeeded.
							flag[0] = 1; 
							 if(success)
								result.addAll(list) ;
								result.notify();
						}
					}
				});
		synchronized (result) {
			if (flag[0] == 0) {
				try {
					result.wait(10 * 1000);
				} catch (InterruptedException e) {
				}
			}
			return new HashSet<UserInfo>(result);
		}
	}

	/**
	 * Member keys must equal UserInfo jids to match; members without a returned profile keep their
	 * current values.
	 */
	public void fillMemberProfiles(Map<String, MeetingMember> members) {
		Set<UserInfo> userInfos = getUserInfos2(members.keySet());
		for (UserInfo user : userInfos) {
			MeetingMember member = members.get(user.getJid());
			if (member != null) {
				member.setName(user.getName());
				member.setAvatar(user.getAvatar());
				member.setMobile(user.getPhoneNum());
			}
		}
	}

	/**
	 * Only the first camera whose name contains "FRONT" (case-sensitive) becomes the default; if
	 * none matches, nothing changes.
	 */
	public void setDefaultFrontCamera(){
		String jid = MeetingConfig.getInstance().getSessionConfig().getJid() ;
		Vector<CameraInfo> cameraInfos = new Vector<CameraInfo>();
		VideoManager.getAllCamera(jid,cameraInfos) ;
		for(CameraInfo info : cameraInfos){
			if(!info.name.contains("FRONT"))
				continue ;
			UserCameraID id = new UserCameraID() ;
			id.setJidMember(jid);
			id.setIdCamera(info.idCamera);
			VideoManager.setDefaultCamera(id) ;
			break ;
		}
	}
}

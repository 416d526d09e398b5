/*
 * A stateless singleton. getUserInfo wraps one JID in a one-element list and unwraps the first
 * result, while getUserInfos chooses between the local table and ProfileAPI. For a network request
 * it builds one UserInfo per JID holding only the profile id. Which ProfileAPI call it makes
 * depends on whether a DAO was obtained, not on the requested type alone.
 */
package com.torvodex.umtv.simplexmpp.protocol.profile;

import android.content.Context;

import com.torvodex.umtv.simplexmpp.db.account.UserInfo;
import com.torvodex.umtv.simplexmpp.db.impl.UserInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.AbstractModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Looks up users by JID (profileId@domain) for the meeting layer and the QR login: DBPriority
 * answers from the local user table and asks the server (storing the answer) only when some JID
 * is not there; OnlyNet always asks the server and stores nothing. A success carries a list, empty
 * when none of the JIDs is known.
 */
public class ProfileService {

	public enum GetType {
		DBPriority, OnlyNet
	}

	public interface OnGetUserInfoResult {
		void onResult(boolean success, UserInfo info);
	}

	public interface OnGetUserInfosResult {
		void onResult(boolean success, List<UserInfo> list);
	}

	private static final ProfileService instance = new ProfileService();

	public static ProfileService getInstance() {
		return instance;
	}

	public void getUserInfo(Context context, String jid, GetType type, final OnGetUserInfoResult result) {
		getUserInfos(context, Collections.singletonList(jid), type, new OnGetUserInfosResult() {
			@Override
			public void onResult(boolean success, List<UserInfo> list) {
				// Success with a null or empty list is reported as failure with null, so a true
				// flag always comes with a user.
				boolean found = success && list != null && !list.isEmpty();
				result.onResult(found, found ? list.get(0) : null);
			}
		});
	}

	public void getUserInfos(final Context context, final List<String> jids, GetType type, final OnGetUserInfosResult result) {
		UserInfoDaoImp dao = null;
		if (type == GetType.DBPriority) {
			// A failed DAO lookup is only logged and dao stays null. That later sends even a
			// DBPriority request down the network-only path, which stores nothing.
			try {
				dao = UserInfoDaoImp.getInstance(context);
			} catch (UnloginException e) {
				e.printStackTrace();
			} catch (AccountException e) {
				e.printStackTrace();
			}
			List<UserInfo> local = dao == null ? null : dao.getUserInfoByJids(jids);
			// Local rows count as a full answer only if there are at least as many as JIDs asked.
			// With 3 JIDs and 2 stored rows, all 3 are asked from the server.
			if (local != null && local.size() >= jids.size()) {
				result.onResult(true, local);
				return;
			}
		}
		List<UserInfo> asked = new ArrayList<UserInfo>();
		for (String jid : jids) {
			UserInfo info = new UserInfo();
			// The profile id is the part before the first '@' parsed as a long; a non-numeric part
			// throws NumberFormatException out of this method.
			info.setProfileId(Long.parseLong(jid.split("@")[0]));
			asked.add(info);
		}
		ProfileConfig config = ProfileConfig.getInstance();
		final UserInfoDaoImp store = dao;
		// A DAO exists only under DBPriority, so OnlyNet always takes the else branch.
		if (store != null) {
			ProfileAPI.getInstance().getUserInfo(config.getUserJid(), config.getServiceGroup(), asked, context,
					new AbstractModule.OnInteractListener() {
						@Override
						public void onResult(boolean isSuccess, Object obj) {
							// On success the result is re-read from the local table for the same
							// JIDs. A null read becomes an empty list, and a failure passes null.
							List<UserInfo> found = isSuccess ? store.getUserInfoByJids(jids) : null;
							result.onResult(isSuccess, isSuccess && found == null ? new ArrayList<UserInfo>() : found);
						}
					});
		} else {
			ProfileAPI.getInstance().getUserInfoOnlyNet(config.getUserJid(), config.getServiceGroup(), asked, context,
					new AbstractModule.OnInteractListener() {
						@Override
						public void onResult(boolean isSuccess, Object obj) {
							// On success the server's result object is passed through as the list;
							// on failure the list is null.
							result.onResult(isSuccess, isSuccess ? (List<UserInfo>) obj : null);
						}
					});
		}
	}
}

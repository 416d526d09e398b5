/*
 * Resolves the profile for a chat entity's JID from the local account database. The person table
 * is tried first; if it has no row, a matching user record is copied field by field into a new
 * PersonInfo. Both DAO instances must be obtained before either lookup runs, and a failure to
 * obtain them returns null.
 */
package com.alverio.torvodex.util;

import android.content.Context;

import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.UserInfo;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.UserInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;

public class PersonInfoHelper {
	static PersonInfo emptyPerson = new PersonInfo();
	
	/**
	 * Returns null when no one is logged in or the account is unusable, and also when neither
	 * table holds the JID.
	 */
	public static PersonInfo findPersonInfo(ChatEntity entity, Context context) {
		PersonInfo persionInfo = new PersonInfo();
		PersonInfoDaoImp personInfoImp = null;
		UserInfoDaoImp userInfoImp = null;
		try {
			personInfoImp = PersonInfoDaoImp.getInstance(context);
			userInfoImp = UserInfoDaoImp.getInstance(context);
		} catch (UnloginException e1) {
			e1.printStackTrace();
			return null;
		} catch (AccountException e1) {
			e1.printStackTrace();
			return null;
		}
		persionInfo = personInfoImp.getPersonInfoByJid(entity.getJid());
		if (persionInfo == null) {
			// Only the eight fields copied below are carried over from the user record; any other
			// PersonInfo fields keep their defaults.
			UserInfo userInfo = userInfoImp.getUserInfoByJid(entity.getJid());
			if (userInfo != null) {
				persionInfo = new PersonInfo();
				persionInfo.setType(userInfo.getType());
				persionInfo.setSex(userInfo.getSex());
				persionInfo.setModifyFlag(userInfo.getModifyFlag());
				persionInfo.setName(userInfo.getName());
				persionInfo.setJid(userInfo.getJid());
				persionInfo.setProfileId(userInfo.getProfileId());
				persionInfo.setNameSortKey1(userInfo.getNameSortKey1());
				persionInfo.setNameSortKey2(userInfo.getNameSortKey2());
			}
		}
		return persionInfo;
	}
}

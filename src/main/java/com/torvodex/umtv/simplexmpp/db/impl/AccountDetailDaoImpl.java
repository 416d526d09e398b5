/*
 * Keeps one AccountDetail per profileId in the common database, behind a lazily created singleton.
 * getAccountDetail looks a detail up by profileId, and updateWithId uses that lookup to choose
 * between insert and update.
 */
package com.torvodex.umtv.simplexmpp.db.impl;

import android.content.Context;

import com.torvodex.umtv.simplexmpp.db.CommonDBManager;
import com.torvodex.umtv.simplexmpp.db.common.AccountDetail;
import com.torvodex.umtv.simplexmpp.db.common.AccountDetailDao;

import java.util.List;

/**
 * 账号的个人资料（头像、名字、性别、电话），存放在公共数据库里，按profileId保存
 */
public class AccountDetailDaoImpl {

	private AccountDetailDao accountDetailDao;

	private static AccountDetailDaoImpl instance;

	private AccountDetailDaoImpl(Context context) {
		accountDetailDao = CommonDBManager.getCommonDaoSession(context).getAccountDetailDao();
	}

	/**
	 * The instance is built from the first Context passed in, and later Contexts are ignored.
	 */
	public synchronized static AccountDetailDaoImpl getInstance(Context context) {
		if (instance == null) {
			instance = new AccountDetailDaoImpl(context);
		}
		return instance;
	}

	public AccountDetail getAccountDetail(String profileId) {
		List<AccountDetail> list = accountDetailDao.queryBuilder()
				.where(AccountDetailDao.Properties.ProfileId.eq(profileId)).build().list();
		// An empty result gives null, and with duplicate profileIds only the first row is
		// returned.
		return list.size() == 0 ? null : list.get(0);
	}

	/** Stores the detail under its profileId, replacing the one stored before. */
	public void updateWithId(AccountDetail accountDetail) {
		if (accountDetail == null) {
			return;
		}
		AccountDetail old = getAccountDetail(accountDetail.getProfileId());
		if (old == null) {
			accountDetailDao.insert(accountDetail);
		} else {
			// Copying the stored row's id onto the new object makes update overwrite that row
			// instead of adding a second one.
			accountDetail.setId(old.getId());
			accountDetailDao.update(accountDetail);
		}
	}
}

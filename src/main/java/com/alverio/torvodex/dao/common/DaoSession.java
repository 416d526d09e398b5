/*
 * Gives each session its own AccountInfoDao, built from a cloned copy of the master's config. Each
 * session therefore has a separate identity scope, so cached entities are not shared between
 * sessions.
 */
package com.alverio.torvodex.dao.common;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

	private final DaoConfig accountInfoDaoConfig;

	private final AccountInfoDao accountInfoDao;

	public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		// The clone keeps initIdentityScope from altering the master's shared config; get returns
		// a config only because DaoMaster registered AccountInfoDao.
		accountInfoDaoConfig = daoConfigMap.get(AccountInfoDao.class).clone();
		accountInfoDaoConfig.initIdentityScope(type);

		accountInfoDao = new AccountInfoDao(accountInfoDaoConfig, this);

		registerDao(AccountInfo.class, accountInfoDao);
	}

	public void clear() {
		// Empties this session's entity cache, so later loads read rows from the database.
		accountInfoDaoConfig.getIdentityScope().clear();
	}

	public AccountInfoDao getAccountInfoDao() {
		return accountInfoDao;
	}

}

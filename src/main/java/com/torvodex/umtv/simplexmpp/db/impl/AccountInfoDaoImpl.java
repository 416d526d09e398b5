/*
 * Stores the app's accounts in a greenDAO table and marks which one is current. All methods share
 * one dao, taken from CommonDBManager's common session when the singleton is first built.
 * setCurrentAccount flags the chosen account and unflags the rest, clearCurrentAccount unflags
 * all, and getCurrentAccount reads the flagged row back.
 */
package com.torvodex.umtv.simplexmpp.db.impl;

import android.content.Context;
import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.CommonDBManager;
import com.torvodex.umtv.simplexmpp.db.common.AccountInfo;
import com.torvodex.umtv.simplexmpp.db.common.AccountInfoDao;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import org.greenrobot.greendao.query.Query;

import java.util.List;

/**
 * 用户实体的数据库操作工具类
 * 
 */
public class AccountInfoDaoImpl {

	private AccountInfoDao accountInfoDao;

	private static AccountInfoDaoImpl instance;

	private AccountInfoDaoImpl(Context context) {
		accountInfoDao = CommonDBManager.getCommonDaoSession(context).getAccountInfoDao();
	}

	/**
	 * Synchronized lazy singleton; only the first caller's context is used to open the session.
	 */
	public synchronized static AccountInfoDaoImpl getInstance(Context context) {
		if (instance == null) {
			instance = new AccountInfoDaoImpl(context);
		}
		return instance;
	}

	public AccountInfo getCurrentAccount() throws AccountException, UnloginException {
		Query<AccountInfo> query = accountInfoDao.queryBuilder()
				.where(AccountInfoDao.Properties.IsCurrentAccount.eq(true))
				.build();
		List<AccountInfo> accountList = query.list();
		// No flagged row means nobody is logged in, which is reported as UnloginException.
		if (accountList == null || accountList.size() == 0) {
			throw new UnloginException();
		}
		// Two or more flagged rows cannot be resolved to one account, so AccountException is
		// thrown instead of picking one.
		if (accountList.size() > 1) {
			throw new AccountException();
		} else {
			// The query runs a second time here; the row returned is the single flagged one.
			return query.list().get(0);
		}
	}

	public List<AccountInfo> getAllAccounts() {
		return accountInfoDao.loadAll();
	}

	/**
	 * Accounts are matched by name with TextUtils.equals, so a null name matches a null name. The
	 * matching row becomes current and takes the new auth info. Every other row loses the current
	 * flag and gets "" as its auth info.
	 */
	public void setCurrentAccount(AccountInfo userInfo) {
		boolean found = false;
		List<AccountInfo> accountList = getAllAccounts();
		if (accountList != null && accountList.size() > 0) {
			int lenght = accountList.size();
			for (int i = 0; i < lenght; i++) {
				AccountInfo tempAccount = accountList.get(i);
				if (TextUtils.equals(userInfo.getUserName(), tempAccount.getUserName())) {
					tempAccount.setIsCurrentAccount(true);
					tempAccount.setAuthInfo(userInfo.getAuthInfo());
					found = true;
				} else {
					accountList.get(i).setIsCurrentAccount(false);
					accountList.get(i).setAuthInfo("");
				}
			}
			// All rows are written in one transaction, so the flag changes are saved together.
			accountInfoDao.updateInTx(accountList);
		}
		if (!found) {
			// A name with no stored row, or an empty table, adds the given account as a new row.
			accountInfoDao.insert(userInfo);
		}
	}

	/** After logout or a rejected login no stored account is current any more. */
	public void clearCurrentAccount() throws AccountException, UnloginException {
		List<AccountInfo> accountList = getAllAccounts();
		if (accountList != null && accountList.size() > 0) {
			for (AccountInfo account : accountList) {
				// Unlike setCurrentAccount, the stored auth info is kept here.
				account.setIsCurrentAccount(false);
			}
			accountInfoDao.updateInTx(accountList);
		}
	}

	public void deleteAccount(AccountInfo userInfo) {
		accountInfoDao.delete(userInfo);
	}

	public void deleteAllAccount() {
		accountInfoDao.deleteAll();
	}

}

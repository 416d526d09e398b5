package com.torvodex.umtv.simplexmpp.db.impl;

import android.content.Context;
import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.AccountDBManager;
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
public class AccountInfoDaoImp {

	private AccountInfoDao accountInfoDao;

	private static AccountInfoDaoImp instance;

	private AccountInfoDaoImp(Context context) {
		accountInfoDao = MainApplication.b(context).getAccountInfoDao();
	}

	public synchronized static AccountInfoDaoImp getInstance(Context context) {
		if (instance == null) {
			instance = new AccountInfoDaoImp(context);
		}
		return instance;
	}

	/**
	 * Exactly one account must be flagged current. No match throws UnloginException, and more than
	 * one throws AccountException.
	 */
	public AccountInfo getCurrentAccount() throws AccountException, UnloginException {
		Query<AccountInfo> query = accountInfoDao.queryBuilder()
				.where(AccountInfoDao.Properties.IsCurrentAccount.eq(true))
				.build();
		List<AccountInfo> accountList = query.list();
		if (accountList == null || accountList.size() == 0) {
			throw new UnloginException();
		}
		if (accountList.size() > 1) {
			throw new AccountException();
		} else {
			return (AccountInfo) query.list().get(0);
		}
	}

	public List<AccountInfo> getAllAccounts() {
		return accountInfoDao.loadAll();
	}

	/**
	 * Accounts are matched by name with TextUtils.equals, so a null name matches a null name. The
	 * matching row becomes current and takes the new password. Every other row loses the current
	 * flag and gets "" as its password.
	 */
	public void setCurrentAccount(AccountInfo userInfo) {
		boolean f = false;
		List<AccountInfo> accountList = getAllAccounts();
		if (accountList != null && accountList.size() > 0) {
			int lenght = accountList.size();
			for (int i = 0; i < lenght; i++) {
				AccountInfo tempAccount = accountList.get(i);
				if (TextUtils.equals(userInfo.getAccount(), tempAccount.getAccount())) {
					tempAccount.setIsCurrentAccount(true);
					tempAccount.setPassword(userInfo.getPassword());
					f = true;
				} else {
					accountList.get(i).setIsCurrentAccount(false);
					accountList.get(i).setPassword("");
				}
			}
			// All rows are written back in one transaction.
			accountInfoDao.updateInTx(accountList);
		}
		// With no match, userInfo is inserted as given, including whatever isCurrentAccount value
		// it carries.
		if (!f) {
			accountInfoDao.insert(userInfo);
		}
	}

	public void deleteAccount(AccountInfo userInfo) {
		accountInfoDao.delete(userInfo);
	}

	public void deleteAllAccount() {
		accountInfoDao.deleteAll();
	}

}

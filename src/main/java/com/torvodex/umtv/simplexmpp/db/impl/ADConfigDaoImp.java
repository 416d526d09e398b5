/*
 * Wraps the ADConfigDao of the current account database session in a lazily built, process-wide
 * instance. init() drops that instance so the next getInstance call asks AccountDBManager for the
 * session again. Lookups for update and delete match rows on adPicId, not on the primary key.
 */
package com.torvodex.umtv.simplexmpp.db.impl;

import android.content.Context;

import com.torvodex.umtv.simplexmpp.db.AccountDBManager;
import com.torvodex.umtv.simplexmpp.db.account.ADConfig;
import com.torvodex.umtv.simplexmpp.db.gen.account.ADConfigDao;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import org.greenrobot.greendao.query.Query;

import java.util.List;

public class ADConfigDaoImp {
	private ADConfigDao adConfigDao;
	private static ADConfigDaoImp instance;

	private ADConfigDaoImp(Context context) throws UnloginException,
			AccountException {
		// If the session cannot be obtained, the exception passes out of getInstance and instance
		// stays null.
		adConfigDao = AccountDBManager.newInstance(context).getAccountDaoSession(context).getADConfigDao();
	}

	public synchronized static ADConfigDaoImp getInstance(Context context)
			throws UnloginException, AccountException {
		// Only the first call's context is used; later calls return the cached instance and ignore
		// their argument.
		if (instance == null) {
			instance = new ADConfigDaoImp(context);
		}
		return instance;
	}

	public static synchronized void init() {
		instance = null;
	}

	public long addADConfig(ADConfig info) {
		// A null argument returns -1; otherwise the new row id from insert.
		long id = -1;
		if (info != null) {
			id = adConfigDao.insert(info);
		}
		return id;
	}

	public void deleteAll() {
		adConfigDao.deleteAll();
	}

	public List<ADConfig> getAllADConfig() {
		return adConfigDao.loadAll();
	}

	public void deleteADConfigByadPicId(int adPicId) {
		// Runs one SQL DELETE and leaves any already loaded ADConfig objects in the session's
		// identity scope.
		adConfigDao.queryBuilder()
				.where(ADConfigDao.Properties.AdPicId.eq(adPicId)).buildDelete()
				.executeDeleteWithoutDetachingEntities();
	}

	public void updateWithAdPicId(ADConfig adConfig) {
		if (adConfig != null) {
			Query<ADConfig> query = adConfigDao
					.queryBuilder()
					.where(ADConfigDao.Properties.AdPicId
							.eq(adConfig.getAdPicId())).build();
			List<ADConfig> list = query.list();
			ADConfig adConfig2 = null;
			// Only the first matching row is used: with two rows sharing an adPicId, only one is
			// updated.
			if (list != null) {
				if (list.size() > 0) {
					adConfig2 = list.get(0);
				}
			}
			if (adConfig2 != null) {
				// Copying the stored key makes update overwrite that row; without it, update would
				// target the argument's own id.
				adConfig.setId(adConfig2.getId());
				adConfigDao.update(adConfig);
			} else {
				adConfigDao.insert(adConfig);
			}
		}
	}
}

/*
 * Gives callers the two DAOs of the common database. Its constructor clones each DaoConfig from
 * the master's map, sets the requested identity scope on the copy, builds the DAO on it and
 * registers it for its entity class. clear empties both identity caches.
 */
package com.torvodex.umtv.simplexmpp.db.common;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/** Session over the common database: AccountInfo and AccountDetail. */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig accountDetailDaoConfig;
    private final DaoConfig accountInfoDaoConfig;

    private final AccountDetailDao accountDetailDao;
    private final AccountInfoDao accountInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity scope, so entities cached here are not
        // shared with other sessions from the same DaoMaster.
        accountDetailDaoConfig = daoConfigMap.get(AccountDetailDao.class).clone();
        accountDetailDaoConfig.initIdentityScope(type);

        accountInfoDaoConfig = daoConfigMap.get(AccountInfoDao.class).clone();
        accountInfoDaoConfig.initIdentityScope(type);

        accountDetailDao = new AccountDetailDao(accountDetailDaoConfig, this);
        accountInfoDao = new AccountInfoDao(accountInfoDaoConfig, this);

        // Registration lets the base session's generic methods, such as insert(entity), find the
        // DAO from the entity's class.
        registerDao(AccountDetail.class, accountDetailDao);
        registerDao(AccountInfo.class, accountInfoDao);
    }

    public void clear() {
        // After clear, loading a row yields a new object instead of the instance cached earlier.
        accountDetailDaoConfig.clearIdentityScope();
        accountInfoDaoConfig.clearIdentityScope();
    }

    public AccountDetailDao getAccountDetailDao() {
        return accountDetailDao;
    }

    public AccountInfoDao getAccountInfoDao() {
        return accountInfoDao;
    }
}

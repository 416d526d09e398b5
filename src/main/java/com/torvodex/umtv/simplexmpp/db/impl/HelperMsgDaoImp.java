/*
 * Keeps a lazily built shared wrapper around the account session's HelperMsg DAO together with a
 * Pager sized by ITEM_PER_PAGER; init drops the wrapper so the next getInstance builds a new one
 * along with a new Pager.
 */
package com.torvodex.umtv.simplexmpp.db.impl;

import android.content.Context;

import com.torvodex.umtv.simplexmpp.db.AccountDBManager;
import com.torvodex.umtv.simplexmpp.db.Pager;
import com.torvodex.umtv.simplexmpp.db.gen.account.HelperMsgDao;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

public class HelperMsgDaoImp {

    /**
     * Page size handed to the Pager created in the constructor.
     */
    public static final int ITEM_PER_PAGER = 15;
    private HelperMsgDao helperMsgDao;
    private Pager pager;
    private static HelperMsgDaoImp instance = null;

    private HelperMsgDaoImp(Context context) throws UnloginException,
            AccountException {
        helperMsgDao = AccountDBManager.newInstance(context).getAccountDaoSession(context).getHelperMsgDao();
        pager = new Pager(ITEM_PER_PAGER);
    }

    public static synchronized HelperMsgDaoImp getInstance(Context context)
            throws UnloginException, AccountException {
        // Built on the first call only; a constructor exception leaves instance null for a retry.
        if (instance == null) {
            instance = new HelperMsgDaoImp(context);
        }
        return instance;
    }

    /**
     * 清除单例
     */
    public static synchronized void init() {
        instance = null;
    }

    /** Empties the table (used when the account's data is cleared). */
    public void deleteAll() {
        helperMsgDao.deleteAll();
    }
}

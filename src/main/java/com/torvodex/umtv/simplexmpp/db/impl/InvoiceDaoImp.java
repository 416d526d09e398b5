/*
 * Holds the Invoice table DAO from the account DaoSession that AccountDBManager supplies, as a
 * singleton. It exposes only deleteAll, and init drops the cached instance.
 */
package com.torvodex.umtv.simplexmpp.db.impl;

import android.content.Context;

import com.torvodex.umtv.simplexmpp.db.AccountDBManager;
import com.torvodex.umtv.simplexmpp.db.gen.account.InvoiceDao;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

/**
 * 用来操作Invoice表的dao
 */
public class InvoiceDaoImp {
    private InvoiceDao invoiceDao;
    private static InvoiceDaoImp instance;

    private InvoiceDaoImp(Context context) throws UnloginException, AccountException {
        this.invoiceDao = AccountDBManager.newInstance(context).getAccountDaoSession(context).getInvoiceDao();
    }

    /**
     * If building the session throws UnloginException or AccountException, instance stays null, so
     * the next call tries again.
     */
    public static synchronized InvoiceDaoImp getInstance(Context context) throws UnloginException, AccountException {
        if (instance == null) {
            instance = new InvoiceDaoImp(context);
        }
        return instance;
    }

    /**
     * Clearing the instance makes the next getInstance fetch the DAO again from whatever account
     * session AccountDBManager then returns.
     */
    public static synchronized void init() {
        instance = null;
    }

    public void deleteAll() {
        invoiceDao.deleteAll();
    }
}

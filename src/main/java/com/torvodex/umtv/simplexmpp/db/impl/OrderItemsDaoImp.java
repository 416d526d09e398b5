/*
 * Holds the OrderItems DAO taken from the account DaoSession of AccountDBManager as a singleton.
 * It offers deleteAll, and init discards the cached instance.
 */
package com.torvodex.umtv.simplexmpp.db.impl;

import android.content.Context;

import com.torvodex.umtv.simplexmpp.db.AccountDBManager;
import com.torvodex.umtv.simplexmpp.db.gen.account.OrderItemsDao;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

/**
 * 用来操作OrderItems表的dao
 */
public class OrderItemsDaoImp {
    private OrderItemsDao orderItemsDao;
    private static OrderItemsDaoImp instance;

    private OrderItemsDaoImp(Context context) throws UnloginException, AccountException {
        this.orderItemsDao = AccountDBManager.newInstance(context).getAccountDaoSession(context).getOrderItemsDao();
    }

    /**
     * A thrown UnloginException or AccountException leaves instance null, so a later call rebuilds
     * it.
     */
    public static synchronized OrderItemsDaoImp getInstance(Context context) throws UnloginException, AccountException {
        if (instance == null) {
            instance = new OrderItemsDaoImp(context);
        }
        return instance;
    }

    /**
     * After this, the next getInstance call asks AccountDBManager for a fresh account session and
     * DAO.
     */
    public static synchronized void init() {
        instance = null;
    }

    public void deleteAll() {
        orderItemsDao.deleteAll();
    }
}

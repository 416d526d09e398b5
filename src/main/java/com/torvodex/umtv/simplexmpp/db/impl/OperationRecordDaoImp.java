/*
 * Keeps one shared wrapper around the account database's operation-record DAO, offering a lookup
 * by uid type and uid, single inserts and a full wipe. getInstance builds the wrapper on first use
 * from the current account's DAO session. init() drops the wrapper so the next getInstance fetches
 * the session again.
 */
package com.torvodex.umtv.simplexmpp.db.impl;

import android.content.Context;

import com.torvodex.umtv.simplexmpp.db.AccountDBManager;
import com.torvodex.umtv.simplexmpp.db.account.OperationRecord;
import com.torvodex.umtv.simplexmpp.db.gen.account.OperationRecordDao;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import java.util.List;

public class OperationRecordDaoImp {

    private OperationRecordDao operationRecordDao;

    private static OperationRecordDaoImp sDaoImp;

    private OperationRecordDaoImp(Context context) throws UnloginException, AccountException {
        operationRecordDao = AccountDBManager.newInstance(context).getAccountDaoSession(context).getOperationRecordDao();
    }

    public static synchronized OperationRecordDaoImp getInstance(Context context) throws UnloginException, AccountException {
        if (sDaoImp == null) {
            sDaoImp = new OperationRecordDaoImp(context);
        }
        return sDaoImp;
    }

    public static synchronized void init() {
        sDaoImp = null;
    }

    /**
     * Returns the first row matching both the uid type and the uid, or null when none matches; any
     * further matches are ignored.
     */
    public OperationRecord getOperationRecord(int uidTpye, String uid) {
        OperationRecord record = null;
        List<OperationRecord> list = operationRecordDao.queryBuilder().where(OperationRecordDao.Properties.UidType.eq(uidTpye),
                OperationRecordDao.Properties.Uid.eq(uid)).build().list();
        if (list != null && list.size() != 0) {
            record = list.get(0);
        }
        return record;
    }


    /**
     * Returns the row id from insert, or -1 for a null record without touching the table.
     */
    public long addOperationRecord(OperationRecord record) {
        return (record == null) ? -1 : operationRecordDao.insert(record);
    }

    /** Empties the table (used when the account's data is cleared). */
    public void deleteAll() {
        operationRecordDao.deleteAll();
    }
}

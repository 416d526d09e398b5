package com.torvodex.umtv.simplexmpp.db;

import android.content.Context;

import com.torvodex.umtv.simplexmpp.db.common.DaoMaster;
import com.torvodex.umtv.simplexmpp.db.common.DaoSession;

/**
 * Opens the common database, which holds the stored accounts and outlives logins (unlike the
 * per-account database of AccountDBManager). One session per process.
 */
public class CommonDBManager {
    public static final String DB_NAME = "common";

    private static DaoSession commonDaoSession;

    public static synchronized DaoSession getCommonDaoSession(Context context) {
        if (commonDaoSession == null) {
            DaoMaster.DevOpenHelper openHelper = new DaoMaster.DevOpenHelper(context, DB_NAME, null);
            commonDaoSession = new DaoMaster(openHelper.getWritableDb()).newSession();
        }
        return commonDaoSession;
    }
}

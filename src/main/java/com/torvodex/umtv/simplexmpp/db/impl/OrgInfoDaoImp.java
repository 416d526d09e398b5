/*
 * Wraps the account database's organisation-info DAO as a lazily built shared instance, with
 * lookups, deletes and insert-or-update merges keyed by the organisation id (OrgId). Rows are
 * matched on OrgId rather than on the primary key. The merge methods therefore read the stored row
 * first and copy its primary key onto the incoming object before updating. They can also report
 * what they did by appending each object to caller-supplied insert and update lists.
 */
package com.torvodex.umtv.simplexmpp.db.impl;

import android.content.Context;
import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.AccountDBManager;
import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;
import com.torvodex.umtv.simplexmpp.db.gen.account.OrgInfoDao;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import java.util.List;

public class OrgInfoDaoImp {

    private OrgInfoDao orgInfoDao;

    private static OrgInfoDaoImp sAccountImp;

    private OrgInfoDaoImp(Context context) throws UnloginException, AccountException {
        // A failure here is only printed. The instance is returned with orgInfoDao left null
        // but is not cached, so the next getInstance() call tries again.
        try {
            orgInfoDao = AccountDBManager.newInstance(context).getAccountDaoSession(context).getOrgInfoDao();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static synchronized OrgInfoDaoImp getInstance(Context context) throws UnloginException, AccountException {
        if (sAccountImp == null) {
            OrgInfoDaoImp imp = new OrgInfoDaoImp(context);
            if (imp.orgInfoDao == null) {
                return imp;
            }
            sAccountImp = imp;
        }
        return sAccountImp;
    }

    /**
     * Clearing the cached instance makes the next getInstance build a new one and fetch the DAO
     * from the account session again.
     */
    public static synchronized void init() {
        sAccountImp = null;
    }


    /**
     * Empty or null ids return null without querying; when several rows share one OrgId, only the
     * first is returned.
     */
    public OrgInfo getOrgInfoById(String orgId) {
        OrgInfo orgInfo = null;
        if (!TextUtils.isEmpty(orgId)) {
            List<OrgInfo> list = orgInfoDao.queryBuilder().where(OrgInfoDao.Properties.OrgId.eq(orgId)).build().list();
            if (list != null && list.size() != 0) {
                orgInfo = list.get(0);
            }
        }
        return orgInfo;
    }

    public void deleteOrgInfoById(String orgId) {
        if (!TextUtils.isEmpty(orgId)) {
            orgInfoDao.queryBuilder().where(OrgInfoDao.Properties.OrgId.eq(orgId)).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    public List<OrgInfo> getOrgInfoAll() {
        return orgInfoDao.loadAll();
    }

    /**
     * Inserts the organisation when no row has its OrgId. Otherwise it takes the stored row's
     * primary key, so update() rewrites that row instead of adding a new one. A null OrgId is
     * looked up as an empty string. The insert and update lists may be null; when given, the
     * object is appended to the one matching the action taken.
     */
    public void updateWithId(OrgInfo org, List<OrgInfo> insert, List<OrgInfo> update) {
        if (org != null) {
            List<OrgInfo> list = orgInfoDao.queryBuilder().where(OrgInfoDao.Properties.OrgId.eq(org.getOrgId() == null ? "" : org.getOrgId())).build().list();
            if (list == null || list.size() == 0) {
                orgInfoDao.insert(org);
                if (insert != null) {
                    insert.add(org);
                }
            } else {
                OrgInfo old = list.get(0);
                if (old != null) {
                    org.setId(old.getId());
                    orgInfoDao.update(org);
                    if (update != null) {
                        update.add(org);
                    }
                }
            }
        }
    }

    /**
     * Same per-item merge as the single-object overload, with one query and one write per element:
     * three orgs of which one is already stored give two inserts and one update.
     */
    public void updateWithId(List<OrgInfo> org, List<OrgInfo> insert, List<OrgInfo> update) {
        if (org != null) {
            for (OrgInfo info : org) {
                List<OrgInfo> list = orgInfoDao.queryBuilder().where(OrgInfoDao.Properties.OrgId.eq(info.getOrgId() == null ? "" : info.getOrgId())).build().list();
                if (list == null || list.size() == 0) {
                    orgInfoDao.insert(info);
                    if (insert != null) {
                        insert.add(info);
                    }
                } else {
                    OrgInfo old = list.get(0);
                    if (old != null) {
                        info.setId(old.getId());
                        orgInfoDao.update(info);
                        if (update != null) {
                            update.add(info);
                        }
                    }
                }
            }
        }
    }


    public void deleteAll() {
        orgInfoDao.deleteAll();
    }

    public long addOrgInfo(OrgInfo orgInfo) {
        return (orgInfo == null) ? -1 : orgInfoDao.insert(orgInfo);
    }

    public void addOrgInfos(List<OrgInfo> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        orgInfoDao.insertInTx(list);
    }

    /**
     * Issues one delete statement per item, matching on OrgId, so every stored row with that id is
     * removed, not only one.
     */
    public void deleteOrgInfosById(List<OrgInfo> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        for (OrgInfo orgInfo : list) {
            orgInfoDao.queryBuilder().where(OrgInfoDao.Properties.OrgId.eq(orgInfo.getOrgId())).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }
}

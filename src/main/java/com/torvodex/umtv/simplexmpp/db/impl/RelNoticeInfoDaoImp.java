/*
 * Wraps the account session's ReliableNoticeInfoDao in a lazily built class-wide singleton that
 * init discards. Reads by notice id, optionally with a boolean status, return null when the id is
 * empty, and getStatusById counts the rows of one status. The two updateWithId overloads upsert on
 * the pair of jid and notice id, copying a found row's primary key onto the incoming object. They
 * report inserted and updated objects through the optional output lists.
 */
package com.torvodex.umtv.simplexmpp.db.impl;

import android.content.Context;
import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.AccountDBManager;
import com.torvodex.umtv.simplexmpp.db.account.ReliableNoticeInfo;
import com.torvodex.umtv.simplexmpp.db.gen.account.ReliableNoticeInfoDao;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import org.greenrobot.greendao.query.Query;

import java.util.List;

/**
 * 可靠通知信息表
 */
public class RelNoticeInfoDaoImp {
    private ReliableNoticeInfoDao reliableNoticeInfoDao;
    private static RelNoticeInfoDaoImp instance;

    private RelNoticeInfoDaoImp(Context context) throws UnloginException, AccountException {
        // If AccountDBManager.newInstance(context).getAccountDaoSession(context) throws, instance stays null and the next getInstance call
        // retries.
        this.reliableNoticeInfoDao = AccountDBManager.newInstance(context).getAccountDaoSession(context).getReliableNoticeInfoDao();
    }

    /**
     * Returns the cached instance; the context only matters when one has to be built.
     */
    public static synchronized RelNoticeInfoDaoImp getInstance(Context context) throws UnloginException, AccountException {
        if (instance == null) {
            instance = new RelNoticeInfoDaoImp(context);
        }
        return instance;
    }

    /**
     * Clears only the cached reference; the next getInstance call fetches the DAO again.
     */
    public static synchronized void init() {
        instance = null;
    }

    /**
     * 批量添加
     *
     * @param list
     */
    public void addRelNoticeInfos(List<ReliableNoticeInfo> list) {
        // Inserts the whole list in one transaction.
        if (list != null && list.size() != 0) reliableNoticeInfoDao.insertInTx(list);
    }

    /**
     * 添加
     *
     * @param info
     */
    public void addRelNoticeInfo(ReliableNoticeInfo info) {
        if (info != null) reliableNoticeInfoDao.insert(info);
    }

    /**
     * 根据通知id获得信息列表
     *
     * @param noticeId
     * @return
     */
    public List<ReliableNoticeInfo> getInfoByNoticeId(String noticeId) {
        // An empty noticeId gives null rather than an empty list, so callers must check for null.
        return TextUtils.isEmpty(noticeId) ? null : reliableNoticeInfoDao.queryBuilder().where(ReliableNoticeInfoDao.Properties.NoticeId.eq(noticeId)).build().list();
    }

    /**
     * 根据通知id和状态获得信息列表
     */
    public List<ReliableNoticeInfo> getInfoByNoticeId(String noticeId, boolean b) {
        // Rows with that notice id whose Status equals b; this is the same query
        // getReliableNoticeInfoByIdStatus runs.
        return TextUtils.isEmpty(noticeId) ? null : reliableNoticeInfoDao.queryBuilder().where(ReliableNoticeInfoDao.Properties.NoticeId.eq(noticeId),
                ReliableNoticeInfoDao.Properties.Status.eq(b)).build().list();
    }

    /**
     * 根据jid和noticeId批量更新数据
     * noticeInfo_list放需要更新的数据,插入的信息放在noticeInfo_list_insert,已有的放入noticeInfo_list_update
     */
    public void updateWithId(List<ReliableNoticeInfo> noticeInfo_list, List<ReliableNoticeInfo> noticeInfo_list_insert, List<ReliableNoticeInfo> noticeInfo_list_update) {
        if (noticeInfo_list == null || noticeInfo_list.size() == 0) return;
        for (ReliableNoticeInfo gp : noticeInfo_list) {
            ReliableNoticeInfo new_gp = null;
            // A null jid or noticeId is bound as an empty string. limit(1) means at most one row
            // comes back, so the size()==1 check below is the found case.
            Query<ReliableNoticeInfo> query = reliableNoticeInfoDao.queryBuilder().where(
                    ReliableNoticeInfoDao.Properties.Jid.eq(gp.getJid() == null ? "" : gp.getJid()),
                    ReliableNoticeInfoDao.Properties.NoticeId.eq(gp.getNoticeId() == null ? "" : gp.getNoticeId()))
                    .limit(1).build();
            List<ReliableNoticeInfo> list = query.list();
            if (list != null && list.size() == 1) {
                new_gp = list.get(0);
            }

            if (new_gp != null) {//更新
                // Copying the stored id makes update overwrite that row: a stored row 4 with jid a
                // and notice n1, plus an incoming object with the same pair, rewrites row 4.
                gp.setId(new_gp.getId());
                reliableNoticeInfoDao.update(gp);
                if (noticeInfo_list_update != null) noticeInfo_list_update.add(gp);
            } else {//插入
                // Runs per element without a transaction. A pair repeated in the input is inserted
                // the first time, updated the second, and lands in both output lists.
                reliableNoticeInfoDao.insert(gp);
                if (noticeInfo_list_insert != null) noticeInfo_list_insert.add(gp);
            }
        }
    }

    /**
     *  更新单条，其他参数同上
     */
    public void updateWithId(ReliableNoticeInfo noticeInfo, List<ReliableNoticeInfo> noticeInfo_list_insert, List<ReliableNoticeInfo> noticeInfo_list_update) {
        if (noticeInfo == null) return;
        ReliableNoticeInfo new_gp = null;
        // As in the list version, a null jid or noticeId is bound as an empty string.
        Query<ReliableNoticeInfo> query = reliableNoticeInfoDao.queryBuilder().where(
                ReliableNoticeInfoDao.Properties.Jid.eq(noticeInfo.getJid() == null ? "" : noticeInfo.getJid()),
                ReliableNoticeInfoDao.Properties.NoticeId.eq(noticeInfo.getNoticeId() == null ? "" : noticeInfo.getNoticeId()))
                .limit(1).build();
        List<ReliableNoticeInfo> list = query.list();
        if (list != null && list.size() == 1) {
            new_gp = list.get(0);
        }
        if (new_gp != null) {//更新
            noticeInfo.setId(new_gp.getId());
            reliableNoticeInfoDao.update(noticeInfo);
            if (noticeInfo_list_update != null) noticeInfo_list_update.add(noticeInfo);
        } else {//插入
            reliableNoticeInfoDao.insert(noticeInfo);
            if (noticeInfo_list_insert != null) noticeInfo_list_insert.add(noticeInfo);
        }
    }

    /**
     * 根据noticeId获取不同状态的数量
     *
     * @param noticeId
     * @param status
     * @return
     */
    public int getStatusById(String noticeId, boolean status) {
        if (!TextUtils.isEmpty(noticeId)) {
            // Counts with a COUNT query instead of loading rows, and the long result is cast to
            // int; an empty noticeId gives 0.
            return (int) reliableNoticeInfoDao.queryBuilder().where(ReliableNoticeInfoDao.Properties.NoticeId.eq(noticeId),
                    ReliableNoticeInfoDao.Properties.Status.eq(status)).buildCount().count();
        }
        return 0;
    }


    /**
     * 根据id和状态获得列表
     *
     * @param noticeId
     * @return
     */
    public List<ReliableNoticeInfo> getReliableNoticeInfoByIdStatus(String noticeId, boolean status) {
        return TextUtils.isEmpty(noticeId) ? null : reliableNoticeInfoDao.queryBuilder().where(ReliableNoticeInfoDao.Properties.NoticeId.eq(noticeId),
                ReliableNoticeInfoDao.Properties.Status.eq(status)).build().list();
    }

    /** Empties the table (used when the account's data is cleared). */
    public void deleteAll() {
        reliableNoticeInfoDao.deleteAll();
    }
}

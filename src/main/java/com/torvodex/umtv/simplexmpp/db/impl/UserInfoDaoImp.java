/*
 * Looks up, upserts and deletes the account's user records in greenDAO's UserInfoDao, through a
 * singleton that init() discards. Lookups are by jid, profile id or a phone substring, and most of
 * them return null instead of an empty list. Batch writes match each incoming record to a stored
 * one by profile id, one query per record.
 */
package com.torvodex.umtv.simplexmpp.db.impl;

import android.content.Context;
import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.AccountDBManager;
import com.torvodex.umtv.simplexmpp.db.account.UserInfo;
import com.torvodex.umtv.simplexmpp.db.gen.account.UserInfoDao;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import java.util.List;

public class UserInfoDaoImp {
    private static UserInfoDaoImp instance;

    private UserInfoDao userInfoDao;

    private UserInfoDaoImp(Context c) throws UnloginException, AccountException {
        // Exceptions raised while opening the account session propagate, and no instance is
        // stored.
        userInfoDao = AccountDBManager.newInstance(c).getAccountDaoSession(c).getUserInfoDao();
    }

    public static synchronized UserInfoDaoImp getInstance(Context c) throws UnloginException, AccountException {
        if (instance == null) {
            instance = new UserInfoDaoImp(c);
        }
        return instance;

    }

    public static synchronized void init() {
        instance = null;
    }

    public void add() {
    }

    public UserInfo getUserInfoByJid(String jid) {
        UserInfo entity = null;
        // A blank jid or no match gives null; with several matches the first row returned is used.
        if (!TextUtils.isEmpty(jid)) {
            List<UserInfo> list = userInfoDao.queryBuilder()
                    .where(UserInfoDao.Properties.Jid.eq(jid)).build().list();
            if (list == null || list.size() == 0) {
                return null;
            }
            entity = list.get(0);
        }
        return entity;
    }

    public UserInfo getUserInfoByProfileId(String profileId) {
        UserInfo entity = null;
        // Same contract as getUserInfoByJid: null for a blank id or no match, otherwise the first
        // row.
        if (!TextUtils.isEmpty(profileId)) {
            List<UserInfo> list = userInfoDao.queryBuilder()
                    .where(UserInfoDao.Properties.ProfileId.eq(profileId))
                    .build().list();
            if (list == null || list.size() == 0) {
                return null;
            }
            entity = list.get(0);
        }
        return entity;

    }

    public List<UserInfo> getUserInfoByJids(List<String> jids) {
        List<UserInfo> list = null;
        // Null or empty input returns null without a query, and an empty result also returns null.
        if (jids == null || jids.size() == 0)
            return list;
        list = userInfoDao.queryBuilder()
                .where(UserInfoDao.Properties.Jid.in(jids)).build().list();
        if (list == null || list.size() == 0)
            return null;
        return list;

    }

    public List<UserInfo> getUserInfoByProfileIds(List<String> profileIds) {
        List<UserInfo> list = null;
        if (profileIds == null || profileIds.size() == 0)
            return list;
        list = userInfoDao.queryBuilder()
                .where(UserInfoDao.Properties.ProfileId.in(profileIds)).build().list();
        if (list == null || list.size() == 0)
            return null;
        return list;
    }

    public void deleteAll() {
        userInfoDao.deleteAll();
    }

    public void updateWithProfileId(List<UserInfo> resource, List<UserInfo> insertList, List<UserInfo> updateList) {
        if (resource == null || resource.size() == 0) {
            return;
        }

        for (UserInfo userInfo : resource) {
            // Each record costs one query; limit(1) means at most one stored match is considered.
            UserInfo dist = null;
            List<UserInfo> userInfos = userInfoDao.queryBuilder()
                    .where(UserInfoDao.Properties.ProfileId.eq(userInfo.getProfileId()))
                    .limit(1)
                    .build().list();
            if (userInfos != null && userInfos.size() == 1) {
                dist = userInfos.get(0);
            }
            if (dist != null) {
                // The stored primary key is copied onto the incoming object, so the update
                // overwrites every column of that row with the incoming values.
                userInfo.setId(dist.getId());
                userInfoDao.update(userInfo);
                if (updateList != null) {
                    updateList.add(userInfo);
                }
            } else {
                userInfoDao.insert(userInfo);
                if (insertList != null) {
                    insertList.add(userInfo);
                }
            }

        }

    }

    public void deleteWithProfileId(List<UserInfo> resource) {
        if (resource == null || resource.size() == 0) {
            return;
        }

        for (UserInfo userInfo : resource) {
            // Removes every row with this profile id. The rows are deleted in SQL only, so
            // entities already loaded in the session stay in memory.
            userInfoDao.queryBuilder()
                    .where(UserInfoDao.Properties.ProfileId.eq(userInfo.getProfileId()))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        }

    }

    public long addUserInfo(UserInfo info) {
        if (info == null) {
            return -1;
        }
        return userInfoDao.insert(info);
    }

    // 根据手机号查询
    public List<UserInfo> searchByMobile(String mobile) {
        List<UserInfo> list = null;
        if (!TextUtils.isEmpty(mobile)) {
            // Substring match: "138" finds any phone number containing it. A blank argument
            // returns null, and % or _ in the input act as LIKE wildcards.
            list = userInfoDao.queryBuilder().where(UserInfoDao.Properties.PhoneNum.like("%" + mobile + "%")).build().list();
        }
        return list;
    }
}

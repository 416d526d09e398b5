/*
 * Wraps the account session's FriendBean DAO in a lazily built shared instance and offers friend
 * lookups by jid, profile id and mobile number, deletes, inserts, updates and a keyword search.
 * Several write helpers use the profile id to tell whether a friend already has a row:
 * updateFriendBean and updateWithProfileId copy the stored row's id onto the incoming bean and
 * update, or insert when none is found. Name sort keys are stored as the beans carry them; nothing
 * here computes them. init clears the instance so the next getInstance opens the DAO again.
 */
package com.torvodex.umtv.simplexmpp.db.impl;

import android.content.Context;
import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.AccountDBManager;
import com.torvodex.umtv.simplexmpp.db.account.FriendBean;
import com.torvodex.umtv.simplexmpp.db.gen.account.FriendBeanDao;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

public class FriendBeanDaoImp {

    /**
     * Taken from AccountDBManager's account DAO session when the wrapper is built and used by
     * every method.
     */
    private FriendBeanDao friendBeanDao;

    private static FriendBeanDaoImp instance = null;


    /**
     * Either declared exception leaves instance null, so a later getInstance retries.
     */
    private FriendBeanDaoImp(Context context) throws UnloginException, AccountException {
        friendBeanDao = AccountDBManager.newInstance(context).getAccountDaoSession(context).getFriendBeanDao();
    }

    /**
     * Only the first successful call uses its context; the rest return the cached wrapper.
     */
    public static synchronized FriendBeanDaoImp getInstance(Context context) throws UnloginException, AccountException {
        if (instance == null) {
            instance = new FriendBeanDaoImp(context);
        }
        return instance;
    }

    /**
     * 清除单例
     */
    public static synchronized void init() {
        // Synchronized like getInstance, so a getInstance on another thread sees the cleared
        // instance. The next getInstance builds a fresh wrapper and fetches the DAO again.
        instance = null;
    }

    /**
     * 获得好友的数量
     *
     * @return 好友的数量
     */
    public long getFriendBeanCount() throws UnloginException, AccountException {

        // count() runs a COUNT over the whole table without loading any entity.
        return friendBeanDao.queryBuilder().count();
    }

    /**
     * 通过联系人jid获得联系人
     *
     * @param friendJid 联系人jid
     * @return 联系人
     */
    public FriendBean getFriendBeanByJid(String friendJid) {

        FriendBean friendBean = null;

        // A null or empty jid returns null without a query; several rows with the jid yield the
        // first the database returns.
        if (!TextUtils.isEmpty(friendJid)) {

            List<FriendBean> friendBeanList = friendBeanDao.queryBuilder().where(FriendBeanDao.Properties.Jid.eq(friendJid))
                    .build().list();

            if (friendBeanList != null && friendBeanList.size() != 0) {

                friendBean = friendBeanList.get(0);
            }
        }

        return friendBean;
    }

    public FriendBean getFriendBeanByprofileId(String profileId) {

        FriendBean friendBean = null;

        // Same pattern as the jid lookup, matching ProfileId exactly.
        if (!TextUtils.isEmpty(profileId)) {

            List<FriendBean> friendBeanList = friendBeanDao.queryBuilder().where(FriendBeanDao.Properties.ProfileId.eq(profileId))
                    .build().list();

            if (friendBeanList != null && friendBeanList.size() != 0) {

                friendBean = friendBeanList.get(0);
            }
        }

        return friendBean;
    }

    /**
     * Matches Mobile exactly, not by LIKE as searchWithLimit does, and builds a fresh PersonInfo
     * from the first match; only the eight fields copied below carry over.
     */
    public PersonInfo getFriendBeanByPhone(String telPhone) {
        PersonInfo personInfo = null;
        if (!TextUtils.isEmpty(telPhone)) {

            List<FriendBean> friendBeanList = friendBeanDao.queryBuilder().where(FriendBeanDao.Properties.Mobile.eq(telPhone))
                    .build().list();

            if (friendBeanList != null && friendBeanList.size() != 0) {

               FriendBean friendBean = friendBeanList.get(0);
                personInfo = new PersonInfo();
                personInfo.setName(friendBean.getName());
                personInfo.setSex(friendBean.getSex());
                personInfo.setJid(friendBean.getJid());
                personInfo.setProfileId(friendBean.getProfileId());
                personInfo.setHeadIconUrl(friendBean.getHeadIconUrl());
                personInfo.setMobile(friendBean.getMobile());
                personInfo.setNameSortKey1(friendBean.getNameSortKey1());
                personInfo.setNameSortKey2(friendBean.getNameSortKey2());

            }

        }
        return  personInfo;
    }


    public List<FriendBean> getAllFriendBean() {

        // Returns every row, with no ordering or null conversion.
        return friendBeanDao.loadAll();
    }




    public void deleteFriendBeanByJid(String friendJid) {

        if (!TextUtils.isEmpty(friendJid)) {

            // SQL-only delete; beans already loaded for the jid stay in the DAO's identity scope.
            friendBeanDao.queryBuilder().where(FriendBeanDao.Properties.Jid.eq(friendJid)).buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        }
    }

    public void deleteFriendBeanByProfileId(String friendProfileId) {

        if (!TextUtils.isEmpty(friendProfileId)) {

            friendBeanDao.queryBuilder().where(FriendBeanDao.Properties.ProfileId.eq(friendProfileId)).buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        }

    }

    public void deleteFriendBeans(List<FriendBean> friendBeanList) {

        if (friendBeanList != null && friendBeanList.size() != 0) {

            // deleteInTx removes the listed beans by key in one transaction; null or empty lists
            // are ignored.
            friendBeanDao.deleteInTx(friendBeanList);
        }
    }


    public void deleteFriendBeansForProfileId(List<FriendBean> friendBeanList) {

        if ((friendBeanList != null) && (friendBeanList.size() != 0)) {

            for (FriendBean friendBean : friendBeanList) {

                // One delete statement per element, matched on profile id rather than row key and
                // not wrapped in a transaction, so a failure midway leaves the earlier deletes
                // done.
                friendBeanDao.queryBuilder().where(FriendBeanDao.Properties.ProfileId.eq(friendBean.getProfileId())).buildDelete()
                        .executeDeleteWithoutDetachingEntities();
            }
        }
    }


    public void deleteAll() {

        friendBeanDao.deleteAll();
    }

    public long addFriendBean(FriendBean friendBean) {
        long result = -1;
        if (friendBean == null) {
            return result;
        }

        // The bean is stored as passed; unlike GroupInfoDaoImp, no sort keys are filled first.
        return friendBeanDao.insert(friendBean);
    }

    public void addFriendBeans(List<FriendBean> friendBeanList) {

        if (friendBeanList != null && friendBeanList.size() != 0) {

            // insertInTx adds all beans in one transaction.
            friendBeanDao.insertInTx(friendBeanList);
        }
    }

    public void updateFriendBean(FriendBean friendBean) {

        if (friendBean != null) {

            // The profile id is turned into text; if getProfileId returns null this becomes the
            // text "null", which passes the empty check and is looked up literally.
            FriendBean fb = getFriendBeanByprofileId("" + friendBean.getProfileId());

            if (fb == null) {

                friendBeanDao.insert(friendBean);

            } else {

                // Giving the bean the stored row's id makes update overwrite that row: stored row
                // 12 with profile id "p5" is rewritten by an incoming bean with profile id "p5".
                friendBean.setId(fb.getId());
                friendBeanDao.update(friendBean);
            }
        }
    }

    public void updateFriendBeans(List<FriendBean> friendBeanList) {

        if (friendBeanList != null && friendBeanList.size() != 0) {

            // updateInTx writes by key, so each bean must already carry its row id.
            friendBeanDao.updateInTx(friendBeanList);
        }
    }

    public void updateWithProfileId(List<FriendBean> friendList, List<FriendBean> insertList,
                                    List<FriendBean> updateList) {

        if (friendList == null || friendList.size() == 0) return;

        for (FriendBean friendBean : friendList) {
            // Each element costs one select and then one insert or update; the loop is neither
            // synchronized nor in a transaction.
            Query<FriendBean> query = friendBeanDao.queryBuilder().where(FriendBeanDao.Properties.ProfileId.eq(friendBean.getProfileId())).build();
            List<FriendBean> list = query.list();

            FriendBean oldFriend = null;
            if (list != null && list.size() > 0) oldFriend = list.get(0);

            if (oldFriend != null) {
                friendBean.setId(oldFriend.getId());
                friendBeanDao.update(friendBean);
                // insertList and updateList may be null; non-null ones receive the bean after it
                // is written.
                if (updateList != null) updateList.add(friendBean);
            } else {
                friendBeanDao.insert(friendBean);
                if (insertList != null) insertList.add(friendBean);
            }
        }
    }

    public void deleteWithProfileId(List<FriendBean> friendList) {
        if (friendList == null || friendList.size() == 0) return;

        for (FriendBean friend : friendList) {
            // Same per-element profile-id delete as deleteFriendBeansForProfileId.
            friendBeanDao.queryBuilder().where(FriendBeanDao.Properties.ProfileId.eq(friend.getProfileId())).buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        }
    }

    public List<FriendBean> searchWithLimit(String key, final int limit) {
        // An empty key returns null, which also guards key.substring(0, 1) below.
        if (TextUtils.isEmpty(key)) return null;

        QueryBuilder<FriendBean> qb = friendBeanDao.queryBuilder();
        // Zero or a negative limit means no limit.
        if (limit > 0) qb.limit(limit);

	// A row qualifies when its name, mobile or NameSortKey1 contains the key, or NameSortKey2
	// contains it while NameSortKey1 contains its first character; for key "lm" that last case
	// needs "lm" in NameSortKey2 and "l" in NameSortKey1. Results come sorted by name ascending.
	qb.whereOr(FriendBeanDao.Properties.Name.like("%"+key+"%"), 
			FriendBeanDao.Properties.Mobile.like("%"+key+"%"), 
			FriendBeanDao.Properties.NameSortKey1.like("%"+key+"%"), 
			qb.and(FriendBeanDao.Properties.NameSortKey2.like("%"+key+"%"), 
			FriendBeanDao.Properties.NameSortKey1.like("%"+key.substring(0, 1)+"%"))).orderAsc(FriendBeanDao.Properties.Name);

	return qb.build().list();
    }
}

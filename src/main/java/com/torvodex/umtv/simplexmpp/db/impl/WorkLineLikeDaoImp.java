/*
 * Stores likes of a circle in one account's database, keyed by circle id plus user jid. A single
 * shared instance binds to that account's DAO on first use, and init clears it so the next
 * getInstance binds again. Saving updates the matching row or inserts one; deleting removes every
 * row for a pair or for a whole circle.
 */
package com.torvodex.umtv.simplexmpp.db.impl;

import android.content.Context;
import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.AccountDBManager;
import com.torvodex.umtv.simplexmpp.db.account.WorkLineLike;
import com.torvodex.umtv.simplexmpp.db.gen.account.WorkLineLikeDao;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.alverio.torvodex.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class WorkLineLikeDaoImp {
    /**
     * Built once under the class lock; held until init clears it.
     */
    private static WorkLineLikeDaoImp instance;

    private WorkLineLikeDao workLineLikeDao;

    private WorkLineLikeDaoImp(Context context) throws AccountException, UnloginException {
        // Fixes the DAO from the account session found at creation; later calls keep using it.
        workLineLikeDao = AccountDBManager.newInstance(context).getAccountDaoSession(context).getWorkLineLikeDao();
    }

    public static synchronized WorkLineLikeDaoImp getInstance(Context context) throws AccountException, UnloginException {
        if (instance == null) {
            instance = new WorkLineLikeDaoImp(context);
        }
        return instance;
    }

    public static synchronized void init() {
        instance = null;
    }

    /**
     * 通过圈子ID获取点赞信息
     */
    public List<String> getWorkLineLikeById(String circleId) {
        // Returns null, not an empty list, for an empty id or when no likes are found.
        List<String> list = null;
        if (!TextUtils.isEmpty(circleId)) {
            List<WorkLineLike> likes = workLineLikeDao.queryBuilder().where(WorkLineLikeDao.Properties.CircleId.eq(circleId)).build().list();
            if (likes != null && likes.size() != 0) {
                list = new ArrayList<>();
                for (WorkLineLike workLineLike : likes) {
                    // Only the username part of each jid is kept, as CommonUtils.getJidUsername
                    // returns it.
                    list.add(CommonUtils.getJidUsername(workLineLike.getUserJid()));
                }
            }
        }
        return list;
    }

    /**
     * 保存点赞信息
     */
    public void saveWorkLineLikes(List<WorkLineLike> likes) {
        if (likes != null && likes.size() != 0) {
            for (WorkLineLike like : likes) {
                // One query per like to find an existing row for the same circle and user.
                List<WorkLineLike> likesexit = workLineLikeDao.queryBuilder().where(WorkLineLikeDao.Properties.CircleId.eq(like.getCircleId()), WorkLineLikeDao.Properties.UserJid.eq(like.getUserJid()))
                        .build().list();
                WorkLineLike likeexit = null;
                if (likesexit != null && likesexit.size() > 0) {
                    // Only the first match is used; any further rows for the pair stay as they
                    // are.
                    likeexit = likesexit.get(0);
                }
                if (likeexit != null) {
                    // Taking the stored id makes update overwrite that row instead of adding a
                    // second one.
                    like.setId(likeexit.getId());
                    workLineLikeDao.update(like);
                } else {
                    workLineLikeDao.insert(like);
                }
            }
        }
    }

    /**
     * 删除点赞信息
     */
    public void delWorkLineLikes(List<WorkLineLike> likes) {
        if (likes != null && likes.size() != 0) {
            for (WorkLineLike like : likes) {
                // Removes every row for the pair, and cached entity objects in the session stay
                // attached.
                workLineLikeDao.queryBuilder().where(WorkLineLikeDao.Properties.CircleId.eq(like.getCircleId()), WorkLineLikeDao.Properties.UserJid.eq(like.getUserJid())).buildDelete()
                        .executeDeleteWithoutDetachingEntities();
            }
        }
    }

    public void saveOrDelete(String type, WorkLineLike like) {
        // type must not be null. Any value other than "publike" deletes this user's likes of the circle.
        if (!type.equals("publike")) {
            workLineLikeDao.queryBuilder().where(WorkLineLikeDao.Properties.CircleId.eq(like.getCircleId()), WorkLineLikeDao.Properties.UserJid.eq(like.getUserJid())).buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        } else {
            // This lookup matches on circle id plus user jid, so the like takes over only this
            // user's row of the circle.
            List<WorkLineLike> likesexit = workLineLikeDao.queryBuilder().where(WorkLineLikeDao.Properties.CircleId.eq(like.getCircleId()), WorkLineLikeDao.Properties.UserJid.eq(like.getUserJid())).build().list();
            WorkLineLike likeexit = null;
            if (likesexit != null && likesexit.size() > 0) {
                likeexit = likesexit.get(0);
            }
            if (likeexit != null) {
                like.setId(likeexit.getId());
                workLineLikeDao.update(like);
            } else {
                workLineLikeDao.insert(like);
            }
        }
    }

    public void delWorkLineAllLikes(String CircleId) {
        // An empty or null circle id deletes nothing.
        if (!TextUtils.isEmpty(CircleId)) {
            workLineLikeDao.queryBuilder().where(WorkLineLikeDao.Properties.CircleId.eq(CircleId)).buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        }
    }

    /** Empties the table (used when the account's data is cleared). */
    public void deleteAll() {
        workLineLikeDao.deleteAll();
    }
}

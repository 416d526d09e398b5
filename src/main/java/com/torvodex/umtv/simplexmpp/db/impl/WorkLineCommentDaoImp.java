/*
 * Stores the comments of work-line entries in greenDAO's WorkLineCommentDao, keyed by circle id,
 * through a singleton that init() discards. Comments are read per circle in time order. They are
 * saved singly, or as a batch that first deletes the circle's existing comments and then inserts
 * the new ones. Deletes work at circle scope or for one comment within a circle.
 */
package com.torvodex.umtv.simplexmpp.db.impl;

import android.content.Context;
import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.AccountDBManager;
import com.torvodex.umtv.simplexmpp.db.account.WorkLineComment;
import com.torvodex.umtv.simplexmpp.db.gen.account.WorkLineCommentDao;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import java.util.List;

public class WorkLineCommentDaoImp {
    private static WorkLineCommentDaoImp instance;

    private WorkLineCommentDao workLineCommentDao;

    private WorkLineCommentDaoImp(Context c) throws AccountException, UnloginException {
        workLineCommentDao = AccountDBManager.newInstance(c).getAccountDaoSession(c).getWorkLineCommentDao();
    }

    public static synchronized WorkLineCommentDaoImp getInstance(Context c) throws AccountException, UnloginException {
        if (instance == null) {
            instance = new WorkLineCommentDaoImp(c);
        }
        return instance;
    }

    public static synchronized void init() {
        instance = null;
    }

    public List<WorkLineComment> getWorkLineCommentById(String circleId) {
        List<WorkLineComment> workLineComments = null;
        if (!TextUtils.isEmpty(circleId)) {
            // Oldest comment first; a blank id or no rows returns null rather than an empty list.
            List<WorkLineComment> list =  workLineCommentDao.queryBuilder()
                    .where(WorkLineCommentDao.Properties.CircleId.eq(circleId))
                    .orderAsc(WorkLineCommentDao.Properties.ContentTime)
                    .build().list();
            if (list != null && list.size() != 0) {
                workLineComments = list;
            }
        }
        return workLineComments;
    }

    public void saveWorkLineCommnet(WorkLineComment workLineComment){
        if(workLineComment!=null){
            workLineCommentDao.insert(workLineComment);
        }
    }

    public void saveWorkLineComments(List<WorkLineComment> workLineCommentList) {
        if (workLineCommentList != null && workLineCommentList.size() != 0) {
            // 删除原来记录
            String circleId=workLineCommentList.get(0).getCircleId();
            workLineCommentDao.queryBuilder().where(WorkLineCommentDao.Properties.CircleId.eq(circleId)).buildDelete().executeDeleteWithoutDetachingEntities();
            workLineCommentDao.insertInTx(workLineCommentList);
        }
    }

    public void delWorkLineComments(List<WorkLineComment> workLineCommentList){
        if(workLineCommentList!=null && workLineCommentList.size()!=0){
            for(WorkLineComment workLineComment:workLineCommentList){
                // Deletes every comment of each item's circle, not just the listed comment, so
                // repeated circle ids only repeat the delete.
                workLineCommentDao.queryBuilder().where(WorkLineCommentDao.Properties.CircleId.eq(workLineComment.getCircleId())).buildDelete().executeDeleteWithoutDetachingEntities();
            }
        }
    }

    public void delWorkLineComment(String circleid,String commentId){
        if(!TextUtils.isEmpty(circleid) && !TextUtils.isEmpty(commentId)){
            // Both ids are required; if either is blank, nothing is deleted.
            workLineCommentDao.queryBuilder().where(WorkLineCommentDao.Properties.CircleId.eq(circleid),WorkLineCommentDao.Properties.CommentId.eq(commentId)).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    public void delWorkLineAllComment(String circleid){
        if(!TextUtils.isEmpty(circleid)){
            workLineCommentDao.queryBuilder().where(WorkLineCommentDao.Properties.CircleId.eq(circleid)).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /** Empties the table (used when the account's data is cleared). */
    public void deleteAll() {
        workLineCommentDao.deleteAll();
    }
}

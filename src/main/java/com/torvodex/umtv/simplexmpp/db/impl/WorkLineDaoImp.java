/*
 * Keeps the account's work-line posts in greenDAO's WorkLineDao, through a singleton that init()
 * discards. Lists come back newest first by creation time, either by offset paging or as a cursor
 * that follows a circle id, optionally for one publisher jid. Each loaded post has paraserContent
 * called on it before it is returned. Writes match posts by circle id: a stored match is updated
 * under its existing key, and anything else is inserted. batchWithCircleId picks insert, update or
 * delete from each post's data flag.
 */
package com.torvodex.umtv.simplexmpp.db.impl;

import android.content.Context;
import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.AccountDBManager;
import com.torvodex.umtv.simplexmpp.db.account.WorkLine;
import com.torvodex.umtv.simplexmpp.db.gen.account.WorkLineDao;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import java.util.List;

public class WorkLineDaoImp {
    private static WorkLineDaoImp instance;

    private WorkLineDao workLineDao;

    private WorkLineDaoImp(Context c) throws AccountException, UnloginException {
        workLineDao = AccountDBManager.newInstance(c).getAccountDaoSession(c).getWorkLineDao();
    }

    public static synchronized WorkLineDaoImp getInstance(Context c) throws AccountException, UnloginException {
        if (instance == null) {
            instance = new WorkLineDaoImp(c);
        }
        return instance;
    }

    public static synchronized void init() {
        instance = null;
    }

    public WorkLine getWorkLineById(String circleId) {
        WorkLine entity = null;
        if (!TextUtils.isEmpty(circleId)) {
            // A blank id or no match returns null; with duplicates the first row is used.
            List<WorkLine> list = workLineDao.queryBuilder().where(WorkLineDao.Properties.CircleId.eq(circleId)).build().list();
            if (list == null || list.size() == 0) {
                return null;
            }
            entity = list.get(0);
        }
        return entity;
    }

    public List<WorkLine> getWorkLineList(int p,int count){
        // p is a zero-based page: p = 2 with count = 10 skips 20 rows and returns rows 20 to 29,
        // newest first.
        List<WorkLine> workLines=workLineDao.queryBuilder().orderDesc(WorkLineDao.Properties.Createime).offset(p*count).limit(count).build().list();
        for(int i=0;i<workLines.size();i++){
            workLines.get(i).paraserContent();
        }
        return workLines;
    }

    public List<WorkLine> getWorkLineList(String sinceId,int count){
        // Cursor paging: only posts whose circle id sorts below sinceId are returned, up to count
        // of them, newest first.
        List<WorkLine> workLines=workLineDao.queryBuilder()
                .where(WorkLineDao.Properties.CircleId.lt(sinceId))
                .orderDesc(WorkLineDao.Properties.Createime)
                .limit(count).build().list();
        for(int i=0;i<workLines.size();i++){
            workLines.get(i).paraserContent();
        }
        return workLines;
    }

    public List<WorkLine> getWorkLineList(String jid,int p,int count){
        // The same offset paging as getWorkLineList(int, int), limited to posts published by the
        // given jid.
        List<WorkLine> workLines=workLineDao.queryBuilder().where(WorkLineDao.Properties.Publicjid.eq(jid)).orderDesc(WorkLineDao.Properties.Createime).offset(p*count).limit(count).build().list();
        for(int i=0;i<workLines.size();i++){
            workLines.get(i).paraserContent();
        }
        return workLines;
    }

    public List<WorkLine> getWorkLineList(String jid,String sinceId,int count){
        // The cursor variant limited to one publisher: the jid must match and the circle id must
        // sort below sinceId.
        List<WorkLine> workLines=workLineDao.queryBuilder()
                .where(WorkLineDao.Properties.Publicjid.eq(jid),
                        WorkLineDao.Properties.CircleId.lt(sinceId))
                .orderDesc(WorkLineDao.Properties.Createime).limit(count).build().list();
        for(int i=0;i<workLines.size();i++){
            workLines.get(i).paraserContent();
        }
        return workLines;
    }

    public void delWorkLine(String circleId){
        if(!TextUtils.isEmpty(circleId)){
            // A blank id is ignored; otherwise every row with this circle id is removed in SQL
            // only.
            workLineDao.queryBuilder().where(WorkLineDao.Properties.CircleId.eq(circleId)).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    public WorkLine getFirstWorkLine() {
        // Returns the post with the smallest circle id, or null when the table is empty.
        List<WorkLine> list = workLineDao.queryBuilder().orderAsc(WorkLineDao.Properties.CircleId).limit(1).build().list();
        return list != null && list.size() > 0 ? list.get(0) : null;
    }


    /**
     * 根据circleId是否存在更新记录
     *
     * @param resource
     * @param insertList
     * @param updateList
     */
    public void updateWithCircleId(List<WorkLine> resource, List<WorkLine> insertList, List<WorkLine> updateList) {
        if (resource == null || resource.size() == 0) {
            return;
        }

        for (WorkLine workLine : resource) {

            WorkLine dist = null;
            List<WorkLine> workLineDists = workLineDao.queryBuilder()
                    .where(WorkLineDao.Properties.CircleId.eq(workLine.getCircleId()))
                    .build().list();
            if (workLineDists != null && workLineDists.size() > 0) {
                dist = workLineDists.get(0);
            }

            if (dist != null) {
                // The stored key is copied onto the incoming post, so its update replaces the
                // whole stored row, as in the single-post overload.
                workLine.setId(dist.getId());
                workLineDao.update(workLine);
                if (updateList != null) {
                    updateList.add(workLine);
                }
            } else {
                workLineDao.insert(workLine);
                if (insertList != null) {
                    insertList.add(workLine);
                }
            }

        }

    }


    /**
     * 根据circleId删除记录
     *
     * @param resource
     */
    public void deleteWithCircleId(List<WorkLine> resource) {
        if (resource == null || resource.size() == 0) {
            return;
        }


        for (WorkLine workLine : resource) {

            // One delete statement per post; a post that has no stored row is a no-op.
            workLineDao.queryBuilder()
                    .where(WorkLineDao.Properties.CircleId.eq(workLine.getCircleId()))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();

        }
    }

    /**
     * 批量更新
     *
     * @param resource
     */
    public void batchWithCircleId(List<WorkLine> resource) {
        if (resource == null || resource.size() == 0) {
            return;
        }
        for (WorkLine workLine : resource) {
            // 1、2：更新或插入；3：删除
            switch (workLine.getDataFlag()) {
                case 1:
                case 2:
                    updateWithCircleId(workLine);
                    break;
                case 3:
                    workLineDao.queryBuilder()
                            .where(WorkLineDao.Properties.CircleId.eq(workLine.getCircleId()))
                            .buildDelete()
                            .executeDeleteWithoutDetachingEntities();
                    break;
            }
        }
    }


    /**
     * 根据circleId是否存在更新workline记录
     *
     * @param dist
     */
    public void updateWithCircleId(WorkLine dist) {
        if (dist == null) {
            return;
        }

        WorkLine src = null;
        // Only the first row for the circle id is used. If it exists, dist takes its key and
        // overwrites it; otherwise dist is inserted as a new row.
        List<WorkLine> groups = workLineDao.queryBuilder()
                .where(WorkLineDao.Properties.CircleId.eq(dist.getCircleId()))
                .build().list();
        if (groups != null && groups.size() > 0) {
            src = groups.get(0);
        }

        if (src != null) {
            dist.setId(src.getId());
            workLineDao.update(dist);
        } else {
            workLineDao.insert(dist);
        }
    }

    /** Empties the table (used when the account's data is cleared). */
    public void deleteAll() {
        workLineDao.deleteAll();
    }
}

/*
 * Wraps the account database's greenDAO GroupInfoDao in a lazily created singleton that reads,
 * writes and searches group records. getInstance binds the instance to the account DAO session
 * that is current when it is first built. init clears it so the next getInstance rebuilds it.
 * Every method that stores a group first recomputes the two name sort keys when Utils.gbk accepts
 * the name, and the keyword searches match against the name and those two keys. Jid is the lookup
 * key for single groups, while orgId and type select groups for listing, deleting and searching.
 */
package com.torvodex.umtv.simplexmpp.db.impl;

import android.content.Context;
import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.AccountDBManager;
import com.torvodex.umtv.simplexmpp.db.account.GroupInfo;
import com.torvodex.umtv.simplexmpp.db.gen.account.GroupInfoDao;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.utils.Utils;

import java.util.List;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * 群组信息表
 */
public class GroupInfoDaoImp {

    /**
     * Shared instance, null until the first getInstance call and again after init.
     */
    private static GroupInfoDaoImp instance;
    /**
     * DAO taken from the account session in the constructor; every query and write in this class
     * goes through it.
     */
    private GroupInfoDao groupInfoDao;

    private GroupInfoDaoImp(Context ctx) throws UnloginException, AccountException {

        // The session lookup can throw UnloginException or AccountException. These propagate out
        // of getInstance and leave instance null, so a later call tries again.
        groupInfoDao = AccountDBManager.newInstance(ctx).getAccountDaoSession(ctx).getGroupInfoDao();
    }

    public synchronized static GroupInfoDaoImp getInstance(Context ctx)
            throws UnloginException, AccountException {

        // The check and the assignment run under the class lock, so concurrent first calls build
        // only one instance. Once it exists, the ctx passed by later calls is not used.
        if (instance == null) {
            instance = new GroupInfoDaoImp(ctx);
        }

        return instance;
    }

    public static synchronized void init() {
        // Only drops the cached reference and leaves stored rows as they are; the next getInstance
        // builds from whatever account session is current then.
        instance = null;
    }

    /**
     * 根据 jid 获取群组信息
     *
     * @param jid
     * @return
     */
    public GroupInfo getGroupInfoByJid(String jid) {
        // A null or empty jid returns null without running a query.
        if (TextUtils.isEmpty(jid)) {
            return null;
        }
        QueryBuilder queryBuilder = groupInfoDao.queryBuilder();
        queryBuilder.where(GroupInfoDao.Properties.Jid.eq(jid));
        List<GroupInfo> groupInfos = queryBuilder.build().list();
        if (groupInfos == null || groupInfos.size() == 0) {
            return null;
        }
        // The query has no orderBy, so when several rows share a jid the one returned is whichever
        // the database lists first.
        return groupInfos.get(0);
    }

    /**
     * 获取所有的群信息
     *
     * @return
     */
    public List<GroupInfo> getAllGroupInfos() {
        // Returns loadAll's list directly, with no conversion of an empty result to null.
        List<GroupInfo> groupInfos = groupInfoDao.loadAll();
        return groupInfos;
    }

    /**
     * 根据组织id 获取所有的群列表
     *
     * @param orgId
     * @return
     */
    public List<GroupInfo> getAllGroupInfosByOrgId(Long orgId) {
        List<GroupInfo> groupInfos = groupInfoDao.queryBuilder()
                .where(GroupInfoDao.Properties.OrgId.eq(orgId)).build().list();
        // Unlike getAllGroupInfos, an empty result becomes null here, so callers must check for
        // null.
        if (groupInfos == null || groupInfos.size() == 0) {
            return null;
        }
        return groupInfos;
    }

    /**
     * 添加群信息
     *
     * @param groupInfo
     * @return
     */
    public long addGroupInfo(GroupInfo groupInfo) {
        if (groupInfo == null) {
            // -1 means nothing was inserted; otherwise the result is the row id that insert
            // returns.
            return -1;
        }

        // The sort keys are rewritten only when Utils.gbk accepts the name; otherwise the object's
        // existing keys are stored unchanged. The flags "1" and "0" are passed to converterToSpell
        // for key 1 and key 2 respectively.
        if (Utils.gbk(groupInfo.getName())) {
            groupInfo.setNameSortKey1(Utils.converterToSpell(groupInfo.getName(), "1"));
            groupInfo.setNameSortKey2(Utils.converterToSpell(groupInfo.getName(), "0"));
        }

        return groupInfoDao.insert(groupInfo);
    }

    /**
     * 批量添加群信息
     *
     * @param groupInfos
     */
    public void addGroupInfos(List<GroupInfo> groupInfos) {
        if (groupInfos == null || groupInfos.size() == 0) {
            return;
        }
        // The keys are filled for every element before the batch insert, so they are written along
        // with the rows.
        for (GroupInfo groupInfo : groupInfos) {
            if (Utils.gbk(groupInfo.getName())) {
                groupInfo.setNameSortKey1(Utils.converterToSpell(groupInfo.getName(), "1"));
                groupInfo.setNameSortKey2(Utils.converterToSpell(groupInfo.getName(), "0"));
            }
        }
        // insertInTx writes all the rows inside one transaction.
        groupInfoDao.insertInTx(groupInfos);
    }

    /**
     * 根据jid 删除群
     *
     * @param jid
     */
    public void deleteGroupInfoByJid(String jid) {
        if (TextUtils.isEmpty(jid)) {
            return;
        }
        // The delete runs as SQL directly, so GroupInfo objects already loaded through the session
        // stay attached to its identity cache.
        groupInfoDao.queryBuilder()
                .where(GroupInfoDao.Properties.Jid.eq(jid)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * 删除群
     *
     * @param groupInfo
     */
    public void deleteGroupInfo(GroupInfo groupInfo) {
        if (groupInfo == null) {
            return;
        }
        // greenDAO's delete matches by primary key, so the object must carry the id of a stored
        // row.
        groupInfoDao.delete(groupInfo);
    }

    /**
     * 批量删除群
     *
     * @param groupInfos
     */
    public void deleteGroupInfos(List<GroupInfo> groupInfos) {
        if (groupInfos == null || groupInfos.size() == 0) {
            return;
        }
        // Deletes each given entity by its primary key, all inside one transaction.
        groupInfoDao.deleteInTx(groupInfos);
    }

    /**
     * 删除所有群
     */
    public void deleteAll() {
        groupInfoDao.deleteAll();
    }

    /**
     * 根据组织id 删除群
     *
     * @param orgId
     */
    public void deleteGroupInfoByOrgId(String orgId) {
        // Unlike the jid variant, orgId goes into the condition with no empty check, and loaded
        // entities are likewise left attached.
        groupInfoDao.queryBuilder()
                .where(GroupInfoDao.Properties.OrgId.eq(orgId)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * 更新群信息
     *
     * @param groupInfo
     */
    public void updateGroupInfo(GroupInfo groupInfo) {
        if (groupInfo == null) {
            return;
        }
        if (Utils.gbk(groupInfo.getName())) {
            groupInfo.setNameSortKey1(Utils.converterToSpell(groupInfo.getName(), "1"));
            groupInfo.setNameSortKey2(Utils.converterToSpell(groupInfo.getName(), "0"));
        }
        // update matches the row by primary key, so groupInfo needs the id of an existing row.
        groupInfoDao.update(groupInfo);
    }

    /**
     * 批量更新群信息
     *
     * @param groupInfos
     */
    public void updateGroupInfos(List<GroupInfo> groupInfos) {
        if (groupInfos == null || groupInfos.size() == 0) {
            return;
        }

        for (GroupInfo groupInfo : groupInfos) {
            if (Utils.gbk(groupInfo.getName())) {
                groupInfo.setNameSortKey1(Utils.converterToSpell(groupInfo.getName(), "1"));
                groupInfo.setNameSortKey2(Utils.converterToSpell(groupInfo.getName(), "0"));
            }
        }

        // All the updates run in one transaction, each matched by its primary key.
        groupInfoDao.updateInTx(groupInfos);
    }

    /**
     * 更新群信息到数据库中
     *
     * @param groupInfo    : 需要添加到数据库的群信息
     * @param insertedList : 插入的群信息;
     * @param updatedList  : 更新的群信息;
     */
    public synchronized void updateGroupWithJid(GroupInfo groupInfo,
                                                List<GroupInfo> insertedList, List<GroupInfo> updatedList) {
        // The method is synchronized on the instance, so concurrent calls of this method for the
        // same new jid cannot both find no row and both insert.
        if (groupInfo == null) {
            return;
        }
        // Without a jid there is nothing to match on, so the group is neither inserted nor
        // updated.
        if (TextUtils.isEmpty(groupInfo.getJid())) {
            return;
        }
        List<GroupInfo> groupInfo2 = groupInfoDao.queryBuilder()
                .where(GroupInfoDao.Properties.Jid.eq(groupInfo.getJid())).build().list();

        GroupInfo info = null;

        if (groupInfo2 != null && groupInfo2.size() != 0) {
            info = groupInfo2.get(0);
        }

        // The keys are recomputed before the branch, so both the insert path and the update path
        // store them.
        if (Utils.gbk(groupInfo.getName())) {
            groupInfo.setNameSortKey1(Utils.converterToSpell(groupInfo.getName(), "1"));
            groupInfo.setNameSortKey2(Utils.converterToSpell(groupInfo.getName(), "0"));
        }

        if (info == null) {
            groupInfoDao.insert(groupInfo);
            // insertedList and updatedList are optional collectors owned by the caller; passing
            // null skips recording. insert has already set the new row id on groupInfo at this
            // point.
            if (insertedList != null) {
                insertedList.add(groupInfo);
            }
        } else {
            // 手动更改 id , 使之和原记录 id 一致
            groupInfo.setId(info.getId());
            // The id was copied from the matched row, so this update overwrites that row. If
            // several rows share the jid, only the first one listed is rewritten.
            groupInfoDao.update(groupInfo);
            if (updatedList != null) {
                updatedList.add(groupInfo);
            }
        }
    }

    /**
     * 根据label 进行动态搜索
     * orgid = orgId and (name like keyword or namesortkey1 like keyword
     * or namesortkey2 like keyword or namesortkey1 like keyword.substring(0,1)) limit count
     * @param keyword
     * @param count   0: 没有限制;
     * @param orgId
     * @return
     */
    public List<GroupInfo> searchWithLimit(String keyword, int count, String orgId) {
        // An empty keyword returns null. This check also ensures that keyword.substring(0, 1)
        // below has a character to take.
        if (TextUtils.isEmpty(keyword)) {
            return null;
        }
        QueryBuilder queryBuilder = groupInfoDao.queryBuilder();
        // A count of 0 or below leaves the result unlimited. No orderBy is set, so result order is
        // whatever the database returns.
        if (count > 0) {
            queryBuilder.limit(count);
        }
        // Conditions from where and whereOr on the same builder are ANDed together, so orgId
        // restricts every match.
        queryBuilder.where(GroupInfoDao.Properties.OrgId
                .eq(orgId));

        // The resulting filter is OrgId = orgId AND (Name LIKE %k% OR NameSortKey1 LIKE %k% OR
        // (NameSortKey2 LIKE %k% AND NameSortKey1 LIKE %c%)), where c is k's first character. For
        // keyword "zh" the patterns are "%zh%" and "%z%". Any % or _ in the keyword acts as a LIKE
        // wildcard.
        queryBuilder.whereOr(GroupInfoDao.Properties.Name
                        .like("%" + keyword + "%"),
                GroupInfoDao.Properties.NameSortKey1
                        .like("%" + keyword + "%"),queryBuilder.and(GroupInfoDao.Properties.NameSortKey2
                                .like("%" + keyword + "%"),
                        GroupInfoDao.Properties.NameSortKey1
                                .like("%" + keyword.substring(0, 1) + "%")));

        Query query = queryBuilder.build();

        return query.list();
    }

    /**
     * 根据label 进行动态搜索
     * type = yunTongNum and (name like keyword or namesortkey1 like keyword
     * or namesortkey2 like keyword or namesortkey1 like keyword.substring(0,1)) limit count
     * @param keyword
     * @param yunTongNum 群类型
     * @param count   0: 没有限制;
     * @return
     */
    public List<GroupInfo> searchWithLimit(String keyword, int yunTongNum, int count) {
        if (TextUtils.isEmpty(keyword)) {
            return null;
        }
        QueryBuilder queryBuilder = groupInfoDao.queryBuilder();
        if (count > 0) {
            queryBuilder.limit(count);
        }
        // Uses the same name filter as the orgId overload, but restricts by the Type column
        // equalling yunTongNum.
        queryBuilder.where(GroupInfoDao.Properties.Type
                .eq(yunTongNum));

        queryBuilder.whereOr(GroupInfoDao.Properties.Name
                        .like("%" + keyword + "%"),
                GroupInfoDao.Properties.NameSortKey1
                        .like("%" + keyword + "%"),queryBuilder.and(GroupInfoDao.Properties.NameSortKey2
                                .like("%" + keyword + "%"),
                        GroupInfoDao.Properties.NameSortKey1
                                .like("%" + keyword.substring(0, 1) + "%")));

        Query query = queryBuilder.build();

        return query.list();
    }

    /**
     * 根据label 进行动态搜索
     * name like keyword or namesortkey1 like keyword
     * or namesortkey2 like keyword or namesortkey1 like keyword.substring(0,1) limit count
     * @param keyword
     * @param count   0: 没有限制;
     * @return
     */
    public List<GroupInfo> searchWithLimit(String keyword, int count) {
        if (TextUtils.isEmpty(keyword)) {
            return null;
        }
        QueryBuilder queryBuilder = groupInfoDao.queryBuilder();
        if (count > 0) {
            queryBuilder.limit(count);
        }

        // Uses the same OR filter with no extra restriction, so it searches every group in the
        // account database.
        queryBuilder.whereOr(GroupInfoDao.Properties.Name
                        .like("%" + keyword + "%"),
                GroupInfoDao.Properties.NameSortKey1
                        .like("%" + keyword + "%"),queryBuilder.and(GroupInfoDao.Properties.NameSortKey2
                                .like("%" + keyword + "%"),
                        GroupInfoDao.Properties.NameSortKey1
                                .like("%" + keyword.substring(0, 1) + "%")));

        Query query = queryBuilder.build();

        return query.list();
    }

}

/*
 * Keeps one shared wrapper around the GroupInfo table's greenDAO DAO and runs group reads, writes
 * and keyword searches through it. getInstance builds the wrapper lazily on first use and init
 * drops it, so the next getInstance fetches the DAO again. Every add and update path first fills
 * NameSortKey1 and NameSortKey2 from CommonUtils.getPinyinInitials with the flags "1" and "0" when
 * Utils.gbk accepts the name. The three searchWithLimit overloads match the key against the name
 * and those two keys. Single-group lookup, delete and the upsert identify a group by its Jid
 * column.
 */
package com.alverio.torvodex.dao.imp;

import android.content.Context;
import android.text.TextUtils;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.dao.account.GroupInfo;
import com.alverio.torvodex.dao.account.GroupInfoDao;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.alverio.torvodex.util.CommonUtils;
import com.torvodex.umtv.simplexmpp.utils.Utils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class GroupInfoDaoImp {

    /**
     * Obtained once from MainApplication.c in the constructor and used by every method; it is not
     * replaced until init clears the singleton.
     */
    private GroupInfoDao groupInfoDao;

    /**
     * Shared wrapper, read and written only inside the class-locked getInstance and init.
     */
    private static GroupInfoDaoImp instance = null;


    private GroupInfoDaoImp(Context context) throws UnloginException, AccountException {
        // If this throws UnloginException or AccountException, instance stays null and the next
        // getInstance tries again.
        groupInfoDao = MainApplication.c(context).getGroupInfoDao();
    }

    /**
     * The context matters only on the call that builds the wrapper; later calls return the
     * existing one whatever context they pass.
     */
    public static synchronized GroupInfoDaoImp getInstance(Context context) throws UnloginException, AccountException {
        if (instance == null) {
            instance = new GroupInfoDaoImp(context);
        }
        return instance;
    }

    /**
     * 清除单例
     */
    public static synchronized void init() {
        instance = null;
    }

    /**
     * 通过群组jid获得群组
     *
     * @param groupJid 群组jid
     * @return 群组
     */
    public GroupInfo getGroupInfoByJid(String groupJid) {

        GroupInfo groupInfo = null;

        // A null or empty jid skips the query and yields null.
        if (!TextUtils.isEmpty(groupJid)) {

            List<GroupInfo> groupInfoList = groupInfoDao.queryBuilder().where(GroupInfoDao.Properties.Jid.eq(groupJid))
                    .build().list();

            if (groupInfoList != null && groupInfoList.size() != 0) {

                // The query sets no ordering, so if several rows share the jid, which one comes
                // first is up to the database.
                groupInfo = groupInfoList.get(0);
            }
        }

        return groupInfo;
    }


    public List<GroupInfo> getAllGroupInfos() {
        // Returns every row; unlike the org-id lookup below, an empty table is not turned into
        // null.
        return groupInfoDao.loadAll();
    }

    public List<GroupInfo> getAllGroupInfosByOrgId(Long orgId) {
        List<GroupInfo> groupInfoList = groupInfoDao.queryBuilder().where(GroupInfoDao.Properties.OrgId.eq(orgId)).build().list();
        // An empty result becomes null, so callers must check for null rather than for an empty
        // list.
        if (groupInfoList == null || groupInfoList.size() == 0) {
            return null;
        } else {
            return groupInfoList;
        }
    }

    public long addGroupInfo(GroupInfo groupInfo) {
        // -1 marks a null argument; otherwise the result is the row id greenDAO's insert returns.
        long result = -1;
        if (groupInfo == null)
            return result;
        // Sort keys are set only when Utils.gbk accepts the name; otherwise the keys the object already
        // carries are stored unchanged. This must run before insert so the row gets them.
        if (Utils.gbk(groupInfo.getName())) {
            groupInfo.setNameSortKey1(CommonUtils.getPinyinInitials(groupInfo.getName(), "1"));
            groupInfo.setNameSortKey2(CommonUtils.getPinyinInitials(groupInfo.getName(), "0"));
        }
        return groupInfoDao.insert(groupInfo);
    }

    public void addGroupInfos(List<GroupInfo> groupInfoList) {
        if (groupInfoList == null || groupInfoList.size() == 0)
            return;
        // Keys are filled on each element before the batch insert; elements must be non-null since
        // getName is called on each.
        for (GroupInfo groupInfo : groupInfoList) {
            if (Utils.gbk(groupInfo.getName())) {
                groupInfo.setNameSortKey1(CommonUtils.getPinyinInitials(groupInfo.getName(), "1"));
                groupInfo.setNameSortKey2(CommonUtils.getPinyinInitials(groupInfo.getName(), "0"));
            }
        }
        // insertInTx writes the whole list in one transaction.
        groupInfoDao.insertInTx(groupInfoList);
    }

    public void deleteGroupInfoByJid(String groupJid) {

        if (!TextUtils.isEmpty(groupJid)) {

            // The delete runs as SQL only; entities already loaded for this jid stay in the DAO's
            // identity scope.
            groupInfoDao.queryBuilder().where(GroupInfoDao.Properties.Jid.eq(groupJid)).buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        }
    }

    public void deleteGroupInfo(GroupInfo groupInfo) {
        // delete removes the row matching the entity's key.
        if (groupInfo != null) groupInfoDao.delete(groupInfo);
    }

    public void deleteGroupInfos(List<GroupInfo> groupInfoList) {

        if (groupInfoList == null || groupInfoList.size() == 0)
            return;
        groupInfoDao.deleteInTx(groupInfoList);
    }

    public void deleteAll() {
        groupInfoDao.deleteAll();
    }

    /**
     * No empty check here, unlike deleteGroupInfoByJid; the orgId string goes into the condition
     * as given.
     */
    public void deleteGroupInfoByOrgId(String orgId) {
        groupInfoDao.queryBuilder().where(GroupInfoDao.Properties.OrgId.eq(orgId)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    public void updateGroupInfo(GroupInfo groupInfo) {
        if (groupInfo != null) {
            if (Utils.gbk(groupInfo.getName())) {
                groupInfo.setNameSortKey1(CommonUtils.getPinyinInitials(groupInfo.getName(), "1"));
                groupInfo.setNameSortKey2(CommonUtils.getPinyinInitials(groupInfo.getName(), "0"));
            }
            // update targets the row by the entity's key, so the object must already carry the id
            // of an existing row.
            groupInfoDao.update(groupInfo);
        }
    }

    public void updateGroupInfos(List<GroupInfo> groupInfoList) {
        if (groupInfoList == null || groupInfoList.size() == 0)
            return;
        for (GroupInfo groupInfo : groupInfoList) {
            if (Utils.gbk(groupInfo.getName())) {
                groupInfo.setNameSortKey1(CommonUtils.getPinyinInitials(groupInfo.getName(), "1"));
                groupInfo.setNameSortKey2(CommonUtils.getPinyinInitials(groupInfo.getName(), "0"));
            }
        }
        // updateInTx writes every element by key in one transaction, after each got fresh sort
        // keys.
        groupInfoDao.updateInTx(groupInfoList);
    }

    /**
     * 按jid插入或更新群组，新插入的加入insertList，更新的加入updateList
     */
    public synchronized void updateGroupWithJid(GroupInfo group, List<GroupInfo> insertList, List<GroupInfo> updateList) {

        // Returns before touching insertList or updateList when there is no jid to match on.
        if (group == null || TextUtils.isEmpty(group.getJid()))
            return;

        // The method is synchronized on this wrapper, so two concurrent calls of it cannot both
        // find no row for a jid and both insert.
        List<GroupInfo> list = groupInfoDao.queryBuilder().where(GroupInfoDao.Properties.Jid.eq(group.getJid())).build().list();

        GroupInfo oldGroup = null;
        if (list != null && list.size() != 0) {
            oldGroup = list.get(0);
        }

        // Computed before the branch so both the insert and the update store the keys.
        if (Utils.gbk(group.getName())) {
            group.setNameSortKey1(CommonUtils.getPinyinInitials(group.getName(), "1"));
            group.setNameSortKey2(CommonUtils.getPinyinInitials(group.getName(), "0"));
        }

        if (oldGroup == null) {
            groupInfoDao.insert(group);
            // Either list may be null; a non-null one collects the entity for the caller.
            if (insertList != null) insertList.add(group);
        } else {
            // Copying the stored id makes update overwrite that row: a stored row with id 7 and
            // jid "g1", matched by an incoming group with no id, is rewritten as row 7 instead of
            // a second row being added.
            group.setId(oldGroup.getId());
            groupInfoDao.update(group);
            if (updateList != null) updateList.add(group);
        }
    }

    /***
     * 搜索有组织id的
     */
    public List<GroupInfo> searchWithLimit(String key, final int limit, String orgId) {

        // An empty key returns null, which also keeps key.substring(0, 1) below from failing on an
        // empty string.
        if (TextUtils.isEmpty(key)) return null;

        QueryBuilder<GroupInfo> qb = groupInfoDao.queryBuilder();
        // A limit of zero or less leaves the result unbounded.
        if (limit > 0) qb.limit(limit);

        qb.where(GroupInfoDao.Properties.OrgId.eq(orgId));
        // greenDAO joins this with the where above by AND, so a row needs the org id plus one of
        // three matches; with key "zs" those are a name containing "zs", NameSortKey1 containing
        // "zs", or NameSortKey2 containing "zs" while NameSortKey1 contains "z". The key is pasted
        // into the LIKE pattern, so % or _ in it act as wildcards.
        qb.whereOr(GroupInfoDao.Properties.Name.like("%" + key + "%"),
                GroupInfoDao.Properties.NameSortKey1.like("%" + key + "%"),
                qb.and(GroupInfoDao.Properties.NameSortKey2.like("%" + key + "%"),
                        GroupInfoDao.Properties.NameSortKey1.like("%" + key.substring(0, 1) + "%")));

        // No ordering is set, so row order is left to the database.
        return qb.build().list();
    }

    /***
     * 按群组类型搜索
     */
    public List<GroupInfo> searchWithLimit(String key, int groupType, final int limit) {

        if (TextUtils.isEmpty(key)) return null;

        QueryBuilder<GroupInfo> qb = groupInfoDao.queryBuilder();
        if (limit > 0) qb.limit(limit);

        // Same matching as the org-id overload, but rows must have this Type instead.
        qb.where(GroupInfoDao.Properties.Type.eq(groupType));
        qb.whereOr(GroupInfoDao.Properties.Name.like("%" + key + "%"),
                GroupInfoDao.Properties.NameSortKey1.like("%" + key + "%"),
                qb.and(GroupInfoDao.Properties.NameSortKey2.like("%" + key + "%"),
                        GroupInfoDao.Properties.NameSortKey1.like("%" + key.substring(0, 1) + "%")));

        return qb.build().list();
    }

    /***
     * 按关键字搜索
     */
    public List<GroupInfo> searchWithLimit(String key, final int limit) {

        if (TextUtils.isEmpty(key)) return null;

        QueryBuilder<GroupInfo> qb = groupInfoDao.queryBuilder();
        if (limit > 0) qb.limit(limit);
        // Without a where, any row meeting one of the three name conditions qualifies.
        qb.whereOr(GroupInfoDao.Properties.Name.like("%" + key + "%"),
                GroupInfoDao.Properties.NameSortKey1.like("%" + key + "%"),
                qb.and(GroupInfoDao.Properties.NameSortKey2.like("%" + key + "%"),
                        GroupInfoDao.Properties.NameSortKey1.like("%" + key.substring(0, 1) + "%")));

        return qb.build().list();
    }
}

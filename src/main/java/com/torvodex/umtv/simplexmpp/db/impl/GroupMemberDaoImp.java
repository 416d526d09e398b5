/*
 * Wraps the account session's GroupMember DAO in a lazily built shared instance for adding,
 * reading, updating and deleting group membership rows. Several lookups and deletes identify a row
 * by the pair of member jid and group jid; modifyGroupMembers keys on GroupMembJid instead, and
 * the list-based add, update and delete-by-entity calls use the row key. The upsert in
 * updateGroupWithJid copies the stored row's id onto the incoming member before updating. init
 * clears the instance so the next getInstance fetches the DAO again.
 */
package com.torvodex.umtv.simplexmpp.db.impl;

import android.content.Context;
import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.AccountDBManager;
import com.torvodex.umtv.simplexmpp.db.account.GroupMember;
import com.torvodex.umtv.simplexmpp.db.gen.account.GroupMemberDao;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import org.greenrobot.greendao.query.Query;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberDaoImp {

    /**
     * Set from AccountDBManager's account DAO session in the constructor; every method reads and
     * writes through it.
     */
    private GroupMemberDao groupMemberDao;

    private static GroupMemberDaoImp instance = null;

    private GroupMemberDaoImp(Context context) throws UnloginException, AccountException {
        groupMemberDao = AccountDBManager.newInstance(context).getAccountDaoSession(context).getGroupMemberDao();
    }

    /**
     * The context is used only when the wrapper is first built; a constructor exception leaves
     * instance null for a retry.
     */
    public static synchronized GroupMemberDaoImp getInstance(Context context) throws UnloginException, AccountException {
        if (instance == null) {
            instance = new GroupMemberDaoImp(context);
        }
        return instance;
    }

    public static synchronized void init() {
        // The next getInstance builds a fresh wrapper.
        instance = null;
    }

    /**
     * 添加群组成员
     */
    public void addGroupMembers(List<GroupMember> groupMemberList) {
        if ((groupMemberList == null) || (groupMemberList.size() == 0)) {
            return;
        }
        // insertInTx adds the whole list in one transaction; null or empty input is ignored.
        groupMemberDao.insertInTx(groupMemberList);
    }

    public void addGroupMember(GroupMember groupMember) {
        if (groupMember != null) groupMemberDao.insert(groupMember);
    }

    /**
     * 批量删除群组成员
     */
    public void deleteGroupMembers(List<GroupMember> groupMemberList) {
        if ((groupMemberList == null) || (groupMemberList.size() == 0)) {
            return;
        }
        // Matches on MemberJid and GroupJid, so each member's rows are removed only from the group
        // named on the passed object.
        for (GroupMember groupMember : groupMemberList) {
            // Each element runs its own delete statement outside any transaction, and loaded
            // entities stay in the DAO's identity scope.
            groupMemberDao.queryBuilder().where(GroupMemberDao.Properties.MemberJid.eq(groupMember.getMemberJid()), GroupMemberDao.Properties.GroupJid.eq(groupMember.getGroupJid())).buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * 删除真实的群组成员，返回已删除的成员
     */
    public List<GroupMember> deleteRealGroupMembers(List<GroupMember> groupMemberList) {
        if ((groupMemberList == null) || (groupMemberList.size() == 0)) {
            // Null or empty input is returned as is, not replaced by a new list.
            return groupMemberList;
        }
        List<GroupMember> deletedMemberList = new ArrayList<GroupMember>();
        for (GroupMember groupMember : groupMemberList) {
            List<GroupMember> list = groupMemberDao.queryBuilder().where(GroupMemberDao.Properties.MemberJid.eq(groupMember.getMemberJid()), GroupMemberDao.Properties.GroupJid.eq(groupMember.getGroupJid())).build().list();
            if (list == null || list.size() == 0)
                continue;
            // Every row for the pair is deleted but only the first is reported: two stored rows
            // for member "m1" in group "g1" are both removed, and the result gains one entry.
            // Pairs with no stored row are skipped.
            groupMemberDao.deleteInTx(list);
            deletedMemberList.add(list.get(0));
        }
        return deletedMemberList;
    }

    /**
     * 删除群组成员
     */
    public void deleteGroupMember(GroupMember groupMember) {
        if (groupMember != null) groupMemberDao.delete(groupMember);
    }

    /**
     * 根据用户jid和群组jid删除对应的对象
     *
     * @param memberJid
     * @param groupJid
     */
    public void deleteGroupMembByJid(String memberJid, String groupJid) {
        // Both jids must be non-empty; otherwise nothing is deleted.
        if (TextUtils.isEmpty(memberJid) || TextUtils.isEmpty(groupJid))
            return;
        groupMemberDao.queryBuilder().where(GroupMemberDao.Properties.GroupJid.eq(groupJid), GroupMemberDao.Properties.MemberJid.eq(memberJid)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * 通过群组jid删除群成员
     */
    public void deleteByGroupJid(String groupJid) {
        if (TextUtils.isEmpty(groupJid))
            return;

        // Removes every membership row of the group in one statement.
        groupMemberDao.queryBuilder().where(GroupMemberDao.Properties.GroupJid.eq(groupJid)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * 删除所有的群组成员
     */
    public void deleteAll() {
        groupMemberDao.deleteAll();
    }

    /**
     * 获取群组成员对象
     *
     * @param memberJid
     * @param groupJid
     * @return groupMember
     */
    public GroupMember getGroupInfo(String memberJid, String groupJid) {
        // Needs both jids non-empty; returns the first row for the pair, or null.
        if (!TextUtils.isEmpty(memberJid) && !TextUtils.isEmpty(groupJid)) {
            List<GroupMember> list = groupMemberDao.queryBuilder().where(GroupMemberDao.Properties.GroupJid.eq(groupJid), GroupMemberDao.Properties.MemberJid.eq(memberJid)).build().list();
            if (list == null || list.size() == 0)
                return null;
            else
                return list.get(0);
        } else {
            return null;
        }
    }

    public GroupMember getGroupInfoDetchByJId(String friendJid, String groupId) {
        if (!TextUtils.isEmpty(friendJid) && !TextUtils.isEmpty(groupId)) {
            // Selects members of groupId whose MemberJid differs from friendJid and returns the
            // first, or null when the group has no other member; for group "g1" with members "a"
            // and "b" and friendJid "a", the result is the row for "b".
            Query<GroupMember> query = groupMemberDao.queryBuilder().where(GroupMemberDao.Properties.GroupJid.eq(groupId), GroupMemberDao.Properties.MemberJid.notEq(friendJid)).build();
            List<GroupMember> list = query.list();
            if (list == null || list.size() == 0) return null;
            else return query.list().get(0);
        } else {
            return null;
        }
    }

    /**
     * 更新群组成员信息
     */
    public void updateGroupMembers(List<GroupMember> groupMemberList) {
        if ((groupMemberList == null) || (groupMemberList.size() == 0)) {
            return;
        }
        // updateInTx writes by key, so each member must already carry its row id.
        groupMemberDao.updateInTx(groupMemberList);
    }

    /**
     * 修改群组成员信息
     * 先删除再添加
     */
    public void modifyGroupMembers(List<GroupMember> groupMemberList) {
        if ((groupMemberList == null || groupMemberList.size() == 0)) {
            return;
        }
        List<String> groupMembJidList = new ArrayList<String>();
        for (GroupMember groupMember : groupMemberList) {
            // Collects each member's GroupMembJid so one IN delete clears their stored rows.
            groupMembJidList.add(groupMember.getGroupMembJid());
        }
        groupMemberDao.queryBuilder().where(GroupMemberDao.Properties.GroupMembJid.in(groupMembJidList)).buildDelete()
                .executeDeleteWithoutDetachingEntities();

        // The rows are then inserted again; the delete and the insert run as separate steps, so if
        // the insert fails the deleted rows are not restored.
        addGroupMembers(groupMemberList);
    }

    /**
     * 获取所有群组成员
     */
    public List<GroupMember> getAllGroupMenber() {
        // Returns all rows with no ordering.
        return groupMemberDao.loadAll();
    }

    /**
     * 获取指定组的所有群组成员
     */
    public List<GroupMember> getGroupMembById(String groupId) {
        List<GroupMember> groupMemberList = groupMemberDao.queryBuilder().where(GroupMemberDao.Properties.GroupJid.eq(groupId)).build().list();
        // An empty result becomes null, so callers check for null.
        if (groupMemberList == null || groupMemberList.size() == 0) {
            return null;
        }
        return groupMemberList;
    }

    public void updateGroupWithJid(GroupMember groupMember, List<GroupMember> insertList, List<GroupMember> updateList) {

        // Only the member jid is checked for emptiness; the group jid goes into the query as
        // given.
        if (groupMember == null || TextUtils.isEmpty(groupMember.getMemberJid()))
            return;

        List<GroupMember> list = groupMemberDao.queryBuilder().where(GroupMemberDao.Properties.MemberJid.eq(groupMember.getMemberJid()), GroupMemberDao.Properties.GroupJid.eq(groupMember.getGroupJid())).build().list();

        GroupMember oldGroup = null;
        if (list != null && list.size() != 0) {
            oldGroup = list.get(0);
        }
        if (oldGroup == null) {
            groupMemberDao.insert(groupMember);
            if (insertList != null) insertList.add(groupMember);
        } else {
            // Reusing the stored id makes update overwrite the existing row for the pair; without
            // a match the member is inserted and added to insertList. Unlike GroupInfoDaoImp's
            // version, this method is not synchronized.
            groupMember.setId(oldGroup.getId());
            groupMemberDao.update(groupMember);
            if (updateList != null) updateList.add(groupMember);
        }
    }
}

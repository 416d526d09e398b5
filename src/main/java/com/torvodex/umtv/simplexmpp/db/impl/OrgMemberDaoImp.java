/*
 * Maintains organisation members in the account database; each row carries a MemberId, a
 * ProfileId, a Jid and an OrgId, and methods insert, replace, merge, delete and look up members by
 * those columns. Writes to an existing member first read the stored row with the same MemberId and
 * ProfileId. That row supplies its primary key, so update() rewrites it rather than adding a
 * duplicate. Single-result lookups return the first match, and null on empty input or no match.
 * List lookups differ: some return null when nothing matches, others an empty list.
 */
package com.torvodex.umtv.simplexmpp.db.impl;

import android.content.Context;
import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.AccountDBManager;
import com.torvodex.umtv.simplexmpp.db.account.OrgMember;
import com.torvodex.umtv.simplexmpp.db.gen.account.OrgMemberDao;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * Singleton over OrgMemberDao. init() drops the cached instance so the next getInstance fetches
 * the DAO from AccountDBManager.newInstance(context).getAccountDaoSession(context) again.
 */
public class OrgMemberDaoImp {

    private OrgMemberDao orgMemberDao;
    private static OrgMemberDaoImp instance;

    private OrgMemberDaoImp(Context context) throws UnloginException, AccountException {
        orgMemberDao = AccountDBManager.newInstance(context).getAccountDaoSession(context).getOrgMemberDao();
    }

    public static synchronized OrgMemberDaoImp getInstance(Context context) throws UnloginException, AccountException {
        if (instance == null) {
            instance = new OrgMemberDaoImp(context);
        }
        return instance;
    }

    public static synchronized void init() {
        instance = null;
    }

    /**
     * 添加一个成员
     *
     * @param orgMember
     */
    public long addOrgMember(OrgMember orgMember) {
        // Returns the new row id, or -1 for null input.
        return (orgMember == null) ? -1 : orgMemberDao.insert(orgMember);
    }

    /**
     * insertOrReplace overwrites a row with the same primary key rather than raising a conflict,
     * so it suits an object that already carries its stored id.
     */
    public long addOrReplaceOrgMember(OrgMember orgMember) {
        return (orgMember == null) ? -1 : orgMemberDao.insertOrReplace(orgMember);
    }

    /**
     * 添加多个组织架构下的成员
     *
     * @param list
     */
    public void addOrgMembers(List<OrgMember> list) {
        // Only null is skipped; an empty list is still handed to insertInTx, which runs all
        // inserts in one transaction.
        if (list == null) {
            return;
        }
        orgMemberDao.insertInTx(list);
    }

    /**
     * 删除一个组织机构下的成员
     *
     * @param orgMember
     */
    public void deleteOrgMember(OrgMember orgMember) {
        if (orgMember != null) {
            // Deletes by the entity's primary key, not by MemberId.
            orgMemberDao.delete(orgMember);
        }
    }

    /**
     * 根据 账号 删除组织机构成员
     */
    public void deleteByJid(String jid) {
        if (!TextUtils.isEmpty(jid)) {
            // Removes every row with this Jid across all organisations; empty or null jids are
            // ignored.
            orgMemberDao.queryBuilder().where(OrgMemberDao.Properties.Jid.eq(jid)).
                    buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * 根据ID 删除组织机构成员
     *
     * @param memberId
     */
    public void deleteByMemberId(String memberId) {
        if (!TextUtils.isEmpty(memberId)) {
            orgMemberDao.queryBuilder().where(OrgMemberDao.Properties.MemberId.eq(memberId)).
                    buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * 根据用户ID 删除组织机构成员
     *
     * @param profileId
     */
    public void deleteByProfileId(String profileId) {
        if (!TextUtils.isEmpty(profileId)) {
            orgMemberDao.queryBuilder().where(OrgMemberDao.Properties.ProfileId.eq(profileId)).
                    buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * 根据人员ID 删除多个组织机构成员
     */
    public void deleteWithOrgMembers(List<OrgMember> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        for (OrgMember orgMember : list) {
            // One delete per member, matched on MemberId only; unlike deleteWithMembId, ProfileId
            // is not part of the match.
            orgMemberDao.queryBuilder().where(OrgMemberDao.Properties.MemberId.eq(orgMember.getMemberId())).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * 根据组织机构ID 删除组织机构成员
     *
     * @param orgId
     */
    public void deleteByOrgId(String orgId) {
        if (!TextUtils.isEmpty(orgId)) {
            orgMemberDao.queryBuilder().where(OrgMemberDao.Properties.OrgId.eq(orgId)).
                    buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * 删除所有组织机构成员
     */
    public void deleteAll() {
        orgMemberDao.deleteAll();
    }

    /**
     * 更新一个组织成员
     *
     * @param orgMember
     */
    public void updateOrgMemb(OrgMember orgMember) {
        if (orgMember != null) {
            // Looks up the stored row with the same MemberId and ProfileId. With a match, its
            // primary key is copied so update() rewrites that row; otherwise the member is
            // inserted as new.
            List<OrgMember> list = orgMemberDao.queryBuilder().where(OrgMemberDao.Properties.MemberId.eq(orgMember.getMemberId()), OrgMemberDao.Properties.ProfileId.eq(orgMember.getProfileId())).build().list();
            OrgMember old = null;
            if (list != null && list.size() > 0) {
                old = list.get(0);
            }

            if (old == null) {
                orgMemberDao.insert(orgMember);
            } else {
                orgMember.setId(old.getId());
                orgMemberDao.update(orgMember);
            }
        }
    }

    /**
     * 更新多个组织成员
     *
     * @param list
     */
    public void updateOrgMembs(List<OrgMember> list) {
        if (list == null) {
            return;
        }
        // Runs all updates in one transaction, each row located by the object's primary key, so
        // objects must already carry stored ids; an empty list is passed through.
        orgMemberDao.updateInTx(list);
    }

    /**
     * 更新已經存在的组织成员
     */
    public void updateWithMembId(List<OrgMember> member, List<OrgMember> insert, List<OrgMember> update) {
        if (member == null || member.size() == 0) {
            return;
        }

        // Same merge as updateOrgMemb, applied per element. When the insert and update lists are
        // given, each member is appended to the one matching what was done: two new members and
        // one stored member leave insert with two entries and update with one.
        for (OrgMember members : member) {
            List<OrgMember> list = orgMemberDao.queryBuilder().where(OrgMemberDao.Properties.MemberId.eq(members.getMemberId()),
                    OrgMemberDao.Properties.ProfileId.eq(members.getProfileId())).build().list();
            OrgMember old = null;
            if (list != null && list.size() > 0) {
                old = list.get(0);
            }

            if (old != null) {
                members.setId(old.getId());
                orgMemberDao.update(members);
                if (update != null) {
                    update.add(members);
                }
            } else {
                orgMemberDao.insert(members);
                if (insert != null) {
                    insert.add(members);
                }
            }
        }
    }

    /**
     * 删除多个已經存在的组织成员
     */
    public void deleteWithMembId(List<OrgMember> member) {
        if (member == null || member.size() == 0) {
            return;
        }

        for (OrgMember membe : member) {
            // Both MemberId and ProfileId must match, so the same member stored under another
            // profile is kept.
            orgMemberDao.queryBuilder().where(OrgMemberDao.Properties.MemberId.eq(membe.getMemberId()),
                    OrgMemberDao.Properties.ProfileId.eq(membe.getProfileId())).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * 根据数据id获取OrgMemb
     *
     * @param profileId
     */
    public List<OrgMember> getOrgMembsByProfileId(String profileId) {
        // Returns null only for an empty profile id; a profile with no members gives the query's
        // list.
        return TextUtils.isEmpty(profileId) ? null : orgMemberDao.queryBuilder().where(OrgMemberDao.Properties.ProfileId.eq(profileId)).build().list();
    }

    /**
     * 根据JID判断成员存在不
     */
    public List<OrgMember> getOrgMembsByJid(String jid) {
        return TextUtils.isEmpty(jid) ? null : orgMemberDao.queryBuilder().where(OrgMemberDao.Properties.Jid.eq(jid)).build().list();
    }

    /**
     * 根据JID,ORGID获取组织机构成员信息
     *
     * @param jid
     * @param orgId
     */
    public OrgMember getOrgMembByJidOid(String jid, String orgId) {
        if (TextUtils.isEmpty(jid) || TextUtils.isEmpty(orgId)) {
            return null;
        }
        // Returns only the first member with this Jid in the organisation; null when either id is
        // empty or nothing matches.
        List<OrgMember> list = orgMemberDao.queryBuilder().where(OrgMemberDao.Properties.Jid.eq(jid),
                OrgMemberDao.Properties.OrgId.eq(orgId)).build().list();
        OrgMember org = null;
        if (list != null && list.size() != 0) {
            org = list.get(0);
        }
        return org;
    }

    /**
     * 根據ORGID获取组织机构成员信息
     *
     * @param orgId
     */
    public List<OrgMember> getOrgMembByOid(String orgId) {
        if (TextUtils.isEmpty(orgId)) {
            return null;
        }
        // An empty result becomes null here, unlike getAllOrgMemb, which returns the query list as
        // is.
        List<OrgMember> list = orgMemberDao.queryBuilder().where(OrgMemberDao.Properties.OrgId.eq(orgId)).
                build().list();
        if (list == null || list.size() == 0) {
            list = null;
        }
        return list;
    }

    /**
     * 根據member ID (用户id)获取组织机构成员信息
     *
     * @param memberId
     */
    public OrgMember getOrgMembByMemberId(String memberId) {
        if (TextUtils.isEmpty(memberId)) {
            return null;
        }
        OrgMember org = null;
        // Picks the first stored row of the member, whichever organisation or profile it belongs
        // to.
        List<OrgMember> list = orgMemberDao.queryBuilder().where(OrgMemberDao.Properties.MemberId.eq(memberId)).build().list();

        if (list != null && list.size() != 0) {
            org = list.get(0);
        }
        return org;
    }

    /**
     * 根据用户id和组织机构ID获取组织机构成员信息
     */
    public OrgMember getOrgMembByprifileIDOid(String profileId, String orgId) {

        if (TextUtils.isEmpty(profileId) || TextUtils.isEmpty(orgId)) {
            return null;
        }
        OrgMember org = null;
        List<OrgMember> list = orgMemberDao.queryBuilder().where(OrgMemberDao.Properties.ProfileId.eq(profileId),
                OrgMemberDao.Properties.OrgId.eq(orgId)).build().list();
        if (list != null && list.size() != 0) {
            org = list.get(0);
        }
        return org;
    }

    /**
     * 获取组织的人数
     *
     * @param orgId
     */
    public int getOrgMembCount(long orgId) {
        // The long count is narrowed to int.
        return (int) orgMemberDao.queryBuilder().where(OrgMemberDao.Properties.OrgId.eq(orgId)).buildCount().count();
    }

    /**
     * 获取组织的所有人
     *
     * @param orgId
     */
    public List<OrgMember> getAllOrgMemb(long orgId) {
        return orgMemberDao.queryBuilder().where(OrgMemberDao.Properties.OrgId.eq(orgId)).build().list();
    }

    /**
     * 查詢通过jid和orgId查询公司人员
     *
     * @param orgId 公司id
     * @param jids  公司人员jid
     */
    public List<OrgMember> searchWithLimit(int limit, String orgId, List<String> jids) {
        // Returns null without querying when the organisation id is empty or no jids are given.
        if (TextUtils.isEmpty(orgId) || jids == null || jids.size() == 0) {
            return null;
        }

        QueryBuilder<OrgMember> builder = orgMemberDao.queryBuilder();

        // A limit of zero or less leaves the query unbounded. With limit 20 and 50 matching jids,
        // 20 rows come back, in no set order since no ordering is applied.
        if (limit > 0) {
            builder.limit(limit);
        }

        return builder.where(OrgMemberDao.Properties.OrgId.eq(orgId), OrgMemberDao.Properties.Jid.in(jids)).
                build().list();
    }
}

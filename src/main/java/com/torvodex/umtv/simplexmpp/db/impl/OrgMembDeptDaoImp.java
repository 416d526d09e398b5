/*
 * Stores and queries the account database's member–department links; each row ties a member
 * (MemberId) and its link id (MemberDeptId) to an organisation and department, with a ProfileId
 * and a Weight. A lazily built shared instance wraps the DAO taken from the account session, and
 * init() drops it so the next getInstance fetches the DAO again. Besides plain inserts, updates
 * and deletes keyed by different columns, it merges incoming links by MemberDeptId plus ProfileId.
 * It also counts or hashes the links of one organisation department, so the stored member set can
 * be checked against a hash built the same way.
 */
package com.torvodex.umtv.simplexmpp.db.impl;

import java.security.MessageDigest;
import java.util.Collections;
import android.content.Context;
import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.AccountDBManager;
import com.torvodex.umtv.simplexmpp.db.account.DepartmentInfo;
import com.torvodex.umtv.simplexmpp.db.account.OrgMembDept;
import com.torvodex.umtv.simplexmpp.db.gen.account.OrgMembDeptDao;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class OrgMembDeptDaoImp {

    private OrgMembDeptDao orgMembDeptDao;
    private static OrgMembDeptDaoImp impUser;

    private OrgMembDeptDaoImp(Context context) throws UnloginException, AccountException {
        orgMembDeptDao = AccountDBManager.newInstance(context).getAccountDaoSession(context).getOrgMembDeptDao();
    }

    public static synchronized OrgMembDeptDaoImp getInstance(Context context) throws UnloginException, AccountException {
        if (impUser == null) {
            impUser = new OrgMembDeptDaoImp(context);
        }
        return impUser;
    }

    public static synchronized void init() {
        impUser = null;
    }

    /**
     * 添加部门到等级关系
     */
    public long addOrgMembDept(OrgMembDept orgMembDept) {
        // Returns the inserted row id, or -1 when given null.
        return (orgMembDept == null) ? -1 : orgMembDeptDao.insert(orgMembDept);
    }

    /**
     * 添加多个部门到等级关系
     */
    public void addOrgMembDepts(List<OrgMembDept> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        orgMembDeptDao.insertInTx(list);
    }

    /**
     * 获取所有的部门从等级关系中
     */
    public List<OrgMembDept> getAllOrgMembDepts() {
        return orgMembDeptDao.loadAll();
    }

    /**
     * 获取部门根据组织机构id
     */
    public List<OrgMembDept> getAllOrgMembDeptsByOrgId(Long orgId) {
        // Turns an empty result into null, so callers must check for null rather than for an empty
        // list.
        List<OrgMembDept> list = orgMembDeptDao.queryBuilder().where(OrgMembDeptDao.Properties.OrgId.eq(orgId)).build().list();
        if (list == null || list.size() == 0) {
            list = null;
        }
        return list;
    }


    /**
     * 获取部门根据部门数据
     */
    public List<OrgMembDept> getAllMembDeptsByDept(DepartmentInfo department) {
        // Filters on both the department's organisation id and its department id, and sorts by
        // Weight ascending, smallest first; no match gives null.
        List<OrgMembDept> list = orgMembDeptDao.queryBuilder().where(OrgMembDeptDao.Properties.OrgId.eq(department.getOrgId()),
                OrgMembDeptDao.Properties.DepartmentId.eq(department.getDepartmentId())).
                orderAsc(OrgMembDeptDao.Properties.Weight).build().list();
        if (list == null || list.size() == 0) {
            list = null;
        }
        return list;
    }

    /**
     * 删除部门等级关系(一个)
     */
    public void deleteOrgMembDept(OrgMembDept orgMembDept) {
        if (orgMembDept != null) {
            // delete() finds the row through the entity's primary key, so the object must carry
            // the id of a stored row.
            orgMembDeptDao.delete(orgMembDept);
        }
    }

    /**
     * 删除所有部门等级关系
     */
    public void deleteAll() {
        orgMembDeptDao.deleteAll();
    }

    /**
     * 更新部门到成员部门等级关系(一个)
     */
    public void updateOrgMembDept(OrgMembDept orgMembDept) {
        if (orgMembDept != null) {
            // update() locates the row through the entity's primary key, which the object must
            // already hold.
            orgMembDeptDao.update(orgMembDept);
        }
    }

    /**
     * 更新部门等级关系表（多个）
     */
    public void updateOrgMembDepts(List<OrgMembDept> membDepts) {
        if (membDepts == null || membDepts.size() == 0) {
            return;
        }
        // All updates run inside one transaction.
        orgMembDeptDao.updateInTx(membDepts);
    }

    /**
     * 更新部门到部门等级关系
     */
    public void updateWithMembDeptId(List<OrgMembDept> depts, List<OrgMembDept> insert, List<OrgMembDept> update) {
        if (depts == null || depts.size() == 0) {
            return;
        }

        // For each link, looks up at most one stored row with the same MemberDeptId and ProfileId.
        // A hit lends its primary key so update() overwrites that row; otherwise the link is
        // inserted. When the insert and update lists are not null, they collect the objects in
        // processing order: links A (stored) and B (new) leave update=[A] and insert=[B].
        for (OrgMembDept members : depts) {
            List<OrgMembDept> list = orgMembDeptDao.queryBuilder().where(OrgMembDeptDao.Properties.MemberDeptId.eq(members.getMemberDeptId()),
                    OrgMembDeptDao.Properties.ProfileId.eq(members.getProfileId())).limit(1).build().list();
            OrgMembDept old = null;
            if (list != null && list.size() > 0) {
                old = list.get(0);
            }

            if (old != null) {
                members.setId(old.getId());
                orgMembDeptDao.update(members);
                if (update != null) {
                    update.add(members);
                }
            } else {
                orgMembDeptDao.insert(members);
                if (insert != null) {
                    insert.add(members);
                }
            }
        }
    }

    /**
     * 删除 profileId 的部门等级关系
     */
    public void deleteMembDeptByProfileId(String profileId) {
        if (!TextUtils.isEmpty(profileId)) {
            // Deletes through SQL without detaching already loaded entities from the DAO's
            // identity scope; an empty or null profile id deletes nothing.
            orgMembDeptDao.queryBuilder().where(OrgMembDeptDao.Properties.ProfileId.eq(profileId)).
                    buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * 删除组织机构的所有部门等级关系
     *
     * @param orgId
     */
    public void deleteMembDeptByOrgId(String orgId) {
        if (!TextUtils.isEmpty(orgId)) {
            orgMembDeptDao.queryBuilder().where(OrgMembDeptDao.Properties.OrgId.eq(orgId)).
                    buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * 删除某一部门下的所有部门关系
     *
     * @param departmentId
     */
    public void deleteMembDeptByDeptId(String departmentId) {
        if (!TextUtils.isEmpty(departmentId)) {
            orgMembDeptDao.queryBuilder().where(OrgMembDeptDao.Properties.DepartmentId.eq(departmentId)).
                    buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * 删除多个已經存在的部门成员
     */
    public void deleteWithMembDeptId(List<OrgMembDept> dept) {
        if (dept == null || dept.size() == 0) {
            return;
        }
        List<OrgMembDept> list = new ArrayList<>();
        // Matches on MemberDeptId alone, so the ProfileId of each given link is not considered and
        // rows of any profile with that link id are removed.
        for (OrgMembDept membDept : dept) {
            orgMembDeptDao.queryBuilder().where(OrgMembDeptDao.Properties.MemberDeptId.eq(membDept.getMemberDeptId())).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * 获取用户在一个部门中
     *
     * @param memberId
     * @param orgId
     */
    public List<OrgMembDept> getOrgMembDepts(String memberId, String orgId) {
        // Either id being empty or null returns null with no query; otherwise the result is every
        // link of that member in that organisation.
        if (TextUtils.isEmpty(memberId) || TextUtils.isEmpty(orgId)) {
            return null;
        }
        return orgMembDeptDao.queryBuilder().where(OrgMembDeptDao.Properties.MemberId.eq(memberId),
                OrgMembDeptDao.Properties.OrgId.eq(orgId)).build().list();
    }

    /**
     * 获取账户的所有的部门等级关系
     *
     * @param profileId
     */
    public List<OrgMembDept> getOrgMembDeptId(String profileId) {
        // Returns null for an empty profile id, otherwise the query result for that profile.
        List<OrgMembDept> membDept = null;
        if (!TextUtils.isEmpty(profileId)) {
            membDept = orgMembDeptDao.queryBuilder().where(OrgMembDeptDao.Properties.ProfileId.eq(profileId)).build().list();
        }
        return membDept;
    }

    /**
     * 获取成员id和部门关系
     */
    public OrgMembDept getOrgMembDeptIdByMemberId(String memberId) {
        // Takes the first link of the member across all organisations, or null when there is none
        // or the id is empty.
        OrgMembDept membDept = null;
        if (!TextUtils.isEmpty(memberId)) {
            List<OrgMembDept> list = orgMembDeptDao.queryBuilder().where(OrgMembDeptDao.Properties.MemberId.eq(memberId)).build().list();
            if (list != null && list.size() != 0) {
                membDept = list.get(0);
            }
        }
        return membDept;
    }

    /**
     * 获取部门中的成员的个数
     *
     * @param orgId
     * @param departmentId
     */
    public int getDeptMembCount(long orgId, long departmentId) {
        // The row count comes back as a long and is narrowed to int.
        return (int) orgMembDeptDao.queryBuilder().where(OrgMembDeptDao.Properties.OrgId.eq(orgId), OrgMembDeptDao.Properties.DepartmentId.eq(departmentId)).buildCount().count();
    }

    /**
     * Orders Long ids by their natural ascending order; hashIds sorts with it.
     */
    class ComparatorUser implements Comparator<Long> {

        @Override
        public int compare(Long arg0, Long arg1) {
            return arg0.compareTo(arg1);
        }
    }

    /**
     * Hash of the member ids stored for this organisation and department, compared with the
     * server's "member-id" hash: the ids in ascending order joined by "," and MD5 hex encoded.
     * Null when nothing is stored.
     */
    public String getDeptHashMembIdByOrgDeptId(long orgId, long departmentId) {
        List<Long> ids = new ArrayList<Long>();
        for (OrgMembDept membDept : getDeptMembDepts(orgId, departmentId)) {
            ids.add(membDept.getMemberId());
        }
        return hashIds(ids);
    }

    /** As getDeptHashMembIdByOrgDeptId, over the member-dept ids ("member-dept-id" hash). */
    public String getDeptHashMembDeptIdByOrgDeptId(long orgId, long departmentId) {
        List<Long> ids = new ArrayList<Long>();
        for (OrgMembDept membDept : getDeptMembDepts(orgId, departmentId)) {
            ids.add(membDept.getMemberDeptId());
        }
        return hashIds(ids);
    }

    private List<OrgMembDept> getDeptMembDepts(long orgId, long departmentId) {
        return orgMembDeptDao.queryBuilder().where(OrgMembDeptDao.Properties.OrgId.eq(orgId), OrgMembDeptDao.Properties.DepartmentId.eq(departmentId)).build().list();
    }

    /**
     * Sorts the given list in place before joining. For example, [12, 3, 7] becomes "3,7,12", and
     * its UTF-8 bytes go through MD5. Each of the 16 digest bytes is masked to 0–255 and printed
     * as two lowercase hex digits, giving a 32-character string. An empty list returns null before
     * any hashing, and any exception from the digest or the encoding also yields null.
     */
    private String hashIds(List<Long> ids) {
        if (ids.size() == 0) {
            return null;
        }
        Collections.sort(ids, new ComparatorUser());
        StringBuilder joined = new StringBuilder();
        for (Long id : ids) {
            if (joined.length() > 0) {
                joined.append(",");
            }
            joined.append(id);
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(joined.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}

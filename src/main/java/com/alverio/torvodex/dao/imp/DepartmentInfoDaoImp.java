/*
 * Keeps department rows in a greenDAO table and offers insert, delete, update and query operations
 * keyed by departmentId and orgId, through one shared instance built by getInstance and dropped by
 * init. Departments form a tree through parentId, with 0 marking a root: getAllDeptByDept reads
 * one level down, while getDeptInfoParentId and getAllDeptInfo walk upward recursively. isHaveMe
 * and getDeptInfoParentId share MainApplication.k. On the first call that finds it empty, they
 * fill it with the current person's department IDs and every ancestor ID, and later calls answer
 * from it. Several queries return null rather than an empty list when nothing matches, so callers
 * must check for null.
 */
package com.alverio.torvodex.dao.imp;

import android.content.Context;
import android.text.TextUtils;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.dao.account.DepartmentInfo;
import com.alverio.torvodex.dao.account.DepartmentInfoDao;
import com.alverio.torvodex.dao.account.OrgMembDept;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import de.greenrobot.dao.query.Query;

import java.util.ArrayList;
import java.util.List;

public class DepartmentInfoDaoImp {
    /**
     * Bound once in the constructor; every method runs against this DAO until init clears the
     * instance.
     */
    private DepartmentInfoDao departmentInfoDao;
    /**
     * Null until the first getInstance and again after init.
     */
    private static DepartmentInfoDaoImp instance;

    /**
     * If the DAO lookup throws, the assignment in getInstance never happens, so instance stays
     * null and the next call tries again.
     */
    private DepartmentInfoDaoImp(Context context) throws UnloginException, AccountException {
        departmentInfoDao = MainApplication.c(context).getDepartmentInfoDao();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; the context matters
     * only on a call that finds instance null and is ignored afterwards.
     */
    public synchronized static DepartmentInfoDaoImp getInstance(Context context) throws UnloginException, AccountException {
        if (instance == null) {
            instance = new DepartmentInfoDaoImp(context);
        }
        return instance;
    }

    /**
     * The next getInstance builds a fresh instance from whatever DAO MainApplication.c(context)
     * then returns; references already handed out keep the old DAO.
     */
    public static synchronized void init() {
        instance = null;
    }

    /**
     * 单一添加DepartmentInfo
     *
     * @param departmentInfo
     */
    public long addDepartmentInfo(DepartmentInfo departmentInfo) {
        // A null argument returns -1 and touches nothing; otherwise insert returns the new row's
        // key.
        if (departmentInfo == null) {
            return -1;
        }
        return departmentInfoDao.insert(departmentInfo);
    }

    /**
     * 批量添加DepartmentInfos
     *
     * @param departmentInfos
     */
    public void addDepartMentInfos(List<DepartmentInfo> departmentInfos) {
        if (departmentInfos == null || departmentInfos.size() == 0) {
            return;
        }
        // The whole list is inserted inside one transaction.
        departmentInfoDao.insertInTx(departmentInfos);
    }

    /**
     * 根据ID删除DepartmentInfo
     *
     * @param id
     */
    public void deleteDepartMentInfoById(long id) {
        // Matches the primary key Id, not departmentId; executeDeleteWithoutDetachingEntities
        // leaves any entity objects already loaded through this DAO attached.
        departmentInfoDao.queryBuilder().where(DepartmentInfoDao.Properties.Id.eq(id)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Behaves the same as delteDepartMentInfos: it deletes by each entity's primary key in one
     * transaction, so the entries must carry their Id.
     */
    public void deleteWithDeptByList(List<DepartmentInfo> list) {
        if (list == null || list.size() == 0) return;
        departmentInfoDao.deleteInTx(list);
    }

    /**
     * 根据orgid删除部门信息
     *
     * @param orgId
     */
    public void deleteDepartMentInfoByOrgId(String orgId) {
        // Removes every department of the organization in a single statement.
        departmentInfoDao.queryBuilder().where(DepartmentInfoDao.Properties.OrgId.eq(orgId)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 批量删除DepartmentInfos
     *
     * @param departmentInfos
     */
    public void delteDepartMentInfos(List<DepartmentInfo> departmentInfos) {
        if (departmentInfos == null || departmentInfos.size() == 0) {
            return;
        }
        departmentInfoDao.deleteInTx(departmentInfos);
    }

    /**
     * 根据departmentId删除
     *
     * @param departmentInfos
     */
    public void deleteWithDeptId(List<DepartmentInfo> departmentInfos) {
        if (departmentInfos == null || departmentInfos.size() == 0) {
            return;
        }
        // One delete per entry, matched on departmentId only, so rows with that departmentId are
        // removed under every orgId.
        for (DepartmentInfo departmentInfo : departmentInfos) {
            departmentInfoDao.queryBuilder().where(DepartmentInfoDao.Properties.DepartmentId.eq(departmentInfo.getDepartmentId())).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    public void deleteAll() {
        departmentInfoDao.deleteAll();
    }

    /**
     * 根据部门ID删除DepartmentInfo
     *
     * @param departmentId
     */
    public void deleteWithByDeptId(Long departmentId) {
        // getDepartmentInfosById takes a primitive long, so a null departmentId throws
        // NullPointerException on unboxing.
        DepartmentInfo departmentInfo = getDepartmentInfosById(departmentId);
        if (departmentInfo != null) {
            // Only the first matching row is deleted, because the lookup returns just one.
            departmentInfoDao.delete(departmentInfo);
        }
    }

    /**
     * 单一更新DepartmentInfo
     *
     * @param departmentInfo
     */
    public void updateDepartmentInfo(DepartmentInfo departmentInfo) {
        // Works as an upsert keyed on departmentId alone: a row with the same departmentId in
        // another orgId is overwritten.
        if (departmentInfo == null) {
            return;
        }
        DepartmentInfo info = getDepartmentInfosById(departmentInfo.getDepartmentId());
        if (info == null) {
            departmentInfoDao.insert(departmentInfo);
        } else {
            // Copying the stored primary key makes update overwrite that row; without it, update
            // would target whatever Id the incoming object carries.
            departmentInfo.setId(info.getId());
            departmentInfoDao.update(departmentInfo);
        }
    }

    /**
     * 批量更新DepartmentInfos
     *
     * @param departmentInfos
     */
    public void updateDepartmentInfos(List<DepartmentInfo> departmentInfos) {
        if (departmentInfos == null || departmentInfos.size() == 0) {
            return;
        }
        // Performs no lookup, unlike updateDepartmentInfo, so each entity must already hold its
        // stored Id.
        departmentInfoDao.updateInTx(departmentInfos);
    }

    /**
     * 通过部门id查询部门信息
     *
     * @return DepartmentInfo
     */
    public DepartmentInfo getDepartmentInfosById(long departmentId) {
        // When several rows share the departmentId, the first one the query returns wins.
        List<DepartmentInfo> list = departmentInfoDao.queryBuilder().where(DepartmentInfoDao.Properties.DepartmentId.eq(departmentId)).build().list();
        if (list == null || list.size() == 0) return null;
        return list.get(0);
    }

    /**
     * 查询所有的组织机构部门信息
     *
     * @return List<DepartmentInfo>
     */
    public List<DepartmentInfo> getAll() {
        return departmentInfoDao.loadAll();
    }

    /**
     * 获取同一机构的所有的组织架构信息
     *
     * @param orgId 机构ID
     * @return 同一机构下的所有组织机构
     */
    public List<DepartmentInfo> getAllByOrgId(Long orgId) {
        List<DepartmentInfo> list = departmentInfoDao.queryBuilder().where(DepartmentInfoDao.Properties.OrgId.eq(orgId)).build().list();
        // Null, not an empty list, when the organization has no rows.
        if (list == null || list.size() == 0) return null;
        return list;
    }

    /**
     * 获取当前部门child下的所有部门
     *
     * @param departmentInfo 当前父部门
     * @return 子部门列表，无则为null
     */
    public List<DepartmentInfo> getAllDeptByDept(DepartmentInfo departmentInfo) {
        // Children are the rows in the same orgId whose parentId equals this department's
        // departmentId, in ascending Weight order; a null argument throws NullPointerException.
        List<DepartmentInfo> list = departmentInfoDao.queryBuilder()
                .where(DepartmentInfoDao.Properties.OrgId.eq(departmentInfo.getOrgId()),
                        DepartmentInfoDao.Properties.ParentId.eq(departmentInfo.getDepartmentId()))
                .orderAsc(DepartmentInfoDao.Properties.Weight)
                .build()
                .list();
        if (list == null || list.size() == 0) return null;
        return list;
    }

    /**
     * 获取父机构为0下面的所有部门信息
     *
     * @return 父机构为0下面的所有部门信息
     */
    public List<DepartmentInfo> getAllRootDept() {
        // Roots across every organization, in ascending Weight order.
        List<DepartmentInfo> list = departmentInfoDao.queryBuilder().where(DepartmentInfoDao.Properties.ParentId.eq(0L)).orderAsc(DepartmentInfoDao.Properties.Weight).build().list();
        if (list == null || list.size() == 0) return null;
        List<DepartmentInfo> deptList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (DepartmentInfo info : list) {
                // contains relies on DepartmentInfo equality and keeps the first, lowest-weight
                // occurrence.
                if (!deptList.contains(info)) {
                    deptList.add(info);
                }
            }
        } else {
            return null;
        }

        // 与 g_2 中的组织数量一致时，按 g_2 的顺序重新排列
        if (MainApplication.orgList != null && MainApplication.orgList.size() == deptList.size()) {
            List<DepartmentInfo> deptInfoList = new ArrayList<>();
            for (int i = 0; i < MainApplication.orgList.size(); i++) {
                for (DepartmentInfo info : deptList) {
                    // The Long orgId is turned into a String to compare with orgList's ids; a null
                    // orgId becomes "null" and matches nothing.
                    if (TextUtils.equals(MainApplication.orgList.get(i).getOrgId(), "" + info.getOrgId())) {
                        deptInfoList.add(info);
                        break;
                    }
                }
            }
            return deptInfoList;
        }

        return deptList;
    }

    /**
     * 获取本地部门信息
     *
     * @param orgId        组织机构id
     * @param departmentId 部门的id
     * @return 部门信息，无则为null
     */
    public DepartmentInfo getDeptInfo(String orgId, String departmentId) {
        DepartmentInfo info = null;

        // If either id is empty, the method returns null without querying.
        if (TextUtils.isEmpty(departmentId) || TextUtils.isEmpty(orgId)) return info;
        List<DepartmentInfo> list = departmentInfoDao.queryBuilder().where(DepartmentInfoDao.Properties.OrgId.eq(orgId), DepartmentInfoDao.Properties.DepartmentId.eq(departmentId)).build().list();
        if (list != null && list.size() > 0) return list.get(0);
        return info;
    }

    /**
     * 获取当前部门是否是我所在的部门
     *
     * @param context
     * @param departid 部门的id
     * @return
     */
    public boolean isHaveMe(Context context, String departid) throws Exception {
        // Once MainApplication.k has entries, the answer comes from it with no database access. If
        // the person has no department rows, it stays empty and the query runs on every call.
        if (MainApplication.k.size() != 0) {
            return MainApplication.k.contains(departid);
        }
        // Requires MainApplication.currentPerson to be set; the query is by the current person's
        // profileId.
        List<OrgMembDept> list = OrgMembDeptDaoImp.getInstance(context).getOrgMembDeptId(String.valueOf(MainApplication.currentPerson.getProfileId()));
        if (list == null || list.size() == 0) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            // Adds each own department and then its ancestors, so departid matches any department
            // above the user. For example, with 12 under 5 under 0, k gains "12", "0", "5".
            MainApplication.k.add(String.valueOf(list.get(i).getDepartmentId()));
            getDeptInfoParentId(list.get(i).getDepartmentId());
        }
        if (MainApplication.k.size() != 0) {
            return MainApplication.k.contains(departid);
        }
        return false;
    }

    /**
     * 根据部门ID递归收集所有上级部门ID到 MainApplication.k
     *
     * @param departmentId
     */
    public void getDeptInfoParentId(Long departmentId) {
        DepartmentInfo info = null;

        List<DepartmentInfo> list = departmentInfoDao.queryBuilder().where(DepartmentInfoDao.Properties.DepartmentId.eq(departmentId)).build().list();
        if (list != null && list.size() > 0) {
            info = list.get(0);
        }

        if (info != null) {
            Long deptId = info.getParentId();
            if (deptId != null) {
                // Recursion stops at a parentId of 0 or at a departmentId with no row; parent
                // links that form a loop would recurse until StackOverflowError.
                if (deptId != 0)
                    getDeptInfoParentId(deptId);
                // Added after the recursion returns, so higher ancestors go in first; the root
                // marker 0 itself is also added.
                MainApplication.k.add(String.valueOf(deptId));
            }
        }

    }

    /**
     * 获取某组织机构的下部门信息
     *
     * @param orgId 组织机构id
     * @return List<DepartmentInfos>
     */
    public List<DepartmentInfo> getDeptInfos(String orgId) {
        // Null only for an empty orgId; otherwise returns the query result, which may be an empty
        // list, unlike getAllByOrgId.
        if (TextUtils.isEmpty(orgId)) return null;
        return departmentInfoDao.queryBuilder().where(DepartmentInfoDao.Properties.OrgId.eq(orgId)).build().list();
    }

    /**
     * 更新组织信息
     *
     * @param newOrgInfo 用于更新的部门信息
     */
    public void updateWithProfileId(List<DepartmentInfo> newOrgInfo, List<DepartmentInfo> add, List<DepartmentInfo> updata) {
        // Matches each incoming row on departmentId plus orgId, updates the stored row or inserts
        // a new one, and records the entity in updata or add. Either list may be null to skip
        // recording, and each row is written as its own statement.
        if (newOrgInfo == null || newOrgInfo.size() == 0) return;
        for (DepartmentInfo info : newOrgInfo) {
            List<DepartmentInfo> list = departmentInfoDao
                    .queryBuilder()
                    .where(DepartmentInfoDao.Properties.DepartmentId.eq(info.getDepartmentId()), DepartmentInfoDao.Properties.OrgId.eq(info.getOrgId()))
                    .build()
                    .list();

            DepartmentInfo infos = null;
            if (list != null && list.size() > 0) {
                infos = list.get(0);
            }

            if (infos != null) {
                info.setId(infos.getId());
                departmentInfoDao.update(info);
                if (updata != null)
                    updata.add(info);
            } else {
                departmentInfoDao.insert(info);
                if (add != null)
                    add.add(info);
            }
        }
    }

    /**
     * 根据部门ID和组织ID删除
     *
     * @param list
     */
    public void deleteWithProfileId(List<DepartmentInfo> list) {
        if (list == null || list.size() == 0) return;
        for (DepartmentInfo info : list) {
            // Matches on both departmentId and orgId, unlike deleteWithDeptId, which ignores
            // orgId.
            departmentInfoDao.queryBuilder().where(DepartmentInfoDao.Properties.DepartmentId.eq(info.getDepartmentId()), DepartmentInfoDao.Properties.OrgId.eq(info.getOrgId())).buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * Appends the department and then each ancestor, nearest first, to the caller's non-null list;
     * for 12 under 5 under 0 it yields [12, 5], and 0 is never looked up.
     */
    public void getAllDeptInfo(Long departmentId, List<DepartmentInfo> list) {
        DepartmentInfo departmentInfo = null;

        List<DepartmentInfo> deptList = departmentInfoDao.queryBuilder().where(DepartmentInfoDao.Properties.DepartmentId.eq(departmentId)).build().list();
        if (deptList != null && deptList.size() > 0) {
            departmentInfo = deptList.get(0);
        }

        if (departmentInfo != null) {
            Long parentId = departmentInfo.getParentId();
            list.add(departmentInfo);
            if (parentId != null && parentId != 0)
                getAllDeptInfo(parentId, list);
        }
    }
}

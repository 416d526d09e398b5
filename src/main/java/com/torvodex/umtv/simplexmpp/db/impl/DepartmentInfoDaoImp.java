/*
 * Stores, updates, deletes and queries department rows through the greenDAO DepartmentInfoDao
 * taken from the account session that AccountDBManager provides. A single shared instance is
 * created lazily by getInstance, and init drops it so the next getInstance builds a new one with a
 * new DAO. Upserts match stored rows on DepartmentId, or on DepartmentId plus OrgId, then copy the
 * stored row Id onto the incoming object so update overwrites that row. isHaveMe,
 * getDeptInfoParentId and getAllDeptInfo climb the ParentId chain recursively until a parent of 0
 * or a department that is not stored.
 */
package com.torvodex.umtv.simplexmpp.db.impl;

import android.content.Context;
import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.AccountDBManager;
import com.torvodex.umtv.simplexmpp.db.account.DepartmentInfo;
import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;
import com.torvodex.umtv.simplexmpp.db.account.OrgMembDept;
import com.torvodex.umtv.simplexmpp.db.gen.account.DepartmentInfoDao;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.XmppManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;
import org.greenrobot.greendao.Property;

/**
 * 部门管理
 *
 */
public class DepartmentInfoDaoImp {

    /**
     * Cached instance whose DAO stays bound to the session it was built with until init clears it.
     */
    private static DepartmentInfoDaoImp instance = null;

    /**
     * Synchronized so that concurrent first calls build only one instance; ctx is used only on
     * that first build and is ignored afterwards.
     */
    public static synchronized DepartmentInfoDaoImp getInstance(Context ctx) throws UnloginException, AccountException {
        if (instance == null) {
            instance = new DepartmentInfoDaoImp(ctx);
        }
        return instance;
    }


    /**
     * Set once in the constructor from the account DaoSession.
     */
    private DepartmentInfoDao departmentInfoDao;

    /**
     * 构造方法
     *
     * @param ctx
     * @throws AccountException
     * @throws UnloginException
     */
    private DepartmentInfoDaoImp(Context ctx) throws UnloginException, AccountException {
        // UnloginException or AccountException from the manager propagate out of getInstance,
        // leaving instance null.
        AccountDBManager manager = AccountDBManager.newInstance(ctx);
        departmentInfoDao = manager.getAccountDaoSession(ctx).getDepartmentInfoDao();
    }

    /**
     * Callers that already hold the old instance keep using its old DAO; only later getInstance
     * calls get a fresh one.
     */
    public static synchronized void init() {
        instance = null;
    }

    /**
     * 添加部门
     *
     * @param departmentInfo
     * @return 插入的行id，参数为空时返回-1
     */
    public long addDepartmentInfo(DepartmentInfo departmentInfo) {
        if (departmentInfo == null) {
            return -1;
        }

        // Returns the row id that greenDAO assigns on insert.
        long _id = departmentInfoDao.insert(departmentInfo);

        return _id;
    }

    /**
     * 添加部门
     *
     * @param departmentInfos
     */
    public void addDepartMentInfos(List<DepartmentInfo> departmentInfos) {
        if (departmentInfos == null || departmentInfos.size() == 0) {
            return;
        }
        // All entries are inserted in one transaction.
        departmentInfoDao.insertInTx(departmentInfos);
    }

    /**
     * 根据id删除
     *
     * @param id
     */
    public void deleteDepartMentInfoById(long id) {
        QueryBuilder<DepartmentInfo> qb = departmentInfoDao.queryBuilder();
        // Matches the row primary key Id, not DepartmentId; entities already cached by the session
        // are not detached.
        qb.where(DepartmentInfoDao.Properties.Id.eq(Long.valueOf(id))).buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * 删除列表中的部门
     *
     * @param departmentInfos
     */
    public void deleteWithDeptByList(List<DepartmentInfo> departmentInfos) {
        if (departmentInfos == null
                || departmentInfos.size() == 0) {
            return;
        }

        // deleteInTx removes rows by each entity's key Id in one transaction.
        departmentInfoDao.deleteInTx(departmentInfos);
    }

    /**
     * 删除指定组织的部门
     *
     * @param orgId 组织的Id
     */
    public void deleteDepartMentInfoByOrgId(String orgId) {
        QueryBuilder<DepartmentInfo> qb = departmentInfoDao.queryBuilder();
        qb.where(DepartmentInfoDao.Properties.OrgId.eq(orgId)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }


    /**
     * 清除部门相关的数据
     *
     * @param addresss
     */
    public void delteDepartMentInfos(List<DepartmentInfo> addresss) {
        if (addresss == null
                || addresss.size() == 0) {
            return;
        }

        // Same effect as deleteWithDeptByList: rows are removed by their key Id.
        departmentInfoDao.deleteInTx(addresss);
    }


    /**
     * 根据部门id删除部门
     *
     * @param departmentIns
     */
    public void deleteWithDeptId(List<DepartmentInfo> departmentIns) {
        if (departmentIns == null || departmentIns.size() == 0) {
            return;
        }

        // One delete statement per entry, not one transaction; each removes every row with that
        // DepartmentId, whatever its OrgId.
        for (DepartmentInfo department : departmentIns) {
            QueryBuilder<DepartmentInfo> qb = departmentInfoDao.queryBuilder();
            qb.where(DepartmentInfoDao.Properties.DepartmentId.eq(Long.valueOf(department.getDepartmentId()))).buildDelete().
                    executeDeleteWithoutDetachingEntities();
        }

    }

    /**
     * 清除所有
     */
    public void deleteAll() {
        departmentInfoDao.deleteAll();
    }

    /*
    * 删除特定条件的部门
    *
    * */
    public void deleteWithByDeptId(Long deptId) {
        // Only the first row with this DepartmentId is deleted, by its key; other rows with the
        // same DepartmentId remain.
        DepartmentInfo dePartMent = getDepartmentInfosById(deptId);
        if (dePartMent != null) {
            departmentInfoDao.delete(dePartMent);
        }

    }


    /**
     * 更新指定的部门
     *
     * @param departmentInfo
     */
    public void updateDepartmentInfo(DepartmentInfo departmentInfo) {
        if (departmentInfo == null) {
            return;
        }
        // Matches on DepartmentId alone, so a department from another org with the same
        // DepartmentId would be the row overwritten.
        DepartmentInfo contactEntity1 = getDepartmentInfosById(departmentInfo.getDepartmentId());
        if (contactEntity1 == null) {
            //数据库中不存在该部门 直接添加
            departmentInfoDao.insert(departmentInfo);
        } else {
            // Copying the stored Id makes update target the existing row instead of the incoming
            // object's own key.
            departmentInfo.setId(contactEntity1.getId());
            departmentInfoDao.update(departmentInfo);
        }

    }

    /**
     * 更新指定的部门列表
     *
     * @param departmentInfos
     */
    public void updateDepartmentInfos(List<DepartmentInfo> departmentInfos) {
        if (departmentInfos == null
                || departmentInfos.size() == 0) {
            return;
        }

        // updateInTx relies on every entity already carrying its row Id.
        departmentInfoDao.updateInTx(departmentInfos);
    }

    /**
     * @param departMentId 获取id
     * @return
     */
    public DepartmentInfo getDepartmentInfosById(long departMentId) {
        QueryBuilder<DepartmentInfo> qb = departmentInfoDao.queryBuilder();
        // If several rows share the DepartmentId, the first one the query returns is used.
        List<DepartmentInfo> departmentInfos = qb.where(DepartmentInfoDao.Properties.DepartmentId.eq(Long.valueOf(departMentId))).build().list();
        if (departmentInfos == null
                || departmentInfos.size() == 0) {
            return null;
        }
        return departmentInfos.get(0);
    }

    /**
     * 拿到所有部门
     *
     * @return
     */
    public List<DepartmentInfo> getAll() {
        List<DepartmentInfo> departmentInfos = departmentInfoDao.loadAll();
        return departmentInfos;
    }

    /***
     * 根据组织id拿到所有的部门信息
     */
    public List<DepartmentInfo> getAllByOrgId(Long orgId) {
        QueryBuilder<DepartmentInfo> qb = departmentInfoDao.queryBuilder();
        List<DepartmentInfo> departmentInfos = qb.where(DepartmentInfoDao.Properties.OrgId.eq(orgId)).build().list();
        if (departmentInfos == null
                || departmentInfos.size() == 0) {
            // Returns null, not an empty list, when the org has no departments.
            return null;
        }

        return departmentInfos;
    }

    /**
     * 查询部门的直接子部门，按权重排序
     *
     * @param departmentInfo
     * @return
     */
    public List<DepartmentInfo> getAllDeptByDept(DepartmentInfo departmentInfo) {
        // Direct children are rows of the same org whose ParentId equals this department's
        // DepartmentId, ordered by ascending Weight; null when there are none.
        List<DepartmentInfo> departmentInfos = departmentInfoDao.queryBuilder()
                .where(DepartmentInfoDao.Properties.OrgId.eq(Long.valueOf(departmentInfo.getOrgId())),DepartmentInfoDao.Properties.ParentId.eq(Long.valueOf(departmentInfo.getDepartmentId())))
                .orderAsc(DepartmentInfoDao.Properties.Weight).build().list();
        if (departmentInfos == null
                || departmentInfos.size() == 0) {
            return null;
        }
        return departmentInfos;
    }

    /**
     * 查询所在组织的最顶级部门，即parentId等于0的部门
     *
     * @param orgs
     * @return
     */
    public List<DepartmentInfo> getAllRootDept(List<OrgInfo> orgs) {

        // Roots of all orgs are loaded, ordered by Weight; orgs is used only to reorder them
        // below.
        List<DepartmentInfo> departmentInfos = departmentInfoDao.queryBuilder().where(DepartmentInfoDao.Properties.ParentId.eq(Long.valueOf(0L))).orderAsc(DepartmentInfoDao.Properties.Weight).build().list();
        if (departmentInfos == null
                || departmentInfos.size() == 0) {
            return null;
        }

        List<DepartmentInfo> newDepartMents = new ArrayList<>();
        if (departmentInfos != null && departmentInfos.size() > 0) {
            for (DepartmentInfo departmentInfo : departmentInfos) {
                // Drops entries equal, by DepartmentInfo.equals, to one already kept.
                if (!newDepartMents.contains(departmentInfo)) {
                    newDepartMents.add(departmentInfo);
                }
            }
            // departmentInfos is reused as the empty output list for the org-ordered result.
            departmentInfos = new ArrayList<>();
        }


        // Reordering happens only when there is one root per org; e.g. 3 orgs and 2 roots returns
        // the two roots in weight order.
        if (orgs == null || orgs.size() != newDepartMents.size()) {
            return newDepartMents;
        }

        // 按组织列表的顺序排列顶级部门
        for (int i = 0; i < orgs.size(); i++) {
            for (DepartmentInfo department : newDepartMents) {
                // OrgId is turned into text with "" so it compares with the String org id.
                if (TextUtils.equals(orgs.get(i).getOrgId(), "" + department.getOrgId())) {
                    if (department != null && !departmentInfos.contains(department)) {
                        departmentInfos.add(department);
                    }
                    break;
                }
            }
        }


        return departmentInfos;
    }

    /**
     * 根据组织ID和部门ID获取部门对象
     *
     * @param orgId
     * @param deptId
     * @return
     */
    public DepartmentInfo getDeptInfo(String orgId, String deptId) {

        // Null or empty ids give null without a query.
        if (TextUtils.isEmpty(deptId) || TextUtils.isEmpty(orgId)) {
            return null;
        }

        DepartmentInfo temp = null;
        List<DepartmentInfo> departmentInfos = departmentInfoDao.queryBuilder()
                .where(DepartmentInfoDao.Properties.OrgId.eq(orgId)
                        ,DepartmentInfoDao.Properties.DepartmentId.eq(deptId)).build().list();
        if (departmentInfos != null
                && departmentInfos.size() > 0) {
            temp = departmentInfos.get(0);
        }

        return temp;
    }

    /**
     * 判断parentId是否为自己所在部门或其上级部门，parentIds为空时先收集这些部门id
     *
     * @return
     */
    public boolean isHaveMe(Context mContext, String parentId, List<String> parentIds) throws Exception {
        // A non-empty parentIds acts as a cache filled by an earlier call, so the answer comes
        // without touching the database; pass an empty list to collect.
        if (parentIds.size() != 0) {
            return parentIds.contains(parentId);
        }
        // The current XMPP profile id selects this user's department memberships.
        String xmppProodileId = XmppManager.getInstance().getProfileId();
        //根据id拿到deptId
        List<OrgMembDept> orgMembDeptList = OrgMembDeptDaoImp.getInstance(mContext).getOrgMembDeptId("" + xmppProodileId);
        if (orgMembDeptList == null || orgMembDeptList.size() == 0) {
            return false;
        }
        // Each membership adds its own id, then its ancestors; e.g. department 12 with parent 5,
        // whose parent is 0, yields ["12", "0", "5"].
        for (int i = 0; i < orgMembDeptList.size(); i++) {
            parentIds.add("" + orgMembDeptList.get(i).getDepartmentId());
            getDeptInfoParentId(orgMembDeptList.get(i).getDepartmentId(), parentIds);
        }

        // Reached when no department id could be collected.
        if (parentIds.size() == 0) {
            return false;
        }
        return parentIds.contains(parentId);
    }

    /**
     * 查询自己存在父id数组
     *
     * @param deptId
     * @param parentId
     */
    public void getDeptInfoParentId(Long deptId, List<String> parentId) {
        DepartmentInfo departmentInfo = null;
        // Relies on the ParentId chain ending at 0 or at a department not stored; each parent id,
        // including the 0, is appended after the recursive call, so ancestors come out root first.
        List<DepartmentInfo> departmentInfos = departmentInfoDao.queryBuilder().where(DepartmentInfoDao.Properties.DepartmentId.eq(deptId)).build().list();
        if (departmentInfos != null && departmentInfos.size() > 0) {
            departmentInfo = departmentInfos.get(0);
        }
        if (departmentInfo != null) {
            Long pDeptId = departmentInfo.getParentId();
            if (pDeptId != null) {
                // Long compared with int unboxes, so this is a numeric test for the top level.
                if (pDeptId != 0) {
                    getDeptInfoParentId(pDeptId, parentId);
                }
                parentId.add("" + pDeptId);
            }
        }
    }

    /*
    * 根据orgID 查找部门
    *
    * */

    public List<DepartmentInfo> getDeptInfos(String orgID) {
        if (TextUtils.isEmpty(orgID)) {
            return null;
        }
        // Unlike getAllByOrgId, no match gives the query's empty list, not null.
        List<DepartmentInfo> departmentInfos = departmentInfoDao.queryBuilder().where(DepartmentInfoDao.Properties.OrgId.eq(orgID)).build().list();
        return departmentInfos;

    }


    /**
     * 根据组织id和部门id更新本地的DepartmentInfo
     *
     * @param newDepartments 新增或更新的部门获取
     * @param addTs          新增的部门对象集合
     * @param updateTs       更新的部门对象集合
     */
    public void updateWithProfileId(List<DepartmentInfo> newDepartments, List<DepartmentInfo> addTs, List<DepartmentInfo> updateTs) {

        if (newDepartments == null
                || newDepartments.size() == 0) {
            return;
        }

        // Each department is matched on DepartmentId and OrgId; a match is updated with its stored
        // Id and reported in updateTs, otherwise it is inserted and reported in addTs. Either list
        // may be null to skip reporting; the loop is not one transaction.
        for (DepartmentInfo department : newDepartments) {
            DepartmentInfo departmentInfo = null;
            List<DepartmentInfo> departmentInfos = departmentInfoDao.queryBuilder()
                    .where(DepartmentInfoDao.Properties.DepartmentId.eq(Long.valueOf(department.getDepartmentId())),DepartmentInfoDao.Properties.OrgId.eq(Long.valueOf(department.getOrgId()))).build().list();
            if (departmentInfos != null && departmentInfos.size() > 0) {
                departmentInfo = departmentInfos.get(0);
            }


            if (departmentInfo != null) {
                department.setId(departmentInfo.getId());
                departmentInfoDao.update(department);

                if (updateTs != null) {
                    updateTs.add(department);
                }
            } else {
                departmentInfoDao.insert(department);
                if (addTs != null) {
                    addTs.add(department);
                }
            }
        }
    }


    /**
     * 删除指定的部门信息
     *
     * @param departMentWithProfileId
     */
    public void deleteWithProfileId(List<DepartmentInfo> departMentWithProfileId) {
        if (departMentWithProfileId == null
                || departMentWithProfileId.size() == 0) {
            return;
        }

        for (DepartmentInfo departmentInfo : departMentWithProfileId) {
            // Deletes every row matching both the DepartmentId and the OrgId of the entry.
            departmentInfoDao.queryBuilder().where(DepartmentInfoDao.Properties.DepartmentId.eq(Long.valueOf(departmentInfo.getDepartmentId())),DepartmentInfoDao.Properties.OrgId.eq(Long.valueOf(departmentInfo.getOrgId()))).buildDelete().
                    executeDeleteWithoutDetachingEntities();
        }

    }

    /**
     * 递归获取部门及其所有上级部门
     *
     * @param deptId
     * @param departMentInfosNew
     */
    public void getAllDeptInfo(Long deptId, List<DepartmentInfo> departMentInfosNew) {
        //根据deptId进行查询
        DepartmentInfo departmentInfo = null;
        // Collects the department and then its ancestors, nearest first; e.g. 12 with parent 5
        // with parent 0 gives [dept12, dept5], and nothing is added for 0.
        List<DepartmentInfo> departmentInfos = departmentInfoDao.queryBuilder().where(DepartmentInfoDao.Properties.DepartmentId.eq(deptId)).build().list();
        if (departmentInfos != null && departmentInfos.size() > 0) {
            departmentInfo = departmentInfos.get(0);
        }
        if (departmentInfo != null) {
            Long parentId = departmentInfo.getParentId();
            // Added before recursing, so order is child first, the reverse of getDeptInfoParentId.
            departMentInfosNew.add(departmentInfo);
            if (parentId != null) {
                if (parentId != 0) {
                    getAllDeptInfo(parentId, departMentInfosNew);
                }
            }

        }
    }

}

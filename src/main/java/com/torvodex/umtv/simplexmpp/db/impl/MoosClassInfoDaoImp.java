/*
 * Keeps the account database's class records in step with incoming data, through a lazily created
 * singleton around the greenDAO MoosClassInfoDao; init clears the instance so the next getInstance
 * rebuilds it. A class is identified by the pair of class id and school id. The upsert methods
 * look a record up by that pair, copy the stored primary key onto the incoming object and update,
 * or insert when no row matches. The single-record and batch deletes remove rows by the same pair,
 * while other methods delete or list by school or read one class by class id alone.
 */
package com.torvodex.umtv.simplexmpp.db.impl;

import android.content.Context;
import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.AccountDBManager;
import com.torvodex.umtv.simplexmpp.db.account.MoosClassInfo;
import com.torvodex.umtv.simplexmpp.db.gen.account.MoosClassInfoDao;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

public class MoosClassInfoDaoImp {

    /**
     * Null until the first getInstance call and again after init.
     */
    private static MoosClassInfoDaoImp instance;
    private MoosClassInfoDao moosClassInfoDao;

    private MoosClassInfoDaoImp(Context ctx) throws UnloginException, AccountException {
        // Failures in the session lookup surface from getInstance as UnloginException or
        // AccountException, and instance stays null.
        moosClassInfoDao = AccountDBManager.newInstance(ctx).getAccountDaoSession(ctx).getMoosClassInfoDao();
    }


    public synchronized static MoosClassInfoDaoImp getInstance(Context ctx)
            throws UnloginException, AccountException {
        // Built under the class lock, so concurrent first calls create only one instance; ctx is
        // used only for that first build.
        if (instance == null) {
            instance = new MoosClassInfoDaoImp(ctx);
        }
        return instance;
    }

    public static synchronized void init() {
        // Only forgets the instance; the next getInstance binds to the account session that is
        // current then.
        instance = null;
    }


    /**
     * 更新或插入班级;
     * 验证标准: 班级id 和学校id
     *
     * @param classInfos
     * @param insertedList
     * @param updatedList
     */
    public void updateWithClassId(List<MoosClassInfo> classInfos, List<MoosClassInfo> insertedList,
                                  List<MoosClassInfo> updatedList) {
        if (classInfos == null || classInfos.size() == 0) {
            return;
        }
        // Each element costs one query and one write, and none of them share a transaction, so a
        // failure midway leaves the earlier elements stored.
        for (MoosClassInfo moosClassInfo : classInfos) {
            // The two where conditions are ANDed, so a row matches only when both its class id and
            // its school id are equal.
            List<MoosClassInfo> moosClassInfos = moosClassInfoDao.queryBuilder().
                    where(MoosClassInfoDao.Properties.ClassId.eq(moosClassInfo.getClassId()),MoosClassInfoDao.Properties.SchoolId.eq(moosClassInfo.getSchoolId())).build().list();

            MoosClassInfo info = null;
            if (moosClassInfos != null && moosClassInfos.size() > 0) {
                info = moosClassInfos.get(0);
            }

            // A match copies the stored primary key so that update rewrites that row. For example,
            // incoming (c1, s1) with a stored row of id 7 becomes an update of row 7 and goes to
            // updatedList.
            if (info != null) {
                // 手动更改 id , 使之和原记录 id 一致
                moosClassInfo.setId(info.getId());
                moosClassInfoDao.update(moosClassInfo);
                if (updatedList != null) {
                    updatedList.add(moosClassInfo);
                }
            } else {
                moosClassInfoDao.insert(moosClassInfo);
                // The collectors are optional; null skips recording. insert has already set the
                // new row id on the object.
                if (insertedList != null) {
                    insertedList.add(moosClassInfo);
                }
            }
        }
    }


    /**
     * 更新或者插入一个班级
     * 验证标准: 学校id 和班级id
     *
     * @param classInfo
     */
    public void updateWithClass(MoosClassInfo classInfo) {
        if (classInfo == null) {
            return;
        }
        // Unlike updateWithClassId, an empty school id or class id makes this a no-op, and nothing
        // is reported back to the caller.
        if (TextUtils.isEmpty(classInfo.getSchoolId()) || TextUtils.isEmpty(classInfo.getClassId())) {
            return;
        }
        MoosClassInfo info = null;
        List<MoosClassInfo> groupInfo2 = moosClassInfoDao.queryBuilder()
                .where(MoosClassInfoDao.Properties.SchoolId.eq(classInfo.getSchoolId()),MoosClassInfoDao.Properties.ClassId.eq(classInfo.getClassId())).build().list();
        if (groupInfo2 != null && groupInfo2.size() > 0) {
            info = groupInfo2.get(0);
        }
        if (info != null) {
            classInfo.setId(info.getId());
            moosClassInfoDao.update(classInfo);
        } else {
            moosClassInfoDao.insert(classInfo);
        }
    }

    /**
     * 批量删除
     *
     * @param classInfos
     */
    public void deleteById(List<MoosClassInfo> classInfos) {
        if (classInfos == null || classInfos.size() <= 0) {
            return;
        }
        // Each pair is removed with its own SQL delete. Ids are not checked for emptiness here,
        // unlike in the two-string overload.
        for (MoosClassInfo classInfo : classInfos) {
            moosClassInfoDao.queryBuilder()
                    .where(MoosClassInfoDao.Properties.ClassId.eq(classInfo.getClassId()),MoosClassInfoDao.Properties.SchoolId.eq(classInfo.getSchoolId()))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }


    /**
     * 删除一个班级
     *
     * @param classInfo
     */
    public void deleteById(MoosClassInfo classInfo) {
        if (classInfo == null) {
            return;
        }
        // Matching is by the pair rather than by primary key, so the object need not carry a
        // stored id.
        moosClassInfoDao.queryBuilder()
                .where(MoosClassInfoDao.Properties.ClassId.eq(classInfo.getClassId()),MoosClassInfoDao.Properties.SchoolId.eq(classInfo.getSchoolId()))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 删除班级
     *
     * @param shcoolId
     * @param classId
     */
    public void deleteById(String shcoolId, String classId) {
        if (TextUtils.isEmpty(shcoolId) || TextUtils.isEmpty(classId)) {
            return;
        }
        // This delete runs as SQL without detaching entities, so objects already loaded stay in
        // the session's identity cache.
        moosClassInfoDao.queryBuilder().where(MoosClassInfoDao.Properties.ClassId.eq(classId),MoosClassInfoDao.Properties.SchoolId.eq(shcoolId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 根据学校id 删除班级
     *
     * @param schoolId
     */
    public void deleteByShoolId(String schoolId) {
        if (TextUtils.isEmpty(schoolId)) {
            return;
        }
        moosClassInfoDao.queryBuilder()
                .where(MoosClassInfoDao.Properties.SchoolId.eq(schoolId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 删除所有的班级
     */
    public void deleteAll() {
        moosClassInfoDao.deleteAll();
    }

    /**
     * 根据班级id 获取班级
     *
     * @param classId
     * @return
     */
    public MoosClassInfo getClassInfoById(String classId) {
        // Matches on class id only, so if several schools share a class id, the first row listed
        // is returned.
        List<MoosClassInfo> classInfos = moosClassInfoDao.queryBuilder()
                .where(MoosClassInfoDao.Properties.ClassId.eq(classId)).build().list();
        if (classInfos != null && classInfos.size() > 0) {
            return classInfos.get(0);
        }
        return null;
    }

    /**
     * 获取某个学校所有的班级信息
     *
     * @param schoolId
     * @return
     */
    public List<MoosClassInfo> getAllClassBySchoolId(String schoolId) {
        // Returns the query's list as given, without turning an empty result into null.
        List<MoosClassInfo> classInfos = moosClassInfoDao.queryBuilder()
                .where(MoosClassInfoDao.Properties.SchoolId.eq(schoolId)).build().list();
        return classInfos;
    }

    /**
     * 获取所有的班级
     *
     * @return
     */
    public List<MoosClassInfo> getAllClasses() {
        return moosClassInfoDao.loadAll();
    }

}

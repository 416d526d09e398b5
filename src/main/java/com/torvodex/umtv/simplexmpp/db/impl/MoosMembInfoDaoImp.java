/*
 * Stores class membership records in the account database through a lazily created singleton
 * around the greenDAO MoosMemberInfoDao; init clears the instance so the next getInstance rebuilds
 * it. A member record is identified by the triple of class member id, class id and school id. The
 * upserts look a record up by that triple, reuse the stored primary key to update, or insert
 * otherwise, and the per-record deletes match the same triple. Profile id ties records to a user
 * and drives the lookups and the in-school and in-class checks, while the searchMember overloads
 * match a keyword against the name and its two spelling columns.
 */
package com.torvodex.umtv.simplexmpp.db.impl;

import android.content.Context;
import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.AccountDBManager;
import com.torvodex.umtv.simplexmpp.db.account.MoosMemberInfo;
import com.torvodex.umtv.simplexmpp.db.gen.account.MoosMemberInfoDao;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import java.util.List;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class MoosMembInfoDaoImp {

    /**
     * Null until the first getInstance call and again after init.
     */
    private static MoosMembInfoDaoImp instance;
    private MoosMemberInfoDao moosMembInfoDao;

    private MoosMembInfoDaoImp(Context ctx) throws UnloginException, AccountException {
        // Exceptions from the session lookup propagate out of getInstance and leave instance null,
        // so a later call retries.
        moosMembInfoDao = AccountDBManager.newInstance(ctx).getAccountDaoSession(ctx).getMoosMemberInfoDao();
    }


    public synchronized static MoosMembInfoDaoImp getInstance(Context ctx)
            throws UnloginException, AccountException {
        // Under the class lock, concurrent first calls build only one instance; ctx is used only
        // for that first build.
        if (instance == null) {
            instance = new MoosMembInfoDaoImp(ctx);
        }
        return instance;
    }

    public static synchronized void init() {
        // Drops only the cached reference; stored rows are not touched.
        instance = null;
    }


    /**
     * 更新或者插入成员
     * 校验标准：成员id、班级id、学校id
     *
     * @param memberInfos
     * @param insertedList
     * @param updatedList
     */
    public void updateWithMemberId(List<MoosMemberInfo> memberInfos, List<MoosMemberInfo> insertedList,
                                   List<MoosMemberInfo> updatedList) {
        if (memberInfos == null || memberInfos.size() == 0) {
            return;
        }
        // Every element is looked up and written separately, outside any transaction, so a failure
        // partway leaves the earlier members stored.
        for (MoosMemberInfo moosMemberInfo : memberInfos) {
            // All three where conditions are ANDed, so a stored row matches only when member id,
            // class id and school id all equal the incoming ones.
            List<MoosMemberInfo> moosMemberInfos = moosMembInfoDao.queryBuilder().
                    where(MoosMemberInfoDao.Properties.ClassMemberId.eq(moosMemberInfo.getClassMemberId()),MoosMemberInfoDao.Properties.ClassId.eq(moosMemberInfo.getClassId()),
                            MoosMemberInfoDao.Properties.SchoolId.eq(moosMemberInfo.getSchoolId())).build().list();

            MoosMemberInfo info = null;
            if (moosMemberInfos != null && moosMemberInfos.size() > 0) {
                info = moosMemberInfos.get(0);
            }

            // A match copies the stored primary key onto the incoming object so that update
            // overwrites that row. For example, a stored row with id 12 for the same triple is
            // rewritten in place, and the object goes to updatedList.
            if (info != null) {
                // 手动更改 id , 使之和原记录 id 一致
                moosMemberInfo.setId(info.getId());
                moosMembInfoDao.update(moosMemberInfo);
                if (updatedList != null) {
                    updatedList.add(moosMemberInfo);
                }
            } else {
                // insert sets the new id on the object, which insertedList then receives if it is
                // not null.
                moosMembInfoDao.insert(moosMemberInfo);
                if (insertedList != null) {
                    insertedList.add(moosMemberInfo);
                }
            }
        }
    }


    /**
     * 更新或者插入一个学生成员；
     * 校验标准：成员id、班级id、学校id
     *
     * @param memberInfo
     */
    public void updateWithMember(MoosMemberInfo memberInfo) {
        if (memberInfo == null) {
            return;
        }
        // A missing part of the triple makes this a no-op, whereas the batch version runs its
        // query even with empty ids.
        if (TextUtils.isEmpty(memberInfo.getSchoolId()) || TextUtils.isEmpty(memberInfo.getClassId())
                || TextUtils.isEmpty(memberInfo.getClassMemberId())) {
            return;
        }
        MoosMemberInfo info = null;
        List<MoosMemberInfo> memberInfo2 = moosMembInfoDao.queryBuilder()
                .where(MoosMemberInfoDao.Properties.ClassMemberId.eq(memberInfo.getClassMemberId()),MoosMemberInfoDao.Properties.ClassId.eq(memberInfo.getClassId()),
                        MoosMemberInfoDao.Properties.SchoolId.eq(memberInfo.getSchoolId())).build().list();
        if (memberInfo2 != null && memberInfo2.size() > 0) {
            info = memberInfo2.get(0);
        }
        if (info != null) {
            memberInfo.setId(info.getId());
            moosMembInfoDao.update(memberInfo);
        } else {
            moosMembInfoDao.insert(memberInfo);
        }

    }

    /**
     * 删除成员；
     *
     * @param memberInfos
     */
    public void deleteById(List<MoosMemberInfo> memberInfos) {
        if (memberInfos == null || memberInfos.size() <= 0) {
            return;
        }
        for (MoosMemberInfo memberInfo : memberInfos) {
            // Each element gets its own SQL delete by the triple; already-loaded entities are not
            // detached from the session cache.
            moosMembInfoDao.queryBuilder()
                    .where(MoosMemberInfoDao.Properties.ClassMemberId.eq(memberInfo.getClassMemberId()),MoosMemberInfoDao.Properties.ClassId.eq(memberInfo.getClassId()),
                            MoosMemberInfoDao.Properties.SchoolId.eq(memberInfo.getSchoolId()))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * 删除一个成员
     *
     * @param MemberInfo
     */
    public void deleteById(MoosMemberInfo MemberInfo) {
        if (MemberInfo == null) {
            return;
        }
        // Matching is by the triple, so the object need not carry a primary key.
        moosMembInfoDao.queryBuilder()
                .where(MoosMemberInfoDao.Properties.ClassMemberId.eq(MemberInfo.getClassMemberId()),MoosMemberInfoDao.Properties.ClassId.eq(MemberInfo.getClassId()),
                        MoosMemberInfoDao.Properties.SchoolId.eq(MemberInfo.getSchoolId()))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 根据班级id删除某个班级的所有成员
     *
     * @param classId
     */
    public void deleteByClassId(String classId) {
        if (TextUtils.isEmpty(classId)) {
            return;
        }
        // Removes every member with this class id in all schools, because school id is not part of
        // the condition.
        moosMembInfoDao.queryBuilder().where(MoosMemberInfoDao.Properties.ClassId.eq(classId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 根据学校id 批量删除成员
     *
     * @param schoolId
     */
    public void deleteBySchoolId(String schoolId) {
        if (TextUtils.isEmpty(schoolId)) {
            return;
        }
        // Removes every member of the school, whichever class each belongs to.
        moosMembInfoDao.queryBuilder().where(MoosMemberInfoDao.Properties.SchoolId.eq(schoolId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 删除所有成员
     */
    public void deleteAll() {
        moosMembInfoDao.deleteAll();
    }

    /**
     * 根据用户不动通信id 获取信息
     *
     * @param pid
     * @return
     */
    public List<MoosMemberInfo> getMembInfoByProfileId(String pid) {
        // An empty profile id returns null without a query. A profile id can match several rows
        // and all are returned, while no match yields null rather than an empty list.
        if (TextUtils.isEmpty(pid)) {
            return null;
        }
        List<MoosMemberInfo> memberInfos = moosMembInfoDao.queryBuilder()
                .where(MoosMemberInfoDao.Properties.ProfileId.eq(pid)).build().list();
        if (memberInfos == null || memberInfos.size() == 0) {
            return null;
        }
        return memberInfos;
    }

    /**
     * 根据成员id 和班级id获取成员信息
     *
     * @param pid
     * @param classId
     * @return
     */
    public MoosMemberInfo getMemberInfoById(String pid, String classId) {
        // pid is matched against ProfileId, not ClassMemberId, and limit(1) stops at the first
        // matching row.
        List<MoosMemberInfo> memberInfos = moosMembInfoDao.queryBuilder().
                where(MoosMemberInfoDao.Properties.ClassId.eq(classId),MoosMemberInfoDao.Properties.ProfileId.eq(pid)).limit(1).build().list();
        if (memberInfos == null || memberInfos.size() == 0) {
            return null;
        }
        return memberInfos.get(0);
    }

    /**
     * 判断某个用户是否在某个学校中
     *
     * @param pid
     * @param schoolId
     * @return
     */
    public boolean isInSchool(String pid, String schoolId) {
        // Existence check: limit(1) fetches at most one row, and any row with this school id and
        // profile id means true.
        List<MoosMemberInfo> memberInfos = moosMembInfoDao.queryBuilder().
                where(MoosMemberInfoDao.Properties.SchoolId.eq(schoolId),MoosMemberInfoDao.Properties.ProfileId.eq(pid)).limit(1).build().list();
        if (memberInfos == null || memberInfos.size() == 0) {
            return false;
        }
        return true;
    }

    /**
     * 判断用户是否已经在班级中
     *
     * @param pid
     * @param classId
     * @return
     */
    public boolean isInClass(String pid, String classId) {
        // The same existence check as isInSchool, keyed by class id instead.
        List<MoosMemberInfo> memberInfos = moosMembInfoDao.queryBuilder().
                where(MoosMemberInfoDao.Properties.ClassId.eq(classId),MoosMemberInfoDao.Properties.ProfileId.eq(pid)).limit(1).build().list();
        if (memberInfos == null || memberInfos.size() == 0) {
            return false;
        }
        return true;
    }


    /**
     * 搜索成员
     *
     * @param keyword
     * @param count
     * @return
     */
    public List<MoosMemberInfo> searchMember(String keyword, int count) {
        // An empty keyword returns null, which also keeps keyword.substring(0, 1) below from
        // failing.
        if (TextUtils.isEmpty(keyword)) {
            return null;
        }
        QueryBuilder queryBuilder = moosMembInfoDao.queryBuilder();
        // A count of 0 or below means no limit. No orderBy is set, so rows come back in whatever
        // order the database gives.
        if (count > 0) {
            queryBuilder.limit(count);
        }
        // The filter is Name LIKE %k% OR PyjcName LIKE %k% OR (PyName LIKE %k% AND PyjcName LIKE
        // %c%), where c is the keyword's first character. For example, keyword "li" gives the
        // patterns "%li%" and "%l%".
        queryBuilder.whereOr(MoosMemberInfoDao.Properties.Name
                        .like("%" + keyword + "%"),
                MoosMemberInfoDao.Properties.PyjcName
                        .like("%" + keyword + "%"),queryBuilder.and(MoosMemberInfoDao.Properties.PyName
                                .like("%" + keyword + "%"),
                        MoosMemberInfoDao.Properties.PyjcName
                                .like("%" + keyword.substring(0, 1) + "%")));

        Query query = queryBuilder.build();
        return query.list();
    }

    /**
     * 搜索成员
     *
     * @param keyword
     * @param profileIds
     * @param count
     * @return
     */
    public List<MoosMemberInfo> searchMember(String keyword, List<String> profileIds, int count) {
        if (TextUtils.isEmpty(keyword)) {
            return null;
        }
        QueryBuilder queryBuilder = moosMembInfoDao.queryBuilder();
        if (count > 0) {
            queryBuilder.limit(count);
        }
        // ProfileId IN profileIds is a fourth alternative inside the same OR group. A row whose
        // profile id is listed therefore matches whether or not any name column contains the
        // keyword.
        queryBuilder.whereOr(MoosMemberInfoDao.Properties.Name
                        .like("%" + keyword + "%"),
                MoosMemberInfoDao.Properties.PyjcName
                        .like("%" + keyword + "%"),queryBuilder.and(MoosMemberInfoDao.Properties.PyName
                                .like("%" + keyword + "%"),
                        MoosMemberInfoDao.Properties.PyjcName
                                .like("%" + keyword.substring(0, 1) + "%")), MoosMemberInfoDao.Properties.ProfileId.in(profileIds));

        Query query = queryBuilder.build();
        return query.list();
    }

    /**
     * 搜索成员
     *
     * @param keyword
     * @param profileIds
     * @param offset
     * @param limit
     * @return
     */
    public List<MoosMemberInfo> searchMember(String keyword, List<String> profileIds, int offset, int limit) {
        if (TextUtils.isEmpty(keyword)) {
            return null;
        }
        QueryBuilder queryBuilder = moosMembInfoDao.queryBuilder();
        // Paging applies only when limit is positive and offset is not negative, and offset is
        // never set without limit. Offset 20 with limit 10 returns the 21st to 30th matches;
        // otherwise all matches come back.
        if (limit > 0 && offset >= 0) {
            queryBuilder.offset(offset).limit(limit);
        }
        // Uses the same OR group as the count overload, including the profile id alternative.
        queryBuilder.whereOr(MoosMemberInfoDao.Properties.Name
                        .like("%" + keyword + "%"),
                MoosMemberInfoDao.Properties.PyjcName
                        .like("%" + keyword + "%"),queryBuilder.and(MoosMemberInfoDao.Properties.PyName
                                .like("%" + keyword + "%"),
                        MoosMemberInfoDao.Properties.PyjcName
                                .like("%" + keyword.substring(0, 1) + "%")), MoosMemberInfoDao.Properties.ProfileId.in(profileIds));

        Query query = queryBuilder.build();
        return query.list();
    }

    /**
     * 搜索成员
     *
     * @param keyword
     * @param offset
     * @param limit
     * @return
     */
    public List<MoosMemberInfo> searchMember(String keyword, int offset, int limit) {
        if (TextUtils.isEmpty(keyword)) {
            return null;
        }
        QueryBuilder queryBuilder = moosMembInfoDao.queryBuilder();
        // Same paging rule as the profileIds overload; for example, offset 0 with limit 15 returns
        // the first 15 matches.
        if (limit > 0 && offset >= 0) {
            queryBuilder.offset(offset).limit(limit);
        }
        // Unlike the profileIds overloads, only the three name columns take part in the match.
        queryBuilder.whereOr(MoosMemberInfoDao.Properties.Name
                        .like("%" + keyword + "%"),
                MoosMemberInfoDao.Properties.PyjcName
                        .like("%" + keyword + "%"),queryBuilder.and(MoosMemberInfoDao.Properties.PyName
                                .like("%" + keyword + "%"),
                        MoosMemberInfoDao.Properties.PyjcName
                                .like("%" + keyword.substring(0, 1) + "%")));

        Query query = queryBuilder.build();
        return query.list();
    }

    /**
     * 获取班级中所有的成员
     *
     * @param classId
     * @return
     */
    public List<MoosMemberInfo> getAllMemberByClassId(String classId) {
        // Returns the query's list as given, with no null conversion when the class has no
        // members.
        List<MoosMemberInfo> memberInfos = moosMembInfoDao.queryBuilder().where(MoosMemberInfoDao.Properties.ClassId
                .eq(classId)).build().list();
        return memberInfos;
    }

    /**
     * 根据 profileId 和 classId 确定成员
     *
     * @param profileId
     * @param classId
     * @return
     */
    public MoosMemberInfo queryMoosMember(String profileId, String classId) {
        // Matches the same way as getMemberInfoById but without limit(1), so all matching rows are
        // loaded before the first is taken.
        List<MoosMemberInfo> moosMembInfo2 = moosMembInfoDao.queryBuilder()
                .where(MoosMemberInfoDao.Properties.ProfileId.eq(profileId),MoosMemberInfoDao.Properties.ClassId.eq(classId))
                .build().list();
        if (moosMembInfo2 != null && moosMembInfo2.size() > 0) {
            return moosMembInfo2.get(0);
        }
        return null;
    }

}

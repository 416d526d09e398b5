/*
 * Wraps the greenDAO PersonInfoDao taken from the current account's DAO session in a lazily built,
 * class-wide singleton, and offers lookups, keyword searches, deletes and upserts on PersonInfo
 * rows. getInstance creates the object on first use and init discards it, so the DAO is fetched
 * again on the next getInstance call. Single-row lookups return the first matching row or null.
 * Several list queries return null rather than an empty list when their input is empty. The upsert
 * methods find an existing row by profile id, copy its primary key onto the incoming entity and
 * update it, otherwise they insert.
 */
package com.torvodex.umtv.simplexmpp.db.impl;

import java.util.Set;
import android.content.Context;
import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.AccountDBManager;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.gen.account.PersonInfoDao;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * 用户用来操作PersonInfo表的dao
 */
public class PersonInfoDaoImp {
    private PersonInfoDao personInfoDao;
    /**
     * Only getInstance assigns it and only init clears it, both under the class lock, so at most
     * one construction runs at a time.
     */
    private static PersonInfoDaoImp instance;

    /**
     * If AccountDBManager.newInstance(context).getAccountDaoSession(context) throws UnloginException or AccountException, nothing is stored
     * in instance, so the next getInstance call tries again.
     */
    private PersonInfoDaoImp(Context context) throws UnloginException, AccountException {
        this.personInfoDao = AccountDBManager.newInstance(context).getAccountDaoSession(context).getPersonInfoDao();
    }

    /**
     * Returns the cached instance. The context is used only when one has to be built, so later
     * calls with another context still get the first instance.
     */
    public static synchronized PersonInfoDaoImp getInstance(Context context) throws UnloginException, AccountException {
        if (instance == null) {
            instance = new PersonInfoDaoImp(context);
        }
        return instance;
    }

    /**
     * Clears only the cached reference; the database and DAO are untouched, and the next
     * getInstance call looks up the DAO session again.
     */
    public static synchronized void init() {
        instance = null;
    }

    //根据jid获取PersonInfo
    public PersonInfo getPersonInfoByJid(String jid) {
        PersonInfo personInfo = null;
        if (!TextUtils.isEmpty(jid)) {
            // Keeps the first row in whatever order the database returns it; other rows with the
            // same jid are ignored.
            List<PersonInfo> list = personInfoDao.queryBuilder().where(PersonInfoDao.Properties.Jid.eq(jid)).build().list();
            if (list != null && list.size() != 0) {
                personInfo = list.get(0);
            }
        }
        return personInfo;
    }

    /**
     * 根据profileId获取PersonInfo
     * @param profileId
     * @return
     */
    public PersonInfo getPersonInfoByprofileId(String profileId) {
        PersonInfo personInfo = null;
        if (!TextUtils.isEmpty(profileId)) {
            List<PersonInfo> list = personInfoDao.queryBuilder().where(PersonInfoDao.Properties.ProfileId.eq(profileId)).build().list();
            if (list != null && list.size() != 0) {
                personInfo = list.get(0);
            }
        }
        return personInfo;
    }

    public PersonInfo getPersonInfoByPhone(String mobile) {
        PersonInfo personInfo = null;
        if (!TextUtils.isEmpty(mobile)) {
            List<PersonInfo> list = personInfoDao.queryBuilder().where(PersonInfoDao.Properties.Mobile.eq(mobile)).build().list();
            if (list != null && list.size() != 0) {
                personInfo = list.get(0);
            }
        }
        return personInfo;
    }

    //查询所有的PersonInfo
    public List<PersonInfo> getAllPersonInfo() {
        return personInfoDao.loadAll();
    }

    //根据jids查询所有的PersonInfo
    public List<PersonInfo> getAllPersonInfoByJids(List<String> jids) {
        List<PersonInfo> list = null;
        if (jids != null && jids.size() != 0) {
            list = personInfoDao.queryBuilder().where(PersonInfoDao.Properties.Jid.in(jids)).build().list();
            // An empty result is turned into null, so callers must check for null rather than for
            // an empty list.
            if (list == null || list.size() == 0) {
                list = null;
            }
        }
        return list;
    }

    //根据jid删除单个参与人信息,删除成功后不会从缓存中删除,而是重新执行了SQL语句
    public void deletePersonInfoByJid(String jid) {
        if (!TextUtils.isEmpty(jid)) {
            // Deletes straight through SQL; PersonInfo objects the DAO has already loaded are not
            // detached from its identity scope and stay in memory.
            personInfoDao.queryBuilder().where(PersonInfoDao.Properties.Jid.eq(jid)).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    //根据profileid删除单个参与人信息
    public void deletePersonInfoByProfileId(String profileId) {
        if (!TextUtils.isEmpty(profileId)) {
            personInfoDao.queryBuilder().where(PersonInfoDao.Properties.ProfileId.eq(profileId)).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    //删除单个参与人信息
    public void deletePersonInfo(PersonInfo personInfo) {
        if (personInfo != null) {
            // greenDAO deletes by the entity's primary key, so the object must carry the id it was
            // loaded or inserted with.
            personInfoDao.delete(personInfo);
        }
    }

    //删除传人的多个参与人信息
    public void deletePersonInfos(List<PersonInfo> personInfos) {
        if (personInfos != null && personInfos.size() != 0) {
            personInfoDao.deleteInTx(personInfos);
        }
    }

    //删除所有参与人信息
    public void deleteAll() {
        personInfoDao.deleteAll();
    }

    //添加个人用户参与人信息 返回添加的personInfo的id
    public long addPersonInfo(PersonInfo personInfo) {
        // -1 comes back when personInfo is null, so callers can tell nothing was inserted;
        // otherwise insert returns the new row id.
        long id = -1;
        if (personInfo != null) {
            id = personInfoDao.insert(personInfo);
        }
        return id;
    }

    //添加多个个人用户参与人信息
    public void addPersonInfos(List<PersonInfo> personInfoList) {
        if (personInfoList != null && personInfoList.size() != 0) {
            personInfoDao.insertInTx(personInfoList);
        }
    }

    //更新多条数据
    public void updatePersonInfos(List<PersonInfo> personInfos) {
        if (personInfos != null && personInfos.size() != 0) {
            personInfoDao.updateInTx(personInfos);
        }
    }

    public void updateDepartmentInfo(PersonInfo personInfo) {
        if (personInfo != null) {
            // String concatenation turns the profile id into text for the lookup; an empty profile
            // id makes getPersonInfoByprofileId return null, so the entity is inserted as a new
            // row.
            PersonInfo department_p = getPersonInfoByprofileId("" + personInfo.getProfileId());
            if (null == department_p) {
                personInfoDao.insert(personInfo);
            } else {
                // Copying the stored primary key makes the update overwrite that row: a stored row
                // with id 7 and profile id p1, plus an incoming entity with profile id p1, gives
                // an update of row 7 with the incoming values.
                personInfo.setId(department_p.getId());
                personInfoDao.update(personInfo);
            }
        }
    }

    //跟新多条个人用户的参与人信息
    //group_ps 表示需要更新的数据
    //group_ps_insert 表示内部需要插入的数据
    //group_ps_update 表示内部需要更新的数据
    public void updateWithProfileId(List<PersonInfo> group_ps, List<PersonInfo> group_ps_insert, List<PersonInfo> group_ps_update) {
        if (group_ps != null && group_ps.size() != 0) {
            for (PersonInfo gp : group_ps) {
                PersonInfo new_gp = null;
                // Each element costs its own query and write, with no surrounding transaction.
                Query<PersonInfo> query = personInfoDao.queryBuilder().where(PersonInfoDao.Properties.ProfileId.eq(gp.getProfileId())).build();
                List<PersonInfo> list = query.list();
                if (list != null && list.size() > 0) {
                    new_gp = list.get(0);
                }

                // Each insert happens before the next element is looked up. So a profile id that
                // appears twice in group_ps is inserted once, then updated, and lands in both
                // output lists.
                if (new_gp != null) {//更新
                    gp.setId(new_gp.getId());
                    personInfoDao.update(gp);
                    if (group_ps_update != null) {
                        group_ps_update.add(gp);
                    }
                } else {//插入
                    personInfoDao.insert(gp);
                    if (group_ps_insert != null) {
                        group_ps_insert.add(gp);
                    }
                }
            }
        }
    }

    //根据profileId删除
    public void deleteWithProfileId(List<PersonInfo> group_ps) {
        if (group_ps != null && group_ps.size() != 0) {
            for (PersonInfo gp : group_ps) {
                // One delete statement per element, keyed only by profile id, so every row with
                // that profile id goes, and cached entities are not detached.
                personInfoDao.queryBuilder().where(PersonInfoDao.Properties.ProfileId.eq(gp.getProfileId())).buildDelete().executeDeleteWithoutDetachingEntities();
            }
        }
    }

    public List<PersonInfo> searchWithLimit(String key, int limit) {
        List<PersonInfo> list = null;
        if(!TextUtils.isEmpty(key)){
            QueryBuilder<PersonInfo> qb = personInfoDao.queryBuilder();
            // A limit of zero or less adds no LIMIT clause, so all matches come back.
            if(limit>0){
                qb.limit(limit);
            }
            // Matches rows where Name, Mobile or NameSortKey1 contains the key, or where
            // NameSortKey2 contains it and NameSortKey1 contains its first character. For key
            // "zs", that last branch needs NameSortKey2 with "zs" and NameSortKey1 with "z".
            // Results are ordered by Name and the limit applies after that ordering.
            list = qb.whereOr(PersonInfoDao.Properties.Name.like("%"+key+"%")
                        ,PersonInfoDao.Properties.Mobile.like("%"+key+"%")
                        ,PersonInfoDao.Properties.NameSortKey1.like("%"+key+"%")
                        ,qb.and(PersonInfoDao.Properties.NameSortKey2.like("%"+key+"%")
                        ,PersonInfoDao.Properties.NameSortKey1.like("%"+key.substring(0,1)+"%")))
                    .orderAsc(PersonInfoDao.Properties.Name)
                    .build().list();
        }
        return list;
    }

    // 根据关键字 查询
    public List<PersonInfo> searchByKeyword(String key) {
        // Unlike the other search methods there is no input check and no limit, and only Name is
        // matched.
        List<PersonInfo> list = personInfoDao.queryBuilder().where(PersonInfoDao.Properties.Name.like("%"+key+"%")).orderAsc(PersonInfoDao.Properties.Name).build().list();
        return list;
    }

    /**
     * 根据jids 查询limit个人员
     * @param limit
     * @param jids
     * @return
     */
    public List<PersonInfo> searchWithLimit(int limit, List<String> jids) {
        List<PersonInfo> list = null;
        if(jids!=null && jids.size()!=0){
            QueryBuilder<PersonInfo> qb = personInfoDao.queryBuilder();
            if(limit>0){
                qb.limit(limit);
            }
            // The result is null, not an empty list, when jids is null or empty; an empty match
            // from the database is returned as is.
            list = qb.where(PersonInfoDao.Properties.Jid.in(jids))
                    .orderAsc(PersonInfoDao.Properties.Name).build().list();
        }
        return list;
    }

    // 根据手机号查询
    public List<PersonInfo> searchByMobile(String mobile) {
        List<PersonInfo> list = null;
        if (!TextUtils.isEmpty(mobile)) {
            // Substring match on Mobile with no ordering or limit; a partial number such as 138
            // matches every mobile containing it.
            list = personInfoDao.queryBuilder().where(PersonInfoDao.Properties.Mobile.like("%" + mobile + "%")).build().list();
        }
        return list;
    }

    /**
     * The given profiles left every Moos class: a person known only through Moos is removed, any
     * other loses its Moos flag.
     */
    public void initPersonInfoByDeleteMoos(Set<String> profileIds) {
        if (profileIds == null || profileIds.size() == 0) {
            return;
        }
        for (String profileId : profileIds) {
            // Goes through getPersonInfoByprofileId, so an empty id is skipped and only the first
            // row with that profile id is changed.
            PersonInfo personInfo = getPersonInfoByprofileId(profileId);
            if (personInfo == null) {
                continue;
            }
            if (personInfo.getOnlymoos() == 1) {
                personInfoDao.delete(personInfo);
            } else {
                personInfo.setMoos(0);
                personInfoDao.update(personInfo);
            }
        }
    }
}

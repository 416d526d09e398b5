/*
 * Keeps one shared access object over the generated school-info DAO of the account database and
 * uses it to insert, look up, upsert and delete school rows. getInstance builds the object on its
 * first call from the account session that is open at that moment. init clears it, so the next
 * getInstance binds to whatever session is current then. Lookups, upserts and deletes match rows
 * by the school id column, not by the row key. The upserts copy the stored row key onto the
 * incoming object before they update.
 */
package com.torvodex.umtv.simplexmpp.db.impl;

import android.content.Context;
import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.AccountDBManager;
import com.torvodex.umtv.simplexmpp.db.account.MoosSchoolInfo;
import com.torvodex.umtv.simplexmpp.db.gen.account.MoosSchoolInfoDao;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import java.util.List;

import org.apache.log4j.Logger;

public class MoosSchoolInfoDaoImp {

    Logger logger = Logger.getLogger(MoosSchoolInfoDaoImp.class);

    /**
     * Holds the DAO of the account session that was open when it was created, until init clears
     * it.
     */
    private static MoosSchoolInfoDaoImp instance;

    private MoosSchoolInfoDao moosSchoolInfoDao;

    private MoosSchoolInfoDaoImp(Context context) throws UnloginException, AccountException {
        moosSchoolInfoDao = AccountDBManager.newInstance(context).getAccountDaoSession(context).getMoosSchoolInfoDao();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. If the account manager
     * throws, the exception propagates and the field stays null.
     */
    public static synchronized MoosSchoolInfoDaoImp getInstance(Context context) throws UnloginException, AccountException {
        if (null == instance) instance = new MoosSchoolInfoDaoImp(context);
        return instance;
    }

    public static synchronized void init() {
        instance = null;
    }


    /**
     * Returns the row id that insert produces, or -1 for null input.
     */
    public long addSchoolInfo(MoosSchoolInfo info) {
        if (null == info) return -1L;
        logger.info("moosnotice  addSchoolInfo  "+info.getSchoolId());
        return moosSchoolInfoDao.insert(info);
    }

    /**
     * A null or empty list does nothing; otherwise every entry is inserted in a single
     * transaction.
     */
    public void addSchoolInfos(List<MoosSchoolInfo> schoolInfos) {
        if (null != schoolInfos && schoolInfos.size() > 0) {
            logger.info("moosnotice  addSchoolInfos  "+schoolInfos.size());
            moosSchoolInfoDao.insertInTx(schoolInfos);
        } else return;
    }

    public List<MoosSchoolInfo> getAllSchool() {

        return moosSchoolInfoDao.queryBuilder().list();
    }


    /**
     * When several rows share the school id, only the first is returned; it returns null when
     * nothing matches.
     */
    public MoosSchoolInfo getSchoolById(String id) {

        List<MoosSchoolInfo> list = moosSchoolInfoDao.queryBuilder().where(MoosSchoolInfoDao.Properties.SchoolId.eq(id)).build().list();
        if (null != list && list.size() > 0) return list.get(0);
        return null;
    }


    /**
     * Updates existing schools (matched by school id) or inserts new ones;
     * inserted entries go to addList, updated entries to updateList.
     */
    public void updateWithSchoolId(List<MoosSchoolInfo> schoolInfos, List<MoosSchoolInfo> addList, List<MoosSchoolInfo> updateList) {
        logger.info("moosnotice  updateWithSchoolId  ");
        if (null == schoolInfos || schoolInfos.size() == 0) return;
        // Each entry costs one query plus one write, with no enclosing transaction. For incoming
        // ids A and B where only A is stored, A is updated and added to updateList, and B is
        // inserted and added to addList.
        for (MoosSchoolInfo schoolInfo : schoolInfos) {
            List<MoosSchoolInfo> schools = moosSchoolInfoDao.queryBuilder().where(MoosSchoolInfoDao.Properties.SchoolId.eq(schoolInfo.getSchoolId())).build().list();
            MoosSchoolInfo db_school = null;
            if (null != schools && schools.size() > 0) db_school = schools.get(0);
            if (null != db_school) {
                // Copying the stored key makes update hit the existing row rather than whatever
                // key the incoming object carried.
                schoolInfo.setId(db_school.getId());
                moosSchoolInfoDao.update(schoolInfo);
                if (null != updateList)
                    updateList.add(schoolInfo);

            } else {
                moosSchoolInfoDao.insert(schoolInfo);
                if (null != addList)
                    addList.add(schoolInfo);
            }
        }
    }


    public void updateWithSchool(MoosSchoolInfo moosSchoolInfo) {
        logger.info("moosnotice  updateWithSchool  ");
        // Unlike the list variant, this skips an entry with an empty school id.
        if (null == moosSchoolInfo || TextUtils.isEmpty(moosSchoolInfo.getSchoolId())) return;

        List<MoosSchoolInfo> schools = moosSchoolInfoDao.queryBuilder().where(MoosSchoolInfoDao.Properties.SchoolId.eq(moosSchoolInfo.getSchoolId())).build().list();
        MoosSchoolInfo db_school = null;
        if (null != schools && schools.size() > 0) db_school = schools.get(0);
        if (null != db_school) {
            moosSchoolInfo.setId(db_school.getId());
            moosSchoolInfoDao.update(moosSchoolInfo);
        } else {
            moosSchoolInfoDao.insert(moosSchoolInfo);
        }
    }

    public void deleteById(List<MoosSchoolInfo> schoolInfos) {

        if (null != schoolInfos && schoolInfos.size() > 0) {

            for (MoosSchoolInfo schoolInfo : schoolInfos) {

                // This removes every row carrying the school id, including duplicates. Entities
                // that are already loaded are not detached, so cached copies can outlive the rows.
                moosSchoolInfoDao.queryBuilder()
                        .where(MoosSchoolInfoDao.Properties.SchoolId.eq(schoolInfo.getSchoolId())).buildDelete().executeDeleteWithoutDetachingEntities();
            }
        } else return;
    }

    public void deleteById(MoosSchoolInfo schoolInfo) {
        if (null == schoolInfo) return;
        moosSchoolInfoDao.queryBuilder()
                .where(MoosSchoolInfoDao.Properties.SchoolId.eq(schoolInfo.getSchoolId())).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void deleteById(String schoolId) {
        if (TextUtils.isEmpty(schoolId)) return;
        moosSchoolInfoDao.queryBuilder()
                .where(MoosSchoolInfoDao.Properties.SchoolId.eq(schoolId)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void deleteAll() {

        // Clears the whole table, whatever the school ids.
        moosSchoolInfoDao.deleteAll();
    }

}

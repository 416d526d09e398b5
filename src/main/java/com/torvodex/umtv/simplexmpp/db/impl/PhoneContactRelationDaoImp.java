/*
 * Reads and writes PhoneContactRelation rows through the account DaoSession, held in a singleton
 * that init clears. Rows are found by ProfileID or by the pair of contactId and mobile.
 * updateLocalPhoneContactData uses that pair lookup to decide between inserting and updating. The
 * bulk add and update methods run in one transaction each and skip null or empty lists. Removal
 * goes by contactId, and search matches part of the mobile number.
 */
package com.torvodex.umtv.simplexmpp.db.impl;

import android.content.Context;
import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.AccountDBManager;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContactRelation;
import com.torvodex.umtv.simplexmpp.db.gen.account.PhoneContactRelationDao;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * 用来操作PhoneContactRelation表的dao：本地通讯录号码与平台账号的对应关系
 */
public class PhoneContactRelationDaoImp {
    private PhoneContactRelationDao phoneContactRelationDao;
    private static PhoneContactRelationDaoImp instance;

    private PhoneContactRelationDaoImp(Context context) throws UnloginException, AccountException {
        this.phoneContactRelationDao = AccountDBManager.newInstance(context).getAccountDaoSession(context).getPhoneContactRelationDao();
    }

    /**
     * A constructor failure leaves instance null, so the next call retries.
     */
    public static synchronized PhoneContactRelationDaoImp getInstance(Context context) throws UnloginException, AccountException {
        if (instance == null) {
            instance = new PhoneContactRelationDaoImp(context);
        }
        return instance;
    }

    /**
     * Forces the next getInstance to take the DAO from the account session current at that time.
     */
    public static synchronized void init() {
        instance = null;
    }

    public void deleteAll() {
        phoneContactRelationDao.deleteAll();
    }

    // 获取所有对应关系
    public List<PhoneContactRelation> getAllPhoneContactRelation() {
        return phoneContactRelationDao.loadAll();
    }

    // 获取有ProfileID（已是平台用户）的对应关系
    public List<PhoneContactRelation> getPhoneContactRelationByProfile() {
        // Keeps only rows whose ProfileID column is not NULL.
        return phoneContactRelationDao.queryBuilder().where(PhoneContactRelationDao.Properties.ProfileID.isNotNull()).build().list();
    }

    public PhoneContactRelation getPhoneContactRelationByProfileId(String profileId) {
        if (TextUtils.isEmpty(profileId)) {
            return null;
        }
        // An empty or null profileId returns null before querying. Among duplicates, the first row
        // wins.
        List<PhoneContactRelation> list = phoneContactRelationDao.queryBuilder().where(PhoneContactRelationDao.Properties.ProfileID.eq(profileId)).build().list();
        return list.size() == 0 ? null : list.get(0);
    }

    public PhoneContactRelation getPhoneContactRelationByContactId(String contactId, String mobile) {
        if (TextUtils.isEmpty(contactId) || TextUtils.isEmpty(mobile)) {
            return null;
        }
        // Both conditions must hold, so a contact row with the right contactId but a different
        // mobile does not match.
        List<PhoneContactRelation> list = phoneContactRelationDao.queryBuilder().where(PhoneContactRelationDao.Properties.ContactId.eq(contactId),
                PhoneContactRelationDao.Properties.Mobile.eq(mobile)).build().list();
        return list.size() == 0 ? null : list.get(0);
    }

    // 添加多条对应关系
    public void addPhoneContactDatas(List<PhoneContactRelation> relations) {
        if (relations != null && relations.size() != 0) {
            // insertInTx writes the whole list in one transaction.
            phoneContactRelationDao.insertInTx(relations);
        }
    }

    // 更新多条对应关系
    public void updatePhoneContactRelations(List<PhoneContactRelation> relations) {
        if (relations != null && relations.size() != 0) {
            phoneContactRelationDao.updateInTx(relations);
        }
    }

    // 更新单条对应关系，按contactId和号码匹配，不存在时插入
    public void updateLocalPhoneContactData(PhoneContactRelation relation) {
        if (relation == null) {
            return;
        }
        // If contactId or mobile is empty the lookup returns null, so such a relation is always
        // inserted as a new row.
        PhoneContactRelation old = getPhoneContactRelationByContactId(relation.getContactId(), relation.getMobile());
        if (old == null) {
            phoneContactRelationDao.insert(relation);
        } else {
            // Copying the matched row's id makes update rewrite that row rather than insert
            // another.
            relation.setId(old.getId());
            phoneContactRelationDao.update(relation);
        }
    }

    // 删除这些联系人（按contactId）的所有对应关系
    public void deleteWithContactIds(List<PhoneContactRelation> relations) {
        if (relations == null) {
            return;
        }
        for (PhoneContactRelation relation : relations) {
            if (relation != null && !TextUtils.isEmpty(relation.getContactId())) {
                // Deletes every row with this contactId, whatever its mobile. Each relation runs
                // its own delete outside a transaction, and a repeated contactId just deletes
                // nothing the second time. executeDeleteWithoutDetachingEntities leaves any
                // already loaded objects in the identity scope.
                phoneContactRelationDao.queryBuilder().where(PhoneContactRelationDao.Properties.ContactId.eq(relation.getContactId()))
                        .buildDelete().executeDeleteWithoutDetachingEntities();
            }
        }
    }

    // 按号码搜索，limit小于等于0时不限制
    public List<PhoneContactRelation> searchWithLimit(String key, int limit) {
        // An empty key returns null, not an empty list, so callers must check for null.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        QueryBuilder<PhoneContactRelation> qb = phoneContactRelationDao.queryBuilder();
        // For example, limit 20 caps the result at 20 rows, while 0 or a negative value adds no
        // limit.
        if (limit > 0) {
            qb.limit(limit);
        }
        // The key is wrapped as %key%, so it matches anywhere in the number. Any % or _ inside the
        // key itself also acts as a LIKE wildcard.
        return qb.where(PhoneContactRelationDao.Properties.Mobile.like("%" + key + "%")).build().list();
    }
}

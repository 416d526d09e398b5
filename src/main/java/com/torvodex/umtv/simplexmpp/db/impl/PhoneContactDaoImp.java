/*
 * Wraps the account session's PhoneContactDao and PhoneContactRelationDao in a lazily built
 * class-wide singleton, which init resets. It looks contacts up by mobile, by mobile and name, by
 * profile id or by contact id, and lists them by anchor date or by profile presence. Upserts go by
 * mobile plus name or by contact id. Rows whose Flag is "-1" are left out of the profile and
 * contact-id listings. Sorted listings use PhoneContactFragment.ComparatorPhoneContact, and the
 * keyword search with a limit also fills each result's relations from the second DAO.
 */
package com.torvodex.umtv.simplexmpp.db.impl;

import android.content.Context;
import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.AccountDBManager;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;
import com.torvodex.umtv.simplexmpp.db.gen.account.PhoneContactDao;
import com.torvodex.umtv.simplexmpp.db.gen.account.PhoneContactRelationDao;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.view.fragment.PhoneContactFragment;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 用户用来操作PhoneContact表的dao
 */
public class PhoneContactDaoImp {
    private PhoneContactDao phoneContactDao;
    /**
     * Read only by searchWithLimit, to load each found contact's relation rows by ContactId.
     */
    private PhoneContactRelationDao phoneContactRelationDao;
    private static PhoneContactDaoImp instance;

    private PhoneContactDaoImp(Context context) throws UnloginException, AccountException {
            // If AccountDBManager.newInstance(context).getAccountDaoSession(context) throws, instance stays null and the next getInstance
            // call retries.
            this.phoneContactDao = AccountDBManager.newInstance(context).getAccountDaoSession(context).getPhoneContactDao();
            this.phoneContactRelationDao = AccountDBManager.newInstance(context).getAccountDaoSession(context).getPhoneContactRelationDao();
    }

    public static synchronized PhoneContactDaoImp getInstance(Context context) throws UnloginException, AccountException {
        if (instance == null) {
            instance = new PhoneContactDaoImp(context);
        }
        return instance;
    }

    /**
     * Clears only the cached reference; the next getInstance call fetches both DAOs again.
     */
    public static synchronized void init() {
        instance = null;
    }

    //根据手机号和姓名获取PhoneContact
    public PhoneContact getPhoneContactByMobile(String mobile,String name) {
        PhoneContact phoneContact = null;
        if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(name)) {
            // Both conditions must hold, so the same mobile under another name is not a match; the
            // first row is returned.
            List<PhoneContact> list = phoneContactDao.queryBuilder().where(PhoneContactDao.Properties.Mobile.eq(mobile),PhoneContactDao.Properties.Name.eq(name)).build().list();
            if (list != null && list.size() != 0) {
                phoneContact = list.get(0);
            }
        }
        return phoneContact;
    }
    public PhoneContact getPhoneContactByMobile(String mobile) {
        PhoneContact phoneContact = null;
        if (!TextUtils.isEmpty(mobile)) {
            // Matches on mobile alone; when several names share a number, whichever row the
            // database returns first wins.
            List<PhoneContact> list = phoneContactDao.queryBuilder().where(PhoneContactDao.Properties.Mobile.eq(mobile)).build().list();
            if (list != null && list.size() != 0) {
                phoneContact = list.get(0);
            }
        }
        return phoneContact;
    }
    //获取日期晚于lastAnchorDate的联系人，按日期升序
    public List<PhoneContact> getPhoneContactByLastAnchor(String lastAnchorDate) {
            // Rows whose Date is greater than the anchor, oldest first, so the last element
            // carries the newest date.
            List<PhoneContact> result = phoneContactDao.queryBuilder().where(PhoneContactDao.Properties.Date.gt(lastAnchorDate)).orderAsc(PhoneContactDao.Properties.Date).build().list();
            if(result==null){
                return null;
            }
            return result;
    }
//    获取有ProfileID且未删除的PhoneContact记录
    public List<PhoneContact> getPhoneContactByProfile() {
        // Flag "-1" rows are excluded; this is the same query getAllPhoneContactByNotDelete runs.
        List<PhoneContact> result = phoneContactDao.queryBuilder().where(PhoneContactDao.Properties.ProfileID.isNotNull(),PhoneContactDao.Properties.Flag.notEq("-1")).build().list();
        if(result==null){
            return null;
        }
        return result;
    }
    /**
     * 根据profileId查询联系人
     * @param profileId
     * @return
     */
    public PhoneContact getPhoneContactByProfileId(String profileId) {
        // There is no empty check on profileId here; the first non-flagged match or null is
        // returned.
        List<PhoneContact> result = phoneContactDao.queryBuilder().where(PhoneContactDao.Properties.ProfileID.eq(profileId),PhoneContactDao.Properties.Flag.notEq("-1")).build().list();
        if(result==null||result.size()==0){
            return null;
        }
        return result.get(0);
    }
    /**
     * 获取有ProfileID且未删除的PhoneContact记录，按数字、其他字符、字母和汉字分组后排序
     * @return
     */
    public List<PhoneContact> getAllPhoneContactByProfile() throws Exception {
        // list is the database result itself and is cleared and refilled below, so the returned
        // list is that same object.
        List<PhoneContact> list = getPhoneContactByProfile();// 从数据库里
        List<PhoneContact> listNum = new ArrayList<>();
        List<PhoneContact> listEng = new ArrayList<>();
        List<PhoneContact> listZh = new ArrayList<>();
        for (PhoneContact model : list) {
            if (model != null) {
                String key = model.getNameSortKey1();
                // When CommonUtils.isBlank(key) is true, the name stands in for both sort keys. This changes only
                // the loaded model; nothing is written back here.
                if (CommonUtils.isBlank(key)) {
                    key = model.getName();
                    model.setNameSortKey1(key);
                    model.setNameSortKey2(key);
                }
                // Grouping uses only the first character of the sort key. A key with no characters
                // matches no group, so that contact is not added back after the clear and is
                // missing from the result.
                char[] chars = key.toCharArray();
                if (chars.length > 0) {
                    String s = String.valueOf(chars[0]);
                    // A leading digit goes to listNum, and a leading ASCII letter or a character
                    // in the CJK range u4e00 to u9fa5 goes to listZh. Anything else, such as "#"
                    // or "@", goes to listEng. Example: "3M" goes to listNum, "Anna" to listZh and
                    // "#x" to listEng.
                    if (s.matches("[0-9]")) {
                        listNum.add(model);// 存数字
                        continue;
                    }
                    if (s.matches("[a-z]") || s.matches("[A-Z]") || s.matches("[\\u4e00-\\u9fa5]")) {
                        listZh.add(model);// 存字母和汉字
                    } else {
                        listEng.add(model);// 存其他字符
                    }
                }
            }
        }
        // Rebuilt as digits, then other characters, then letters and CJK.
        list.clear();// 清除所有
        list.addAll(listNum);// 添加数字部分
        list.addAll(listEng);// 添加其他字符部分
        list.addAll(listZh);// 添加字母和汉字部分
        // Collections.sort is stable, so the group order above only decides the order of contacts
        // the comparator ranks as equal.
        Collections.sort(list, new PhoneContactFragment.ComparatorPhoneContact());
        return list;
    }
    //获取所有PhoneContact记录
    public List<PhoneContact> getAllPhoneContact() {
        List<PhoneContact> list = phoneContactDao.loadAll();
        return list;
    }
    //获取有ProfileID的PhoneContact记录,不包含删除的PhoneContact
    public List<PhoneContact> getAllPhoneContactByNotDelete() {
        List<PhoneContact> result = phoneContactDao.queryBuilder().where(PhoneContactDao.Properties.ProfileID.isNotNull(),PhoneContactDao.Properties.Flag.notEq("-1")).build().list();
        if(result==null){
            return null;
        }
        return result;
    }
    //根据profileId删除单个联系人信息,删除成功后不会从缓存中删除,而是重新执行了SQL语句
    public void deletePhoneContactByProfileId(String profileId) {
        if (!TextUtils.isEmpty(profileId)) {
            // Deletes through SQL without detaching entities the DAO already holds in memory;
            // every row with that profile id goes.
            phoneContactDao.queryBuilder().where(PhoneContactDao.Properties.ProfileID.eq(profileId)).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }
    //删除传人的多个联系人信息
    public void deletePhoneContacts(List<PhoneContact> contacts) {
        if (contacts != null && contacts.size() != 0) {
            phoneContactDao.deleteInTx(contacts);
        }
    }
    //删除所有联系人信息
    public void deleteAll() {
        phoneContactDao.deleteAll();
    }
    //添加多个联系人信息
    public void addPhoneContacts(List<PhoneContact> contactList) {
        if (contactList != null && contactList.size() != 0) {
            phoneContactDao.insertInTx(contactList);
        }
    }
    /**
     * 插入本地联系人
     * @param contact
     */
    public void updateLocalPhoneContact(PhoneContact contact) {
        if(contact != null) {
            // The upsert key is mobile plus name: if either is empty the lookup returns null and
            // the contact is inserted as a new row.
            PhoneContact oc = getPhoneContactByMobile(contact.getMobile(), contact.getName());
            if (null == oc) {
                phoneContactDao.insert(contact);
            } else {
                // Copying the stored id makes the update overwrite that row: a stored row 12 with
                // mobile 5550100 and name A, plus an incoming contact with the same pair, rewrites
                // row 12.
                contact.setId(oc.getId());
                phoneContactDao.update(contact);
            }
        }
    }
    // 更新单个联系人
    public void insertPhoneContact(PhoneContact c){
        if(c != null) {
            // Runs an update by primary key and never inserts, so c must already carry its stored
            // id.
            phoneContactDao.update(c);
        }

    }
    // 更新多个联系人
    public void insertPhoneContacts(List<PhoneContact> cl){
        if(cl != null) {
            // Same as updatePhoneContacts except that an empty list still reaches updateInTx.
            phoneContactDao.updateInTx(cl);
        }

    }
    //更新多条数据
    public void updatePhoneContacts(List<PhoneContact> phoneContacts) {
        if (phoneContacts != null && phoneContacts.size() != 0) {
            phoneContactDao.updateInTx(phoneContacts);
        }
    }
    /**
     * 根据ContactId更新多条联系人信息
     * phoneContacts 表示需要更新的数据
     * phoneContacts_insert 表示内部需要插入的数据
     * phoneContacts_update 表示内部需要更新的数据
     * @param phoneContacts
     * @param phoneContacts_insert
     * @param phoneContacts_update
     */
    public void updateWithProfileId(List<PhoneContact> phoneContacts,List<PhoneContact> phoneContacts_insert,List<PhoneContact> phoneContacts_update) {
        if(phoneContacts!=null && phoneContacts.size()!= 0){
            for(PhoneContact gp:phoneContacts){
                PhoneContact new_gp = null;
                // Matching is on ContactId, and the first match supplies the id; otherwise the
                // contact is inserted. Each element costs its own query, with no surrounding
                // transaction. A ContactId repeated in the input is inserted once, then updated,
                // and lands in both output lists.
                Query<PhoneContact>query  = phoneContactDao.queryBuilder().where(PhoneContactDao.Properties.ContactId.eq(gp.getContactId())).build();
                List<PhoneContact> list = query.list();
                if(list != null && list.size()>0){
                    new_gp = list.get(0);
                }

                if(new_gp!=null){//更新
                    gp.setId(new_gp.getId());
                    phoneContactDao.update(gp);
                    if(phoneContacts_update!=null){
                        phoneContacts_update.add(gp);
                    }
                }else{//插入
                    phoneContactDao.insert(gp);
                    if(phoneContacts_insert!=null){
                        phoneContacts_insert.add(gp);
                    }
                }
            }
        }
    }
    //根据profileId删除
    public void deleteWithProfileId(List<PhoneContact> phoneContacts){
        if(phoneContacts!=null && phoneContacts.size()!= 0){
            for(PhoneContact gp:phoneContacts){
                // One delete statement per element keyed by ProfileID; cached entities are not
                // detached.
                phoneContactDao.queryBuilder().where(PhoneContactDao.Properties.ProfileID.eq(gp.getProfileID())).buildDelete().executeDeleteWithoutDetachingEntities();
            }
        }
    }

    /**
     * 搜索关键字查询
     * @param key
     * @param limit
     * @return
     */
    public List<PhoneContact> searchWithLimit(String key, int limit) {
        List<PhoneContact> list = null;
        if(!TextUtils.isEmpty(key)){
            QueryBuilder<PhoneContact> qb = phoneContactDao.queryBuilder();
            if(limit>0){
                qb.limit(limit);
            }
            // Matches when Name, AppName, Mobile or NameSortKey1 contains the key, or when
            // NameSortKey2 contains it and NameSortKey1 contains its first character. Results are
            // ordered by Name with the limit applied after ordering; a limit of zero or less means
            // none.
            list = qb.whereOr(PhoneContactDao.Properties.Name.like("%"+key+"%")
                            ,PhoneContactDao.Properties.AppName.like("%"+key+"%")
                            ,PhoneContactDao.Properties.Mobile.like("%"+key+"%")
                            ,PhoneContactDao.Properties.NameSortKey1.like("%"+key+"%")
                            ,qb.and(PhoneContactDao.Properties.NameSortKey2.like("%"+key+"%")
                            ,PhoneContactDao.Properties.NameSortKey1.like("%"+key.substring(0,1)+"%")))
                    .orderAsc(PhoneContactDao.Properties.Name)
                    .build().list();
            // Each contact carries its numbers, which the search's rows and cards read.
            for (PhoneContact contact : list) {
                // One relation query per result, so the limit also bounds this extra work.
                contact.setPhoneContactRelations(phoneContactRelationDao.queryBuilder()
                        .where(PhoneContactRelationDao.Properties.ContactId.eq(contact.getContactId())).build().list());
            }
        }
        return list;
    }

    // 根据关键字 查询
    public List<PhoneContact> searchByKeyword(String key) {
        List<PhoneContact> list = phoneContactDao.queryBuilder().where(PhoneContactDao.Properties.Name.like("%"+key+"%")).orderAsc(PhoneContactDao.Properties.Name).build().list();
        return list;
    }

    // 根据本地通讯录的contactId获取联系人
    public PhoneContact getPhoneContactByContactId(String contactId) {
        PhoneContact phoneContact = null;
        if (!TextUtils.isEmpty(contactId)) {
            List<PhoneContact> list = phoneContactDao.queryBuilder().where(PhoneContactDao.Properties.ContactId.eq(contactId)).build().list();
            if (list != null && list.size() != 0) {
                phoneContact = list.get(0);
            }
        }
        return phoneContact;
    }

    // 获取有contactId且未删除的联系人，按名字排序
    public List<PhoneContact> getAllPhoneContactByContactId() throws Exception {
        // ContactId present and Flag not "-1", sorted in memory with the fragment's comparator
        // rather than by SQL.
        List<PhoneContact> list = phoneContactDao.queryBuilder().where(PhoneContactDao.Properties.ContactId.isNotNull(), PhoneContactDao.Properties.Flag.notEq("-1")).build().list();
        Collections.sort(list, new PhoneContactFragment.ComparatorPhoneContact());
        return list;
    }
}

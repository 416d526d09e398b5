/*
 * Reads the device address book through ContactsContract, turns it into PhoneContact records
 * carrying phone relations, address, email, company and photo, and stores the differences against
 * the saved copies. syncPhoneContacts is the entry point: it sets the static loading flag, obtains
 * the contact and relation DAOs, and calls loadPhoneContacts. loadPhoneContacts walks every Data
 * row grouped by raw contact and hands the finished list straight to a listener on the same
 * thread. The listener sorts contacts into inserts, updates and deletions, writes them, uploads
 * local photos, and then calls loadPhoneRelations. loadPhoneRelations asks a remote service which
 * stored numbers belong to known people, writes the answers back and sends the
 * "action_phone_contact_loading" broadcast. Flags and time anchors are kept in the
 * "star_prefsname" preferences.
 */
package com.alverio.torvodex.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.text.TextUtils;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.dao.imp.MultiDaoImp;
import com.alverio.torvodex.protocol.File.FileManager;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.view.activity.PermissionActivity;
import com.alverio.torvodex.view.fragment.ContactListFragment;
import com.torvodex.umtv.simplexmpp.db.account.FriendBean;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContactRelation;
import com.torvodex.umtv.simplexmpp.db.impl.PhoneContactDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PhoneContactRelationDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.profile.response.PersonInfoResponse;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All members are static, so the class holds no per-instance state; the shared state is the
 * loading flag plus the two public tuning values.
 */
public class ContactLoader {
    /**
     * 是否正在加载联系人
     */
    public static boolean loading = false;

    public static int batchSize = 500;

    /**
     * Every non-blank address part and every email is appended together with this separator, so a
     * built string always ends with it. For example, street "S" and city "C" give "S@/C@/", and
     * two emails e1 and e2 give "e1@/e2@/".
     */
    public static String addressSeparator = "@/";

    /**
     * getPhoneNumberContacts reads these columns by position: 0 is the display name, 1 the number,
     * 2 the aggregate contact id and 3 the photo id. Reordering this array changes what each
     * getString or getLong call returns.
     */
    private static final String[] CONTACT_PROJECTION ={
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
    } ;

    /**
     * Reports whether the Contacts table holds at least one row. It returns false when the query
     * throws SecurityException, which happens when contacts permission is missing. It also returns
     * false when the query yields no cursor, because the resulting NullPointerException is caught.
     */
    public static boolean hasContacts(Context context) {
        boolean hasItem = false;
        try {
            Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            // moveToFirst is true only for a non-empty cursor, so this single call answers the
            // question without reading any column.
            hasItem = cursor.moveToFirst();
            cursor.close();
        }catch (SecurityException e){
            e.printStackTrace();
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        return hasItem;
    }

    /**
     * Builds the list of phone rows whose contact has a photo, with one PhoneContact per kept row.
     * Each entry holds the aggregate CONTACT_ID and at most one relation carrying the number with
     * its whitespace removed. loadPhoneContacts uses this list only to find which aggregate
     * contact's photo belongs to a raw contact.
     */
    public static List<PhoneContact> getPhoneNumberContacts(Context context){
        List<PhoneContact> mDatas = new ArrayList<PhoneContact>();
        PhoneContact beanC;
        ContentResolver resolver = context.getContentResolver();
        // 获取手机联系人
        Cursor phoneCursor = resolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, CONTACT_PROJECTION, null, null, null);
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {

                //得到手机号码
                String phoneNumber = phoneCursor
                        .getString(1);
                //得到联系人名称
                String contactName = phoneCursor
                        .getString(0);
                //得到联系人ID
                Long contactId = phoneCursor.getLong(2);

                //得到头像ID
                Long photoId = phoneCursor.getLong(3);
                // Rows without a photo id are skipped entirely, so only contacts that can supply a
                // photo stream become candidates for the photo lookup.
                if(photoId > 0){
                    beanC = new PhoneContact();
                    // The id stored here is the aggregate contact id, not a raw contact id. Later
                    // it is parsed back to a long and used to build the Contacts URI for the
                    // photo.
                    beanC.setContactId(contactId+"");
                    beanC.setName(contactName);

                    List<PhoneContactRelation> beanCR = new ArrayList<PhoneContactRelation>();
                    PhoneContactRelation relation = new PhoneContactRelation();
                    // When the number is blank no relation is attached. In loadPhoneContacts, such
                    // an entry can then match only a raw contact that also has no numbers.
                    if(!CommonUtils.isBlank(phoneNumber)) {
                        // The pattern "\\s*" removes every whitespace character, so "139 1234
                        // 5678" becomes "13912345678". This is the same stripping that
                        // loadPhoneContacts applies, which lets the two number strings be compared
                        // directly.
                        relation.setShowMobile(phoneNumber.replaceAll("\\s*", ""));
                        beanCR.add(relation);
                        beanC.setPhoneContactRelations(beanCR);
                    }

                    // Whether two rows count as the same entry is decided by PhoneContact.equals.
                    // An entry that is equal to one already in the list is dropped.
                    if(!mDatas.contains(beanC) ){
                        mDatas.add(beanC);

                    }
                }
            }
        }

        if (phoneCursor != null) {
            phoneCursor.close();
        }

        return mDatas;

    }


    /**
     * Turns the Data table into one PhoneContact per raw contact. The rows are sorted by
     * raw_contact_id so that all rows of one raw contact arrive together. A new bean starts
     * whenever the id changes, and each row fills in the field matching its mimetype.
     * Duplicate-named beans without numbers are removed at the end, and the list is passed to the
     * listener before the method returns.
     */
    public static void loadPhoneContacts(Context context, OnContactsLoadedListener listener){
        LogUtil.log("contactload","权限确认前getPhoneContactBeans");
        List<PhoneContact> contactBeans = new ArrayList<PhoneContact>();
        List<PhoneContact> repeatBeans = new ArrayList<PhoneContact>();
        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = null;
        // If there are no contacts or permission is missing, no query runs. The cursor then stays
        // null and the listener receives an empty list straight away.
        if(hasContacts(context)){
            cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                    null, null, null, "raw_contact_id");
        }
        if(cursor == null){
            listener.onContactsLoaded(contactBeans);
            return;
        }
        // The sentinel -1 differs from the first row's id, so the very first row always opens a
        // new bean.
        int rawContactId = -1;
        // The photo candidates are fetched once, before the loop, and shared by every Photo row in
        // it.
        List<PhoneContact> phoneNumberContacts = getPhoneNumberContacts(context);
        LogUtil.log("contactload","权限确认后getPhoneContactBeans");
        if(cursor.moveToFirst()){
            // The preference is set to true only when at least one Data row exists; otherwise the
            // else branch below stores false.
            PrefsUtil.putBoolean(context,"jkey_contact_is_read",true,"star_prefsname");
            // 读取通讯录的姓名
            int idColumn = cursor.getColumnIndex("raw_contact_id");
            int photoIdColumn = cursor.getColumnIndex("photo_id");
            String mineType = null;
            PhoneContact beanC = null;
            StringBuffer address = null;
            StringBuffer emails = null;
            // Holds every display name seen so far. The first bean with a given name is kept; each
            // later bean with the same name is also recorded in repeatBeans, so it can be dropped
            // afterwards if it has no number.
            List<String> datas = new ArrayList<String>();
            // This is the relation list of the bean being filled. It is replaced at each contact
            // boundary, so numbers never leak from one raw contact into the next.
            List<PhoneContactRelation> beanCRs = null;

            // A do-while is used because moveToFirst already placed the cursor on the first row,
            // and a plain while with moveToNext would skip that row.
            do {
                int rawContactId1 = cursor.getInt(idColumn);

                mineType = cursor.getString(cursor.getColumnIndex("mimetype"));
                // This is a contact boundary. For rows with ids 7, 7, 9, beans are opened for 7
                // and 9, and the second row for 7 fills the same bean. The check depends on the
                // query's sort order; unsorted rows would split one raw contact into several
                // beans.
                if(rawContactId != rawContactId1 ){
                    rawContactId = rawContactId1;
                    beanC = new PhoneContact();
                    beanC.setContactId(""+rawContactId1);


                    beanC.setFlag(0);
                    beanCRs = new ArrayList<PhoneContactRelation>();
                    address = new StringBuffer();
                    emails = new StringBuffer();
                    // The bean is added to the result before its details are read. Later rows
                    // change the same object in place.
                    contactBeans.add(beanC);
                }
                if(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mineType)){ //姓名
                    String name = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
                    // A blank name leaves the bean unnamed and is not counted for the duplicate
                    // check.
                    if(!CommonUtils.isBlank(name)){
                        beanC.setName(name);

                        if(!datas.contains(name)){
                            datas.add(name);
                        }else{
                            repeatBeans.add(beanC);
                        }

                    }
                }else if(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mineType)){ //电话
                    // number stays empty for any type not listed below, so such a row adds no
                    // relation. Every listed branch, including the literal 20, reads NUMBER in the
                    // same way.
                    String number = "";
                    int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    if(type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE){//移动电话
                        String numberM = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if(!CommonUtils.isBlank(numberM)){
                            number = numberM;
                        }
                    }else if(type == ContactsContract.CommonDataKinds.Phone.TYPE_HOME){ //家庭号码
                        String numberM = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if(!CommonUtils.isBlank(numberM)){
                            number = numberM;
                        }
                    }else if(type == ContactsContract.CommonDataKinds.Phone.TYPE_WORK){ //单位电话
                        String numberM = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if(!CommonUtils.isBlank(numberM)){
                            number = numberM;
                        }
                    }else if(type == ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE){ //单位手机
                        String numberM = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if(!CommonUtils.isBlank(numberM)){
                            number = numberM;
                        }
                    }else if(type == ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK){ //单位传真
                        String numberM = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if(!CommonUtils.isBlank(numberM)){
                            number = numberM;
                        }
                    }else if(type == ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME){ //家庭传真
                        String numberM = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if(!CommonUtils.isBlank(numberM)){
                            number = numberM;
                        }
                    }else if(type == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM){
                        String numberM = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if(!CommonUtils.isBlank(numberM)){
                            number = numberM;
                        }
                    }else if(type == ContactsContract.CommonDataKinds.Phone.TYPE_PAGER){ //寻呼机
                        String numberM = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if(!CommonUtils.isBlank(numberM)){
                            number = numberM;
                        }
                    }else if(type == ContactsContract.CommonDataKinds.Phone.TYPE_MAIN){
                        String numberM = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if(!CommonUtils.isBlank(numberM)){
                            number = numberM;
                        }
                    }else if(type == ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN){
                        String numberM = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if(!CommonUtils.isBlank(numberM)){
                            number = numberM;
                        }
                    }else if(type == ContactsContract.CommonDataKinds.Phone.TYPE_RADIO){
                        String numberM = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if(!CommonUtils.isBlank(numberM)){
                            number = numberM;
                        }
                    }else if(type == ContactsContract.CommonDataKinds.Phone.TYPE_TELEX){
                        String numberM = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if(!CommonUtils.isBlank(numberM)){
                            number = numberM;
                        }
                    }else if(type == ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD){
                        String numberM = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if(!CommonUtils.isBlank(numberM)){
                            number = numberM;
                        }
                    }else if(type == ContactsContract.CommonDataKinds.Phone.TYPE_CAR){
                        String numberM = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if(!CommonUtils.isBlank(numberM)){
                            number = numberM;
                        }
                    }else if(type == ContactsContract.CommonDataKinds.Phone.TYPE_ISDN){
                        String numberM = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if(!CommonUtils.isBlank(numberM)){
                            number = numberM;
                        }
                    }else if(type == ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX){
                        String numberM = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if(!CommonUtils.isBlank(numberM)){
                            number = numberM;
                        }
                    }else if(type == ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK){
                        String numberM = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if(!CommonUtils.isBlank(numberM)){
                            number = numberM;
                        }
                    }else if(type == ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER){
                        String numberM = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if(!CommonUtils.isBlank(numberM)){
                            number = numberM;
                        }
                    }else if(type == ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT){
                        String numberM = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if(!CommonUtils.isBlank(numberM)){
                            number = numberM;
                        }
                    }else if(type == 20){
                        String numberM = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if(!CommonUtils.isBlank(numberM)){
                            number = numberM;
                        }
                    }else if(type == ContactsContract.CommonDataKinds.Phone.TYPE_OTHER){
                        String numberM = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if(!CommonUtils.isBlank(numberM)){
                            number = numberM;
                        }
                    }

                    // For example, "+86 139 1234 5678" gives the shown number "+8613912345678".
                    // normalizeMobile then reduces that to the stored mobile "13912345678", which
                    // is the form loadPhoneRelations sends to the server.
                    if(!CommonUtils.isBlank(number)){
                        String showNumber = number.replaceAll("\\s*", "");
                        PhoneContactRelation beanCR = new PhoneContactRelation();
                        // The relation carries the same raw contact id as its bean. This is how
                        // the relations of a contact are later linked back to it.
                        beanCR.setContactId(""+rawContactId1);
                        beanCR.setMobile(normalizeMobile(showNumber));
                        beanCR.setShowMobile(showNumber);
                        beanCRs.add(beanCR);
                        // The same list object is assigned again on each number. The effect is
                        // that the bean has a relation list as soon as it has its first number.
                        beanC.setPhoneContactRelations(beanCRs);
                    }
                }else if(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mineType)){ //公司名称
                    // Only Organization rows of TYPE_CUSTOM are copied; all other types are
                    // ignored. If a contact has several custom rows, the last one read wins for
                    // both company and job.
                    int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TYPE));
                if(type == ContactsContract.CommonDataKinds.Organization.TYPE_CUSTOM) {
                    String company = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
                    String job = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
                    beanC.setCompany(company);
                    beanC.setJob(job);
                }
                }else if(StructuredPostal.CONTENT_ITEM_TYPE.equals(mineType)){// 获取地址信息
                    // Work, home and other addresses are handled identically and all appended to
                    // the one buffer, so several addresses join together in row order. Within one
                    // address the parts are appended in this order: street, city, PO box,
                    // neighborhood, region, postcode, country.
                    int type = cursor.getInt(cursor.getColumnIndex(StructuredPostal.TYPE));
                    if(type == StructuredPostal.TYPE_WORK){
                        String neighborhood;
                        //街道
                        String street = cursor.getString(cursor.getColumnIndex(StructuredPostal.STREET));
                        if(!CommonUtils.isBlank(street)){
                            address.append(street+ addressSeparator);
                        }
                        String city = cursor.getString(cursor.getColumnIndex(StructuredPostal.CITY));
                        //城市
                        if(!CommonUtils.isBlank(city)){
                            address.append(city+ addressSeparator);
                        }
                        String pobox = cursor.getString(cursor.getColumnIndex(StructuredPostal.POBOX));
                        if(!CommonUtils.isBlank(pobox)){
                            address.append(pobox+ addressSeparator);
                        }
                        //区
                        neighborhood = cursor.getString(cursor.getColumnIndex(StructuredPostal.NEIGHBORHOOD));
                        if(!CommonUtils.isBlank(neighborhood)){
                            address.append(neighborhood+ addressSeparator);
                        }
                        //省
                        String region = cursor.getString(cursor.getColumnIndex(StructuredPostal.REGION));
                        if(!CommonUtils.isBlank(region)){
                            address.append(region+ addressSeparator);
                        }
                        String postalCode = cursor.getString(cursor.getColumnIndex(StructuredPostal.POSTCODE));
                        //邮政编码
                        if(!CommonUtils.isBlank(postalCode)){
                            address.append(postalCode+ addressSeparator);
                        }
                        //国家
                        String country = cursor.getString(cursor.getColumnIndex(StructuredPostal.COUNTRY));
                        if(!CommonUtils.isBlank(country)){
                            address.append(country+ addressSeparator);
                        }
                    }
                    else if(type == StructuredPostal.TYPE_HOME) {
                        String neighborhood;
                        //街道
                        String street = cursor.getString(cursor.getColumnIndex(StructuredPostal.STREET));
                        if(!CommonUtils.isBlank(street)){
                            address.append(street+ addressSeparator);
                        }
                        String city = cursor.getString(cursor.getColumnIndex(StructuredPostal.CITY));
                        //城市
                        if(!CommonUtils.isBlank(city)){
                            address.append(city+ addressSeparator);
                        }
                        String pobox = cursor.getString(cursor.getColumnIndex(StructuredPostal.POBOX));
                        if(!CommonUtils.isBlank(pobox)){
                            address.append(pobox+ addressSeparator);
                        }
                        //区
                        neighborhood = cursor.getString(cursor.getColumnIndex(StructuredPostal.NEIGHBORHOOD));
                        if(!CommonUtils.isBlank(neighborhood)){
                            address.append(neighborhood+ addressSeparator);
                        }
                        //省
                        String region = cursor.getString(cursor.getColumnIndex(StructuredPostal.REGION));
                        if(!CommonUtils.isBlank(region)){
                            address.append(region+ addressSeparator);
                        }
                        String postalCode = cursor.getString(cursor.getColumnIndex(StructuredPostal.POSTCODE));
                        //邮政编码
                        if(!CommonUtils.isBlank(postalCode)){
                            address.append(postalCode+ addressSeparator);
                        }
                        //国家
                        String country = cursor.getString(cursor.getColumnIndex(StructuredPostal.COUNTRY));
                        if(!CommonUtils.isBlank(country)){
                            address.append(country+ addressSeparator);
                        }
                    }
                    else if(type == StructuredPostal.TYPE_OTHER){
                        String neighborhood;
                        //街道
                        String street = cursor.getString(cursor.getColumnIndex(StructuredPostal.STREET));
                        if(!CommonUtils.isBlank(street)){
                            address.append(street+ addressSeparator);
                        }
                        String city = cursor.getString(cursor.getColumnIndex(StructuredPostal.CITY));
                        //城市
                        if(!CommonUtils.isBlank(city)){
                            address.append(city+ addressSeparator);
                        }
                        String pobox = cursor.getString(cursor.getColumnIndex(StructuredPostal.POBOX));
                        if(!CommonUtils.isBlank(pobox)){
                            address.append(pobox+ addressSeparator);
                        }
                        //区
                        neighborhood = cursor.getString(cursor.getColumnIndex(StructuredPostal.NEIGHBORHOOD));
                        if(!CommonUtils.isBlank(neighborhood)){
                            address.append(neighborhood+ addressSeparator);
                        }
                        //省
                        String region = cursor.getString(cursor.getColumnIndex(StructuredPostal.REGION));
                        if(!CommonUtils.isBlank(region)){
                            address.append(region+ addressSeparator);
                        }
                        String postalCode = cursor.getString(cursor.getColumnIndex(StructuredPostal.POSTCODE));
                        //邮政编码
                        if(!CommonUtils.isBlank(postalCode)){
                            address.append(postalCode+ addressSeparator);
                        }
                        //国家
                        String country = cursor.getString(cursor.getColumnIndex(StructuredPostal.COUNTRY));
                        if(!CommonUtils.isBlank(country)){
                            address.append(country+ addressSeparator);
                        }
                    }
                    // The address is written back after every postal row, so the bean ends up
                    // holding everything accumulated for the contact. A row of an unhandled type
                    // rewrites the unchanged text.
                    beanC.setAddress(address.toString());
                }else if(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mineType)){ //邮箱
                    // Home, work, custom and mobile emails are appended in row order to one
                    // string; any other type is skipped.
                    int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                    if(type == ContactsContract.CommonDataKinds.Email.TYPE_HOME){ //住宅邮箱地址
                        String email = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                        if(!CommonUtils.isBlank(email)){
                            emails.append(email+ addressSeparator);
                        }
                    }else if(type == ContactsContract.CommonDataKinds.Email.TYPE_WORK){ //单位邮箱地址
                        String email = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                        if(!CommonUtils.isBlank(email)){
                            emails.append(email+ addressSeparator);
                        }
                    }else if(type == ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM){
                        String email = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                        if(!CommonUtils.isBlank(email)){
                            emails.append(email+ addressSeparator);
                        }
                    }else if(type == ContactsContract.CommonDataKinds.Email.TYPE_MOBILE){
                        String email = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                        if(!CommonUtils.isBlank(email)){
                            emails.append(email+ addressSeparator);
                        }
                    }
                    beanC.setEmails(emails.toString());
                }else if(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(mineType)){// 获取当前通讯录的头像
                   if(phoneNumberContacts != null){
                       // 0 means no match was found, and the photo copy below is skipped.
                       Long phoneId = 0l;
                       try {
                           // 号码在没有号码的条目之间沿用上一个条目的
                           String phoneNumber = null;
                           for(PhoneContact phone : phoneNumberContacts){
                               boolean isEquals = false;
                               List<PhoneContactRelation> beans = phone.getPhoneContactRelations();
                               if(beans != null && beans.size() > 0){
                                   phoneNumber = beans.get(0).getShowMobile();
                               }

                               // If the bean has numbers, a candidate matches when any of them
                               // equals the candidate's number. That number may have been carried
                               // over from an earlier candidate, as the comment above says. If the
                               // bean has no numbers, only a candidate that also has none can
                               // match.
                               List<PhoneContactRelation> beans1 = beanC.getPhoneContactRelations();
                               if(beans1 != null && beans1.size() > 0){
                                   for(PhoneContactRelation bean : beans1){
                                       if(phoneNumber != null && bean.getShowMobile().equals(phoneNumber)){
                                            isEquals = true;
                                       }
                                   }
                               }else {
                                   if(beans == null ||beans.size() == 0){
                                       isEquals = true;
                                   }
                               }



                               // The names must also agree under isSameText, which treats two
                               // blank names as equal. The first candidate that passes both tests
                               // ends the search.
                               if(isEquals && isSameText(phone.getName(),beanC.getName())){
                                   isEquals = true;
                               }else {
                                   isEquals = false;
                               }
                               if(isEquals){
                                   phoneId = Long.parseLong(phone.getContactId());
                                   break;
                               }

                           }
                           if(phoneId > 0){
                               InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver,
                                       ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, phoneId));
                               // The byte count from available() is built into the file name. For
                               // raw id 12 and 3456 bytes the name is
                               // "contact_photo_cid12size3456.jpg". A photo of a different size
                               // therefore gets a different path, which the sync step detects by
                               // comparing localAvator values.
                               int is = input.available();

                               String avatar = "contact_photo_cid" + rawContactId + "size" + is + ".jpg";
                               File file = StorageManager.getInstance().saveStream(avatar, "/star/contact", input);
                               // The local path is stored in both avatar fields. After a
                               // successful upload, syncPhoneContacts replaces avator with the
                               // returned URL.
                               beanC.setLocalAvator(file.getPath());
                               beanC.setAvator(file.getPath());
                           }
                       }catch (Exception e){
                           e.printStackTrace();
                       }

                    }
                }
            }while(cursor.moveToNext());

        }else {
            PrefsUtil.putBoolean(context, "jkey_contact_is_read", false, "star_prefsname");
        }
        // A bean whose name repeats an earlier one is removed when it has no numbers. The first
        // bean with that name stays even if it has no numbers.
        for(PhoneContact beanC : repeatBeans){
            // 重名且没有号码的联系人不保留
            List<PhoneContactRelation> rs = beanC.getPhoneContactRelations();
            if(rs == null || rs.size() == 0){

                contactBeans.remove(beanC);

            }

        }
        if(cursor != null){
            cursor.close();
        }
        LogUtil.log("contactload","读取数据库数据所花时间**********************");

        // The listener runs on the calling thread before this method returns. This is why
        // syncPhoneContacts can rely on its captured locals inside the callback.
        listener.onContactsLoaded(contactBeans);
    }

    /**
     * Collects distinct stored mobiles that pass isMobile and are not the current user's own
     * number, and sends them to the server in one request. The reply fills app name, sort keys,
     * profile id, sex and a relation flag into every matching relation. It can also give contacts
     * without a local photo the server's head icon. The changes are then written and the loading
     * broadcast is sent.
     */
    public static void loadPhoneRelations(Context context){
        LogUtil.log("contactload","开始读取手机联系人信息   getRelation");
        PhoneContactRelationDaoImp phoneRelationDaoImp = null;
        PhoneContactDaoImp  phoneContactDaoImp = null;
        try {
            phoneRelationDaoImp = PhoneContactRelationDaoImp.getInstance(context);
            phoneContactDaoImp = PhoneContactDaoImp.getInstance(context);
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
        // Only the relation DAO is checked; when it could not be obtained, the method ends without
        // any query or broadcast.
        if(phoneRelationDaoImp == null){
            return;
        }
            LogUtil.log("contactload","数据库匹配号码开始时间**********************");
        List<PhoneContactRelation> beans = phoneRelationDaoImp.getPhoneContactRelationByProfile();
        List<PhoneContact> contactBeans = phoneContactDaoImp.getAllPhoneContact();
        LogUtil.log("contactload","读取本地数据結束   getRelation");

        if(beans != null && beans.size() > 0){
            List<PhoneContactRelation> beansUpdate = new ArrayList<PhoneContactRelation>();
            List<String> mobiles = new ArrayList<String>();
            for(int i = 0; i < beans.size(); i++){
                String mobile = beans.get(i).getMobile();
                // Stored mobiles were already normalized, so comparing them with the current
                // user's mobile and with earlier entries works on the same form.
                // MainApplication.currentPerson must already be set when this runs.
                if(mobile != null && !mobile.equals(MainApplication.currentPerson.getMobile()) && !mobiles.contains(mobile) && isMobile(mobile)){
                        mobiles.add(mobile);
                }
            }
            LogUtil.log("contactload","判断需要加载的手机号码结束   getRelation");
            if(mobiles != null && mobiles.size() > 0){
                LogUtil.log("contactload","数据库匹配号码结束&&&&&&&&&&&&&&&&&时间**********************");
                final PhoneContactRelationDaoImp phoneRelationDaoImp1 = phoneRelationDaoImp;
                final PhoneContactDaoImp phoneContactDaoImp1 = phoneContactDaoImp;

                // The callback acts whenever data is non-null, whatever isSuccess says.
                InteractService.getPersonInfoMobiles(mobiles, GeneralManager.getServiceGroup(), new InteractService.OnInteractListener() {
                    @Override
                    public void onResult(boolean isSuccess, Object data) {
                        if(data != null){
                            LogUtil.log("contactload","数据库匹配***********************服务器返回");
                            PersonInfoResponse response = (PersonInfoResponse) data;
                            List<PersonInfo> personInfos = response.getNewOrgPersonInfos();
                            if(personInfos != null){
                                for(PersonInfo personInfo : personInfos){
                                    String mobile = personInfo.getMobile();
                                    // Each returned person is compared with every stored relation,
                                    // so every relation sharing that mobile is updated, including
                                    // relations under different contacts.
                                    for(PhoneContactRelation bean : beans){
                                        if(bean.getMobile().equals(mobile)){
                                            bean.setAppName(personInfo.getName());
                                            bean.setNameSortKey1(personInfo.getNameSortKey1().toLowerCase());
                                            bean.setNameSortKey2(personInfo.getNameSortKey2().toLowerCase());
                                            bean.setProfileID(personInfo.getProfileId()+"");
                                            bean.setSex(personInfo.getSex());

                                            // The flag is decided as follows: invalid 0 gives 1,
                                            // invalid 1 gives 2, and any other value leaves 4. If
                                            // the profile is already in
                                            // ContactListFragment.friendBeans, the flag becomes 0
                                            // regardless. For example, invalid 0 and already a
                                            // friend ends as 0.
                                            int relationFlag = 4;
                                            if(personInfo.getInvalid() == 0){
                                                relationFlag = 1;
                                            }else if(personInfo.getInvalid() == 1){
                                                relationFlag = 2;
                                            }
                                            FriendBean beanTem = new FriendBean();
                                            beanTem.setProfileId(personInfo.getProfileId());
                                            // The probe carries only the profile id, so whether it
                                            // is found depends on how FriendBean defines equality.
                                            if(ContactListFragment.friendBeans.contains(beanTem)){
                                                relationFlag = 0;
                                            }
                                            bean.setRelation(relationFlag);
                                            // A probe holding only the contact id is used to find
                                            // the stored contact that owns this relation.
                                            PhoneContact beanTem1 = new PhoneContact();
                                            beanTem1.setContactId(bean.getContactId());
                                            int index = contactBeans.indexOf(beanTem1);
                                            if(index != -1){
                                                beanTem1 = contactBeans.get(index);
                                                // The server's head icon is used only when the
                                                // contact has no local photo, so a photo taken from
                                                // the address book is never replaced here.
                                                if(CommonUtils.isBlank(beanTem1.getLocalAvator())){
                                                    beanTem1.setAvator(personInfo.getHeadIconUrl());
                                                }
                                            }
                                            beansUpdate.add(bean);
                                        }
                                    }
                                }
                                LogUtil.log("contactload","***********************服务器返回*********************匹配关系时间");
                                // Only the matched relations are written, but the whole contact
                                // list is written back, whether or not each contact changed.
                                phoneRelationDaoImp1.updatePhoneContactRelations(beansUpdate);
                                phoneContactDaoImp1.updatePhoneContacts(contactBeans);
                                LogUtil.log("contactload","***********************服务器返回*********************更新数据库时间");

                                // The broadcast is sent after both writes, so receivers reading
                                // the database see the updated relations.
                                context.sendBroadcast(new Intent("action_phone_contact_loading"));
                                LogUtil.log("contactload","开始读取手机联系人信息*******修改数据库完成");
                            }

                        }
                    }
                },context);


            }else{
                // When no stored mobile qualifies, no request is made, but listeners still get the
                // broadcast. An empty relation table ends the method with no broadcast at all.
                context.sendBroadcast(new Intent("action_phone_contact_loading"));
            }
        }
    }
    /**
     * 读取联系人
     */
    public static void syncPhoneContacts(final Context context) {
        // A call made while a previous sync has not yet reached the end of its listener returns at
        // once.
        if (loading) {
            return;
        }
        // When the channel meta-data equals this literal and neither preference flag is set, the
        // method waits three seconds on the calling thread. It then records the show flag, opens
        // PermissionActivity and returns without loading. Because the show flag is now stored, the
        // next call goes on to load. The loading flag is not touched on this path.
        if(TextUtils.equals(CommonUtils.getMetaDataString("UMENG_CHANNEL", context),"huawei")){

            boolean isLoadLocalContacts = PrefsUtil.getBoolean(context, "jkey_contacts_async_flag",false,"star_prefsname");
            boolean isShowPermission = PrefsUtil.getBoolean(context,"jkey_contacts_async_show_flag",false,"star_prefsname");
            if(!isShowPermission && !isLoadLocalContacts){
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                PrefsUtil.putBoolean(context,"jkey_contacts_async_show_flag",true,"star_prefsname");

                context.startActivity(new Intent(context, PermissionActivity.class));
                return;
            }
        }
        // loading is cleared at the end of the listener, or when the contact DAO is unavailable.
        loading = true;
        LogUtil.log("contactload","获取数据库操作对象前111111");
        PhoneContactRelationDaoImp phoneRelationDaoImp = null;
        PhoneContactDaoImp  phoneContactDaoImp = null;
        try {
            // The contact DAO is obtained first. If its getInstance throws, the relation DAO is
            // not requested and both stay null.
            phoneContactDaoImp = PhoneContactDaoImp.getInstance(context);
            phoneRelationDaoImp = PhoneContactRelationDaoImp.getInstance(context);
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }

        // Without the contact DAO nothing can be compared or stored, so the flag is cleared and
        // the method returns.
        if(phoneContactDaoImp == null){
            loading = false;
            return;
        }
        LogUtil.log("contactload","权限确认前getFristPhoneContacts");
        final PhoneContactDaoImp phoneContactDaoImp1 = phoneContactDaoImp;
        final PhoneContactRelationDaoImp phoneRelationDaoImp1 = phoneRelationDaoImp;
        // The listener below does all of the writing. It runs synchronously inside
        // loadPhoneContacts.
        loadPhoneContacts(context,new OnContactsLoadedListener() {

            @Override
            public void onContactsLoaded(List<PhoneContact> contactBeans) {
                LogUtil.log("contactload","数据真正读取完");
                // An empty read, caused by missing permission or an empty address book, skips
                // every write, including the deletion of stored contacts. The stored data is kept
                // as it was, and loading is still cleared.
                if(contactBeans != null && contactBeans.size() > 0){
                    List<PhoneContact> updateBeans = new ArrayList<PhoneContact>();
                    List<PhoneContact> beanU = new ArrayList<PhoneContact>();
                    List<PhoneContact> insertBeans = new ArrayList<PhoneContact>();
                    List<PhoneContact> beanD = new ArrayList<PhoneContact>();
                    List<PhoneContactRelation> insertRBeans = new ArrayList<PhoneContactRelation>();
                    List<PhoneContactRelation> delRelationLists = new ArrayList<PhoneContactRelation>();
                    List<PhoneContact> localDatas = phoneContactDaoImp1.getAllPhoneContact();
                    // On a first sync every phone contact is inserted with flag 0 and the current
                    // time. Each also gets sort keys, has its relations queued for insertion, and
                    // is queued for photo upload if it has a local photo.
                    if(localDatas == null || localDatas.size() == 0){
                        for(PhoneContact phoneContact : contactBeans){
                            phoneContact.setFlag(0);
                            phoneContact.setDate(System.currentTimeMillis());
                            // Sort keys are set only when toPinyinPair returns at least two
                            // strings: the first lowercased becomes key 1 and the second becomes
                            // key 2.
                            String[] pinyins = CommonUtils.toPinyinPair(phoneContact.getName());
                            if(pinyins != null && pinyins.length > 1){
                                phoneContact.setNameSortKey1(pinyins[0].toLowerCase());
                                phoneContact.setNameSortKey2(pinyins[1].toLowerCase());
                            }
                            if(!CommonUtils.isBlank(phoneContact.getLocalAvator())){
                                beanU.add(phoneContact);
                            }
                            List<PhoneContactRelation> relations = phoneContact.getPhoneContactRelations();
                            if(relations != null && relations.size() > 0){
                                insertRBeans.addAll(relations);
                            }

                            insertBeans.add(phoneContact);

                        }
                    }else {
                        // This name refers to the same list object as localDatas. Every removal
                        // below also shrinks localDatas, and the deletion loop after the
                        // comparison depends on that.
                        List<PhoneContact> lcontactBeans = localDatas;
                        try {
                            MultiDaoImp.getInstance(context).getPhoneContactBeanByList(lcontactBeans);
                        } catch (UnloginException e) {
                            e.printStackTrace();
                        } catch (AccountException e) {
                            e.printStackTrace();
                        }

                        LogUtil.log("contactload","数据真正读取完1111111");
                        PrefsUtil.getString(context,"jkey_contact_lastanchor","0","star_prefsname");

                        // This copy keeps the full stored list for lookups while lcontactBeans
                        // shrinks to the stored contacts that are no longer on the phone.
                        List<PhoneContact> lcontactBeans1 = new ArrayList<PhoneContact>();

                        lcontactBeans1.addAll(lcontactBeans);
                        for (Iterator<PhoneContact> it = contactBeans.iterator(); it.hasNext();) {

                            PhoneContact beanP = it.next();
                            // 剩下的本地联系人即为手机中已删除的
                            lcontactBeans.remove(beanP);
                            // A phone contact found among the stored ones is compared field by
                            // field; one that is not found goes to the insert branch.
                            if(lcontactBeans1.contains(beanP)){
                                int index = lcontactBeans1.indexOf(beanP);
                                if(index != -1){
                                    PhoneContact beanO = lcontactBeans1.get(index);
                                    boolean updateFlag = false;
                                    List<PhoneContactRelation> beanOs = beanO.getPhoneContactRelations();
                                    List<PhoneContactRelation> beanPs = beanP.getPhoneContactRelations();
                                    // If either side has no relation list, the other side's
                                    // relations are all inserted or all deleted. Otherwise the two
                                    // sides are compared both ways. For example, stored {A, B}
                                    // against phone {B, C} deletes A, inserts C and marks an
                                    // update.
                                    if(beanOs == null && beanPs != null){
                                        updateFlag = true;
                                        insertRBeans.addAll(beanPs);
                                    }else if(beanPs == null && beanOs != null){
                                        updateFlag = true;
                                        delRelationLists.addAll(beanOs);
                                    }
                                    if(!updateFlag){
                                        for(PhoneContactRelation beanO2 : beanOs){
                                            if(!beanPs.contains(beanO2)){
                                                updateFlag = true;
                                                delRelationLists.add(beanO2);
                                            }
                                        }
                                        for(PhoneContactRelation beanP2 : beanPs){
                                            if(!beanOs.contains(beanP2)){
                                                updateFlag = true;
                                                insertRBeans.add(beanP2);
                                            }
                                        }
                                    }
                                    // A difference in name, address, company, job or emails,
                                    // compared with isSameText, also marks the contact for a full
                                    // update.
                                    if(updateFlag || !isSameText(beanO.getName(),beanP.getName()) || !isSameText(beanO.getAddress(),beanP.getAddress()) || !isSameText(beanO.getCompany(),beanP.getCompany()) || !isSameText(beanO.getJob(),beanP.getJob()) || !isSameText(beanO.getEmails(),beanP.getEmails())){
                                        updateFlag = true;
                                    }
                                    // A changed local photo path has two outcomes. If the phone
                                    // has a new photo, the contact is queued for upload and fully
                                    // updated. If the photo is gone, only the avatar fields are
                                    // copied, the contact is marked with flag 1, and the time is
                                    // stored as the next anchor.
                                    if(!isSameText(beanO.getLocalAvator(),beanP.getLocalAvator())){
                                        if(!CommonUtils.isBlank(beanP.getLocalAvator())){
                                            beanU.add(beanP);
                                            updateFlag = true;
                                        }else {
                                            beanO.setFlag(1);
                                            beanO.setDate(System.currentTimeMillis());
                                            beanO.setAvator(beanP.getAvator());
                                            beanO.setLocalAvator(beanP.getLocalAvator());
                                            updateBeans.add(beanO);
                                            PrefsUtil.putString(context, "jkey_contact_nextanchor", beanO.getDate()+"", "star_prefsname");
                                        }
                                    }
                                    // All phone-side fields are copied onto the stored object
                                    // rather than replacing it. The object stored in the database
                                    // is the one that gets updated, with flag 1 and a fresh time.
                                    if(updateFlag){
                                        beanO.setName(beanP.getName());
                                        String[] pinyins = CommonUtils.toPinyinPair(beanO.getName());
                                        if(pinyins != null && pinyins.length > 1){
                                            beanO.setNameSortKey1(pinyins[0].toLowerCase());
                                            beanO.setNameSortKey2(pinyins[1].toLowerCase());
                                        }
                                        beanO.setPhoneContactRelations(beanP.getPhoneContactRelations());
                                        beanO.setDate(System.currentTimeMillis());
                                        beanO.setFlag(1);
                                        beanO.setContactId(beanP.getContactId());
                                        beanO.setAddress(beanP.getAddress());
                                        beanO.setEmails(beanP.getEmails());
                                        beanO.setLocalAvator(beanP.getLocalAvator());
                                        beanO.setCompany(beanP.getCompany());
                                        beanO.setJob(beanP.getJob());
                                        updateBeans.add(beanO);
                                        PrefsUtil.putString(context, "jkey_contact_nextanchor", beanO.getDate()+"", "star_prefsname");
                                    }else {
                                        // An unchanged contact is set to flag 4 and queued only if
                                        // it does not already hold 4, so repeated syncs of an
                                        // unchanged book write nothing for it.
                                        if(beanO.getFlag() != 4){
                                            beanO.setFlag(4);
                                            updateBeans.add(beanO);
                                        }
                                    }

                                }
                            }else {
                                // A contact that is new on the phone gets the same preparation as
                                // on a first sync: flag 0, the current time, sort keys, an upload
                                // entry if it has a photo, and its relations queued.
                                beanP.setFlag(0);
                                beanP.setDate(System.currentTimeMillis());
                                String[] pinyins = CommonUtils.toPinyinPair(beanP.getName());
                                if(pinyins != null && pinyins.length > 1){
                                    beanP.setNameSortKey1(pinyins[0].toLowerCase());
                                    beanP.setNameSortKey2(pinyins[1].toLowerCase());
                                }
                                if(!CommonUtils.isBlank(beanP.getLocalAvator())){
                                    beanU.add(beanP);
                                }
                                insertBeans.add(beanP);
                                if(beanP.getPhoneContactRelations() != null){
                                    insertRBeans.addAll(beanP.getPhoneContactRelations());
                                }

                            }

                        }
                        LogUtil.log("contactload","数据对比结束2222222222");
                    }
                    LogUtil.log("contactload","设置时间与首字母全拼所花时间**********************");
                    // Whatever remains in localDatas is a stored contact that is no longer on the
                    // phone. Each is marked with flag 2 and the current time, and its relations
                    // are queued for deletion.
                    for(PhoneContact bean : localDatas){

                        bean.setFlag(2);
                        bean.setDate(System.currentTimeMillis());
                        beanD.add(bean);
                        if(bean.getPhoneContactRelations() != null){
                            delRelationLists.addAll(bean.getPhoneContactRelations());
                        }

                    }
                    // The next anchor is the time of the last queued deletion, overwritten by the
                    // time of the last insertion when there are inserts. Both times come from
                    // System.currentTimeMillis during this sync.
                    if(insertBeans.size() > 0 || beanD.size() > 0){
                        String lastdatas = "";
                        if(beanD.size() > 0){
                            lastdatas = beanD.get(beanD.size() - 1).getDate()+"";
                        }

                        if(insertBeans.size() > 0){
                            lastdatas = insertBeans.get(insertBeans.size() - 1).getDate()+"";
                        }
                        PrefsUtil.putString(context,"jkey_contact_nextanchor",lastdatas,"star_prefsname");
                        // Removed contacts are written through updatePhoneContacts carrying flag
                        // 2, rather than being dropped from the contact table here.
                        phoneContactDaoImp1.updatePhoneContacts(beanD);
                        phoneContactDaoImp1.addPhoneContacts(insertBeans);

                    }
                    if(updateBeans.size() > 0){
                        phoneContactDaoImp1.insertPhoneContacts(updateBeans);
                    }
                    if(delRelationLists.size() != 0){
                        phoneRelationDaoImp1.deleteWithContactIds(delRelationLists);
                    }
                    if(insertRBeans.size() != 0){
                        phoneRelationDaoImp1.addPhoneContactDatas(insertRBeans);
                    }
                    // Any queued change triggers notification. With no photos to upload,
                    // setPhoneContact runs immediately. Otherwise it runs, together with the
                    // broadcast, once the last upload callback has arrived.
                    if(beanU.size() != 0 || insertBeans.size() != 0 || beanD.size() != 0 || delRelationLists.size() != 0 || updateBeans.size() != 0 || insertRBeans.size() != 0){
                        LogUtil.log("contactload","更新数据库所花时间**********************");
                        if(beanU.size() == 0){
                            InteractService.setPhoneContact();
                        }
                        // A one-element array lets the anonymous callbacks increase a shared
                        // count, which a plain local int cannot do.
                        final int[] number = {0};
                        for(final PhoneContact bean : beanU){
                            if(bean != null){
                                String[] pinyins = CommonUtils.toPinyinPair(bean.getName());
                                if(pinyins != null && pinyins.length > 1){
                                    bean.setNameSortKey1(pinyins[0].toLowerCase());
                                    bean.setNameSortKey2(pinyins[1].toLowerCase());
                                }
                                // Every entry in beanU was added only because it had a local
                                // photo, so in practice each queued contact starts an upload.
                                if(!CommonUtils.isBlank(bean.getLocalAvator())){
                                    FileUploader.upload(GeneralManager.getFileServer(), Uri.fromFile(new File(bean.getLocalAvator())).toString(), FileManager.DirType.im, MainApplication.currentPerson.getProfileId() + "", -1, new FileUploader.UploadCallback() {
                                        @Override
                                        public void onResult(boolean isSuccess, String url, int index) {
                                            if(isSuccess){
                                                // On success the uploaded URL replaces the local
                                                // path as the avatar and the contact is saved with
                                                // flag 1. On failure the contact keeps its local
                                                // path.
                                                bean.setAvator(url);
                                                bean.setFlag(1);
                                                bean.setDate(System.currentTimeMillis());
                                                phoneContactDaoImp1.updateLocalPhoneContact(bean);
                                            }

                                            // Each callback counts, whether the upload succeeded
                                            // or failed. The final notification therefore fires
                                            // after the beanU.size()-th result.
                                            number[0]++;
                                            if(number[0] == beanU.size()){

                                                InteractService.setPhoneContact();
                                                context.sendBroadcast(new Intent("action_phone_contact_loading"));
                                            }
                                        }
                                    });
                                    try {
                                        // A 10 ms pause separates the starts of consecutive
                                        // uploads.
                                        Thread.sleep(10);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        }
                        LogUtil.log("contactload","开始读取手机联系人信息");
                        // The relation lookup starts right away and does not wait for the uploads
                        // to finish.
                        loadPhoneRelations(context);
                    }
                    // This preference is cleared after any non-empty read, whether or not anything
                    // changed.
                    PrefsUtil.putBoolean(context, "jkey_frist_login_app", false, "star_prefsname");
                }
                // The loading flag is cleared only here, at the end of the listener, or in the
                // early return when the contact DAO is missing.
                loading = false;
            }
        });
    }
    /**
     * loadPhoneContacts calls this with the built list, or with an empty list when nothing can be
     * read, on the calling thread before it returns.
     */
    public interface OnContactsLoadedListener{
        void onContactsLoaded(List<PhoneContact> contactBeans);
    }

    /**
     * 判断手机格式是否正确 手机号码固定为11位
     */
    public static boolean isMobile(String mobiles) {
        // The pattern allows an optional prefix of "+", zeros, "86" and "-", followed by one of
        // the listed three-digit starts and eight more digits at the end of the string. For
        // example, "+86-13912345678" matches. Because find() is used and only the end is anchored,
        // any text ending in such a digit run also matches.
        Pattern r = Pattern.compile("(\\+)*0*(86)*(-)*((13[0-9])|(15[^4])|(18[0,2,3,5-9])|(17[0-8])|(147))\\d{8}$");
        Matcher m = r.matcher(mobiles);
        return m.find();
    }

    public static boolean isHkNumber(String number){
        // The pattern matches a number whose final eight digits start with 5, 6, 8 or 9. For
        // example, "+85261234567" matches on "61234567". Only the end is anchored, so any longer
        // digit string ending that way matches too.
        Pattern r = Pattern.compile("(\\+)*0*(86)*(-)*(5|6|8|9)\\d{7}$");
        Matcher m = r.matcher(number);
        return m.find();

    }
    /**
     * Mobile numbers are cut to their last 11 digits and other matching numbers to their last 8;
     * anything else is returned unchanged. For example, "+8613912345678" becomes "13912345678",
     * "+85261234567" becomes "61234567", and "10086" stays "10086".
     */
    public static String normalizeMobile(String mobile){
        if(isMobile(mobile)){
            // A successful match guarantees that at least 11 matching characters end the string,
            // so this substring cannot run out of range.
            mobile = mobile.substring(mobile.length() - 11, mobile.length());
        }
        else if(isHkNumber(mobile)){
            mobile = mobile.substring(mobile.length() - 8, mobile.length());
        }
        return mobile;
    }

    /**
     * Compares two texts so that two blank values count as equal, as judged by
     * CommonUtils.isBlank. A blank value never equals a non-blank one, and two non-blank values
     * must be exactly equal. For example, a missing and an empty company compare as the same,
     * while "A" and "a" differ.
     */
    public static boolean isSameText(String beanBM,String beanMM){
        if(CommonUtils.isBlank(beanBM) && CommonUtils.isBlank(beanMM)){
            return true;
        }else if((CommonUtils.isBlank(beanBM) && !CommonUtils.isBlank(beanMM)) || (CommonUtils.isBlank(beanMM) && !CommonUtils.isBlank(beanBM))){
            return false;
        }
        return beanBM.equals(beanMM);
    }
}

/*
 * Maps PersonInfo objects to and from rows of the PERSON_INFO SQLite table for the greenDAO
 * AbstractDao base class. It covers 24 columns: the _id key, nullable text fields, and NOT NULL
 * integer fields. createTable and dropTable manage the schema, the two bindValues overloads write
 * an entity into a prepared statement, and the readKey and readEntity methods rebuild it from a
 * Cursor. The column sequence is repeated in the schema, the Properties ordinals, the bind indexes
 * and the cursor offsets, so adding or reordering a field means editing all of them in step. After
 * an insert, the new row id is written back onto the entity through updateKeyAfterInsert.
 */
package com.torvodex.umtv.simplexmpp.db.gen.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.Property;

/** 
 * DAO for table "PERSON_INFO".
*/
public class PersonInfoDao extends AbstractDao<PersonInfo, Long> {

    /**
     * Table name, matching the quoted name used in the CREATE and DROP statements.
     */
    public static final String TABLENAME = "PERSON_INFO";

    /**
     * Properties of entity PersonInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its column ordinal. readEntity reads that ordinal plus
         * the offset, and bindValues binds at that ordinal plus one. For example, Jid is ordinal
         * 10, read at offset+10 and bound at index 11.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property NameSortKey1 = new Property(1, String.class, "nameSortKey1", false, "NAME_SORT_KEY1");
        public final static Property NameSortKey2 = new Property(2, String.class, "nameSortKey2", false, "NAME_SORT_KEY2");
        public final static Property Hometown = new Property(3, String.class, "hometown", false, "HOMETOWN");
        public final static Property School = new Property(4, String.class, "school", false, "SCHOOL");
        /**
         * Properties declared with int.class or long.class are primitives. They map to NOT NULL
         * INTEGER columns and are always bound, never skipped.
         */
        public final static Property Improved = new Property(5, int.class, "improved", false, "IMPROVED");
        public final static Property Invalid = new Property(6, int.class, "invalid", false, "INVALID");
        public final static Property Smobile = new Property(7, String.class, "smobile", false, "SMOBILE");
        public final static Property Moos = new Property(8, int.class, "moos", false, "MOOS");
        public final static Property Onlymoos = new Property(9, int.class, "onlymoos", false, "ONLYMOOS");
        public final static Property Jid = new Property(10, String.class, "jid", false, "JID");
        public final static Property Type = new Property(11, int.class, "type", false, "TYPE");
        /**
         * ProfileId is the one primitive long field. It is read with getLong, whereas the other
         * numeric non-key fields are read with getInt.
         */
        public final static Property ProfileId = new Property(12, long.class, "profileId", false, "PROFILE_ID");
        public final static Property HeadIconUrl = new Property(13, String.class, "headIconUrl", false, "HEAD_ICON_URL");
        public final static Property Name = new Property(14, String.class, "name", false, "NAME");
        public final static Property Birthday = new Property(15, String.class, "birthday", false, "BIRTHDAY");
        public final static Property Sex = new Property(16, int.class, "sex", false, "SEX");
        public final static Property Address = new Property(17, String.class, "address", false, "ADDRESS");
        public final static Property Tel = new Property(18, String.class, "tel", false, "TEL");
        public final static Property Mobile = new Property(19, String.class, "mobile", false, "MOBILE");
        public final static Property Email = new Property(20, String.class, "email", false, "EMAIL");
        public final static Property QrCode = new Property(21, String.class, "qrCode", false, "QR_CODE");
        public final static Property ModifyFlag = new Property(22, int.class, "modifyFlag", false, "MODIFY_FLAG");
        /**
         * Actived is the last ordinal, 23, so a full row spans offset through offset+23.
         */
        public final static Property Actived = new Property(23, int.class, "actived", false, "ACTIVED");
    }


    public PersonInfoDao(DaoConfig config) {
        super(config);
    }
    
    public PersonInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on an existing table does nothing instead of raising
        // an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases SQLite's rowid. After
        // the highest-numbered row is deleted, its id can be given out again.
        db.execSQL("CREATE TABLE " + constraint + "\"PERSON_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME_SORT_KEY1\" TEXT," + // 1: nameSortKey1
                "\"NAME_SORT_KEY2\" TEXT," + // 2: nameSortKey2
                "\"HOMETOWN\" TEXT," + // 3: hometown
                "\"SCHOOL\" TEXT," + // 4: school
                "\"IMPROVED\" INTEGER NOT NULL ," + // 5: improved
                "\"INVALID\" INTEGER NOT NULL ," + // 6: invalid
                "\"SMOBILE\" TEXT," + // 7: smobile
                "\"MOOS\" INTEGER NOT NULL ," + // 8: moos
                "\"ONLYMOOS\" INTEGER NOT NULL ," + // 9: onlymoos
                "\"JID\" TEXT," + // 10: jid
                "\"TYPE\" INTEGER NOT NULL ," + // 11: type
                "\"PROFILE_ID\" INTEGER NOT NULL ," + // 12: profileId
                "\"HEAD_ICON_URL\" TEXT," + // 13: headIconUrl
                "\"NAME\" TEXT," + // 14: name
                "\"BIRTHDAY\" TEXT," + // 15: birthday
                "\"SEX\" INTEGER NOT NULL ," + // 16: sex
                "\"ADDRESS\" TEXT," + // 17: address
                "\"TEL\" TEXT," + // 18: tel
                "\"MOBILE\" TEXT," + // 19: mobile
                "\"EMAIL\" TEXT," + // 20: email
                "\"QR_CODE\" TEXT," + // 21: qrCode
                "\"MODIFY_FLAG\" INTEGER NOT NULL ," + // 22: modifyFlag
                "\"ACTIVED\" INTEGER NOT NULL );"); // 23: actived
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there does not raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PERSON_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PersonInfo entity) {
        // Statements are reused between entities, so old bindings are cleared first. A null field
        // that is skipped below then becomes SQL NULL instead of keeping a stale value.
        stmt.clearBindings();
 
        // If id is null, _id stays unbound, and as a rowid alias SQLite then assigns the next row
        // id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String nameSortKey1 = entity.getNameSortKey1();
        if (nameSortKey1 != null) {
            stmt.bindString(2, nameSortKey1);
        }
 
        String nameSortKey2 = entity.getNameSortKey2();
        if (nameSortKey2 != null) {
            stmt.bindString(3, nameSortKey2);
        }
 
        String hometown = entity.getHometown();
        if (hometown != null) {
            stmt.bindString(4, hometown);
        }
 
        String school = entity.getSchool();
        if (school != null) {
            stmt.bindString(5, school);
        }
        // The NOT NULL integer columns are bound unconditionally from primitive getters, so they
        // always receive a value.
        stmt.bindLong(6, entity.getImproved());
        stmt.bindLong(7, entity.getInvalid());
 
        String smobile = entity.getSmobile();
        if (smobile != null) {
            stmt.bindString(8, smobile);
        }
        stmt.bindLong(9, entity.getMoos());
        stmt.bindLong(10, entity.getOnlymoos());
 
        String jid = entity.getJid();
        if (jid != null) {
            stmt.bindString(11, jid);
        }
        stmt.bindLong(12, entity.getType());
        // ProfileId goes to index 13, one more than its ordinal 12, like every other column.
        stmt.bindLong(13, entity.getProfileId());
 
        String headIconUrl = entity.getHeadIconUrl();
        if (headIconUrl != null) {
            stmt.bindString(14, headIconUrl);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(15, name);
        }
 
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(16, birthday);
        }
        stmt.bindLong(17, entity.getSex());
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(18, address);
        }
 
        String tel = entity.getTel();
        if (tel != null) {
            stmt.bindString(19, tel);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(20, mobile);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(21, email);
        }
 
        String qrCode = entity.getQrCode();
        if (qrCode != null) {
            stmt.bindString(22, qrCode);
        }
        stmt.bindLong(23, entity.getModifyFlag());
        // The last bind index, 24, must equal the column count in createTable for the statement to
        // line up.
        stmt.bindLong(24, entity.getActived());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PersonInfo entity) {
        // Same binding sequence as the DatabaseStatement overload, applied to a raw Android
        // statement. A change to one overload must be copied to the other.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String nameSortKey1 = entity.getNameSortKey1();
        if (nameSortKey1 != null) {
            stmt.bindString(2, nameSortKey1);
        }
 
        String nameSortKey2 = entity.getNameSortKey2();
        if (nameSortKey2 != null) {
            stmt.bindString(3, nameSortKey2);
        }
 
        String hometown = entity.getHometown();
        if (hometown != null) {
            stmt.bindString(4, hometown);
        }
 
        String school = entity.getSchool();
        if (school != null) {
            stmt.bindString(5, school);
        }
        stmt.bindLong(6, entity.getImproved());
        stmt.bindLong(7, entity.getInvalid());
 
        String smobile = entity.getSmobile();
        if (smobile != null) {
            stmt.bindString(8, smobile);
        }
        stmt.bindLong(9, entity.getMoos());
        stmt.bindLong(10, entity.getOnlymoos());
 
        String jid = entity.getJid();
        if (jid != null) {
            stmt.bindString(11, jid);
        }
        stmt.bindLong(12, entity.getType());
        stmt.bindLong(13, entity.getProfileId());
 
        String headIconUrl = entity.getHeadIconUrl();
        if (headIconUrl != null) {
            stmt.bindString(14, headIconUrl);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(15, name);
        }
 
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(16, birthday);
        }
        stmt.bindLong(17, entity.getSex());
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(18, address);
        }
 
        String tel = entity.getTel();
        if (tel != null) {
            stmt.bindString(19, tel);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(20, mobile);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(21, email);
        }
 
        String qrCode = entity.getQrCode();
        if (qrCode != null) {
            stmt.bindString(22, qrCode);
        }
        stmt.bindLong(23, entity.getModifyFlag());
        stmt.bindLong(24, entity.getActived());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 relative to offset. A NULL _id is returned as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PersonInfo readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order exactly. Nullable text columns are checked
        // with isNull first; primitive columns are read directly. With offset 5 from a join, name
        // is read from column 19 and actived from column 28.
        PersonInfo entity = new PersonInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // nameSortKey1
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nameSortKey2
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // hometown
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // school
            cursor.getInt(offset + 5), // improved
            cursor.getInt(offset + 6), // invalid
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // smobile
            cursor.getInt(offset + 8), // moos
            cursor.getInt(offset + 9), // onlymoos
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // jid
            cursor.getInt(offset + 11), // type
            cursor.getLong(offset + 12), // profileId
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // headIconUrl
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // name
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // birthday
            cursor.getInt(offset + 16), // sex
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // address
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // tel
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // mobile
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // email
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // qrCode
            cursor.getInt(offset + 22), // modifyFlag
            cursor.getInt(offset + 23) // actived
        );
        // The constructor path returns a new instance. The overload below instead refills an
        // instance the caller already holds.
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PersonInfo entity, int offset) {
        // Overwrites every field of the existing entity, using the same offsets as the constructor
        // path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNameSortKey1(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNameSortKey2(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHometown(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSchool(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImproved(cursor.getInt(offset + 5));
        entity.setInvalid(cursor.getInt(offset + 6));
        entity.setSmobile(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMoos(cursor.getInt(offset + 8));
        entity.setOnlymoos(cursor.getInt(offset + 9));
        entity.setJid(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setType(cursor.getInt(offset + 11));
        // profileId is read with getLong to match its long type and the PROFILE_ID column.
        entity.setProfileId(cursor.getLong(offset + 12));
        entity.setHeadIconUrl(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setBirthday(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setSex(cursor.getInt(offset + 16));
        entity.setAddress(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setTel(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setMobile(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setEmail(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setQrCode(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setModifyFlag(cursor.getInt(offset + 22));
        // Reads the final column, offset+23. A cursor with fewer columns than this will fail here.
        entity.setActived(cursor.getInt(offset + 23));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PersonInfo entity, long rowId) {
        // Stores the row id from the insert on the entity, so a later update or delete can find
        // the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PersonInfo entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(PersonInfo entity) {
        // Expects a non-null entity. It reports whether an id is present, either set by the caller
        // or assigned after insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells the base DAO that PersonInfo rows may be updated in place.
        return true;
    }
    
}

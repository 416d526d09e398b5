/*
 * Maps PersonInfo entities to the 24-column PERSON_INFO SQLite table for greenDAO's AbstractDao:
 * it creates and drops the table, binds entity fields into insert and update statements and
 * rebuilds entities from cursor rows. Every method walks the columns in the order set by the
 * Properties ordinals, so column N in CREATE TABLE, bind index N + 1 and cursor column offset + N
 * refer to the same field. Text fields and the Long id may be null and get null checks, while int
 * and long fields are NOT NULL columns written and read directly. A null id lets SQLite choose the
 * key, which updateKeyAfterInsert stores back into the entity.
 */
package com.torvodex.umtv.simplexmpp.db.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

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
     * Must agree with the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "PERSON_INFO";

    /**
     * Properties of entity PersonInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals run from 0 to 23 without gaps. Inserting a field means renumbering every later
         * ordinal, bind index and cursor offset.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property NameSortKey1 = new Property(1, String.class, "nameSortKey1", false, "NAME_SORT_KEY1");
        public final static Property NameSortKey2 = new Property(2, String.class, "nameSortKey2", false, "NAME_SORT_KEY2");
        public final static Property Hometown = new Property(3, String.class, "hometown", false, "HOMETOWN");
        public final static Property School = new Property(4, String.class, "school", false, "SCHOOL");
        /**
         * The primitive int fields (improved, invalid, moos, onlymoos, type, sex, modifyFlag and
         * actived) map to INTEGER NOT NULL columns.
         */
        public final static Property Improved = new Property(5, int.class, "improved", false, "IMPROVED");
        public final static Property Invalid = new Property(6, int.class, "invalid", false, "INVALID");
        public final static Property Smobile = new Property(7, String.class, "smobile", false, "SMOBILE");
        public final static Property Moos = new Property(8, int.class, "moos", false, "MOOS");
        public final static Property Onlymoos = new Property(9, int.class, "onlymoos", false, "ONLYMOOS");
        public final static Property Jid = new Property(10, String.class, "jid", false, "JID");
        public final static Property Type = new Property(11, int.class, "type", false, "TYPE");
        /**
         * profileId is the only primitive long field, so it is bound with bindLong and read with
         * getLong, not getInt.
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
         * This is the last ordinal, 23, so the table has 24 columns and bind indexes run from 1 to
         * 24.
         */
        public final static Property Actived = new Property(23, int.class, "actived", false, "ACTIVED");
    }


    public PersonInfoDao(DaoConfig daoConfig) {
        super(daoConfig);
    }

    /**
     * Variant that also receives the owning DaoSession.
     */
    public PersonInfoDao(DaoConfig daoConfig, DaoSession daoSession) {
        super(daoConfig, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement gains IF NOT EXISTS, so an existing table is left
        // untouched instead of causing a failure.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases SQLite's row id, and a
        // new row may reuse the id of a deleted highest row. The column order here must match the
        // Properties ordinals.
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

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PERSON_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PersonInfo entity) {
        // The statement is reused from call to call. Clearing first turns every field skipped for
        // being null into NULL, instead of the value bound for the previous entity.
        stmt.clearBindings();

        // Leaving a null id unbound inserts NULL into the key column, and SQLite then assigns a
        // row id.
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
        // Primitive fields are bound on every call; improved has ordinal 5 and therefore bind
        // index 6.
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
        // profileId, ordinal 12, is bound as a long at index 13 with no narrowing.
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
        // actived, ordinal 23, fills the last placeholder, index 24.
        stmt.bindLong(24, entity.getActived());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PersonInfo entity) {
        // Mirror of the DatabaseStatement overload for Android's SQLiteStatement. Any column
        // change must be made in both, with the same indexes.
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
        // Like the other overload, this ends at index 24, so both bind the same 24 parameters.
        stmt.bindLong(24, entity.getActived());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset + 0, without building an entity. NULL gives a null
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PersonInfo readEntity(Cursor cursor, int offset) {
        // Builds a new entity from 24 consecutive columns starting at offset. For offset 10, jid
        // is column 20, profileId is column 22 and actived is column 33. Nullable columns map SQL
        // NULL to null, and NOT NULL columns are read directly with getInt or getLong.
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
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PersonInfo entity, int offset) {
        // Overwrites every field of an existing entity from the row, so no field keeps its earlier
        // value. Order and offsets match the constructor call above.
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
        // getLong matches the long field, so profile ids beyond the int range are read whole.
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
        entity.setActived(cursor.getInt(offset + 23));
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(PersonInfo entity, long rowId) {
        // Receives SQLite's row id after an insert. Because _id is INTEGER PRIMARY KEY, that row
        // id is the id, and it is copied into the entity and returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PersonInfo entity) {
        // A null entity returns a null key rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(PersonInfo entity) {
        // entity must not be null, because getId is called directly. Returns false while the id is
        // still unset.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Marks the entity as mutable, so existing instances can be changed in place, such as the
        // id set by updateKeyAfterInsert and the fields set by the three-argument readEntity.
        return true;
    }
    
}

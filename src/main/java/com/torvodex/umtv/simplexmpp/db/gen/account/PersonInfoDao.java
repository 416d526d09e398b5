package com.torvodex.umtv.simplexmpp.db.gen.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;

import org.greenrobot.greendao.a.c;
import org.greenrobot.greendao.a_2;
import org.greenrobot.greendao.b.a;
import org.greenrobot.greendao.f;

/** 
 * DAO for table "PERSON_INFO".
*/
public class PersonInfoDao extends a_2<PersonInfo, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "PERSON_INFO";

    /**
     * Properties of entity PersonInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The leading numbers follow the column order in createTable and run 0 to 23 with no gaps.
         * Each is the cursor position read at offset + n and is one less than the bind index. For
         * example, PROFILE_ID is 12, so it is read at offset + 12 and bound at parameter 13.
         * ACTIVED is 23, so it is bound at 24, the last parameter. Inserting or moving a property
         * shifts every later index in the SQL, both bindValues methods and both readEntity
         * methods.
         */
        public final static f Id = new f(0, Long.class, "id", true, "_id");
        public final static f NameSortKey1 = new f(1, String.class, "nameSortKey1", false, "NAME_SORT_KEY1");
        public final static f NameSortKey2 = new f(2, String.class, "nameSortKey2", false, "NAME_SORT_KEY2");
        public final static f Hometown = new f(3, String.class, "hometown", false, "HOMETOWN");
        public final static f School = new f(4, String.class, "school", false, "SCHOOL");
        public final static f Improved = new f(5, int.class, "improved", false, "IMPROVED");
        public final static f Invalid = new f(6, int.class, "invalid", false, "INVALID");
        public final static f Smobile = new f(7, String.class, "smobile", false, "SMOBILE");
        public final static f Moos = new f(8, int.class, "moos", false, "MOOS");
        public final static f Onlymoos = new f(9, int.class, "onlymoos", false, "ONLYMOOS");
        public final static f Jid = new f(10, String.class, "jid", false, "JID");
        public final static f Type = new f(11, int.class, "type", false, "TYPE");
        /**
         * profileId is the only long among the primitive fields, so it is read with getLong. An
         * int read would truncate values beyond 32 bits.
         */
        public final static f ProfileId = new f(12, long.class, "profileId", false, "PROFILE_ID");
        public final static f HeadIconUrl = new f(13, String.class, "headIconUrl", false, "HEAD_ICON_URL");
        public final static f Name = new f(14, String.class, "name", false, "NAME");
        public final static f Birthday = new f(15, String.class, "birthday", false, "BIRTHDAY");
        public final static f Sex = new f(16, int.class, "sex", false, "SEX");
        public final static f Address = new f(17, String.class, "address", false, "ADDRESS");
        public final static f Tel = new f(18, String.class, "tel", false, "TEL");
        public final static f Mobile = new f(19, String.class, "mobile", false, "MOBILE");
        public final static f Email = new f(20, String.class, "email", false, "EMAIL");
        public final static f QrCode = new f(21, String.class, "qrCode", false, "QR_CODE");
        public final static f ModifyFlag = new f(22, int.class, "modifyFlag", false, "MODIFY_FLAG");
        public final static f Actived = new f(23, int.class, "actived", false, "ACTIVED");
    }


    public PersonInfoDao(a config) {
        super(config);
    }
    
    public PersonInfoDao(a config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.a.a db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Unlike MOOS_CLASS_INFO, _id has no AUTOINCREMENT. It still aliases the rowid and is
        // assigned when left unbound, but SQLite may reuse the id of a deleted highest row.
        db.a("CREATE TABLE " + constraint + "\"PERSON_INFO\" (" +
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
    public static void dropTable(org.greenrobot.greendao.a.a db, boolean ifExists) {
        // Drops the table together with every stored row. Nothing is copied first.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PERSON_INFO\"";
        db.a(sql);
    }

    @Override
    protected final void bindValues(c stmt, PersonInfo entity) {
        // Binds parameters in the same order as the SQLiteStatement overload below. Both must
        // change together.
        stmt.d();
 
        // A null id is left unbound, so SQLite picks the rowid. A non-null id is inserted as given
        // and collides with an existing row that has the same key.
        Long id = entity.getId();
        if (id != null) {
            stmt.a(1, id);
        }
 
        String nameSortKey1 = entity.getNameSortKey1();
        if (nameSortKey1 != null) {
            stmt.a(2, nameSortKey1);
        }
 
        String nameSortKey2 = entity.getNameSortKey2();
        if (nameSortKey2 != null) {
            stmt.a(3, nameSortKey2);
        }
 
        String hometown = entity.getHometown();
        if (hometown != null) {
            stmt.a(4, hometown);
        }
 
        String school = entity.getSchool();
        if (school != null) {
            stmt.a(5, school);
        }
        // Primitive fields are bound unconditionally because their columns are NOT NULL. A
        // nullable String, by contrast, is skipped when null.
        stmt.a(6, entity.getImproved());
        stmt.a(7, entity.getInvalid());
 
        String smobile = entity.getSmobile();
        if (smobile != null) {
            stmt.a(8, smobile);
        }
        stmt.a(9, entity.getMoos());
        stmt.a(10, entity.getOnlymoos());
 
        String jid = entity.getJid();
        if (jid != null) {
            stmt.a(11, jid);
        }
        stmt.a(12, entity.getType());
        stmt.a(13, entity.getProfileId());
 
        String headIconUrl = entity.getHeadIconUrl();
        if (headIconUrl != null) {
            stmt.a(14, headIconUrl);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.a(15, name);
        }
 
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.a(16, birthday);
        }
        stmt.a(17, entity.getSex());
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.a(18, address);
        }
 
        String tel = entity.getTel();
        if (tel != null) {
            stmt.a(19, tel);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.a(20, mobile);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.a(21, email);
        }
 
        String qrCode = entity.getQrCode();
        if (qrCode != null) {
            stmt.a(22, qrCode);
        }
        stmt.a(23, entity.getModifyFlag());
        // The final index, 24, must equal the number of columns in createTable.
        stmt.a(24, entity.getActived());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PersonInfo entity) {
        // Null String fields are skipped rather than bound. Clearing first makes them NULL on a
        // reused statement instead of keeping the previous entity's value.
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
        // offset is the index of this entity's first column, since the cursor may hold other
        // columns before it.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PersonInfo readEntity(Cursor cursor, int offset) {
        // The arguments must follow the PersonInfo constructor's parameter order exactly. Two
        // adjacent String or int parameters swapped here would compile but store values in the
        // wrong fields. The NOT NULL columns are read without an isNull check.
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
     
    @Override
    public void readEntity(Cursor cursor, PersonInfo entity, int offset) {
        // Refills an existing entity in place using the same offsets as the constructor path
        // above. Every field is overwritten, including fields whose column is NULL.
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
    
    @Override
    protected final Long updateKeyAfterInsert(PersonInfo entity, long rowId) {
        // Writes the rowid SQLite assigned back into the entity, so later updates and deletes by
        // key find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PersonInfo entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(PersonInfo entity) {
        // Unlike getKey, this dereferences entity without a null check, so it must not be called
        // with null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

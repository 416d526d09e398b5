/*
 * Maps AccountDetail objects to rows of the ACCOUNT_DETAIL table through greenDAO's AbstractDao.
 * createTable fixes six columns in one order: the id key at position 0, then profileId,
 * headIconUrl, sex, name and phone. The bind indexes, the cursor offsets and the ordinals in
 * Properties all follow that order. On insert the base class calls a bindValues overload, and when
 * SQLite picks the id it passes the new row id to updateKeyAfterInsert; on query it calls readKey
 * or readEntity. A column that is added or moved must change in all of these places together.
 */
package com.torvodex.umtv.simplexmpp.db.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvodex.umtv.simplexmpp.db.common.AccountDetail;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.Property;

/** 
 * DAO for table "ACCOUNT_DETAIL".
*/
public class AccountDetailDao extends AbstractDao<AccountDetail,Long> {

    /**
     * Table name used by the base class; it must match the quoted name in the SQL of createTable
     * and dropTable.
     */
    public static final String TABLENAME = "ACCOUNT_DETAIL";

    public AccountDetailDao(DaoConfig config) {
        super(config);
    }
    
    public AccountDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only SEX is NOT NULL, matching its primitive int field; the other columns accept NULL
        // because their fields are object types. AUTOINCREMENT stops SQLite from reusing the id of
        // a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"ACCOUNT_DETAIL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PROFILE_ID\" TEXT," + // 1: profileId
                "\"HEAD_ICON_URL\" TEXT," + // 2: headIconUrl
                "\"SEX\" INTEGER NOT NULL ," + // 3: sex
                "\"NAME\" TEXT," + // 4: name
                "\"PHONE\" TEXT);"); // 5: phone
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACCOUNT_DETAIL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, AccountDetail entity) {
        // The statement is reused across entities, so it is cleared first: a null field is skipped
        // below and then binds as SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind positions are 1-based and column ordinals 0-based, so column n binds at n+1; a
            // null id is left unbound so that SQLite assigns the key.
            stmt.bindLong(1, id);
        }
 
        String profileId = entity.getProfileId();
        if (profileId != null) {
            stmt.bindString(2, profileId);
        }
 
        String headIconUrl = entity.getHeadIconUrl();
        if (headIconUrl != null) {
            stmt.bindString(3, headIconUrl);
        }
        // sex is a primitive and is always bound, so the NOT NULL constraint is always met.
        stmt.bindLong(4, entity.getSex());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(6, phone);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload but on a raw Android statement; positions
     * and null rules must stay identical in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AccountDetail entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String profileId = entity.getProfileId();
        if (profileId != null) {
            stmt.bindString(2, profileId);
        }
 
        String headIconUrl = entity.getHeadIconUrl();
        if (headIconUrl != null) {
            stmt.bindString(3, headIconUrl);
        }
        stmt.bindLong(4, entity.getSex());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(6, phone);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin; with offset 0 the key is
        // column 0, and with offset 6 it is column 6.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AccountDetail readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first so that SQL NULL becomes a Java null.
        // With offset 2, sex is read from column 5 and phone from column 7.
        AccountDetail entity = new AccountDetail( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // profileId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // headIconUrl
            cursor.getInt(offset + 3), // sex
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // phone
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AccountDetail entity, int offset) {
        // Fills an existing object in place, using the same column layout and null handling as the
        // constructing overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProfileId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHeadIconUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // sex is read without an isNull check because its column is NOT NULL.
        entity.setSex(cursor.getInt(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPhone(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(AccountDetail entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so later updates and deletes address
        // the same row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AccountDetail entity) {
        // A null entity gives a null key here, unlike hasKey, which reads the id directly and
        // needs a non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(AccountDetail entity) {
        // True once the entity carries an id, whether the caller set it or it was written back
        // after insert.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Properties of entity AccountDetail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark the primary key, stored in the column named _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ProfileId = new Property(1, String.class, "profileId", false, "PROFILE_ID");
        public final static Property HeadIconUrl = new Property(2, String.class, "headIconUrl", false, "HEAD_ICON_URL");
        /**
         * Each ordinal must equal the column's position in createTable and readEntity, and its
         * bind index minus one.
         */
        public final static Property Sex = new Property(3, int.class, "sex", false, "SEX");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Phone = new Property(5, String.class, "phone", false, "PHONE");
    }

}

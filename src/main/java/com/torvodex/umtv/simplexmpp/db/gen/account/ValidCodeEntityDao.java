/*
 * Maps ValidCodeEntity objects to rows of the VALID_CODE_ENTITY SQLite table through greenDAO's
 * AbstractDao, keyed by a Long row id. createTable and dropTable manage the four-column schema,
 * bindValues writes an entity into statement parameters, and readKey and the readEntity overloads
 * rebuild it from a cursor row. Every column is nullable, and expireTime is kept as milliseconds
 * since the epoch. The row id assigned on insert is stored back into the entity by
 * updateKeyAfterInsert.
 */
package com.torvodex.umtv.simplexmpp.db.gen.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvodex.umtv.simplexmpp.db.account.ValidCodeEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "VALID_CODE_ENTITY".
*/
public class ValidCodeEntityDao extends AbstractDao<ValidCodeEntity, Long> {

    public static final String TABLENAME = "VALID_CODE_ENTITY";

    /**
     * Properties of entity ValidCodeEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column position; ExpireTime at ordinal 3 is bound at index 4 and read
         * at offset + 3.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Sign = new Property(1, String.class, "sign", false, "SIGN");
        public final static Property ValidCode = new Property(2, String.class, "validCode", false, "VALID_CODE");
        public final static Property ExpireTime = new Property(3, java.util.Date.class, "expireTime", false, "EXPIRE_TIME");
    }


    public ValidCodeEntityDao(DaoConfig config) {
        super(config);
    }
    
    public ValidCodeEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true yields "CREATE TABLE IF NOT EXISTS \"VALID_CODE_ENTITY\"", so repeating
        // it on an existing table has no effect; EXPIRE_TIME holds a millisecond count as an
        // INTEGER.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"VALID_CODE_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SIGN\" TEXT," + // 1: sign
                "\"VALID_CODE\" TEXT," + // 2: validCode
                "\"EXPIRE_TIME\" INTEGER );"); // 3: expireTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VALID_CODE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ValidCodeEntity entity) {
        // Clearing first keeps a reused statement from carrying an earlier entity's values into
        // slots skipped here for null fields; unbound slots are NULL. A null id stays unbound so
        // SQLite picks the row id on insert.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String sign = entity.getSign();
        if (sign != null) {
            stmt.bindString(2, sign);
        }
 
        String validCode = entity.getValidCode();
        if (validCode != null) {
            stmt.bindString(3, validCode);
        }
 
        // A Date 2000 ms after the epoch is stored as 2000, and readEntity turns that number back
        // into an equal Date.
        java.util.Date expireTime = entity.getExpireTime();
        if (expireTime != null) {
            stmt.bindLong(4, expireTime.getTime());
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload, on an Android SQLiteStatement; the two must
     * change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ValidCodeEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String sign = entity.getSign();
        if (sign != null) {
            stmt.bindString(2, sign);
        }
 
        String validCode = entity.getValidCode();
        if (validCode != null) {
            stmt.bindString(3, validCode);
        }
 
        java.util.Date expireTime = entity.getExpireTime();
        if (expireTime != null) {
            stmt.bindLong(4, expireTime.getTime());
        }
    }

    /**
     * The key is read from the column at offset; a NULL there gives a null key.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Creates a ValidCodeEntity from columns offset through offset + 3, mapping each SQL NULL to
     * null and the expire time back to a Date.
     */
    @Override
    public ValidCodeEntity readEntity(Cursor cursor, int offset) {
        ValidCodeEntity entity = new ValidCodeEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // sign
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // validCode
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)) // expireTime
        );
        return entity;
    }
     
    /**
     * Overwrites an existing instance through its setters with the same column mapping.
     */
    @Override
    public void readEntity(Cursor cursor, ValidCodeEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSign(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setValidCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setExpireTime(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
     }
    
    /**
     * Saves the row id from the insert into the entity and returns it as the key.
     */
    @Override
    protected final Long updateKeyAfterInsert(ValidCodeEntity entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * A null entity, or one without an id, gives a null key.
     */
    @Override
    public Long getKey(ValidCodeEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ValidCodeEntity entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true lets the base class run updateKeyAfterInsert after inserts.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

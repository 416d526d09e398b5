/*
 * Maps OperationRecord objects to rows of the OPERATION_RECORD table for the greenDAO base class.
 * createTable and dropTable manage the schema. The two bindValues overloads copy an entity into an
 * insert or update statement, and readKey and the readEntity pair turn cursor rows back into
 * objects. All of them share one column order: id, uid and uidType sit at cursor offsets 0, 1 and
 * 2 and at bind indices 1, 2 and 3, so a new column must take the same position in every method.
 */
package com.torvodex.umtv.simplexmpp.db.gen.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvodex.umtv.simplexmpp.db.account.OperationRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "OPERATION_RECORD".
*/
public class OperationRecordDao extends AbstractDao<OperationRecord, Long> {

    public static final String TABLENAME = "OPERATION_RECORD";

    /**
     * Properties of entity OperationRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The primary key maps to _id, which as INTEGER PRIMARY KEY is SQLite's rowid; ordinal 0
         * is also its cursor offset.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        /**
         * uidType is a primitive int, so its column is NOT NULL and it is bound and read without
         * null checks.
         */
        public final static Property UidType = new Property(2, int.class, "uidType", false, "UID_TYPE");
    }


    public OperationRecordDao(DaoConfig config) {
        super(config);
    }
    
    public OperationRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Without the IF NOT EXISTS prefix, running this against a database that already has the
        // table makes SQLite raise an error.
        db.execSQL("CREATE TABLE " + constraint + "\"OPERATION_RECORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"UID\" TEXT," + // 1: uid
                "\"UID_TYPE\" INTEGER NOT NULL  );"); // 2: uidType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"OPERATION_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, OperationRecord entity) {
        // The statement is reused from one entity to the next, so clearing it first makes a
        // skipped null field bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id stays unbound, so SQLite picks the rowid on insert, for example 8 when the
            // largest existing id is 7.
            stmt.bindLong(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        stmt.bindLong(3, entity.getUidType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, OperationRecord entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        stmt.bindLong(3, entity.getUidType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public OperationRecord readEntity(Cursor cursor, int offset) {
        OperationRecord entity = new OperationRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.getInt(offset + 2) // uidType
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, OperationRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUidType(cursor.getInt(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(OperationRecord entity, long rowId) {
        // Stores the rowid SQLite chose in the entity, so after an insert with a null id hasKey
        // turns true and later updates address that row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(OperationRecord entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(OperationRecord entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

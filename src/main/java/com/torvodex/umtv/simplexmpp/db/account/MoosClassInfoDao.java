/*
 * Maps MoosClassInfo entities to rows of the MOOS_CLASS_INFO SQLite table for greenDAO's
 * AbstractDao, which calls it to create and drop the table, to bind entity fields into insert and
 * update statements, and to turn cursor rows back into entities. The ordinals in Properties fix
 * the column order, and every method must follow it: column N in CREATE TABLE, bind index N + 1
 * and cursor column offset + N all refer to the same field. The Long id is the key. When the id is
 * null on insert, SQLite assigns one, and updateKeyAfterInsert writes it back into the entity.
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
 * DAO for table "MOOS_CLASS_INFO".
 */
public class MoosClassInfoDao extends AbstractDao<MoosClassInfo, Long> {

    /**
     * Must match the quoted table name in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "MOOS_CLASS_INFO";

    /**
     * Properties of entity MoosClassInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The arguments are the ordinal, Java type, field name, primary-key flag and column name.
         * The ordinal is the column's position, so the id is always read at offset + 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SchoolId = new Property(1, String.class, "schoolId", false, "SCHOOL_ID");
        public final static Property ClassId = new Property(2, String.class, "classId", false, "CLASS_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        /**
         * Declared as primitive int, so the column is NOT NULL and is bound and read without a
         * null check.
         */
        public final static Property Count = new Property(4, int.class, "count", false, "COUNT");
    }


    public MoosClassInfoDao(DaoConfig daoConfig) {
        super(daoConfig);
    }

    public MoosClassInfoDao(DaoConfig daoConfig, DaoSession daoSession) {
        super(daoConfig, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so an existing
        // table is left untouched instead of causing a failure.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With AUTOINCREMENT, SQLite never reuses an id, even after the highest row is deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"MOOS_CLASS_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SCHOOL_ID\" TEXT," + // 1: schoolId
                "\"CLASS_ID\" TEXT," + // 2: classId
                "\"NAME\" TEXT," + // 3: name
                "\"COUNT\" INTEGER NOT NULL );"); // 4: count
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MOOS_CLASS_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MoosClassInfo entity) {
        // Statements are reused between entities. Clearing first makes every parameter skipped
        // below NULL, instead of the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id stays unbound, so the key column gets NULL and SQLite picks a new row id
            // on insert.
            stmt.bindLong(1, id);
        }

        String schoolId = entity.getSchoolId();
        if (schoolId != null) {
            stmt.bindString(2, schoolId);
        }

        String classId = entity.getClassId();
        if (classId != null) {
            stmt.bindString(3, classId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        // count is bound on every call, at index 5 for ordinal 4.
        stmt.bindLong(5, entity.getCount());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MoosClassInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String schoolId = entity.getSchoolId();
        if (schoolId != null) {
            stmt.bindString(2, schoolId);
        }

        String classId = entity.getClassId();
        if (classId != null) {
            stmt.bindString(3, classId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        stmt.bindLong(5, entity.getCount());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is this entity's first column in the cursor. It can be nonzero when a query
        // returns other columns first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MoosClassInfo readEntity(Cursor cursor, int offset) {
        // For offset 3, id comes from column 3, name from column 6 and count from column 7. NULL
        // maps to null for the id and text columns, while count is read directly.
        MoosClassInfo entity = new MoosClassInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // schoolId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // classId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.getInt(offset + 4) // count
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MoosClassInfo entity, int offset) {
        // Refreshes an existing instance in place, reading the same columns in the same order as
        // the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSchoolId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setClassId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCount(cursor.getInt(offset + 4));
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(MoosClassInfo entity, long rowId) {
        // Receives SQLite's row id after an insert; for this INTEGER PRIMARY KEY column that is
        // the id itself.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MoosClassInfo entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(MoosClassInfo entity) {
        // entity must not be null, because getId is called directly. Returns false while the id is
        // unset.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Marks the entity as mutable, so existing instances can be changed, such as the id in
        // updateKeyAfterInsert and the fields in the three-argument readEntity.
        return true;
    }
    
}

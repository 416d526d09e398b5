/*
 * Maps MoosClassInfo objects to and from rows of the MOOS_CLASS_INFO SQLite table for the greenDAO
 * AbstractDao base class. The static createTable and dropTable methods manage the schema. The two
 * bindValues overloads write an entity into a prepared statement, and the readKey and readEntity
 * methods rebuild it from a Cursor. Column order is shared by the schema, the Properties ordinals,
 * the bind indexes and the cursor offsets, so all four must change together. After an insert, the
 * base class hands the new row id back through updateKeyAfterInsert.
 */
package com.torvodex.umtv.simplexmpp.db.gen.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvodex.umtv.simplexmpp.db.account.MoosClassInfo;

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
     * Table name, matching the quoted name used in the CREATE and DROP statements below.
     */
    public static final String TABLENAME = "MOOS_CLASS_INFO";

    /**
     * Properties of entity MoosClassInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column position that readEntity adds to its offset.
         * The bind index in bindValues is that ordinal plus one, so Id binds at 1 and Count binds
         * at 5.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SchoolId = new Property(1, String.class, "schoolId", false, "SCHOOL_ID");
        public final static Property ClassId = new Property(2, String.class, "classId", false, "CLASS_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        /**
         * Count is a primitive int, so it can never be null and maps to a NOT NULL column.
         */
        public final static Property Count = new Property(4, int.class, "count", false, "COUNT");
    }


    public MoosClassInfoDao(DaoConfig config) {
        super(config);
    }
    
    public MoosClassInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, a second call on an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The _id column uses AUTOINCREMENT, so SQLite will not hand out an id that an earlier,
        // deleted row already used.
        db.execSQL("CREATE TABLE " + constraint + "\"MOOS_CLASS_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SCHOOL_ID\" TEXT," + // 1: schoolId
                "\"CLASS_ID\" TEXT," + // 2: classId
                "\"NAME\" TEXT," + // 3: name
                "\"COUNT\" INTEGER NOT NULL );"); // 4: count
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MOOS_CLASS_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MoosClassInfo entity) {
        // Statements are reused, so old bindings are cleared first. Any null field that is skipped
        // below is then stored as SQL NULL rather than as the previous entity's value.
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
        // Count is always bound because the column is NOT NULL and the getter returns a primitive.
        stmt.bindLong(5, entity.getCount());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MoosClassInfo entity) {
        // Same steps as the DatabaseStatement overload, applied to a raw Android statement. Both
        // overloads must keep the same indexes.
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
        // The key is column 0 relative to offset. A NULL _id comes back as null, not as 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MoosClassInfo readEntity(Cursor cursor, int offset) {
        // Offset lets this table's columns sit after other columns in a joined query. With offset
        // 3, id is read from column 3 and count from column 7.
        MoosClassInfo entity = new MoosClassInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // schoolId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // classId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.getInt(offset + 4) // count
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MoosClassInfo entity, int offset) {
        // Refills an existing instance in place, using the same column order as the constructor
        // path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSchoolId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setClassId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCount(cursor.getInt(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MoosClassInfo entity, long rowId) {
        // Stores the row id that SQLite assigned to the insert, so the caller's object now carries
        // its key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MoosClassInfo entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(MoosClassInfo entity) {
        // Requires a non-null entity. The result is true only once an id has been set or assigned.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells the base DAO that rows of this table may be updated in place.
        return true;
    }
    
}

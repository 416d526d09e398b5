/*
 * Maps DepartmentInfo objects to rows of the DEPARTMENT_INFO table and back for greenDAO. The
 * Properties ordinals fix the column order that every other method relies on. createTable declares
 * the columns in that order, bindValues writes field n at statement position n+1, and both
 * readEntity methods read field n from cursor column offset+n. The row id in column 0 is the key:
 * it is left unbound on insert when unset, and updateKeyAfterInsert copies it back into the
 * entity.
 */
package com.torvodex.umtv.simplexmpp.db.gen.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvodex.umtv.simplexmpp.db.account.DepartmentInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "DEPARTMENT_INFO".
*/
public class DepartmentInfoDao extends AbstractDao<DepartmentInfo, Long> {

    public static final String TABLENAME = "DEPARTMENT_INFO";

    /**
     * Properties of entity DepartmentInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position in the row and must match createTable and
         * the cursor reads. Id is the only primary-key property. Only id, departmentName and type
         * use object types, matching the three columns that allow NULL; the rest are primitives
         * backed by NOT NULL columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DepartmentName = new Property(1, String.class, "departmentName", false, "DEPARTMENT_NAME");
        public final static Property DepartmentId = new Property(2, long.class, "departmentId", false, "DEPARTMENT_ID");
        public final static Property OrgId = new Property(3, long.class, "orgId", false, "ORG_ID");
        public final static Property ParentId = new Property(4, long.class, "parentId", false, "PARENT_ID");
        public final static Property Weight = new Property(5, int.class, "weight", false, "WEIGHT");
        public final static Property Type = new Property(6, Integer.class, "type", false, "TYPE");
        public final static Property Count = new Property(7, int.class, "count", false, "COUNT");
        public final static Property ClickTime = new Property(8, long.class, "clickTime", false, "CLICK_TIME");
        public final static Property Ceal = new Property(9, int.class, "ceal", false, "CEAL");
    }


    public DepartmentInfoDao(DaoConfig config) {
        super(config);
    }
    
    public DepartmentInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS lets callers run this on every open without failing when the table is
        // already present.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite assign a new id, never reusing an old one, whenever _id is
        // left NULL on insert.
        db.execSQL("CREATE TABLE " + constraint + "'DEPARTMENT_INFO' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'DEPARTMENT_NAME' TEXT," + // 1: departmentName
                "'DEPARTMENT_ID' INTEGER NOT NULL ," + // 2: departmentId
                "'ORG_ID' INTEGER NOT NULL ," + // 3: orgId
                "'PARENT_ID' INTEGER NOT NULL ," + // 4: parentId
                "'WEIGHT' INTEGER NOT NULL ," + // 5: weight
                "'TYPE' INTEGER," + // 6: type
                "'COUNT' INTEGER NOT NULL ," + // 7: count
                "'CLICK_TIME' INTEGER NOT NULL ," + // 8: clickTime
                "'CEAL' INTEGER NOT NULL );"); // 9: ceal
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DEPARTMENT_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(DatabaseStatement stmt, DepartmentInfo entity) {
        // Clearing first is needed because statements are reused between rows and null fields are
        // skipped below. Without it, a null departmentName would keep the previous entity's bound
        // value instead of becoming NULL. For example, an entity with id null, departmentName null
        // and type 3 leaves positions 1 and 2 NULL, so SQLite assigns the id, and binds 3 at
        // position 7.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String departmentName = entity.getDepartmentName();
        if (departmentName != null) {
            stmt.bindString(2, departmentName);
        }
        // Primitive fields are always bound. The position is the ordinal plus one: departmentId,
        // ordinal 2, goes to position 3.
        stmt.bindLong(3, entity.getDepartmentId());
        stmt.bindLong(4, entity.getOrgId());
        stmt.bindLong(5, entity.getParentId());
        stmt.bindLong(6, entity.getWeight());
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(7, type);
        }
        stmt.bindLong(8, entity.getCount());
        stmt.bindLong(9, entity.getClickTime());
        stmt.bindLong(10, entity.getCeal());
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DepartmentInfo entity) {
        // Same binding as the DatabaseStatement version, for Android's SQLiteStatement. The two
        // must stay identical, or rows written through the two paths would differ.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String departmentName = entity.getDepartmentName();
        if (departmentName != null) {
            stmt.bindString(2, departmentName);
        }
        stmt.bindLong(3, entity.getDepartmentId());
        stmt.bindLong(4, entity.getOrgId());
        stmt.bindLong(5, entity.getParentId());
        stmt.bindLong(6, entity.getWeight());
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(7, type);
        }
        stmt.bindLong(8, entity.getCount());
        stmt.bindLong(9, entity.getClickTime());
        stmt.bindLong(10, entity.getCeal());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor, so a query can put other
        // columns first; with offset 4 the id is read from column 4. A NULL id gives null rather
        // than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DepartmentInfo readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the ordinal order. Only the nullable columns are checked
        // with isNull, since getInt or getLong on a NULL would return 0 and hide the missing
        // value.
        DepartmentInfo entity = new DepartmentInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // departmentName
            cursor.getLong(offset + 2), // departmentId
            cursor.getLong(offset + 3), // orgId
            cursor.getLong(offset + 4), // parentId
            cursor.getInt(offset + 5), // weight
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // type
            cursor.getInt(offset + 7), // count
            cursor.getLong(offset + 8), // clickTime
            cursor.getInt(offset + 9) // ceal
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DepartmentInfo entity, int offset) {
        // Refreshes an existing object in place with the same column mapping, so a cached instance
        // can take new row values without a new object being created.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDepartmentName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDepartmentId(cursor.getLong(offset + 2));
        entity.setOrgId(cursor.getLong(offset + 3));
        entity.setParentId(cursor.getLong(offset + 4));
        entity.setWeight(cursor.getInt(offset + 5));
        entity.setType(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setCount(cursor.getInt(offset + 7));
        entity.setClickTime(cursor.getLong(offset + 8));
        entity.setCeal(cursor.getInt(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DepartmentInfo entity, long rowId) {
        // After an insert, the row id SQLite chose is written into the entity, so later update,
        // delete or load calls on the same object use that key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DepartmentInfo entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DepartmentInfo entity) {
        // True once an id is set, either by the caller or by updateKeyAfterInsert after an insert.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing rows and refresh loaded entities in place
        // through the three-argument readEntity.
        return true;
    }
    
}

/*
 * Maps OrgMembDept objects to rows of the ORG_MEMB_DEPT table for the greenDAO base class. Besides
 * the key, the table holds five primitive long fields, an int weight and three nullable Strings.
 * The two bindValues overloads write fields at ordinal plus one, and the readEntity pair reads
 * them back at offset plus ordinal, so createTable, the Property list and these methods must keep
 * one column order. updateKeyAfterInsert fills the id with the rowid SQLite assigns, and getKey
 * and hasKey then report it.
 */
package com.torvodex.umtv.simplexmpp.db.gen.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvodex.umtv.simplexmpp.db.account.OrgMembDept;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "ORG_MEMB_DEPT".
*/
public class OrgMembDeptDao extends AbstractDao<OrgMembDept, Long> {

    public static final String TABLENAME = "ORG_MEMB_DEPT";

    /**
     * Properties of entity OrgMembDept.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only the key is a boxed Long, so it alone can be null before insert; it maps to _id,
         * SQLite's rowid alias.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * MemberDeptId, OrgId, MemberId, ProfileId and DepartmentId are primitive longs, so their
         * columns are NOT NULL and they are bound and read without null checks.
         */
        public final static Property MemberDeptId = new Property(1, long.class, "memberDeptId", false, "MEMBER_DEPT_ID");
        public final static Property OrgId = new Property(2, long.class, "orgId", false, "ORG_ID");
        public final static Property MemberId = new Property(3, long.class, "memberId", false, "MEMBER_ID");
        public final static Property ProfileId = new Property(4, long.class, "profileId", false, "PROFILE_ID");
        public final static Property DepartmentId = new Property(5, long.class, "departmentId", false, "DEPARTMENT_ID");
        public final static Property DutyName = new Property(6, String.class, "dutyName", false, "DUTY_NAME");
        public final static Property DutyType = new Property(7, String.class, "dutyType", false, "DUTY_TYPE");
        /**
         * Weight is a primitive int stored in a NOT NULL INTEGER column.
         */
        public final static Property Weight = new Property(8, int.class, "weight", false, "WEIGHT");
        public final static Property PathName = new Property(9, String.class, "pathName", false, "PATH_NAME");
    }


    public OrgMembDeptDao(DaoConfig config) {
        super(config);
    }
    
    public OrgMembDeptDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order must match the Property ordinals 0 to 9, because reads go by position
        // rather than by column name.
        db.execSQL("CREATE TABLE " + constraint + "\"ORG_MEMB_DEPT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MEMBER_DEPT_ID\" INTEGER NOT NULL ," + // 1: memberDeptId
                "\"ORG_ID\" INTEGER NOT NULL ," + // 2: orgId
                "\"MEMBER_ID\" INTEGER NOT NULL ," + // 3: memberId
                "\"PROFILE_ID\" INTEGER NOT NULL ," + // 4: profileId
                "\"DEPARTMENT_ID\" INTEGER NOT NULL ," + // 5: departmentId
                "\"DUTY_NAME\" TEXT," + // 6: dutyName
                "\"DUTY_TYPE\" TEXT," + // 7: dutyType
                "\"WEIGHT\" INTEGER NOT NULL ," + // 8: weight
                "\"PATH_NAME\" TEXT );"); // 9: pathName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ORG_MEMB_DEPT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, OrgMembDept entity) {
        // Statements are reused, so clearing first makes a null field that is skipped below bind
        // as NULL instead of a value left from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound, so on insert SQLite assigns the rowid that
            // updateKeyAfterInsert later copies into the entity.
            stmt.bindLong(1, id);
        }
 
        // The five long fields take indices 2 to 6 and are always bound, since primitives cannot
        // be null.
        stmt.bindLong(2, entity.getMemberDeptId());
 
        stmt.bindLong(3, entity.getOrgId());
 
        stmt.bindLong(4, entity.getMemberId());
 
        stmt.bindLong(5, entity.getProfileId());
 
        stmt.bindLong(6, entity.getDepartmentId());
 
        // dutyName and dutyType are bound only when non-null, at indices 7 and 8.
        String dutyName = entity.getDutyName();
        if (dutyName != null) {
            stmt.bindString(7, dutyName);
        }
 
        String dutyType = entity.getDutyType();
        if (dutyType != null) {
            stmt.bindString(8, dutyType);
        }
 
        // weight is an int widened to long by bindLong and is always bound.
        stmt.bindLong(9, entity.getWeight());
 
        // pathName is the last column, ordinal 9, so its bind index is 10.
        String pathName = entity.getPathName();
        if (pathName != null) {
            stmt.bindString(10, pathName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, OrgMembDept entity) {
        // Same bindings for Android's native SQLiteStatement; any change to the other overload's
        // indices or null checks must be repeated here.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        stmt.bindLong(2, entity.getMemberDeptId());
 
        stmt.bindLong(3, entity.getOrgId());
 
        stmt.bindLong(4, entity.getMemberId());
 
        stmt.bindLong(5, entity.getProfileId());
 
        stmt.bindLong(6, entity.getDepartmentId());
 
        String dutyName = entity.getDutyName();
        if (dutyName != null) {
            stmt.bindString(7, dutyName);
        }
 
        String dutyType = entity.getDutyType();
        if (dutyType != null) {
            stmt.bindString(8, dutyType);
        }
 
        stmt.bindLong(9, entity.getWeight());
 
        String pathName = entity.getPathName();
        if (pathName != null) {
            stmt.bindString(10, pathName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the offset, returning null for a NULL _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public OrgMembDept readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor: with offset 0 weight is
        // column 8, with offset 3 it is column 11. Long and int columns are read directly, the
        // Strings and id with null checks.
        OrgMembDept entity = new OrgMembDept( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // memberDeptId
            cursor.getLong(offset + 2), // orgId
            cursor.getLong(offset + 3), // memberId
            cursor.getLong(offset + 4), // profileId
            cursor.getLong(offset + 5), // departmentId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // dutyName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // dutyType
            cursor.getInt(offset + 8), // weight
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // pathName
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, OrgMembDept entity, int offset) {
        // Refills an existing instance in place, setting null where a nullable column is NULL so
        // no earlier value remains.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // No isNull check for the long fields, because their columns are NOT NULL.
        entity.setMemberDeptId(cursor.getLong(offset + 1));
        entity.setOrgId(cursor.getLong(offset + 2));
        entity.setMemberId(cursor.getLong(offset + 3));
        entity.setProfileId(cursor.getLong(offset + 4));
        entity.setDepartmentId(cursor.getLong(offset + 5));
        entity.setDutyName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDutyType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setWeight(cursor.getInt(offset + 8));
        entity.setPathName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(OrgMembDept entity, long rowId) {
        // Writes the assigned rowid into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(OrgMembDept entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(OrgMembDept entity) {
        // True once id is set, by the caller or by updateKeyAfterInsert after an insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class change these entities in place, as when it stores the
        // id after insert.
        return true;
    }
    
}

/*
 * Maps MoosMemberInfo entities to rows of the MOOS_MEMBER_INFO SQLite table through greenDAO's
 * AbstractDao. The ordinals in Properties, the column order in createTable, the parameter indices
 * in bindValues and the cursor positions in readEntity all follow one sequence, 0 to 9, so adding
 * or moving a field means editing each of them. Every field is an object type and every column
 * except _id is nullable TEXT. The key is assigned by SQLite on insert and written back by
 * updateKeyAfterInsert.
 */
package com.torvodex.umtv.simplexmpp.db.gen.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvodex.umtv.simplexmpp.db.account.MoosMemberInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "MOOS_MEMBER_INFO".
*/
public class MoosMemberInfoDao extends AbstractDao<MoosMemberInfo, Long> {

    /**
     * Backing table name; createTable and dropTable repeat it as a literal, so a rename has to
     * touch them as well.
     */
    public static final String TABLENAME = "MOOS_MEMBER_INFO";

    /**
     * Properties of entity MoosMemberInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the only property flagged as primary key. Its "_id" column is INTEGER
         * PRIMARY KEY, so it aliases the SQLite rowid.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The remaining ordinals 1 to 9 are all String properties on TEXT columns with no NOT NULL
         * constraint, so any of them may be stored and read back as null.
         */
        public final static Property MemberId = new Property(1, String.class, "memberId", false, "MEMBER_ID");
        public final static Property ClassMemberId = new Property(2, String.class, "classMemberId", false, "CLASS_MEMBER_ID");
        public final static Property ProfileId = new Property(3, String.class, "profileId", false, "PROFILE_ID");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property PyName = new Property(5, String.class, "pyName", false, "PY_NAME");
        public final static Property PyjcName = new Property(6, String.class, "pyjcName", false, "PYJC_NAME");
        public final static Property SchoolId = new Property(7, String.class, "schoolId", false, "SCHOOL_ID");
        public final static Property ClassId = new Property(8, String.class, "classId", false, "CLASS_ID");
        public final static Property Role = new Property(9, String.class, "role", false, "ROLE");
    }


    /**
     * Passes the config straight to AbstractDao; the overload below also hands over the owning
     * DaoSession.
     */
    public MoosMemberInfoDao(DaoConfig config) {
        super(config);
    }
    
    public MoosMemberInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // For example, ifNotExists false yields a plain CREATE TABLE, which execSQL rejects if
        // MOOS_MEMBER_INFO is already present; true makes the call a no-op in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MOOS_MEMBER_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MEMBER_ID\" TEXT," + // 1: memberId
                "\"CLASS_MEMBER_ID\" TEXT," + // 2: classMemberId
                "\"PROFILE_ID\" TEXT," + // 3: profileId
                "\"NAME\" TEXT," + // 4: name
                "\"PY_NAME\" TEXT," + // 5: pyName
                "\"PYJC_NAME\" TEXT," + // 6: pyjcName
                "\"SCHOOL_ID\" TEXT," + // 7: schoolId
                "\"CLASS_ID\" TEXT," + // 8: classId
                "\"ROLE\" TEXT );"); // 9: role
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists true tolerates a missing table; false lets execSQL fail when the table is
        // absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MOOS_MEMBER_INFO\"";
        db.execSQL(sql);
    }

    /**
     * Writes one entity into greenDAO's statement, putting the property with ordinal n at
     * parameter n+1. For example, name (ordinal 4) is bound at 5 and role (ordinal 9) at 10. The
     * SQLiteStatement overload must keep the same mapping.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MoosMemberInfo entity) {
        // Reset first, because a cached statement still holds the last entity's values; any field
        // skipped below for being null then goes in as NULL rather than a stale string.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Leaving id unbound inserts NULL into _id, so SQLite picks the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String memberId = entity.getMemberId();
        if (memberId != null) {
            stmt.bindString(2, memberId);
        }
 
        String classMemberId = entity.getClassMemberId();
        if (classMemberId != null) {
            stmt.bindString(3, classMemberId);
        }
 
        String profileId = entity.getProfileId();
        if (profileId != null) {
            stmt.bindString(4, profileId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String pyName = entity.getPyName();
        if (pyName != null) {
            stmt.bindString(6, pyName);
        }
 
        String pyjcName = entity.getPyjcName();
        if (pyjcName != null) {
            stmt.bindString(7, pyjcName);
        }
 
        String schoolId = entity.getSchoolId();
        if (schoolId != null) {
            stmt.bindString(8, schoolId);
        }
 
        String classId = entity.getClassId();
        if (classId != null) {
            stmt.bindString(9, classId);
        }
 
        String role = entity.getRole();
        if (role != null) {
            stmt.bindString(10, role);
        }
    }

    /**
     * Duplicate of the binding above for Android's SQLiteStatement; the two overloads must stay
     * identical in indices and null checks.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MoosMemberInfo entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String memberId = entity.getMemberId();
        if (memberId != null) {
            stmt.bindString(2, memberId);
        }
 
        String classMemberId = entity.getClassMemberId();
        if (classMemberId != null) {
            stmt.bindString(3, classMemberId);
        }
 
        String profileId = entity.getProfileId();
        if (profileId != null) {
            stmt.bindString(4, profileId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String pyName = entity.getPyName();
        if (pyName != null) {
            stmt.bindString(6, pyName);
        }
 
        String pyjcName = entity.getPyjcName();
        if (pyjcName != null) {
            stmt.bindString(7, pyjcName);
        }
 
        String schoolId = entity.getSchoolId();
        if (schoolId != null) {
            stmt.bindString(8, schoolId);
        }
 
        String classId = entity.getClassId();
        if (classId != null) {
            stmt.bindString(9, classId);
        }
 
        String role = entity.getRole();
        if (role != null) {
            stmt.bindString(10, role);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of this entity's slice, giving null when the column
        // is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Creates an entity from the row, starting at column offset. With offset 0, role comes from
     * column 9; with offset 10 in a joined cursor, it comes from column 19.
     */
    @Override
    public MoosMemberInfo readEntity(Cursor cursor, int offset) {
        // Every argument is guarded by isNull, since all ten columns allow NULL and the
        // constructor takes object types.
        MoosMemberInfo entity = new MoosMemberInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // memberId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // classMemberId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // profileId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // pyName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // pyjcName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // schoolId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // classId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // role
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an existing entity from the cursor using the same positions as the
     * constructor form, for example when greenDAO refreshes an entity.
     */
    @Override
    public void readEntity(Cursor cursor, MoosMemberInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMemberId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setClassMemberId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setProfileId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPyName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPyjcName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSchoolId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setClassId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRole(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /**
     * Receives the rowid SQLite produced for the insert. Since _id aliases the rowid, it is stored
     * as the entity's id and returned as the key.
     */
    @Override
    protected final Long updateKeyAfterInsert(MoosMemberInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Null-tolerant: yields null for a null entity or an entity with no id.
     */
    @Override
    public Long getKey(MoosMemberInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Needs a non-null entity. An unset id means the entity has not been stored, which is how
     * greenDAO's save chooses between insert and update.
     */
    @Override
    public boolean hasKey(MoosMemberInfo entity) {
        return entity.getId() != null;
    }

    /**
     * true allows AbstractDao to issue UPDATE statements for these entities.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

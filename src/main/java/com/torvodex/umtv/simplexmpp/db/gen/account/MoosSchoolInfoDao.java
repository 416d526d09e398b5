/*
 * Maps MoosSchoolInfo entities to rows of the MOOS_SCHOOL_INFO SQLite table for greenDAO's
 * AbstractDao. Field order is defined once by the ordinals 0 to 8 in Properties and repeated by
 * createTable's column list, bindValues' parameter indices (ordinal plus one) and readEntity's
 * cursor positions (offset plus ordinal). All fields are object types on nullable columns apart
 * from the _id key. SQLite assigns _id on insert, and updateKeyAfterInsert puts it back on the
 * entity.
 */
package com.torvodex.umtv.simplexmpp.db.gen.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvodex.umtv.simplexmpp.db.account.MoosSchoolInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "MOOS_SCHOOL_INFO".
*/
public class MoosSchoolInfoDao extends AbstractDao<MoosSchoolInfo, Long> {

    /**
     * Table name constant; the SQL strings in createTable and dropTable contain the same name
     * literally.
     */
    public static final String TABLENAME = "MOOS_SCHOOL_INFO";

    /**
     * Properties of entity MoosSchoolInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The single primary-key property. Its "_id" column is INTEGER PRIMARY KEY, which SQLite
         * treats as the rowid.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Ordinals 1 to 8 are String properties on unconstrained TEXT columns, so null is a valid
         * stored value for each.
         */
        public final static Property SchoolId = new Property(1, String.class, "schoolId", false, "SCHOOL_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property ImageUrl = new Property(3, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property OrgId = new Property(4, String.class, "orgId", false, "ORG_ID");
        public final static Property Type = new Property(5, String.class, "type", false, "TYPE");
        public final static Property Status = new Property(6, String.class, "status", false, "STATUS");
        public final static Property LiveServiceStatus = new Property(7, String.class, "liveServiceStatus", false, "LIVE_SERVICE_STATUS");
        public final static Property Introduction = new Property(8, String.class, "introduction", false, "INTRODUCTION");
    }


    /**
     * Delegates to AbstractDao; the second constructor also passes the DaoSession the DAO belongs
     * to.
     */
    public MoosSchoolInfoDao(DaoConfig config) {
        super(config);
    }
    
    public MoosSchoolInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // true produces CREATE TABLE IF NOT EXISTS, which is harmless to repeat; false makes
        // execSQL fail if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MOOS_SCHOOL_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SCHOOL_ID\" TEXT," + // 1: schoolId
                "\"NAME\" TEXT," + // 2: name
                "\"IMAGE_URL\" TEXT," + // 3: imageUrl
                "\"ORG_ID\" TEXT," + // 4: orgId
                "\"TYPE\" TEXT," + // 5: type
                "\"STATUS\" TEXT," + // 6: status
                "\"LIVE_SERVICE_STATUS\" TEXT," + // 7: liveServiceStatus
                "\"INTRODUCTION\" TEXT );"); // 8: introduction
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // If ifExists is false and the table is missing, execSQL fails rather than skipping the
        // drop.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MOOS_SCHOOL_INFO\"";
        db.execSQL(sql);
    }

    /**
     * Binds one entity to greenDAO's statement at index ordinal plus one. For example, imageUrl
     * (ordinal 3) goes to parameter 4 and introduction (ordinal 8) to parameter 9.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MoosSchoolInfo entity) {
        // Clearing guarantees that fields skipped for being null are written as NULL, not left
        // over from the previous entity bound to this reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // An absent id is left as NULL, so on insert SQLite generates the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String schoolId = entity.getSchoolId();
        if (schoolId != null) {
            stmt.bindString(2, schoolId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(4, imageUrl);
        }
 
        String orgId = entity.getOrgId();
        if (orgId != null) {
            stmt.bindString(5, orgId);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(6, type);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(7, status);
        }
 
        String liveServiceStatus = entity.getLiveServiceStatus();
        if (liveServiceStatus != null) {
            stmt.bindString(8, liveServiceStatus);
        }
 
        String introduction = entity.getIntroduction();
        if (introduction != null) {
            stmt.bindString(9, introduction);
        }
    }

    /**
     * Same mapping as the DatabaseStatement overload, for Android's SQLiteStatement; edits to one
     * must be copied to the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MoosSchoolInfo entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String schoolId = entity.getSchoolId();
        if (schoolId != null) {
            stmt.bindString(2, schoolId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(4, imageUrl);
        }
 
        String orgId = entity.getOrgId();
        if (orgId != null) {
            stmt.bindString(5, orgId);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(6, type);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(7, status);
        }
 
        String liveServiceStatus = entity.getLiveServiceStatus();
        if (liveServiceStatus != null) {
            stmt.bindString(8, liveServiceStatus);
        }
 
        String introduction = entity.getIntroduction();
        if (introduction != null) {
            stmt.bindString(9, introduction);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Key read from the cursor at offset; yields null when the column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Constructs an entity from nine consecutive columns starting at offset, so with offset 0,
     * introduction is column 8. Each column is checked with isNull because all of them are
     * nullable.
     */
    @Override
    public MoosSchoolInfo readEntity(Cursor cursor, int offset) {
        MoosSchoolInfo entity = new MoosSchoolInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // schoolId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // imageUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // orgId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // type
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // status
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // liveServiceStatus
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // introduction
        );
        return entity;
    }
     
    /**
     * Reloads every field of a given entity in place, reading the same columns as the constructing
     * form.
     */
    @Override
    public void readEntity(Cursor cursor, MoosSchoolInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSchoolId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImageUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setOrgId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStatus(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLiveServiceStatus(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIntroduction(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /**
     * Stores the new rowid as the id; because _id aliases the rowid, this is the row's primary key
     * for later updates and deletes.
     */
    @Override
    protected final Long updateKeyAfterInsert(MoosSchoolInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Returns null for a null entity as well as for one without an id.
     */
    @Override
    public Long getKey(MoosSchoolInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * The entity must not be null. A null id marks an entity that greenDAO's save will insert
     * rather than update.
     */
    @Override
    public boolean hasKey(MoosSchoolInfo entity) {
        return entity.getId() != null;
    }

    /**
     * Enables UPDATE support in AbstractDao for this entity type.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

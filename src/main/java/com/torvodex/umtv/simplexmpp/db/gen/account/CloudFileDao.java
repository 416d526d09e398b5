/*
 * Persists CloudFile objects in an eight-column SQLite table keyed by an integer row id. FILE_SIZE
 * is the one NOT NULL column besides the key, backed by a primitive long; every other column is
 * nullable text. Writes go through the bindValues overloads and reads through readKey and the two
 * readEntity methods. Both rely on the Property ordinal order, so bind index = ordinal + 1 and
 * cursor column = offset + ordinal.
 */
package com.torvodex.umtv.simplexmpp.db.gen.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvodex.umtv.simplexmpp.db.account.CloudFile;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "CLOUD_FILE".
*/
public class CloudFileDao extends AbstractDao<CloudFile, Long> {

    /**
     * Repeated literally inside the createTable and dropTable SQL, so a rename has to touch all
     * three places.
     */
    public static final String TABLENAME = "CLOUD_FILE";

    /**
     * Properties of entity CloudFile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, mapped to "_id" so the entity's id is the SQLite rowid.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FileId = new Property(1, String.class, "fileId", false, "FILE_ID");
        public final static Property FileName = new Property(2, String.class, "fileName", false, "FILE_NAME");
        /**
         * fileSize is a primitive long, so a missing size is stored as 0 rather than NULL.
         */
        public final static Property FileSize = new Property(3, long.class, "fileSize", false, "FILE_SIZE");
        public final static Property UpdateTime = new Property(4, String.class, "updateTime", false, "UPDATE_TIME");
        public final static Property DirType = new Property(5, String.class, "dirType", false, "DIR_TYPE");
        public final static Property PossessType = new Property(6, String.class, "possessType", false, "POSSESS_TYPE");
        public final static Property OrgId = new Property(7, String.class, "orgId", false, "ORG_ID");
    }


    /**
     * Builds the DAO from its table configuration alone, without an owning session.
     */
    public CloudFileDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the single-argument constructor, but also passes the owning DaoSession to
     * AbstractDao.
     */
    public CloudFileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // An empty prefix makes the CREATE fail if the table already exists; "IF NOT EXISTS "
        // turns that case into a no-op.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column list must stay in ordinal order, because bindValues and readEntity address
        // columns by position, not by name.
        db.execSQL("CREATE TABLE " + constraint + "\"CLOUD_FILE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"FILE_ID\" TEXT," + // 1: fileId
                "\"FILE_NAME\" TEXT," + // 2: fileName
                "\"FILE_SIZE\" INTEGER NOT NULL ," + // 3: fileSize
                "\"UPDATE_TIME\" TEXT," + // 4: updateTime
                "\"DIR_TYPE\" TEXT," + // 5: dirType
                "\"POSSESS_TYPE\" TEXT," + // 6: possessType
                "\"ORG_ID\" TEXT );"); // 7: orgId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without "IF EXISTS ", dropping an absent table throws an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CLOUD_FILE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CloudFile entity) {
        // Skipped null fields below must end up as NULL rather than keep an earlier entity's
        // binding, which is why bindings are cleared first.
        stmt.clearBindings();
 
        // A null id is left unbound, so the insert stores NULL and SQLite assigns the next rowid.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String fileId = entity.getFileId();
        if (fileId != null) {
            stmt.bindString(2, fileId);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(3, fileName);
        }
 
        // Bound unconditionally at index 4 (ordinal 3 + 1) because fileSize cannot be null.
        stmt.bindLong(4, entity.getFileSize());
 
        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(5, updateTime);
        }
 
        String dirType = entity.getDirType();
        if (dirType != null) {
            stmt.bindString(6, dirType);
        }
 
        String possessType = entity.getPossessType();
        if (possessType != null) {
            stmt.bindString(7, possessType);
        }
 
        String orgId = entity.getOrgId();
        if (orgId != null) {
            stmt.bindString(8, orgId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CloudFile entity) {
        // Same column-by-column binding as the DatabaseStatement overload, here for Android's
        // SQLiteStatement; the two must stay identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String fileId = entity.getFileId();
        if (fileId != null) {
            stmt.bindString(2, fileId);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(3, fileName);
        }
 
        stmt.bindLong(4, entity.getFileSize());
 
        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(5, updateTime);
        }
 
        String dirType = entity.getDirType();
        if (dirType != null) {
            stmt.bindString(6, dirType);
        }
 
        String possessType = entity.getPossessType();
        if (possessType != null) {
            stmt.bindString(7, possessType);
        }
 
        String orgId = entity.getOrgId();
        if (orgId != null) {
            stmt.bindString(8, orgId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first column of the entity's block; NULL becomes null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public CloudFile readEntity(Cursor cursor, int offset) {
        // Reads eight consecutive columns starting at offset. With offset 0, fileSize comes from
        // column 3 and orgId from column 7. fileSize skips the isNull check since its column is
        // NOT NULL.
        CloudFile entity = new CloudFile( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fileId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fileName
            cursor.getLong(offset + 3), // fileSize
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // updateTime
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // dirType
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // possessType
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // orgId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, CloudFile entity, int offset) {
        // Refreshes an existing instance in place, assigning every field, including null for NULL
        // columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFileId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFileName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFileSize(cursor.getLong(offset + 3));
        entity.setUpdateTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDirType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPossessType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setOrgId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(CloudFile entity, long rowId) {
        // Copies the rowid from the insert into the entity, so a later hasKey returns true.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(CloudFile entity) {
        // Tolerates a null entity by returning null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CloudFile entity) {
        // True only once an id is set, either by the caller or by updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao write keys back into entities and refresh them in place.
        return true;
    }
    
}

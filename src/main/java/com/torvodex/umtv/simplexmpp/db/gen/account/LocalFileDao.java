/*
 * Maps LocalFile entities to rows of the LOCAL_FILE SQLite table for greenDAO's AbstractDao.
 * Properties fixes each field's ordinal and column name. createTable lays the columns out in that
 * same order, bindValues writes field n to statement parameter n+1, and both readEntity methods
 * read field n from cursor column offset+n, so all four must change together. A row inserted
 * without an id gets one from SQLite, which updateKeyAfterInsert copies back into the entity.
 * Object fields map to nullable columns, while srcType and handlerType are primitive ints kept in
 * NOT NULL columns.
 */
package com.torvodex.umtv.simplexmpp.db.gen.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvodex.umtv.simplexmpp.db.account.LocalFile;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "LOCAL_FILE".
*/
public class LocalFileDao extends AbstractDao<LocalFile, Long> {

    /**
     * Name of the backing table. The SQL in createTable and dropTable spells the name out
     * literally, so a rename must change those strings too.
     */
    public static final String TABLENAME = "LOCAL_FILE";

    /**
     * Properties of entity LocalFile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the primary-key flag. Its column "_id" is declared INTEGER PRIMARY KEY,
         * which in SQLite aliases the rowid, so a NULL id on insert lets SQLite choose the next
         * rowid.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FileId = new Property(1, String.class, "fileId", false, "FILE_ID");
        public final static Property FileName = new Property(2, String.class, "fileName", false, "FILE_NAME");
        public final static Property FileSize = new Property(3, Long.class, "fileSize", false, "FILE_SIZE");
        public final static Property LoaclPath = new Property(4, String.class, "loaclPath", false, "LOACL_PATH");
        public final static Property UrlPatch = new Property(5, String.class, "urlPatch", false, "URL_PATCH");
        public final static Property Time = new Property(6, String.class, "time", false, "TIME");
        /**
         * Uses int.class rather than a wrapper, matching the NOT NULL column; HandlerType below is
         * declared the same way.
         */
        public final static Property SrcType = new Property(7, int.class, "srcType", false, "SRC_TYPE");
        public final static Property HandlerType = new Property(8, int.class, "handlerType", false, "HANDLER_TYPE");
        public final static Property RelationId = new Property(9, String.class, "relationId", false, "RELATION_ID");
        public final static Property FromOrToDetail = new Property(10, String.class, "fromOrToDetail", false, "FROM_OR_TO_DETAIL");
    }


    /**
     * Both constructors hand everything to AbstractDao; the second also passes the owning
     * DaoSession.
     */
    public LocalFileDao(DaoConfig config) {
        super(config);
    }
    
    public LocalFileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL reads CREATE TABLE IF NOT EXISTS "LOCAL_FILE" (...), which
        // does nothing when the table already exists; with false, execSQL fails on an existing
        // table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LOCAL_FILE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"FILE_ID\" TEXT," + // 1: fileId
                "\"FILE_NAME\" TEXT," + // 2: fileName
                "\"FILE_SIZE\" INTEGER," + // 3: fileSize
                "\"LOACL_PATH\" TEXT," + // 4: loaclPath
                "\"URL_PATCH\" TEXT," + // 5: urlPatch
                "\"TIME\" TEXT," + // 6: time
                "\"SRC_TYPE\" INTEGER NOT NULL ," + // 7: srcType
                "\"HANDLER_TYPE\" INTEGER NOT NULL ," + // 8: handlerType
                "\"RELATION_ID\" TEXT," + // 9: relationId
                "\"FROM_OR_TO_DETAIL\" TEXT );"); // 10: fromOrToDetail
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail instead of
        // doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCAL_FILE\"";
        db.execSQL(sql);
    }

    /**
     * Fills the parameters of greenDAO's statement for one entity. Each parameter index is the
     * property ordinal plus one, so fileSize (ordinal 3) goes to parameter 4. This must mirror the
     * SQLiteStatement overload below.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, LocalFile entity) {
        // greenDAO reuses statements across entities, so clearing first resets every parameter to
        // NULL. Without this, a null field skipped below would keep the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so on insert SQLite assigns the key.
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
 
        Long fileSize = entity.getFileSize();
        if (fileSize != null) {
            stmt.bindLong(4, fileSize);
        }
 
        String loaclPath = entity.getLoaclPath();
        if (loaclPath != null) {
            stmt.bindString(5, loaclPath);
        }
 
        String urlPatch = entity.getUrlPatch();
        if (urlPatch != null) {
            stmt.bindString(6, urlPatch);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(7, time);
        }
 
        // srcType and handlerType are ints and are always bound, which keeps their NOT NULL
        // columns satisfied.
        stmt.bindLong(8, entity.getSrcType());
 
        stmt.bindLong(9, entity.getHandlerType());
 
        String relationId = entity.getRelationId();
        if (relationId != null) {
            stmt.bindString(10, relationId);
        }
 
        String fromOrToDetail = entity.getFromOrToDetail();
        if (fromOrToDetail != null) {
            stmt.bindString(11, fromOrToDetail);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload, but for Android's own SQLiteStatement; any
     * column change must be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, LocalFile entity) {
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
 
        Long fileSize = entity.getFileSize();
        if (fileSize != null) {
            stmt.bindLong(4, fileSize);
        }
 
        String loaclPath = entity.getLoaclPath();
        if (loaclPath != null) {
            stmt.bindString(5, loaclPath);
        }
 
        String urlPatch = entity.getUrlPatch();
        if (urlPatch != null) {
            stmt.bindString(6, urlPatch);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(7, time);
        }
 
        stmt.bindLong(8, entity.getSrcType());
 
        stmt.bindLong(9, entity.getHandlerType());
 
        String relationId = entity.getRelationId();
        if (relationId != null) {
            stmt.bindString(10, relationId);
        }
 
        String fromOrToDetail = entity.getFromOrToDetail();
        if (fromOrToDetail != null) {
            stmt.bindString(11, fromOrToDetail);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's slice of the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new entity from the current row. offset is where this entity's columns begin, so
     * with offset 5 in a joined cursor, id is column 5 and fromOrToDetail is column 15.
     */
    @Override
    public LocalFile readEntity(Cursor cursor, int offset) {
        // Arguments follow property ordinals 0 to 10. Nullable columns go through isNull so that
        // SQL NULL becomes Java null, while srcType and handlerType use getInt directly because
        // their columns are NOT NULL.
        LocalFile entity = new LocalFile( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fileId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fileName
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // fileSize
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // loaclPath
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // urlPatch
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // time
            cursor.getInt(offset + 7), // srcType
            cursor.getInt(offset + 8), // handlerType
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // relationId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // fromOrToDetail
        );
        return entity;
    }
     
    /**
     * Refills an existing entity in place from the same columns as the constructor form, for reuse
     * such as refreshing an entity.
     */
    @Override
    public void readEntity(Cursor cursor, LocalFile entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFileId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFileName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFileSize(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setLoaclPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUrlPatch(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSrcType(cursor.getInt(offset + 7));
        entity.setHandlerType(cursor.getInt(offset + 8));
        entity.setRelationId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFromOrToDetail(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /**
     * Called after an insert with the new rowid. Because _id aliases the rowid, this value is the
     * row's key; storing it lets later updates and deletes find the row.
     */
    @Override
    protected final Long updateKeyAfterInsert(LocalFile entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(LocalFile entity) {
        // Returns null both for a null entity and for one that has not been inserted yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Expects a non-null entity. It returns false when there is no id yet, which greenDAO's save
     * treats as a new row to insert.
     */
    @Override
    public boolean hasKey(LocalFile entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true lets AbstractDao run update statements for this entity type.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

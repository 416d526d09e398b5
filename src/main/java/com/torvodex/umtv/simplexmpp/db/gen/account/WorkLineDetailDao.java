/*
 * Maps WorkLineDetail objects to rows of WORK_LINE_DETAIL through greenDAO's AbstractDao. Each row
 * holds a circleId, an int type, a file name, an int file size, a url and a creation time string.
 * The Property ordinals, the column order in createTable, the parameter indexes in bindValues and
 * the cursor columns in readEntity follow one layout, so they must change together. No foreign key
 * is declared on CIRCLE_ID; any link to other tables is by matching value only.
 */
package com.torvodex.umtv.simplexmpp.db.gen.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvodex.umtv.simplexmpp.db.account.WorkLineDetail;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "WORK_LINE_DETAIL".
*/
public class WorkLineDetailDao extends AbstractDao<WorkLineDetail, Long> {

    public static final String TABLENAME = "WORK_LINE_DETAIL";

    /**
     * Properties of entity WorkLineDetail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the only primary-key property, stored in _id. The ordinals 0 to 6 give the
         * positions used for binding and reading.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CircleId = new Property(1, String.class, "circleId", false, "CIRCLE_ID");
        /**
         * type and fileSize are Java ints backed by INTEGER NOT NULL columns.
         */
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property FileName = new Property(3, String.class, "fileName", false, "FILE_NAME");
        public final static Property FileSize = new Property(4, int.class, "fileSize", false, "FILE_SIZE");
        public final static Property Url = new Property(5, String.class, "url", false, "URL");
        public final static Property CreateTime = new Property(6, String.class, "createTime", false, "CREATE_TIME");
    }


    public WorkLineDetailDao(DaoConfig config) {
        super(config);
    }
    
    public WorkLineDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // A true ifNotExists adds IF NOT EXISTS, making repeated creation harmless.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // When no id is bound, _id as INTEGER PRIMARY KEY is filled with the SQLite row id.
        db.execSQL("CREATE TABLE " + constraint + "\"WORK_LINE_DETAIL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CIRCLE_ID\" TEXT," + // 1: circleId
                "\"TYPE\" INTEGER NOT NULL ," + // 2: type
                "\"FILE_NAME\" TEXT," + // 3: fileName
                "\"FILE_SIZE\" INTEGER NOT NULL ," + // 4: fileSize
                "\"URL\" TEXT," + // 5: url
                "\"CREATE_TIME\" TEXT );"); // 6: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WORK_LINE_DETAIL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WorkLineDetail entity) {
        // Clearing stops a skipped null field from keeping the previous entity's value in the
        // reused statement.
        stmt.clearBindings();
 
        // Parameter index is ordinal + 1, for example url (ordinal 5) binds to 6 and createTime
        // (ordinal 6) to 7. A null id leaves parameter 1 NULL.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String circleId = entity.getCircleId();
        if (circleId != null) {
            stmt.bindString(2, circleId);
        }
 
        // type and fileSize are bound unconditionally because their columns do not allow NULL.
        stmt.bindLong(3, entity.getType());
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(4, fileName);
        }
 
        stmt.bindLong(5, entity.getFileSize());
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(6, url);
        }
 
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(7, createTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WorkLineDetail entity) {
        // Binds exactly as the DatabaseStatement form does, but to Android's SQLiteStatement. Keep
        // both in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String circleId = entity.getCircleId();
        if (circleId != null) {
            stmt.bindString(2, circleId);
        }
 
        stmt.bindLong(3, entity.getType());
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(4, fileName);
        }
 
        stmt.bindLong(5, entity.getFileSize());
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(6, url);
        }
 
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(7, createTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of this entity's slice of the row, returning null
        // for a NULL _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public WorkLineDetail readEntity(Cursor cursor, int offset) {
        // Columns are read at offset + ordinal, so with offset 7 the url comes from column 12.
        // Text columns keep NULL as null, while the int columns are read directly.
        WorkLineDetail entity = new WorkLineDetail( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // circleId
            cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fileName
            cursor.getInt(offset + 4), // fileSize
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // url
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // createTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, WorkLineDetail entity, int offset) {
        // Refills all fields of an existing object, id included, from the same column positions.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCircleId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setFileName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFileSize(cursor.getInt(offset + 4));
        entity.setUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreateTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(WorkLineDetail entity, long rowId) {
        // The inserted row's SQLite row id equals _id here, and storing it lets later updates and
        // deletes address the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(WorkLineDetail entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WorkLineDetail entity) {
        // A null id means the entity counts as not yet stored, which AbstractDao uses to pick
        // insert over update.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

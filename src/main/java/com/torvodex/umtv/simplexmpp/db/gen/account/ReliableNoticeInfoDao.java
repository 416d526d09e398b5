/*
 * Persists ReliableNoticeInfo objects in the RELIABLE_NOTICE_INFO table through greenDAO's
 * AbstractDao. The table has four columns: the _id key, two nullable TEXT fields and a boolean
 * status kept as a NOT NULL INTEGER. Binding and reading follow the Properties ordinals, and
 * status converts between true/false and 1/0. The rowid of an inserted row is written back into
 * the entity's id.
 */
package com.torvodex.umtv.simplexmpp.db.gen.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvodex.umtv.simplexmpp.db.account.ReliableNoticeInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "RELIABLE_NOTICE_INFO".
*/
public class ReliableNoticeInfoDao extends AbstractDao<ReliableNoticeInfo, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "RELIABLE_NOTICE_INFO";

    /**
     * Properties of entity ReliableNoticeInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property NoticeId = new Property(1, String.class, "noticeId", false, "NOTICE_ID");
        public final static Property Jid = new Property(2, String.class, "jid", false, "JID");
        /**
         * Status is a primitive boolean stored as an integer, so it has no null state in the
         * entity or the column.
         */
        public final static Property Status = new Property(3, boolean.class, "status", false, "STATUS");
    }


    public ReliableNoticeInfoDao(DaoConfig config) {
        super(config);
    }
    
    public ReliableNoticeInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // STATUS is NOT NULL because the primitive boolean is always bound, as 1 or 0.
        db.execSQL("CREATE TABLE " + constraint + "\"RELIABLE_NOTICE_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NOTICE_ID\" TEXT," + // 1: noticeId
                "\"JID\" TEXT," + // 2: jid
                "\"STATUS\" INTEGER NOT NULL  );"); // 3: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS avoids an error when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RELIABLE_NOTICE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ReliableNoticeInfo entity) {
        // Clears earlier bindings so that null text fields, which are skipped, end up as NULL
        // instead of stale values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id stays unbound, so SQLite assigns the rowid on insert.
            stmt.bindLong(1, id);
        }
 
        String noticeId = entity.getNoticeId();
        if (noticeId != null) {
            stmt.bindString(2, noticeId);
        }
 
        String jid = entity.getJid();
        if (jid != null) {
            stmt.bindString(3, jid);
        }
 
        // true is stored as 1 and false as 0 in parameter 4.
        stmt.bindLong(4, entity.getStatus() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ReliableNoticeInfo entity) {
        // Mirror of the DatabaseStatement overload for Android's SQLiteStatement; both must write
        // the same indexes.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String noticeId = entity.getNoticeId();
        if (noticeId != null) {
            stmt.bindString(2, noticeId);
        }
 
        String jid = entity.getJid();
        if (jid != null) {
            stmt.bindString(3, jid);
        }
 
        stmt.bindLong(4, entity.getStatus() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Yields null for a NULL key column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ReliableNoticeInfo readEntity(Cursor cursor, int offset) {
        ReliableNoticeInfo entity = new ReliableNoticeInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // noticeId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // jid
            cursor.getShort(offset + 3) != 0 // status
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ReliableNoticeInfo entity, int offset) {
        // In-place variant filling an existing entity via setters at the same offsets, with the
        // same non-zero test for status.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNoticeId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setJid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStatus(cursor.getShort(offset + 3) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ReliableNoticeInfo entity, long rowId) {
        // Stores the assigned rowid as the entity's id and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ReliableNoticeInfo entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ReliableNoticeInfo entity) {
        // Requires a non-null entity; true once an id is present.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Marks the entity as mutable, matching the setters called above.
        return true;
    }
    
}

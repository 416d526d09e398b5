/*
 * Maps WorkLineComment objects to the WORK_LINE_COMMENT SQLite table for greenDAO's AbstractDao,
 * keyed by a Long row id. createTable and dropTable manage the schema. The two bindValues methods
 * write an entity's fields into insert or update statements, and the two readEntity methods
 * rebuild entities from cursor rows. Column order is shared by the Properties ordinals, the CREATE
 * statement, the one-based bind indexes and the cursor offsets, so adding or moving a column means
 * changing all four together. After an insert, updateKeyAfterInsert copies the new row id back
 * into the entity.
 */
package com.torvodex.umtv.simplexmpp.db.gen.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvodex.umtv.simplexmpp.db.account.WorkLineComment;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 评论对应表
 */
public class WorkLineCommentDao extends AbstractDao<WorkLineComment, Long> {
    /**
     * The same name is also written as a literal in createTable and dropTable, so renaming the
     * table means changing all three places.
     */
    public static final String TABLENAME = "WORK_LINE_COMMENT";

    /**
     * Properties of entity WorkLineComment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives an ordinal, a Java type, a field name, a primary-key flag and a
         * column name. The ordinal matches the cursor offset used in readEntity, and only Id is
         * the primary key, stored in the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CircleId = new Property(1, String.class, "circleId", false, "CIRCLE_ID");
        public final static Property CommentId = new Property(2, String.class, "commentId", false, "COMMENT_ID");
        public final static Property CommentJid = new Property(3, String.class, "commentJid", false, "COMMENT_JID");
        public final static Property CommentToJid = new Property(4, String.class, "commentToJid", false, "COMMENT_TO_JID");
        public final static Property ToCommentId = new Property(5, String.class, "toCommentId", false, "TO_COMMENT_ID");
        public final static Property Content = new Property(6, String.class, "content", false, "CONTENT");
        public final static Property ContentTime = new Property(7, String.class, "contentTime", false, "CONTENT_TIME");
    }


    public WorkLineCommentDao(DaoConfig config) {
        super(config);
    }

    public WorkLineCommentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, the statement becomes CREATE TABLE IF NOT EXISTS, so running
        // it against an existing schema does nothing instead of raising an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every column except _id is nullable TEXT, including CONTENT_TIME, so times are kept as
        // strings. AUTOINCREMENT on _id lets SQLite assign a key when id is left unbound.
        db.execSQL("CREATE TABLE " + constraint + "'WORK_LINE_COMMENT' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'CIRCLE_ID' TEXT," + // 1: circleId
                "'COMMENT_ID' TEXT," + // 2: commentId
                "'COMMENT_JID' TEXT," + // 3: commentJid
                "'COMMENT_TO_JID' TEXT," + // 4: commentToJid
                "'TO_COMMENT_ID' TEXT," + // 5: toCommentId
                "'CONTENT' TEXT," + // 6: content
                "'CONTENT_TIME' TEXT);"); // 7: contentTime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // When ifExists is false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'WORK_LINE_COMMENT'";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(DatabaseStatement stmt, WorkLineComment entity) {
        // Clearing first makes any slot skipped below bind as SQL NULL, rather than keeping a
        // value left from an earlier use of the statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are one-based, so column ordinal n goes to index n+1. A null id leaves
            // slot 1 as NULL, so SQLite chooses the key on insert.
            stmt.bindLong(1, id);
        }

        String circleId = entity.getCircleId();
        if (circleId != null) {
            stmt.bindString(2, circleId);
        }

        String commentId = entity.getCommentId();
        if (commentId != null) {
            stmt.bindString(3, commentId);
        }

        String commentJid = entity.getCommentJid();
        if (commentJid != null) {
            stmt.bindString(4, commentJid);
        }

        String commentToJid = entity.getCommentToJid();
        if (commentToJid != null) {
            stmt.bindString(5, commentToJid);
        }

        String toCommentId = entity.getToCommentId();
        if (toCommentId != null) {
            stmt.bindString(6, toCommentId);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(7, content);
        }

        String contentTime = entity.getContentTime();
        if (contentTime != null) {
            stmt.bindString(8, contentTime);
        }
    }

    /**
     * Performs the same binding as the DatabaseStatement version, but for the platform
     * SQLiteStatement; both must be changed together when a column changes.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, WorkLineComment entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String circleId = entity.getCircleId();
        if (circleId != null) {
            stmt.bindString(2, circleId);
        }

        String commentId = entity.getCommentId();
        if (commentId != null) {
            stmt.bindString(3, commentId);
        }

        String commentJid = entity.getCommentJid();
        if (commentJid != null) {
            stmt.bindString(4, commentJid);
        }

        String commentToJid = entity.getCommentToJid();
        if (commentToJid != null) {
            stmt.bindString(5, commentToJid);
        }

        String toCommentId = entity.getToCommentId();
        if (toCommentId != null) {
            stmt.bindString(6, toCommentId);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(7, content);
        }

        String contentTime = entity.getContentTime();
        if (contentTime != null) {
            stmt.bindString(8, contentTime);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block of columns, so it is read at offset
        // plus 0; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public WorkLineComment readEntity(Cursor cursor, int offset) {
        // Builds a new entity with values in column order, and each isNull check turns SQL NULL
        // into a Java null. For example, with offset 3 the content column is read from cursor
        // index 9.
        WorkLineComment entity = new WorkLineComment( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // circleId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // commentId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // commentJid
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // commentToJid
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // toCommentId
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // content
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // contentTime
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, WorkLineComment entity, int offset) {
        // Fills an existing entity in place from the same column offsets, overwriting every field,
        // with null wherever the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCircleId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCommentId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCommentJid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCommentToJid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setToCommentId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setContent(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setContentTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(WorkLineComment entity, long rowId) {
        // Writes the row id that SQLite assigned back onto the entity, so the entity carries its
        // new key after the insert.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(WorkLineComment entity) {
        // Returns null for a null entity instead of dereferencing it; hasKey, by contrast, needs a
        // non-null entity.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WorkLineComment entity) {
        return entity.getId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true allows greenDAO to write changes to an existing row of this entity with
        // an update.
        return true;
    }
}

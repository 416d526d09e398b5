/*
 * Maps WorkLineLike objects to the WORK_LINE_LIKE table using the same greenDAO pattern. The
 * schema helpers create or drop the table, bindValues writes the three fields into a statement,
 * readEntity rebuilds them from a cursor, and updateKeyAfterInsert stores the new row id. Column
 * order (_id, CIRCLE_ID, USER_JID) is shared by the Properties ordinals, the CREATE statement, the
 * one-based bind indexes and the cursor offsets. The schema sets no uniqueness on CIRCLE_ID
 * together with USER_JID, so repeated likes by one user on one post can be stored as separate
 * rows.
 */
package com.torvodex.umtv.simplexmpp.db.gen.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvodex.umtv.simplexmpp.db.account.WorkLineLike;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 点赞对应表
 */
public class WorkLineLikeDao extends AbstractDao<WorkLineLike, Long> {
    public static final String TABLENAME = "WORK_LINE_LIKE";

    /**
     * Properties of entity WorkLineLike.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 here are the cursor offsets that readEntity adds to its offset argument;
         * only Id is marked as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CircleId = new Property(1, String.class, "circleId", false, "CIRCLE_ID");
        public final static Property UserJid = new Property(2, String.class, "userJid", false, "USER_JID");
    }


    public WorkLineLikeDao(DaoConfig config) {
        super(config);
    }

    public WorkLineLikeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Both data columns are nullable TEXT; AUTOINCREMENT on _id gives each inserted like a new
        // key when id is left unbound.
        db.execSQL("CREATE TABLE " + constraint + "'WORK_LINE_LIKE' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'CIRCLE_ID' TEXT," + // 1: circleId
                "'USER_JID' TEXT);"); // 2: userJid
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // When ifExists is false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'WORK_LINE_LIKE'";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(DatabaseStatement stmt, WorkLineLike entity) {
        // Clearing makes a null circleId or userJid bind as SQL NULL instead of a value left from
        // an earlier use of the statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String circleId = entity.getCircleId();
        if (circleId != null) {
            stmt.bindString(2, circleId);
        }

        String userJid = entity.getUserJid();
        if (userJid != null) {
            stmt.bindString(3, userJid);
        }

    }

    /**
     * Mirrors the DatabaseStatement binding for the platform SQLiteStatement type; the two must
     * stay identical.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, WorkLineLike entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String circleId = entity.getCircleId();
        if (circleId != null) {
            stmt.bindString(2, circleId);
        }

        String userJid = entity.getUserJid();
        if (userJid != null) {
            stmt.bindString(3, userJid);
        }

    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL in the _id column gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public WorkLineLike readEntity(Cursor cursor, int offset) {
        // Reads id, circleId and userJid from offset, offset+1 and offset+2; with offset 0 those
        // are cursor columns 0 to 2.
        WorkLineLike entity = new WorkLineLike( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // circleId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // userJid
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, WorkLineLike entity, int offset) {
        // Overwrites all three fields of the given entity from the current row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCircleId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserJid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(WorkLineLike entity, long rowId) {
        // Stores the assigned row id, so the entity now has a key and hasKey reports true.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(WorkLineLike entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WorkLineLike entity) {
        // Requires a non-null entity; a like whose id is null counts as having no key.
        return entity.getId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}

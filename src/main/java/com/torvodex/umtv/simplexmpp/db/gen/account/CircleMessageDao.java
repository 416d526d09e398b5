/*
 * Maps CircleMessage objects to rows of a fourteen-column SQLite table: an integer row id, eleven
 * nullable text columns and two NOT NULL integer columns. The static createTable and dropTable
 * manage the schema. The two bindValues overloads copy an entity into a prepared statement for
 * writes. readKey and both readEntity methods rebuild data from a cursor, and updateKeyAfterInsert
 * stores the row id SQLite produced. One column order is shared by the Property ordinals, the
 * CREATE TABLE list, the bind indexes (ordinal + 1) and the cursor offsets (offset + ordinal), so
 * adding or moving a column means changing all four in the same position.
 */
package com.torvodex.umtv.simplexmpp.db.gen.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvodex.umtv.simplexmpp.db.account.CircleMessage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "CIRCLE_MESSAGE".
*/
public class CircleMessageDao extends AbstractDao<CircleMessage, Long> {

    /**
     * Must match the quoted table name in the createTable and dropTable SQL, which is written out
     * literally there rather than taken from this constant.
     */
    public static final String TABLENAME = "CIRCLE_MESSAGE";

    /**
     * Properties of entity CircleMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the ordinal that fixes this column's cursor offset and bind index.
         * Only Id passes true as the primary-key flag, and it maps to the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MessageId = new Property(1, String.class, "messageId", false, "MESSAGE_ID");
        public final static Property NextId = new Property(2, String.class, "nextId", false, "NEXT_ID");
        public final static Property CircleId = new Property(3, String.class, "circleId", false, "CIRCLE_ID");
        public final static Property CommentId = new Property(4, String.class, "commentId", false, "COMMENT_ID");
        public final static Property FromJid = new Property(5, String.class, "fromJid", false, "FROM_JID");
        public final static Property CommentToJid = new Property(6, String.class, "commentToJid", false, "COMMENT_TO_JID");
        public final static Property Publicjid = new Property(7, String.class, "publicjid", false, "PUBLICJID");
        public final static Property PId = new Property(8, String.class, "pId", false, "P_ID");
        public final static Property Content = new Property(9, String.class, "content", false, "CONTENT");
        public final static Property CircleDetail = new Property(10, String.class, "circleDetail", false, "CIRCLE_DETAIL");
        public final static Property MessageTime = new Property(11, String.class, "messageTime", false, "MESSAGE_TIME");
        /**
         * Type and Flag are primitive ints, so they can never be null. They back the two NOT NULL
         * columns and are bound on every write.
         */
        public final static Property Type = new Property(12, int.class, "type", false, "TYPE");
        public final static Property Flag = new Property(13, int.class, "flag", false, "FLAG");
    }


    /**
     * Builds the DAO from its table configuration alone, without an owning session.
     */
    public CircleMessageDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the single-argument constructor, but also hands the owning DaoSession up to
     * AbstractDao.
     */
    public CircleMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Prefixing "IF NOT EXISTS " makes a repeated call a no-op instead of an SQL error when
        // the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring "_id" as INTEGER PRIMARY KEY makes it SQLite's rowid, so inserting with a NULL
        // id gets a fresh value. TYPE and FLAG are NOT NULL because their fields are primitives.
        db.execSQL("CREATE TABLE " + constraint + "\"CIRCLE_MESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MESSAGE_ID\" TEXT," + // 1: messageId
                "\"NEXT_ID\" TEXT," + // 2: nextId
                "\"CIRCLE_ID\" TEXT," + // 3: circleId
                "\"COMMENT_ID\" TEXT," + // 4: commentId
                "\"FROM_JID\" TEXT," + // 5: fromJid
                "\"COMMENT_TO_JID\" TEXT," + // 6: commentToJid
                "\"PUBLICJID\" TEXT," + // 7: publicjid
                "\"P_ID\" TEXT," + // 8: pId
                "\"CONTENT\" TEXT," + // 9: content
                "\"CIRCLE_DETAIL\" TEXT," + // 10: circleDetail
                "\"MESSAGE_TIME\" TEXT," + // 11: messageTime
                "\"TYPE\" INTEGER NOT NULL ," + // 12: type
                "\"FLAG\" INTEGER NOT NULL  );"); // 13: flag
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CIRCLE_MESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CircleMessage entity) {
        // The statement is reused across entities, and null fields below are simply skipped.
        // Without this clear, a skipped parameter would keep the previous entity's value instead
        // of becoming NULL.
        stmt.clearBindings();
 
        // Statement parameters are 1-based, so each bind index is the Property ordinal plus one:
        // id (ordinal 0) binds at 1 and flag (ordinal 13) at 14. Leaving a null id unbound stores
        // NULL, which lets SQLite assign the row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String messageId = entity.getMessageId();
        if (messageId != null) {
            stmt.bindString(2, messageId);
        }
 
        String nextId = entity.getNextId();
        if (nextId != null) {
            stmt.bindString(3, nextId);
        }
 
        String circleId = entity.getCircleId();
        if (circleId != null) {
            stmt.bindString(4, circleId);
        }
 
        String commentId = entity.getCommentId();
        if (commentId != null) {
            stmt.bindString(5, commentId);
        }
 
        String fromJid = entity.getFromJid();
        if (fromJid != null) {
            stmt.bindString(6, fromJid);
        }
 
        String commentToJid = entity.getCommentToJid();
        if (commentToJid != null) {
            stmt.bindString(7, commentToJid);
        }
 
        String publicjid = entity.getPublicjid();
        if (publicjid != null) {
            stmt.bindString(8, publicjid);
        }
 
        String pId = entity.getPId();
        if (pId != null) {
            stmt.bindString(9, pId);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(10, content);
        }
 
        String circleDetail = entity.getCircleDetail();
        if (circleDetail != null) {
            stmt.bindString(11, circleDetail);
        }
 
        String messageTime = entity.getMessageTime();
        if (messageTime != null) {
            stmt.bindString(12, messageTime);
        }
 
        // Primitive fields are bound without a null check, so a default 0 is written as 0, never
        // as NULL.
        stmt.bindLong(13, entity.getType());
 
        stmt.bindLong(14, entity.getFlag());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CircleMessage entity) {
        // Mirrors the DatabaseStatement overload for a raw Android SQLiteStatement; any change to
        // the column mapping must be made in both.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String messageId = entity.getMessageId();
        if (messageId != null) {
            stmt.bindString(2, messageId);
        }
 
        String nextId = entity.getNextId();
        if (nextId != null) {
            stmt.bindString(3, nextId);
        }
 
        String circleId = entity.getCircleId();
        if (circleId != null) {
            stmt.bindString(4, circleId);
        }
 
        String commentId = entity.getCommentId();
        if (commentId != null) {
            stmt.bindString(5, commentId);
        }
 
        String fromJid = entity.getFromJid();
        if (fromJid != null) {
            stmt.bindString(6, fromJid);
        }
 
        String commentToJid = entity.getCommentToJid();
        if (commentToJid != null) {
            stmt.bindString(7, commentToJid);
        }
 
        String publicjid = entity.getPublicjid();
        if (publicjid != null) {
            stmt.bindString(8, publicjid);
        }
 
        String pId = entity.getPId();
        if (pId != null) {
            stmt.bindString(9, pId);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(10, content);
        }
 
        String circleDetail = entity.getCircleDetail();
        if (circleDetail != null) {
            stmt.bindString(11, circleDetail);
        }
 
        String messageTime = entity.getMessageTime();
        if (messageTime != null) {
            stmt.bindString(12, messageTime);
        }
 
        stmt.bindLong(13, entity.getType());
 
        stmt.bindLong(14, entity.getFlag());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block. The isNull check turns a NULL _id
        // into null rather than the 0 that getLong would return.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public CircleMessage readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's block starts, and may be non-zero when
        // other columns come first. With offset 5, messageId is read from column 6 and flag from
        // 18. Values must follow the constructor's parameter order.
        CircleMessage entity = new CircleMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // messageId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nextId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // circleId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // commentId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // fromJid
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // commentToJid
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // publicjid
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // pId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // content
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // circleDetail
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // messageTime
            cursor.getInt(offset + 12), // type
            cursor.getInt(offset + 13) // flag
        );
        // A fresh instance is returned on every call; nothing is cached here.
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, CircleMessage entity, int offset) {
        // Overwrites every field of an existing instance with the same mapping the constructor
        // variant uses, so a NULL column resets its field to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMessageId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNextId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCircleId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCommentId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFromJid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCommentToJid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPublicjid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setContent(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCircleDetail(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setMessageTime(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        // getInt is called without isNull because these columns are declared NOT NULL.
        entity.setType(cursor.getInt(offset + 12));
        entity.setFlag(cursor.getInt(offset + 13));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(CircleMessage entity, long rowId) {
        // Receives the row id SQLite produced and writes it back, so later hasKey and getKey calls
        // see the entity as stored. For example, inserting with id null and getting rowId 42
        // leaves getId() returning 42.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(CircleMessage entity) {
        // Returns null both for a null entity and for one that has not been inserted yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CircleMessage entity) {
        // A null id means the entity has no row yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao the entity is mutable, so it may write keys back
        // through updateKeyAfterInsert and refresh instances through the in-place readEntity.
        return true;
    }
    
}

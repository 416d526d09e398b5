/*
 * Maps SystemMsg objects to rows of the SYSTEM_MSG SQLite table through greenDAO's AbstractDao,
 * keyed by a Long row id. createTable and dropTable manage the schema, bindValues writes an
 * entity's eleven fields into statement parameters, and readKey and the readEntity overloads
 * rebuild an entity from a cursor row. Nullable object fields are bound only when set and read
 * with a NULL check, while the primitive fields contentType, sequence and unReadCount map to NOT
 * NULL columns and are always bound and read directly. Property ordinals, CREATE TABLE column
 * order, bind indexes (ordinal plus one) and cursor offsets must all agree. After an insert the
 * assigned row id is copied back into the entity by updateKeyAfterInsert.
 */
package com.torvodex.umtv.simplexmpp.db.gen.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvodex.umtv.simplexmpp.db.account.SystemMsg;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "SYSTEM_MSG".
*/
public class SystemMsgDao extends AbstractDao<SystemMsg, Long> {

    public static final String TABLENAME = "SYSTEM_MSG";

    /**
     * Properties of entity SystemMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position; UnReadCount at ordinal 10 is bound at index
         * 11 and read at offset + 10.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MsgId = new Property(1, String.class, "msgId", false, "MSG_ID");
        public final static Property FromUser = new Property(2, String.class, "fromUser", false, "FROM_USER");
        public final static Property ToUser = new Property(3, String.class, "toUser", false, "TO_USER");
        public final static Property ConversationId = new Property(4, String.class, "conversationId", false, "CONVERSATION_ID");
        public final static Property Orgid = new Property(5, String.class, "orgid", false, "ORGID");
        public final static Property Content = new Property(6, String.class, "content", false, "CONTENT");
        /**
         * ContentType, Sequence and UnReadCount use primitive types, which matches their NOT NULL
         * columns in createTable; an entity can never leave them null.
         */
        public final static Property ContentType = new Property(7, int.class, "contentType", false, "CONTENT_TYPE");
        public final static Property Date = new Property(8, java.util.Date.class, "date", false, "DATE");
        public final static Property Sequence = new Property(9, long.class, "sequence", false, "SEQUENCE");
        public final static Property UnReadCount = new Property(10, int.class, "unReadCount", false, "UN_READ_COUNT");
    }


    public SystemMsgDao(DaoConfig config) {
        super(config);
    }
    
    public SystemMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true prefixes "IF NOT EXISTS " so repeated creation is harmless; false makes
        // the statement fail if SYSTEM_MSG already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SYSTEM_MSG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MSG_ID\" TEXT," + // 1: msgId
                "\"FROM_USER\" TEXT," + // 2: fromUser
                "\"TO_USER\" TEXT," + // 3: toUser
                "\"CONVERSATION_ID\" TEXT," + // 4: conversationId
                "\"ORGID\" TEXT," + // 5: orgid
                "\"CONTENT\" TEXT," + // 6: content
                "\"CONTENT_TYPE\" INTEGER NOT NULL ," + // 7: contentType
                "\"DATE\" INTEGER," + // 8: date
                "\"SEQUENCE\" INTEGER NOT NULL ," + // 9: sequence
                "\"UN_READ_COUNT\" INTEGER NOT NULL  );"); // 10: unReadCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SYSTEM_MSG\"";
        db.execSQL(sql);
    }

    /**
     * clearBindings runs first because a reused statement would otherwise keep an earlier entity's
     * value in a slot that is skipped here for a null field; an unbound slot is SQL NULL. A null
     * id stays unbound so SQLite picks the row id on insert.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, SystemMsg entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String msgId = entity.getMsgId();
        if (msgId != null) {
            stmt.bindString(2, msgId);
        }
 
        String fromUser = entity.getFromUser();
        if (fromUser != null) {
            stmt.bindString(3, fromUser);
        }
 
        String toUser = entity.getToUser();
        if (toUser != null) {
            stmt.bindString(4, toUser);
        }
 
        String conversationId = entity.getConversationId();
        if (conversationId != null) {
            stmt.bindString(5, conversationId);
        }
 
        String orgid = entity.getOrgid();
        if (orgid != null) {
            stmt.bindString(6, orgid);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(7, content);
        }
 
        // Bound without a null check since the getter returns a primitive; a content type of 0 is
        // stored as 0, not NULL, as the NOT NULL column requires.
        stmt.bindLong(8, entity.getContentType());
 
        // The date becomes its millisecond count, for example 60000 for one minute after the
        // epoch, in the INTEGER DATE column at index 9.
        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(9, date.getTime());
        }
 
        // Sequence and unread count are also primitives, bound at indexes 10 and 11 on every call.
        stmt.bindLong(10, entity.getSequence());
 
        stmt.bindLong(11, entity.getUnReadCount());
    }

    /**
     * Same bindings as the DatabaseStatement overload, applied to an Android SQLiteStatement; any
     * column change must be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SystemMsg entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String msgId = entity.getMsgId();
        if (msgId != null) {
            stmt.bindString(2, msgId);
        }
 
        String fromUser = entity.getFromUser();
        if (fromUser != null) {
            stmt.bindString(3, fromUser);
        }
 
        String toUser = entity.getToUser();
        if (toUser != null) {
            stmt.bindString(4, toUser);
        }
 
        String conversationId = entity.getConversationId();
        if (conversationId != null) {
            stmt.bindString(5, conversationId);
        }
 
        String orgid = entity.getOrgid();
        if (orgid != null) {
            stmt.bindString(6, orgid);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(7, content);
        }
 
        stmt.bindLong(8, entity.getContentType());
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(9, date.getTime());
        }
 
        stmt.bindLong(10, entity.getSequence());
 
        stmt.bindLong(11, entity.getUnReadCount());
    }

    /**
     * Reads the key from the column at offset, so with offset 3 the _id is taken from cursor
     * column 3; a NULL gives a null key.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new SystemMsg from eleven consecutive columns starting at offset. With offset 0,
     * date comes from column 8 and is turned back into a Date, while columns 7, 9 and 10 are read
     * with no NULL check because their columns are NOT NULL.
     */
    @Override
    public SystemMsg readEntity(Cursor cursor, int offset) {
        SystemMsg entity = new SystemMsg( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // msgId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fromUser
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // toUser
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // conversationId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // orgid
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // content
            cursor.getInt(offset + 7), // contentType
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // date
            cursor.getLong(offset + 9), // sequence
            cursor.getInt(offset + 10) // unReadCount
        );
        return entity;
    }
     
    /**
     * Refreshes an existing instance in place through its setters, reading the same columns as the
     * constructing overload.
     */
    @Override
    public void readEntity(Cursor cursor, SystemMsg entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMsgId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFromUser(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setToUser(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setConversationId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOrgid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setContent(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setContentType(cursor.getInt(offset + 7));
        entity.setDate(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setSequence(cursor.getLong(offset + 9));
        entity.setUnReadCount(cursor.getInt(offset + 10));
     }
    
    /**
     * Stores the row id produced by the insert in the entity and returns it, so the entity carries
     * its key from then on.
     */
    @Override
    protected final Long updateKeyAfterInsert(SystemMsg entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * A null entity gives a null key rather than an exception.
     */
    @Override
    public Long getKey(SystemMsg entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * True once the id is set, either by the caller before insert or by updateKeyAfterInsert
     * afterwards.
     */
    @Override
    public boolean hasKey(SystemMsg entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true lets the base class write the row id back into the entity after each insert
     * through updateKeyAfterInsert.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

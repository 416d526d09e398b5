/*
 * greenDAO data access object that stores ChatInfo entities in the CHAT_INFO table: an
 * auto-increment _id key, a nullable conversation id, a display flag and an unread count. The
 * static methods create or drop the schema. bindValues writes an entity into a statement by
 * 1-based position, and readEntity builds or refills one from a cursor at a given column offset.
 * isDisplay is stored as INTEGER 1 or 0 and read back as true for any non-zero value.
 */
package com.torvodex.umtv.simplexmpp.db.gen.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvodex.umtv.simplexmpp.db.account.ChatInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ChatInfoDao extends AbstractDao<ChatInfo, Long>{
    public static final String TABLENAME = "CHAT_INFO";

    /**
     * Properties of entity ChatInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals are the cursor offsets used by readEntity and one less than the bind positions;
         * Id is flagged as primary key and lives in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ConversationId = new Property(1, String.class, "conversationId", false, "CONVERSATION_ID");
        public final static Property IsDisplay = new Property(2, boolean.class, "isDisplay", false, "IS_DISPLAY");
        public final static Property UnreadCount = new Property(3, int.class, "unreadCount", false, "UNREAD_COUNT");
    };


    public ChatInfoDao(DaoConfig config) {
        super(config);
    }
    
    public ChatInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // CONVERSATION_ID has no NOT NULL or UNIQUE constraint, so it may be null and several rows
        // can share one conversation. IS_DISPLAY and UNREAD_COUNT are NOT NULL because they come
        // from primitive fields.
        db.execSQL("CREATE TABLE " + constraint + "'CHAT_INFO' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'CONVERSATION_ID' TEXT," + // 1: conversationId
                "'IS_DISPLAY' INTEGER NOT NULL ," + // 2: isDisplay
                "'UNREAD_COUNT' INTEGER NOT NULL );"); // 3: unreadCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CHAT_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(DatabaseStatement stmt, ChatInfo entity) {
        // Clearing first stops a reused statement from keeping an earlier entity's id or
        // conversation id when this entity's value is null, so those positions bind NULL instead.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String conversationId = entity.getConversationId();
        if (conversationId != null) {
            stmt.bindString(2, conversationId);
        }
        // true binds 1 and false binds 0, matching the non-zero test used when reading the row
        // back.
        stmt.bindLong(3, entity.getIsDisplay() ? 1L: 0L);
        stmt.bindLong(4, entity.getUnreadCount());
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ChatInfo entity) {
        // Mirror of the DatabaseStatement overload for a plain Android SQLiteStatement; both must
        // stay in step with the column order.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String conversationId = entity.getConversationId();
        if (conversationId != null) {
            stmt.bindString(2, conversationId);
        }
        stmt.bindLong(3, entity.getIsDisplay() ? 1L: 0L);
        stmt.bindLong(4, entity.getUnreadCount());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ChatInfo readEntity(Cursor cursor, int offset) {
        // Every column index is shifted by offset, so with offset 0 the unread count comes from
        // column 3. isDisplay is read as a short, and any non-zero value, not only 1, becomes
        // true.
        ChatInfo entity = new ChatInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // conversationId
            cursor.getShort(offset + 2) != 0, // isDisplay
            cursor.getInt(offset + 3) // unreadCount
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ChatInfo entity, int offset) {
        // Refills the given instance in place using the same offsets as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setConversationId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIsDisplay(cursor.getShort(offset + 2) != 0);
        entity.setUnreadCount(cursor.getInt(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ChatInfo entity, long rowId) {
        // Stores the row id of the inserted row, which equals its _id because that column is
        // INTEGER PRIMARY KEY, so later updates and deletes can find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ChatInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ChatInfo entity) {
        // No null check here, unlike getKey, so passing null throws NullPointerException.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
}

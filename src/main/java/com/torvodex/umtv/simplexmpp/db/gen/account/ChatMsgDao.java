/*
 * Maps ChatMsg objects to rows of the CHAT_MSG table through greenDAO's AbstractDao, which calls
 * the overridden hooks here. createTable and dropTable manage the table itself; the two bindValues
 * overloads copy an entity into a prepared statement, and the readEntity pair and readKey turn a
 * cursor row back into an entity or its key. Column order ties them together: the Properties
 * ordinals, the column list in createTable, the 1-based bind indices and the cursor offsets follow
 * the same sequence, so a column added or moved must change in every one of them. After an insert,
 * updateKeyAfterInsert writes the new row id back into the entity.
 */
package com.torvodex.umtv.simplexmpp.db.gen.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "CHAT_MSG".
*/
public class ChatMsgDao extends AbstractDao<ChatMsg, Long> {

    public static final String TABLENAME = "CHAT_MSG";

    /**
     * Properties of entity ChatMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, stored in the column named _id, and the true flag marks it
         * as the key. Each ordinal is the column's position, so Property n is bound at index n+1
         * and read at cursor offset+n.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PacketId = new Property(1, String.class, "packetId", false, "PACKET_ID");
        public final static Property FromUser = new Property(2, String.class, "fromUser", false, "FROM_USER");
        public final static Property ToUser = new Property(3, String.class, "toUser", false, "TO_USER");
        public final static Property ConversationId = new Property(4, String.class, "conversationId", false, "CONVERSATION_ID");
        public final static Property SrcType = new Property(5, int.class, "srcType", false, "SRC_TYPE");
        public final static Property MsgType = new Property(6, String.class, "msgType", false, "MSG_TYPE");
        public final static Property Sequence = new Property(7, long.class, "sequence", false, "SEQUENCE");
        /**
         * localMsgId and sendFailedId are doubles, kept in REAL columns and bound with bindDouble
         * rather than bindLong.
         */
        public final static Property LocalMsgId = new Property(8, double.class, "localMsgId", false, "LOCAL_MSG_ID");
        public final static Property Type = new Property(9, int.class, "type", false, "TYPE");
        public final static Property Content = new Property(10, String.class, "content", false, "CONTENT");
        public final static Property IsHasAt = new Property(11, boolean.class, "isHasAt", false, "IS_HAS_AT");
        public final static Property SndRcvState = new Property(12, int.class, "sndRcvState", false, "SND_RCV_STATE");
        public final static Property IsListen = new Property(13, boolean.class, "isListen", false, "IS_LISTEN");
        public final static Property DownloadStatus = new Property(14, int.class, "downloadStatus", false, "DOWNLOAD_STATUS");
        public final static Property SendFailedId = new Property(15, double.class, "sendFailedId", false, "SEND_FAILED_ID");
        public final static Property FailedCode = new Property(16, int.class, "failedCode", false, "FAILED_CODE");
        public final static Property UnReadCount = new Property(17, int.class, "unReadCount", false, "UN_READ_COUNT");
        /**
         * The Date is kept as epoch milliseconds in a nullable INTEGER column.
         */
        public final static Property Date = new Property(18, java.util.Date.class, "date", false, "DATE");
        public final static Property DisposePath = new Property(19, String.class, "disposePath", false, "DISPOSE_PATH");
        public final static Property Notify = new Property(20, int.class, "notify", false, "NOTIFY");
    }


    public ChatMsgDao(DaoConfig config) {
        super(config);
    }
    
    public ChatMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns for primitive fields are NOT NULL, while String, Long and Date columns accept
        // NULL; booleans occupy INTEGER columns holding 0 or 1.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_MSG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"PACKET_ID\" TEXT," + // 1: packetId
                "\"FROM_USER\" TEXT," + // 2: fromUser
                "\"TO_USER\" TEXT," + // 3: toUser
                "\"CONVERSATION_ID\" TEXT," + // 4: conversationId
                "\"SRC_TYPE\" INTEGER NOT NULL ," + // 5: srcType
                "\"MSG_TYPE\" TEXT," + // 6: msgType
                "\"SEQUENCE\" INTEGER NOT NULL ," + // 7: sequence
                "\"LOCAL_MSG_ID\" REAL NOT NULL ," + // 8: localMsgId
                "\"TYPE\" INTEGER NOT NULL ," + // 9: type
                "\"CONTENT\" TEXT," + // 10: content
                "\"IS_HAS_AT\" INTEGER NOT NULL ," + // 11: isHasAt
                "\"SND_RCV_STATE\" INTEGER NOT NULL ," + // 12: sndRcvState
                "\"IS_LISTEN\" INTEGER NOT NULL ," + // 13: isListen
                "\"DOWNLOAD_STATUS\" INTEGER NOT NULL ," + // 14: downloadStatus
                "\"SEND_FAILED_ID\" REAL NOT NULL ," + // 15: sendFailedId
                "\"FAILED_CODE\" INTEGER NOT NULL ," + // 16: failedCode
                "\"UN_READ_COUNT\" INTEGER NOT NULL ," + // 17: unReadCount
                "\"DATE\" INTEGER," + // 18: date
                "\"DISPOSE_PATH\" TEXT," + // 19: disposePath
                "\"NOTIFY\" INTEGER NOT NULL  );"); // 20: notify
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, the statement fails if the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_MSG\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatMsg entity) {
        // Null object fields are skipped rather than bound, and greenDAO reuses statements, so
        // clearing first makes every skipped parameter NULL instead of the value left from the
        // previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite assigns the next rowid to the INTEGER
        // PRIMARY KEY column; a set id is stored as given.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String packetId = entity.getPacketId();
        if (packetId != null) {
            stmt.bindString(2, packetId);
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
 
        // srcType and the other primitive fields are bound unconditionally, since they cannot be
        // null and their columns are NOT NULL.
        stmt.bindLong(6, entity.getSrcType());
 
        String msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindString(7, msgType);
        }
 
        stmt.bindLong(8, entity.getSequence());
 
        stmt.bindDouble(9, entity.getLocalMsgId());
 
        stmt.bindLong(10, entity.getType());
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(11, content);
        }
 
        // Booleans are bound as 1 or 0, which readEntity turns back into booleans with
        // getShort(...) != 0.
        stmt.bindLong(12, entity.getIsHasAt() ? 1L: 0L);
 
        stmt.bindLong(13, entity.getSndRcvState());
 
        stmt.bindLong(14, entity.getIsListen() ? 1L: 0L);
 
        stmt.bindLong(15, entity.getDownloadStatus());
 
        stmt.bindDouble(16, entity.getSendFailedId());
 
        stmt.bindLong(17, entity.getFailedCode());
 
        stmt.bindLong(18, entity.getUnReadCount());
 
        // The Date is bound as getTime(), milliseconds since the epoch; for example new Date(1500)
        // is stored as 1500 and read back as new Date(1500).
        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(19, date.getTime());
        }
 
        String disposePath = entity.getDisposePath();
        if (disposePath != null) {
            stmt.bindString(20, disposePath);
        }
 
        // notify is the last parameter, index 21, matching the 21 columns with ordinals 0 to 20.
        stmt.bindLong(21, entity.getNotify());
    }

    /**
     * Same mapping as the DatabaseStatement overload above, for a raw Android SQLiteStatement;
     * either may be used, so both bodies must keep the same indices and null handling.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatMsg entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String packetId = entity.getPacketId();
        if (packetId != null) {
            stmt.bindString(2, packetId);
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
 
        stmt.bindLong(6, entity.getSrcType());
 
        String msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindString(7, msgType);
        }
 
        stmt.bindLong(8, entity.getSequence());
 
        stmt.bindDouble(9, entity.getLocalMsgId());
 
        stmt.bindLong(10, entity.getType());
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(11, content);
        }
 
        stmt.bindLong(12, entity.getIsHasAt() ? 1L: 0L);
 
        stmt.bindLong(13, entity.getSndRcvState());
 
        stmt.bindLong(14, entity.getIsListen() ? 1L: 0L);
 
        stmt.bindLong(15, entity.getDownloadStatus());
 
        stmt.bindDouble(16, entity.getSendFailedId());
 
        stmt.bindLong(17, entity.getFailedCode());
 
        stmt.bindLong(18, entity.getUnReadCount());
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(19, date.getTime());
        }
 
        String disposePath = entity.getDisposePath();
        if (disposePath != null) {
            stmt.bindString(20, disposePath);
        }
 
        stmt.bindLong(21, entity.getNotify());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column; offset is where this entity's columns begin in the cursor, so
        // with offset 3 the id comes from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ChatMsg readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, which matches the column order;
        // nullable columns are checked with isNull so NULL becomes null, while NOT NULL columns
        // are read directly.
        ChatMsg entity = new ChatMsg( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // packetId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fromUser
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // toUser
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // conversationId
            cursor.getInt(offset + 5), // srcType
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // msgType
            cursor.getLong(offset + 7), // sequence
            cursor.getDouble(offset + 8), // localMsgId
            cursor.getInt(offset + 9), // type
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // content
            cursor.getShort(offset + 11) != 0, // isHasAt
            cursor.getInt(offset + 12), // sndRcvState
            cursor.getShort(offset + 13) != 0, // isListen
            cursor.getInt(offset + 14), // downloadStatus
            cursor.getDouble(offset + 15), // sendFailedId
            cursor.getInt(offset + 16), // failedCode
            cursor.getInt(offset + 17), // unReadCount
            cursor.isNull(offset + 18) ? null : new java.util.Date(cursor.getLong(offset + 18)), // date
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // disposePath
            cursor.getInt(offset + 20) // notify
        );
        return entity;
    }
     
    /**
     * Refills an existing entity from the row instead of allocating one, using the same offsets as
     * the constructing readEntity; a column change must be made in both.
     */
    @Override
    public void readEntity(Cursor cursor, ChatMsg entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPacketId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFromUser(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setToUser(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setConversationId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSrcType(cursor.getInt(offset + 5));
        entity.setMsgType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSequence(cursor.getLong(offset + 7));
        entity.setLocalMsgId(cursor.getDouble(offset + 8));
        entity.setType(cursor.getInt(offset + 9));
        entity.setContent(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIsHasAt(cursor.getShort(offset + 11) != 0);
        entity.setSndRcvState(cursor.getInt(offset + 12));
        entity.setIsListen(cursor.getShort(offset + 13) != 0);
        entity.setDownloadStatus(cursor.getInt(offset + 14));
        entity.setSendFailedId(cursor.getDouble(offset + 15));
        entity.setFailedCode(cursor.getInt(offset + 16));
        entity.setUnReadCount(cursor.getInt(offset + 17));
        // A NULL DATE column gives a null Date; any stored value becomes a Date from its
        // milliseconds.
        entity.setDate(cursor.isNull(offset + 18) ? null : new java.util.Date(cursor.getLong(offset + 18)));
        entity.setDisposePath(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setNotify(cursor.getInt(offset + 20));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ChatMsg entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity, so an entity inserted with a null id
        // has its key afterwards; for example an insert returning row 42 leaves getId() equal to
        // 42.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ChatMsg entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ChatMsg entity) {
        // Unlike getKey, this needs a non-null entity; it reports whether the entity already
        // carries a row id.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

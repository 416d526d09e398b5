/*
 * Stores ReliableNotice objects in the RELIABLE_NOTICE table by supplying greenDAO's AbstractDao
 * with column binding, cursor reading and key handling. There are fourteen columns: nullable text
 * fields, a Date kept as an INTEGER of epoch milliseconds, and four NOT NULL numeric fields.
 * bindValues writes them as parameters 1 to 14, and readEntity reads them back from a cursor
 * starting at a given offset in the same order. After an insert, the rowid is copied into the
 * entity's id. A column added or moved must be changed in Properties, createTable, both bindValues
 * overloads and both readEntity overloads together.
 */
package com.torvodex.umtv.simplexmpp.db.gen.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvodex.umtv.simplexmpp.db.account.ReliableNotice;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "RELIABLE_NOTICE".
*/
public class ReliableNoticeDao extends AbstractDao<ReliableNotice, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "RELIABLE_NOTICE";

    /**
     * Properties of entity ReliableNotice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals double as cursor offsets and sit one below bind indexes, so Date at ordinal 9
         * is read at offset + 9 and bound as parameter 10.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PacketId = new Property(1, String.class, "packetId", false, "PACKET_ID");
        public final static Property NoticeId = new Property(2, String.class, "noticeId", false, "NOTICE_ID");
        public final static Property FromUser = new Property(3, String.class, "fromUser", false, "FROM_USER");
        public final static Property ToUser = new Property(4, String.class, "toUser", false, "TO_USER");
        public final static Property ConversationId = new Property(5, String.class, "conversationId", false, "CONVERSATION_ID");
        public final static Property Orgid = new Property(6, String.class, "orgid", false, "ORGID");
        public final static Property Subject = new Property(7, String.class, "subject", false, "SUBJECT");
        public final static Property Content = new Property(8, String.class, "content", false, "CONTENT");
        /**
         * Date is declared as java.util.Date but stored as a millisecond count in an INTEGER
         * column, converted on each write and read.
         */
        public final static Property Date = new Property(9, java.util.Date.class, "date", false, "DATE");
        /**
         * Sequence is a primitive long, so it uses getLong and bindLong with no null handling; the
         * int columns after it behave the same way.
         */
        public final static Property Sequence = new Property(10, long.class, "sequence", false, "SEQUENCE");
        public final static Property SrcType = new Property(11, int.class, "srcType", false, "SRC_TYPE");
        public final static Property NotificationType = new Property(12, int.class, "notificationType", false, "NOTIFICATION_TYPE");
        public final static Property UnReadCount = new Property(13, int.class, "unReadCount", false, "UN_READ_COUNT");
    }


    public ReliableNoticeDao(DaoConfig config) {
        super(config);
    }
    
    public ReliableNoticeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this on an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // DATE is the only numeric column allowed to be NULL, matching the nullable Date field;
        // the four primitive fields are NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"RELIABLE_NOTICE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"PACKET_ID\" TEXT," + // 1: packetId
                "\"NOTICE_ID\" TEXT," + // 2: noticeId
                "\"FROM_USER\" TEXT," + // 3: fromUser
                "\"TO_USER\" TEXT," + // 4: toUser
                "\"CONVERSATION_ID\" TEXT," + // 5: conversationId
                "\"ORGID\" TEXT," + // 6: orgid
                "\"SUBJECT\" TEXT," + // 7: subject
                "\"CONTENT\" TEXT," + // 8: content
                "\"DATE\" INTEGER," + // 9: date
                "\"SEQUENCE\" INTEGER NOT NULL ," + // 10: sequence
                "\"SRC_TYPE\" INTEGER NOT NULL ," + // 11: srcType
                "\"NOTIFICATION_TYPE\" INTEGER NOT NULL ," + // 12: notificationType
                "\"UN_READ_COUNT\" INTEGER NOT NULL  );"); // 13: unReadCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RELIABLE_NOTICE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ReliableNotice entity) {
        // Required because the statement is reused; without it, a null field skipped below would
        // keep the last entity's value rather than become NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // An unbound id leaves _id NULL on insert, which makes SQLite assign the rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String packetId = entity.getPacketId();
        if (packetId != null) {
            stmt.bindString(2, packetId);
        }
 
        String noticeId = entity.getNoticeId();
        if (noticeId != null) {
            stmt.bindString(3, noticeId);
        }
 
        String fromUser = entity.getFromUser();
        if (fromUser != null) {
            stmt.bindString(4, fromUser);
        }
 
        String toUser = entity.getToUser();
        if (toUser != null) {
            stmt.bindString(5, toUser);
        }
 
        String conversationId = entity.getConversationId();
        if (conversationId != null) {
            stmt.bindString(6, conversationId);
        }
 
        String orgid = entity.getOrgid();
        if (orgid != null) {
            stmt.bindString(7, orgid);
        }
 
        String subject = entity.getSubject();
        if (subject != null) {
            stmt.bindString(8, subject);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(9, content);
        }
 
        java.util.Date date = entity.getDate();
        // Only a non-null Date is converted; e.g. a Date whose getTime() is 1500 is stored as
        // 1500, and a null Date stays unbound and so is stored as NULL.
        if (date != null) {
            stmt.bindLong(10, date.getTime());
        }
 
        // Primitive fields are always bound, matching their NOT NULL columns; parameters 11 to 14
        // hold ordinals 10 to 13.
        stmt.bindLong(11, entity.getSequence());
 
        stmt.bindLong(12, entity.getSrcType());
 
        stmt.bindLong(13, entity.getNotificationType());
 
        stmt.bindLong(14, entity.getUnReadCount());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ReliableNotice entity) {
        // Same binding as the DatabaseStatement overload but for Android's SQLiteStatement; the
        // two must stay index for index alike.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String packetId = entity.getPacketId();
        if (packetId != null) {
            stmt.bindString(2, packetId);
        }
 
        String noticeId = entity.getNoticeId();
        if (noticeId != null) {
            stmt.bindString(3, noticeId);
        }
 
        String fromUser = entity.getFromUser();
        if (fromUser != null) {
            stmt.bindString(4, fromUser);
        }
 
        String toUser = entity.getToUser();
        if (toUser != null) {
            stmt.bindString(5, toUser);
        }
 
        String conversationId = entity.getConversationId();
        if (conversationId != null) {
            stmt.bindString(6, conversationId);
        }
 
        String orgid = entity.getOrgid();
        if (orgid != null) {
            stmt.bindString(7, orgid);
        }
 
        String subject = entity.getSubject();
        if (subject != null) {
            stmt.bindString(8, subject);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(9, content);
        }
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(10, date.getTime());
        }
 
        stmt.bindLong(11, entity.getSequence());
 
        stmt.bindLong(12, entity.getSrcType());
 
        stmt.bindLong(13, entity.getNotificationType());
 
        stmt.bindLong(14, entity.getUnReadCount());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL _id so it is never read as a real key value.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ReliableNotice readEntity(Cursor cursor, int offset) {
        // Builds the entity through its all-fields constructor in column order; with offset 0,
        // content comes from index 8 and unReadCount from index 13.
        ReliableNotice entity = new ReliableNotice( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // packetId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // noticeId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fromUser
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // toUser
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // conversationId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // orgid
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // subject
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // content
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // date
            cursor.getLong(offset + 10), // sequence
            cursor.getInt(offset + 11), // srcType
            cursor.getInt(offset + 12), // notificationType
            cursor.getInt(offset + 13) // unReadCount
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ReliableNotice entity, int offset) {
        // Updates the given entity through its setters instead of creating one, so callers holding
        // the object see the fresh values; it must use the same offsets as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPacketId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNoticeId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFromUser(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setToUser(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setConversationId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setOrgid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSubject(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setContent(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // A NULL date column gives a null Date; otherwise the stored milliseconds, e.g. 1500,
        // become new Date(1500), the inverse of the getTime() used when binding.
        entity.setDate(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setSequence(cursor.getLong(offset + 10));
        entity.setSrcType(cursor.getInt(offset + 11));
        entity.setNotificationType(cursor.getInt(offset + 12));
        entity.setUnReadCount(cursor.getInt(offset + 13));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ReliableNotice entity, long rowId) {
        // Copies the assigned rowid into the entity, so a second write of the same object targets
        // that row by key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ReliableNotice entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ReliableNotice entity) {
        // The entity must be non-null; true once an id exists from the caller or from
        // updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Declares the entity mutable, matching the setters used for key write-back and in-place
        // reads.
        return true;
    }
    
}

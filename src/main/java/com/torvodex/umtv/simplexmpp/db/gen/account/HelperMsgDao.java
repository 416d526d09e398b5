/*
 * Maps HelperMsg entities to the HELPER_MSG table for greenDAO's AbstractDao. AbstractDao drives
 * inserts, updates and loads through bindValues, readEntity, readKey and updateKeyAfterInsert.
 * Most fields are nullable TEXT. The date is converted between java.util.Date and INTEGER
 * milliseconds on the way in and out, and four primitive numeric fields are stored in NOT NULL
 * columns. Property ordinals, column order, 1-based bind slots and cursor offsets must all match.
 */
package com.torvodex.umtv.simplexmpp.db.gen.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvodex.umtv.simplexmpp.db.account.HelperMsg;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "HELPER_MSG".
*/
public class HelperMsgDao extends AbstractDao<HelperMsg, Long> {

    /**
     * Also quoted, by hand, in the SQL of createTable and dropTable.
     */
    public static final String TABLENAME = "HELPER_MSG";

    /**
     * Properties of entity HelperMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The id field maps to column _id and is the primary key; ordinal 0 is its position
         * everywhere below.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PacketId = new Property(1, String.class, "packetId", false, "PACKET_ID");
        public final static Property FromUser = new Property(2, String.class, "fromUser", false, "FROM_USER");
        public final static Property ToUser = new Property(3, String.class, "toUser", false, "TO_USER");
        public final static Property ConversationId = new Property(4, String.class, "conversationId", false, "CONVERSATION_ID");
        public final static Property Content = new Property(5, String.class, "content", false, "CONTENT");
        /**
         * The Java type is java.util.Date while the column is INTEGER; bindValues and readEntity
         * convert between them.
         */
        public final static Property Date = new Property(6, java.util.Date.class, "date", false, "DATE");
        /**
         * Sequence is a primitive long, and Type, SrcType and UnReadCount are ints. All four can
         * never be null, and their columns are NOT NULL.
         */
        public final static Property Sequence = new Property(7, long.class, "sequence", false, "SEQUENCE");
        public final static Property Type = new Property(8, int.class, "type", false, "TYPE");
        public final static Property SrcType = new Property(9, int.class, "srcType", false, "SRC_TYPE");
        public final static Property UnReadCount = new Property(10, int.class, "unReadCount", false, "UN_READ_COUNT");
    }


    /**
     * Constructor without a session; the next one also hands a DaoSession to AbstractDao.
     */
    public HelperMsgDao(DaoConfig config) {
        super(config);
    }
    
    public HelperMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when requested, so the table can be created on a database
        // that may already have it.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // DATE is a nullable INTEGER holding milliseconds, while the four numeric columns after it
        // are NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"HELPER_MSG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"PACKET_ID\" TEXT," + // 1: packetId
                "\"FROM_USER\" TEXT," + // 2: fromUser
                "\"TO_USER\" TEXT," + // 3: toUser
                "\"CONVERSATION_ID\" TEXT," + // 4: conversationId
                "\"CONTENT\" TEXT," + // 5: content
                "\"DATE\" INTEGER," + // 6: date
                "\"SEQUENCE\" INTEGER NOT NULL ," + // 7: sequence
                "\"TYPE\" INTEGER NOT NULL ," + // 8: type
                "\"SRC_TYPE\" INTEGER NOT NULL ," + // 9: srcType
                "\"UN_READ_COUNT\" INTEGER NOT NULL  );"); // 10: unReadCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HELPER_MSG\"";
        db.execSQL(sql);
    }

    /**
     * Writes through greenDAO's Database wrapper; the SQLiteStatement overload below must bind the
     * same eleven slots.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, HelperMsg entity) {
        // The statement is reused, so clearing makes each skipped null field NULL instead of
        // leaving the previous entity's value in place.
        stmt.clearBindings();
 
        // A null id is left unbound, so SQLite assigns the next row id, which updateKeyAfterInsert
        // then copies back.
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
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(6, content);
        }
 
        // The Date is stored as getTime() milliseconds; a date holding 1500 ms binds 1500 to slot
        // 7, and a null date leaves DATE NULL.
        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(7, date.getTime());
        }
 
        // The primitives are bound unconditionally, sequence in slot 8 and the three ints in slots
        // 9 to 11, each int widened to the long bindLong takes.
        stmt.bindLong(8, entity.getSequence());
 
        stmt.bindLong(9, entity.getType());
 
        stmt.bindLong(10, entity.getSrcType());
 
        stmt.bindLong(11, entity.getUnReadCount());
    }

    /**
     * The same binding for Android's SQLiteStatement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, HelperMsg entity) {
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
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(6, content);
        }
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(7, date.getTime());
        }
 
        stmt.bindLong(8, entity.getSequence());
 
        stmt.bindLong(9, entity.getType());
 
        stmt.bindLong(10, entity.getSrcType());
 
        stmt.bindLong(11, entity.getUnReadCount());
    }

    /**
     * Reads just the key column at offset, giving null for NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new HelperMsg with constructor arguments in column order; with offset 2, id comes
     * from column 2 and unReadCount from column 12.
     */
    @Override
    public HelperMsg readEntity(Cursor cursor, int offset) {
        // A stored 1500 in DATE becomes new Date(1500), and NULL becomes a null date. The NOT NULL
        // numeric columns are read without isNull checks.
        HelperMsg entity = new HelperMsg( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // packetId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fromUser
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // toUser
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // conversationId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // content
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // date
            cursor.getLong(offset + 7), // sequence
            cursor.getInt(offset + 8), // type
            cursor.getInt(offset + 9), // srcType
            cursor.getInt(offset + 10) // unReadCount
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an existing entity in place, using the same offsets and
     * conversions.
     */
    @Override
    public void readEntity(Cursor cursor, HelperMsg entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPacketId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFromUser(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setToUser(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setConversationId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setContent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // The same millisecond-to-Date conversion as above, keeping a NULL column as a null date.
        entity.setDate(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setSequence(cursor.getLong(offset + 7));
        entity.setType(cursor.getInt(offset + 8));
        entity.setSrcType(cursor.getInt(offset + 9));
        entity.setUnReadCount(cursor.getInt(offset + 10));
     }
    
    /**
     * Writes SQLite's row id into the entity, so later updates of that object hit the inserted
     * row.
     */
    @Override
    protected final Long updateKeyAfterInsert(HelperMsg entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * A null entity gives a null key rather than an exception.
     */
    @Override
    public Long getKey(HelperMsg entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * True once an id is present, whether set by the caller or copied back after insert.
     */
    @Override
    public boolean hasKey(HelperMsg entity) {
        return entity.getId() != null;
    }

    /**
     * HelperMsg is changed through setters, which updateKeyAfterInsert and the in-place readEntity
     * rely on.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

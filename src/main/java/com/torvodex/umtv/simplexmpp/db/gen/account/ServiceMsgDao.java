/*
 * Maps ServiceMsg objects to rows of the SERVICE_MSG SQLite table through greenDAO's AbstractDao,
 * keyed by a Long row id. createTable and dropTable manage the schema, bindValues copies an
 * entity's fields into a prepared statement for inserts and updates, and readKey and the
 * readEntity overloads turn a cursor row back into an entity. The Property ordinals fix the column
 * order, and that order must match the CREATE TABLE order, the bind indexes (ordinal plus one) and
 * the cursor offsets. After an insert, updateKeyAfterInsert stores the new row id in the entity so
 * that later getKey and hasKey calls see it.
 */
package com.torvodex.umtv.simplexmpp.db.gen.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvodex.umtv.simplexmpp.db.account.ServiceMsg;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "SERVICE_MSG".
*/
public class ServiceMsgDao extends AbstractDao<ServiceMsg, Long> {

    public static final String TABLENAME = "SERVICE_MSG";

    /**
     * Properties of entity ServiceMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives its ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal is the column's position in the table and the cursor, so Date at
         * ordinal 4 is bound at index 5 and read at offset + 4.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PacketId = new Property(1, String.class, "packetId", false, "PACKET_ID");
        public final static Property FromUser = new Property(2, String.class, "fromUser", false, "FROM_USER");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
        public final static Property Date = new Property(4, java.util.Date.class, "date", false, "DATE");
    }


    public ServiceMsgDao(DaoConfig config) {
        super(config);
    }
    
    public ServiceMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement starts "CREATE TABLE IF NOT EXISTS \"SERVICE_MSG\"",
        // so running it on a database that already has the table does nothing instead of failing;
        // DATE holds milliseconds since the epoch as an INTEGER.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SERVICE_MSG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"PACKET_ID\" TEXT," + // 1: packetId
                "\"FROM_USER\" TEXT," + // 2: fromUser
                "\"CONTENT\" TEXT," + // 3: content
                "\"DATE\" INTEGER );"); // 4: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SERVICE_MSG\"";
        db.execSQL(sql);
    }

    /**
     * Clears earlier bindings first because a statement may be reused. A null field is skipped,
     * and without the clear it would keep the previous entity's value instead of binding SQL NULL.
     * A null id stays unbound, so SQLite assigns the INTEGER PRIMARY KEY itself on insert.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ServiceMsg entity) {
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
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
 
        // Stored as Date.getTime(); a Date 1500 ms after the epoch is written as 1500.
        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(5, date.getTime());
        }
    }

    /**
     * Binds exactly as the DatabaseStatement overload, but to an Android SQLiteStatement; both
     * must keep the same indexes and null handling.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ServiceMsg entity) {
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
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(5, date.getTime());
        }
    }

    /**
     * The offset is where this entity's columns begin in the cursor row, so the same code works
     * when other columns come first; a NULL _id yields a null key.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new ServiceMsg from columns offset through offset + 4, turning each SQL NULL into a
     * Java null and a stored millisecond count back into a Date.
     */
    @Override
    public ServiceMsg readEntity(Cursor cursor, int offset) {
        ServiceMsg entity = new ServiceMsg( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // packetId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fromUser
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // content
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)) // date
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an existing instance from the cursor row, using the same column
     * mapping as the constructing overload.
     */
    @Override
    public void readEntity(Cursor cursor, ServiceMsg entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPacketId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFromUser(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
     }
    
    /**
     * Writes the row id SQLite assigned during insert into the entity and returns it as the key,
     * so an entity inserted with a null id has one afterwards.
     */
    @Override
    protected final Long updateKeyAfterInsert(ServiceMsg entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Yields null both for a null entity and for an entity that has no id yet.
     */
    @Override
    public Long getKey(ServiceMsg entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ServiceMsg entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true lets the base class call updateKeyAfterInsert after inserts, so the new row
     * id is written back into the entity.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

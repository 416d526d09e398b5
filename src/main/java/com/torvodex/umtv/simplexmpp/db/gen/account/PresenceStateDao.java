/*
 * Persists PresenceState objects in the PRESENCE_STATE table through greenDAO's AbstractDao. Apart
 * from the _id key, every column is nullable TEXT. Each field is written as a bound statement
 * parameter and read back from a cursor at the same position, with SQL NULL and Java null mapping
 * to each other in both directions. A new row's rowid is copied back into the entity's id after
 * insert, and getKey and hasKey report that id to the base class.
 */
package com.torvodex.umtv.simplexmpp.db.gen.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvodex.umtv.simplexmpp.db.account.PresenceState;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "PRESENCE_STATE".
*/
public class PresenceStateDao extends AbstractDao<PresenceState, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "PRESENCE_STATE";

    /**
     * Properties of entity PresenceState.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 4 give each column's cursor offset; bind indexes are one higher, so
         * Terminal at ordinal 3 is parameter 4.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Jid = new Property(1, String.class, "jid", false, "JID");
        public final static Property ProfileId = new Property(2, String.class, "profileId", false, "PROFILE_ID");
        public final static Property Terminal = new Property(3, String.class, "terminal", false, "TERMINAL");
        public final static Property Terminalstate = new Property(4, String.class, "terminalstate", false, "TERMINALSTATE");
    }


    public PresenceStateDao(DaoConfig config) {
        super(config);
    }
    
    public PresenceStateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only _id has a type other than TEXT; as INTEGER PRIMARY KEY it is the rowid, so SQLite
        // fills it when an insert leaves it NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"PRESENCE_STATE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"JID\" TEXT," + // 1: jid
                "\"PROFILE_ID\" TEXT," + // 2: profileId
                "\"TERMINAL\" TEXT," + // 3: terminal
                "\"TERMINALSTATE\" TEXT );"); // 4: terminalstate
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // The IF EXISTS form lets callers drop without first checking that the table is there.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PRESENCE_STATE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PresenceState entity) {
        // Clears values left from the previous use of this statement, so every field skipped below
        // as null is written as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Leaving a null id unbound lets SQLite choose the key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String jid = entity.getJid();
        if (jid != null) {
            stmt.bindString(2, jid);
        }
 
        String profileId = entity.getProfileId();
        if (profileId != null) {
            stmt.bindString(3, profileId);
        }
 
        String terminal = entity.getTerminal();
        if (terminal != null) {
            stmt.bindString(4, terminal);
        }
 
        String terminalstate = entity.getTerminalstate();
        if (terminalstate != null) {
            stmt.bindString(5, terminalstate);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PresenceState entity) {
        // Mirror of the DatabaseStatement overload for Android's SQLiteStatement; both must bind
        // the same indexes.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String jid = entity.getJid();
        if (jid != null) {
            stmt.bindString(2, jid);
        }
 
        String profileId = entity.getProfileId();
        if (profileId != null) {
            stmt.bindString(3, profileId);
        }
 
        String terminal = entity.getTerminal();
        if (terminal != null) {
            stmt.bindString(4, terminal);
        }
 
        String terminalstate = entity.getTerminalstate();
        if (terminalstate != null) {
            stmt.bindString(5, terminalstate);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL key column rather than a number the cursor may produce for it.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PresenceState readEntity(Cursor cursor, int offset) {
        // Every column is nullable, so each argument gets the isNull check; with offset 2, jid is
        // read from index 3 and terminalstate from index 6.
        PresenceState entity = new PresenceState( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // jid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // profileId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // terminal
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // terminalstate
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PresenceState entity, int offset) {
        // In-place variant of the read above, filling the given entity through its setters at the
        // same offsets.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setJid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setProfileId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTerminal(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTerminalstate(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PresenceState entity, long rowId) {
        // A rowid of 7 becomes the entity's id and the returned key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PresenceState entity) {
        // Tolerates a null entity by returning a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PresenceState entity) {
        // Needs a non-null entity; true once the id has been set by the caller or after insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Marks the entity as mutable, consistent with the setters this DAO calls.
        return true;
    }
    
}

/*
 * Maps GroupMember entities to the GROUP_MEMBER table for greenDAO's AbstractDao. AbstractDao
 * calls bindValues when writing, readEntity and readKey when loading, and updateKeyAfterInsert
 * after an insert. Every column except _id is nullable TEXT, so every field, id included, is bound
 * only when set and read back as null from NULL. Property ordinals, CREATE TABLE order, 1-based
 * bind slots and cursor offsets must stay aligned.
 */
package com.torvodex.umtv.simplexmpp.db.gen.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvodex.umtv.simplexmpp.db.account.GroupMember;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "GROUP_MEMBER".
*/
public class GroupMemberDao extends AbstractDao<GroupMember, Long> {

    /**
     * The same name is quoted inside the SQL of createTable and dropTable.
     */
    public static final String TABLENAME = "GROUP_MEMBER";

    /**
     * Properties of entity GroupMember.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id maps to column _id. Ordinals 0 to 5 fix each column's position in the schema, the
         * bind slots and the cursor reads.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property GroupJid = new Property(1, String.class, "groupJid", false, "GROUP_JID");
        public final static Property MemberJid = new Property(2, String.class, "memberJid", false, "MEMBER_JID");
        /**
         * GroupMembJid is its own stored column; nothing in this class derives it from GroupJid or
         * MemberJid.
         */
        public final static Property GroupMembJid = new Property(3, String.class, "groupMembJid", false, "GROUP_MEMB_JID");
        public final static Property NickName = new Property(4, String.class, "nickName", false, "NICK_NAME");
        public final static Property Affiliation = new Property(5, String.class, "affiliation", false, "AFFILIATION");
    }


    /**
     * Constructor without a session; the next one also hands a DaoSession to AbstractDao.
     */
    public GroupMemberDao(DaoConfig config) {
        super(config);
    }
    
    public GroupMemberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The IF NOT EXISTS prefix is added only on request, letting callers run this on a
        // database that may already have the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column is NOT NULL, so an entity whose fields are all null still inserts, as a row
        // holding only the id SQLite assigns.
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP_MEMBER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"GROUP_JID\" TEXT," + // 1: groupJid
                "\"MEMBER_JID\" TEXT," + // 2: memberJid
                "\"GROUP_MEMB_JID\" TEXT," + // 3: groupMembJid
                "\"NICK_NAME\" TEXT," + // 4: nickName
                "\"AFFILIATION\" TEXT );"); // 5: affiliation
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP_MEMBER\"";
        db.execSQL(sql);
    }

    /**
     * Writes through greenDAO's Database wrapper; the SQLiteStatement overload below must stay
     * identical.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, GroupMember entity) {
        // Here every slot is conditional, so this clear is the only thing that turns a skipped
        // field into NULL. For example, after a member with nickName set, a member with null
        // nickName gets NULL in slot 5 rather than the old name.
        stmt.clearBindings();
 
        // With no id bound, the insert stores NULL in _id and SQLite assigns the next row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String groupJid = entity.getGroupJid();
        if (groupJid != null) {
            stmt.bindString(2, groupJid);
        }
 
        String memberJid = entity.getMemberJid();
        if (memberJid != null) {
            stmt.bindString(3, memberJid);
        }
 
        String groupMembJid = entity.getGroupMembJid();
        if (groupMembJid != null) {
            stmt.bindString(4, groupMembJid);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(5, nickName);
        }
 
        // affiliation, ordinal 5, fills slot 6, the last one.
        String affiliation = entity.getAffiliation();
        if (affiliation != null) {
            stmt.bindString(6, affiliation);
        }
    }

    /**
     * The same binding for Android's SQLiteStatement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GroupMember entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String groupJid = entity.getGroupJid();
        if (groupJid != null) {
            stmt.bindString(2, groupJid);
        }
 
        String memberJid = entity.getMemberJid();
        if (memberJid != null) {
            stmt.bindString(3, memberJid);
        }
 
        String groupMembJid = entity.getGroupMembJid();
        if (groupMembJid != null) {
            stmt.bindString(4, groupMembJid);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(5, nickName);
        }
 
        String affiliation = entity.getAffiliation();
        if (affiliation != null) {
            stmt.bindString(6, affiliation);
        }
    }

    /**
     * Reads only the key column at offset; a NULL value gives null.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new GroupMember with constructor arguments in column order; with offset 0, the six
     * fields come from columns 0 to 5.
     */
    @Override
    public GroupMember readEntity(Cursor cursor, int offset) {
        GroupMember entity = new GroupMember( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // groupJid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // memberJid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // groupMembJid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // nickName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // affiliation
        );
        return entity;
    }
     
    /**
     * Refreshes an existing entity in place, overwriting all six fields, including id.
     */
    @Override
    public void readEntity(Cursor cursor, GroupMember entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroupJid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMemberJid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGroupMembJid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNickName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAffiliation(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /**
     * Stores SQLite's row id in the entity, so later writes of that object reach the inserted row.
     */
    @Override
    protected final Long updateKeyAfterInsert(GroupMember entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * A null entity yields a null key instead of an exception.
     */
    @Override
    public Long getKey(GroupMember entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * True once the entity has an id, either given by the caller or copied back after insert.
     */
    @Override
    public boolean hasKey(GroupMember entity) {
        return entity.getId() != null;
    }

    /**
     * GroupMember is changed through setters, as updateKeyAfterInsert and the in-place readEntity
     * require.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

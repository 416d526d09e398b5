/*
 * Maps GroupInfo entities to rows of the GROUP_INFO SQLite table for greenDAO's AbstractDao.
 * AbstractDao runs the inserts, updates, loads and queries, and calls back into this class to move
 * values. createTable and dropTable build and remove the schema. The bindValues overloads copy an
 * entity into statement slots, readEntity and readKey rebuild it from a cursor, and
 * updateKeyAfterInsert stores the row id SQLite assigned. All of these rely on one shared column
 * order: Property ordinal, position in CREATE TABLE, bind index (ordinal plus one) and cursor
 * offset (offset plus ordinal) must agree, so any column change touches every method.
 */
package com.torvodex.umtv.simplexmpp.db.gen.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvodex.umtv.simplexmpp.db.account.GroupInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "GROUP_INFO".
*/
public class GroupInfoDao extends AbstractDao<GroupInfo, Long> {

    /**
     * The same name appears quoted inside the SQL of createTable and dropTable, so renaming the
     * table takes edits there too.
     */
    public static final String TABLENAME = "GROUP_INFO";

    /**
     * Properties of entity GroupInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The id field maps to column _id, not ID, and is the only property flagged as primary
         * key; ordinal 0 is its position in every read and write below.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Jid = new Property(1, String.class, "jid", false, "JID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property NameSortKey1 = new Property(3, String.class, "nameSortKey1", false, "NAME_SORT_KEY1");
        public final static Property NameSortKey2 = new Property(4, String.class, "nameSortKey2", false, "NAME_SORT_KEY2");
        public final static Property IconUrl = new Property(5, String.class, "iconUrl", false, "ICON_URL");
        public final static Property Type = new Property(6, String.class, "type", false, "TYPE");
        public final static Property OrgId = new Property(7, String.class, "orgId", false, "ORG_ID");
        /**
         * MemberCount and IsMsgNotice use primitive types, so they can never be null; their
         * columns are declared NOT NULL and are bound and read without null checks.
         */
        public final static Property MemberCount = new Property(8, int.class, "memberCount", false, "MEMBER_COUNT");
        public final static Property IsMsgNotice = new Property(9, boolean.class, "isMsgNotice", false, "IS_MSG_NOTICE");
    }


    /**
     * Constructor without a session; the next one also passes a DaoSession on to AbstractDao.
     */
    public GroupInfoDao(DaoConfig config) {
        super(config);
    }
    
    public GroupInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists does nothing instead of
        // failing with an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because _id is INTEGER PRIMARY KEY, SQLite uses it as the row id and fills it in when an
        // insert leaves it NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"JID\" TEXT," + // 1: jid
                "\"NAME\" TEXT," + // 2: name
                "\"NAME_SORT_KEY1\" TEXT," + // 3: nameSortKey1
                "\"NAME_SORT_KEY2\" TEXT," + // 4: nameSortKey2
                "\"ICON_URL\" TEXT," + // 5: iconUrl
                "\"TYPE\" TEXT," + // 6: type
                "\"ORG_ID\" TEXT," + // 7: orgId
                "\"MEMBER_COUNT\" INTEGER NOT NULL ," + // 8: memberCount
                "\"IS_MSG_NOTICE\" INTEGER NOT NULL  );"); // 9: isMsgNotice
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a missing table does nothing instead of failing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP_INFO\"";
        db.execSQL(sql);
    }

    /**
     * Copies the entity into a reused insert or update statement through greenDAO's Database
     * wrapper; the SQLiteStatement overload below must bind exactly the same slots.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, GroupInfo entity) {
        // The statement is reused between entities and null fields are skipped rather than bound,
        // so without this clear a null field would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();
 
        // A null id stays unbound and is inserted as NULL, so SQLite picks the next row id. Slots
        // are 1-based, so slot equals ordinal plus one.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String jid = entity.getJid();
        if (jid != null) {
            stmt.bindString(2, jid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String nameSortKey1 = entity.getNameSortKey1();
        if (nameSortKey1 != null) {
            stmt.bindString(4, nameSortKey1);
        }
 
        String nameSortKey2 = entity.getNameSortKey2();
        if (nameSortKey2 != null) {
            stmt.bindString(5, nameSortKey2);
        }
 
        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(6, iconUrl);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(7, type);
        }
 
        String orgId = entity.getOrgId();
        if (orgId != null) {
            stmt.bindString(8, orgId);
        }
 
        // Primitive fields are bound unconditionally; memberCount, ordinal 8, goes to slot 9.
        stmt.bindLong(9, entity.getMemberCount());
 
        // SQLite has no boolean type, so true is stored as 1 and false as 0.
        stmt.bindLong(10, entity.getIsMsgNotice() ? 1L: 0L);
    }

    /**
     * The same mapping for Android's SQLiteStatement; keep it identical to the overload above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GroupInfo entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String jid = entity.getJid();
        if (jid != null) {
            stmt.bindString(2, jid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String nameSortKey1 = entity.getNameSortKey1();
        if (nameSortKey1 != null) {
            stmt.bindString(4, nameSortKey1);
        }
 
        String nameSortKey2 = entity.getNameSortKey2();
        if (nameSortKey2 != null) {
            stmt.bindString(5, nameSortKey2);
        }
 
        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(6, iconUrl);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(7, type);
        }
 
        String orgId = entity.getOrgId();
        if (orgId != null) {
            stmt.bindString(8, orgId);
        }
 
        stmt.bindLong(9, entity.getMemberCount());
 
        stmt.bindLong(10, entity.getIsMsgNotice() ? 1L: 0L);
    }

    /**
     * offset is where this table's columns start in the cursor; it is nonzero when other columns
     * come first. A NULL _id gives null.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new GroupInfo whose constructor arguments follow column order; with offset 3, id is
     * read from column 3 and isMsgNotice from column 12.
     */
    @Override
    public GroupInfo readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull so that NULL becomes a Java null. The NOT NULL
        // columns are read directly, and any nonzero isMsgNotice reads as true.
        GroupInfo entity = new GroupInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // jid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nameSortKey1
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // nameSortKey2
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // iconUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // type
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // orgId
            cursor.getInt(offset + 8), // memberCount
            cursor.getShort(offset + 9) != 0 // isMsgNotice
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an existing entity, including id, from the row at the same
     * offsets.
     */
    @Override
    public void readEntity(Cursor cursor, GroupInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setJid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNameSortKey1(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNameSortKey2(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIconUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setOrgId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMemberCount(cursor.getInt(offset + 8));
        entity.setIsMsgNotice(cursor.getShort(offset + 9) != 0);
     }
    
    /**
     * Copies the new row id into the entity, so later updates and deletes of that object address
     * the same row.
     */
    @Override
    protected final Long updateKeyAfterInsert(GroupInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * A null entity gives a null key rather than an exception.
     */
    @Override
    public Long getKey(GroupInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * True once an id exists, whether the caller set it or updateKeyAfterInsert copied it back.
     */
    @Override
    public boolean hasKey(GroupInfo entity) {
        return entity.getId() != null;
    }

    /**
     * GroupInfo is changed through its setters, which updateKeyAfterInsert and the in-place
     * readEntity both depend on.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

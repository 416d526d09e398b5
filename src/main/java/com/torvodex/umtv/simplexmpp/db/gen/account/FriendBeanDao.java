/*
 * Stores FriendBean objects in a nine-column SQLite table whose integer "_id" is the rowid.
 * PROFILE_ID and SEX are NOT NULL integers backed by primitive fields; JID, NAME, the two
 * NAME_SORT_KEY columns, MOBILE and HEAD_ICON_URL are nullable text. Entities flow into statements
 * through the bindValues overloads and back out of cursors through readKey and readEntity.
 * updateKeyAfterInsert links an inserted row to its object. Column position, not name, ties these
 * methods together: bind index = ordinal + 1 and cursor column = offset + ordinal.
 */
package com.torvodex.umtv.simplexmpp.db.gen.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvodex.umtv.simplexmpp.db.account.FriendBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "FRIEND_BEAN".
*/
public class FriendBeanDao extends AbstractDao<FriendBean, Long> {

    /**
     * Duplicated as a literal in createTable and dropTable; keep all three in step.
     */
    public static final String TABLENAME = "FRIEND_BEAN";

    /**
     * Properties of entity FriendBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals run 0 to 8 with no gaps; Id alone is marked as primary key and maps to "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Jid = new Property(1, String.class, "jid", false, "JID");
        /**
         * ProfileId and Sex use primitive types, so their columns are NOT NULL and always bound.
         */
        public final static Property ProfileId = new Property(2, long.class, "profileId", false, "PROFILE_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property NameSortKey1 = new Property(4, String.class, "nameSortKey1", false, "NAME_SORT_KEY1");
        public final static Property NameSortKey2 = new Property(5, String.class, "nameSortKey2", false, "NAME_SORT_KEY2");
        public final static Property Mobile = new Property(6, String.class, "mobile", false, "MOBILE");
        public final static Property HeadIconUrl = new Property(7, String.class, "headIconUrl", false, "HEAD_ICON_URL");
        public final static Property Sex = new Property(8, int.class, "sex", false, "SEX");
    }


    /**
     * Builds the DAO from its table configuration alone, without an owning session.
     */
    public FriendBeanDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the single-argument constructor, but also passes the owning DaoSession up to
     * AbstractDao.
     */
    public FriendBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left untouched instead of raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are declared in ordinal order, which the positional binds and cursor reads below
        // depend on.
        db.execSQL("CREATE TABLE " + constraint + "\"FRIEND_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"JID\" TEXT," + // 1: jid
                "\"PROFILE_ID\" INTEGER NOT NULL ," + // 2: profileId
                "\"NAME\" TEXT," + // 3: name
                "\"NAME_SORT_KEY1\" TEXT," + // 4: nameSortKey1
                "\"NAME_SORT_KEY2\" TEXT," + // 5: nameSortKey2
                "\"MOBILE\" TEXT," + // 6: mobile
                "\"HEAD_ICON_URL\" TEXT," + // 7: headIconUrl
                "\"SEX\" INTEGER NOT NULL  );"); // 8: sex
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without "IF EXISTS ", the statement fails when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FRIEND_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FriendBean entity) {
        // Clearing first makes every skipped null field bind as NULL instead of carrying over a
        // value from the previous entity.
        stmt.clearBindings();
 
        // A null id stays unbound, so on insert SQLite chooses the rowid and updateKeyAfterInsert
        // receives it.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String jid = entity.getJid();
        if (jid != null) {
            stmt.bindString(2, jid);
        }
 
        // profileId (ordinal 2) binds at index 3 with no null check, since it is a primitive long.
        stmt.bindLong(3, entity.getProfileId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String nameSortKey1 = entity.getNameSortKey1();
        if (nameSortKey1 != null) {
            stmt.bindString(5, nameSortKey1);
        }
 
        String nameSortKey2 = entity.getNameSortKey2();
        if (nameSortKey2 != null) {
            stmt.bindString(6, nameSortKey2);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(7, mobile);
        }
 
        String headIconUrl = entity.getHeadIconUrl();
        if (headIconUrl != null) {
            stmt.bindString(8, headIconUrl);
        }
 
        // sex (ordinal 8) lands at index 9, the last parameter.
        stmt.bindLong(9, entity.getSex());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FriendBean entity) {
        // Same mapping as the DatabaseStatement overload, for a raw SQLiteStatement; edit both
        // together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String jid = entity.getJid();
        if (jid != null) {
            stmt.bindString(2, jid);
        }
 
        stmt.bindLong(3, entity.getProfileId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String nameSortKey1 = entity.getNameSortKey1();
        if (nameSortKey1 != null) {
            stmt.bindString(5, nameSortKey1);
        }
 
        String nameSortKey2 = entity.getNameSortKey2();
        if (nameSortKey2 != null) {
            stmt.bindString(6, nameSortKey2);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(7, mobile);
        }
 
        String headIconUrl = entity.getHeadIconUrl();
        if (headIconUrl != null) {
            stmt.bindString(8, headIconUrl);
        }
 
        stmt.bindLong(9, entity.getSex());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of the entity's block, mapping NULL to null rather
        // than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public FriendBean readEntity(Cursor cursor, int offset) {
        // Column offsets are relative to offset, so with offset 3, jid is read from column 4 and
        // sex from column 11. Only the two NOT NULL columns are read without an isNull check.
        FriendBean entity = new FriendBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // jid
            cursor.getLong(offset + 2), // profileId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // nameSortKey1
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // nameSortKey2
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // mobile
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // headIconUrl
            cursor.getInt(offset + 8) // sex
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, FriendBean entity, int offset) {
        // Updates an existing instance in place; each field is overwritten, so NULL columns clear
        // previously set values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setJid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setProfileId(cursor.getLong(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNameSortKey1(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setNameSortKey2(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMobile(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setHeadIconUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSex(cursor.getInt(offset + 8));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(FriendBean entity, long rowId) {
        // Writes the rowid SQLite assigned back into the entity, so the object now matches its
        // stored row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(FriendBean entity) {
        // Null-safe: a null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FriendBean entity) {
        // A null id marks an entity that has not been stored yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao these entities are mutable, enabling the key write-back
        // and the in-place refresh above.
        return true;
    }
    
}

/*
 * Maps UserInfo objects to rows of the USER_INFO SQLite table through greenDAO's AbstractDao,
 * keyed by a Long row id. createTable and dropTable manage the twelve-column schema, bindValues
 * copies an entity into statement parameters for inserts and updates, and readKey and the
 * readEntity overloads rebuild an entity from a cursor row. String fields and the id are nullable
 * and are bound only when set, while profileId, type, sex and actived are primitives backed by NOT
 * NULL columns and are always written and read. Property ordinals, column order, bind indexes
 * (ordinal plus one) and cursor offsets must stay aligned. updateKeyAfterInsert copies the row id
 * assigned on insert back into the entity.
 */
package com.torvodex.umtv.simplexmpp.db.gen.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvodex.umtv.simplexmpp.db.account.UserInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "USER_INFO".
*/
public class UserInfoDao extends AbstractDao<UserInfo, Long> {

    public static final String TABLENAME = "USER_INFO";

    /**
     * Properties of entity UserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal in each Property is the column's place in the row; Actived at ordinal 11 is
         * bound at index 12 and read at offset + 11.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property NameSortKey1 = new Property(1, String.class, "nameSortKey1", false, "NAME_SORT_KEY1");
        public final static Property NameSortKey2 = new Property(2, String.class, "nameSortKey2", false, "NAME_SORT_KEY2");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Jid = new Property(4, String.class, "jid", false, "JID");
        /**
         * ProfileId, Type, Sex and Actived use primitive Java types, which is why their columns
         * are declared NOT NULL and their reads skip the NULL check.
         */
        public final static Property ProfileId = new Property(5, long.class, "profileId", false, "PROFILE_ID");
        public final static Property Avatar = new Property(6, String.class, "avatar", false, "AVATAR");
        public final static Property PhoneNum = new Property(7, String.class, "phoneNum", false, "PHONE_NUM");
        public final static Property Type = new Property(8, int.class, "type", false, "TYPE");
        public final static Property Sex = new Property(9, int.class, "sex", false, "SEX");
        public final static Property Etag = new Property(10, String.class, "etag", false, "ETAG");
        public final static Property Actived = new Property(11, int.class, "actived", false, "ACTIVED");
    }


    public UserInfoDao(DaoConfig config) {
        super(config);
    }
    
    public UserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true adds "IF NOT EXISTS " so the call can safely repeat on an existing
        // database; false makes it fail if USER_INFO is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME_SORT_KEY1\" TEXT," + // 1: nameSortKey1
                "\"NAME_SORT_KEY2\" TEXT," + // 2: nameSortKey2
                "\"NAME\" TEXT," + // 3: name
                "\"JID\" TEXT," + // 4: jid
                "\"PROFILE_ID\" INTEGER NOT NULL ," + // 5: profileId
                "\"AVATAR\" TEXT," + // 6: avatar
                "\"PHONE_NUM\" TEXT," + // 7: phoneNum
                "\"TYPE\" INTEGER NOT NULL ," + // 8: type
                "\"SEX\" INTEGER NOT NULL ," + // 9: sex
                "\"ETAG\" TEXT," + // 10: etag
                "\"ACTIVED\" INTEGER NOT NULL  );"); // 11: actived
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserInfo entity) {
        // Clearing first matters because this statement may be reused across entities: a null
        // string field skips its bind, and a stale value from the previous entity would otherwise
        // be written instead of NULL. A null id stays unbound so SQLite assigns the row id on
        // insert.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String nameSortKey1 = entity.getNameSortKey1();
        if (nameSortKey1 != null) {
            stmt.bindString(2, nameSortKey1);
        }
 
        String nameSortKey2 = entity.getNameSortKey2();
        if (nameSortKey2 != null) {
            stmt.bindString(3, nameSortKey2);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String jid = entity.getJid();
        if (jid != null) {
            stmt.bindString(5, jid);
        }
 
        // Bound on every call because the getter returns a primitive long; a profile id of 0 is
        // stored as 0.
        stmt.bindLong(6, entity.getProfileId());
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(7, avatar);
        }
 
        String phoneNum = entity.getPhoneNum();
        if (phoneNum != null) {
            stmt.bindString(8, phoneNum);
        }
 
        // Type and sex are primitive ints, so they are always bound at indexes 9 and 10, with no
        // null branch.
        stmt.bindLong(9, entity.getType());
 
        stmt.bindLong(10, entity.getSex());
 
        // The only nullable column after the primitives; when etag is null, index 11 stays NULL
        // because of the earlier clearBindings.
        String etag = entity.getEtag();
        if (etag != null) {
            stmt.bindString(11, etag);
        }
 
        // The final column at index 12 closes the binding of all twelve parameters.
        stmt.bindLong(12, entity.getActived());
    }

    /**
     * Mirrors the DatabaseStatement overload for an Android SQLiteStatement; both must stay
     * identical in indexes and null handling.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UserInfo entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String nameSortKey1 = entity.getNameSortKey1();
        if (nameSortKey1 != null) {
            stmt.bindString(2, nameSortKey1);
        }
 
        String nameSortKey2 = entity.getNameSortKey2();
        if (nameSortKey2 != null) {
            stmt.bindString(3, nameSortKey2);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String jid = entity.getJid();
        if (jid != null) {
            stmt.bindString(5, jid);
        }
 
        stmt.bindLong(6, entity.getProfileId());
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(7, avatar);
        }
 
        String phoneNum = entity.getPhoneNum();
        if (phoneNum != null) {
            stmt.bindString(8, phoneNum);
        }
 
        stmt.bindLong(9, entity.getType());
 
        stmt.bindLong(10, entity.getSex());
 
        String etag = entity.getEtag();
        if (etag != null) {
            stmt.bindString(11, etag);
        }
 
        stmt.bindLong(12, entity.getActived());
    }

    /**
     * Reads the key at offset, letting the same method serve rows in which this entity's columns
     * do not start at column 0; a NULL _id gives null.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Creates a UserInfo from twelve consecutive columns beginning at offset. With offset 0,
     * profileId comes from column 5 and type, sex and actived from columns 8, 9 and 11, all read
     * directly since those columns are NOT NULL; the other columns map SQL NULL to null.
     */
    @Override
    public UserInfo readEntity(Cursor cursor, int offset) {
        UserInfo entity = new UserInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // nameSortKey1
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nameSortKey2
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // jid
            cursor.getLong(offset + 5), // profileId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // avatar
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // phoneNum
            cursor.getInt(offset + 8), // type
            cursor.getInt(offset + 9), // sex
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // etag
            cursor.getInt(offset + 11) // actived
        );
        return entity;
    }
     
    /**
     * Fills an existing instance through its setters, using the same column mapping as the
     * constructing overload.
     */
    @Override
    public void readEntity(Cursor cursor, UserInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNameSortKey1(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNameSortKey2(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setJid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setProfileId(cursor.getLong(offset + 5));
        entity.setAvatar(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPhoneNum(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setType(cursor.getInt(offset + 8));
        entity.setSex(cursor.getInt(offset + 9));
        entity.setEtag(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setActived(cursor.getInt(offset + 11));
     }
    
    /**
     * Places the row id from the insert into the entity and returns it as the key.
     */
    @Override
    protected final Long updateKeyAfterInsert(UserInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Returns null for a null entity as well as for one without an id.
     */
    @Override
    public Long getKey(UserInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * True when the entity already has an id, set by the caller or by a completed insert.
     */
    @Override
    public boolean hasKey(UserInfo entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true lets the base class use updateKeyAfterInsert, so newly inserted entities
     * receive their row id.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

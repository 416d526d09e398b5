/*
 * Maps AccountInfo objects to rows of the ACCOUNT_INFO table through greenDAO's AbstractDao. The
 * nine columns declared in createTable set one positional layout: the id key, five text fields,
 * and three flags stored as integers. The bind indexes, the cursor offsets and the Properties
 * ordinals all follow that layout. Text fields may hold NULL, while the flags are NOT NULL,
 * written as 1 or 0 and read back as true for any nonzero value. Inserts go through bindValues and
 * then updateKeyAfterInsert; queries go through readKey and readEntity.
 */
package com.torvodex.umtv.simplexmpp.db.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvodex.umtv.simplexmpp.db.common.AccountInfo;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.Property;

/** 
 * DAO for table "ACCOUNT_INFO".
*/
public class AccountInfoDao extends AbstractDao<AccountInfo,Long> {

    /**
     * Must match the quoted table name in the SQL of createTable and dropTable.
     */
    public static final String TABLENAME = "ACCOUNT_INFO";

    public AccountInfoDao(DaoConfig config) {
        super(config);
    }
    
    public AccountInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The three IS_ columns are NOT NULL because each comes from a primitive boolean that is
        // always bound; the six columns before them may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"ACCOUNT_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_NAME\" TEXT," + // 1: userName
                "\"AUTH_INFO\" TEXT," + // 2: authInfo
                "\"LOGIN_TYPE\" TEXT," + // 3: loginType
                "\"JID\" TEXT," + // 4: jid
                "\"PROFILE_ID\" TEXT," + // 5: profileId
                "\"IS_CURRENT_ACCOUNT\" INTEGER NOT NULL ," + // 6: isCurrentAccount
                "\"IS_RECENT\" INTEGER NOT NULL ," + // 7: isRecent
                "\"IS_FIRST_LOGIN\" INTEGER NOT NULL );"); // 8: isFirstLogin
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, SQLite raises an error when the table is not there.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACCOUNT_INFO\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, AccountInfo entity) {
        // The statement is reused, so old bindings are cleared first; fields skipped below as null
        // then bind as SQL NULL instead of keeping the previous entity's values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind index is the column ordinal plus one, so the id at ordinal 0 binds at 1;
            // leaving it unbound when null lets AUTOINCREMENT choose it.
            stmt.bindLong(1, id);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(2, userName);
        }
 
        String authInfo = entity.getAuthInfo();
        if (authInfo != null) {
            stmt.bindString(3, authInfo);
        }
 
        String loginType = entity.getLoginType();
        if (loginType != null) {
            stmt.bindString(4, loginType);
        }
 
        String jid = entity.getJid();
        if (jid != null) {
            stmt.bindString(5, jid);
        }
 
        String profileId = entity.getProfileId();
        if (profileId != null) {
            stmt.bindString(6, profileId);
        }
        // Flags become 1L or 0L. For an entity with isCurrentAccount true, isRecent false and
        // isFirstLogin true, positions 7, 8 and 9 receive 1, 0 and 1.
        stmt.bindLong(7, entity.getIsCurrentAccount() ? 1L: 0L);
        stmt.bindLong(8, entity.getIsRecent() ? 1L: 0L);
        stmt.bindLong(9, entity.getIsFirstLogin() ? 1L: 0L);
    }

    /**
     * Variant of the overload above for a raw Android statement; positions and null rules must
     * stay the same in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AccountInfo entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(2, userName);
        }
 
        String authInfo = entity.getAuthInfo();
        if (authInfo != null) {
            stmt.bindString(3, authInfo);
        }
 
        String loginType = entity.getLoginType();
        if (loginType != null) {
            stmt.bindString(4, loginType);
        }
 
        String jid = entity.getJid();
        if (jid != null) {
            stmt.bindString(5, jid);
        }
 
        String profileId = entity.getProfileId();
        if (profileId != null) {
            stmt.bindString(6, profileId);
        }
        stmt.bindLong(7, entity.getIsCurrentAccount() ? 1L: 0L);
        stmt.bindLong(8, entity.getIsRecent() ? 1L: 0L);
        stmt.bindLong(9, entity.getIsFirstLogin() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the given offset, giving null when it holds NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AccountInfo readEntity(Cursor cursor, int offset) {
        // Columns are read in declaration order starting at offset. Each flag compares getShort
        // with zero, so a stored 1, or any other nonzero number, becomes true. With offset 3,
        // isCurrentAccount is read from column 9.
        AccountInfo entity = new AccountInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // authInfo
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // loginType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // jid
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // profileId
            cursor.getShort(offset + 6) != 0, // isCurrentAccount
            cursor.getShort(offset + 7) != 0, // isRecent
            cursor.getShort(offset + 8) != 0 // isFirstLogin
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AccountInfo entity, int offset) {
        // Refreshes an existing object in place with the same layout and conversions as the
        // constructing overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAuthInfo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLoginType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setJid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setProfileId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // The flags need no isNull check because their columns are NOT NULL.
        entity.setIsCurrentAccount(cursor.getShort(offset + 6) != 0);
        entity.setIsRecent(cursor.getShort(offset + 7) != 0);
        entity.setIsFirstLogin(cursor.getShort(offset + 8) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(AccountInfo entity, long rowId) {
        // Writes the row id SQLite generated back into the entity, so the object and its row share
        // a key after insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AccountInfo entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(AccountInfo entity) {
        // Reads the id directly, so the entity must not be null.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells the base class that entities of this type can be updated.
        return true;
    }
    
    /** Properties of entity AccountInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only Id is flagged as the primary key, and its column is _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserName = new Property(1, String.class, "userName", false, "USER_NAME");
        public final static Property AuthInfo = new Property(2, String.class, "authInfo", false, "AUTH_INFO");
        public final static Property LoginType = new Property(3, String.class, "loginType", false, "LOGIN_TYPE");
        public final static Property Jid = new Property(4, String.class, "jid", false, "JID");
        public final static Property ProfileId = new Property(5, String.class, "profileId", false, "PROFILE_ID");
        /**
         * The boolean flags keep ordinals 6 to 8 to match their place in createTable and in the
         * cursor reads.
         */
        public final static Property IsCurrentAccount = new Property(6, boolean.class, "isCurrentAccount", false, "IS_CURRENT_ACCOUNT");
        public final static Property IsRecent = new Property(7, boolean.class, "isRecent", false, "IS_RECENT");
        public final static Property IsFirstLogin = new Property(8, boolean.class, "isFirstLogin", false, "IS_FIRST_LOGIN");
    }

}

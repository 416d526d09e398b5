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
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Jid = new Property(1, String.class, "jid", false, "JID");
        public final static Property ProfileId = new Property(2, long.class, "profileId", false, "PROFILE_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property NameSortKey1 = new Property(4, String.class, "nameSortKey1", false, "NAME_SORT_KEY1");
        public final static Property NameSortKey2 = new Property(5, String.class, "nameSortKey2", false, "NAME_SORT_KEY2");
        public final static Property PhoneNum = new Property(6, String.class, "phoneNum", false, "PHONE_NUM");
        public final static Property Avatar = new Property(7, String.class, "avatar", false, "AVATAR");
        public final static Property Sex = new Property(8, int.class, "sex", false, "SEX");
        public final static Property Type = new Property(9, int.class, "type", false, "TYPE");
        public final static Property Actived = new Property(10, int.class, "actived", false, "ACTIVED");
        public final static Property ModifyFlag = new Property(11, int.class, "modifyFlag", false, "MODIFY_FLAG");
        public final static Property Etag = new Property(12, String.class, "etag", false, "ETAG");
    }


    public UserInfoDao(DaoConfig config) {
        super(config);
    }
    
    public UserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"JID\" TEXT," + // 1: jid
                "\"PROFILE_ID\" INTEGER NOT NULL ," + // 2: profileId
                "\"NAME\" TEXT," + // 3: name
                "\"NAME_SORT_KEY1\" TEXT," + // 4: nameSortKey1
                "\"NAME_SORT_KEY2\" TEXT," + // 5: nameSortKey2
                "\"PHONE_NUM\" TEXT," + // 6: phoneNum
                "\"AVATAR\" TEXT," + // 7: avatar
                "\"SEX\" INTEGER NOT NULL ," + // 8: sex
                "\"TYPE\" INTEGER NOT NULL ," + // 9: type
                "\"ACTIVED\" INTEGER NOT NULL ," + // 10: actived
                "\"MODIFY_FLAG\" INTEGER NOT NULL ," + // 11: modifyFlag
                "\"ETAG\" TEXT );"); // 12: etag
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserInfo entity) {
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
 
        String phoneNum = entity.getPhoneNum();
        if (phoneNum != null) {
            stmt.bindString(7, phoneNum);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(8, avatar);
        }
 
        stmt.bindLong(9, entity.getSex());
 
        stmt.bindLong(10, entity.getType());
 
        stmt.bindLong(11, entity.getActived());
 
        stmt.bindLong(12, entity.getModifyFlag());
 
        String etag = entity.getEtag();
        if (etag != null) {
            stmt.bindString(13, etag);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserInfo entity) {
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
 
        String phoneNum = entity.getPhoneNum();
        if (phoneNum != null) {
            stmt.bindString(7, phoneNum);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(8, avatar);
        }
 
        stmt.bindLong(9, entity.getSex());
 
        stmt.bindLong(10, entity.getType());
 
        stmt.bindLong(11, entity.getActived());
 
        stmt.bindLong(12, entity.getModifyFlag());
 
        String etag = entity.getEtag();
        if (etag != null) {
            stmt.bindString(13, etag);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public UserInfo readEntity(Cursor cursor, int offset) {
        UserInfo entity = new UserInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // jid
            cursor.getLong(offset + 2), // profileId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // nameSortKey1
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // nameSortKey2
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // phoneNum
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // avatar
            cursor.getInt(offset + 8), // sex
            cursor.getInt(offset + 9), // type
            cursor.getInt(offset + 10), // actived
            cursor.getInt(offset + 11), // modifyFlag
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // etag
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, UserInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setJid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setProfileId(cursor.getLong(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNameSortKey1(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setNameSortKey2(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPhoneNum(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAvatar(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSex(cursor.getInt(offset + 8));
        entity.setType(cursor.getInt(offset + 9));
        entity.setActived(cursor.getInt(offset + 10));
        entity.setModifyFlag(cursor.getInt(offset + 11));
        entity.setEtag(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(UserInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(UserInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

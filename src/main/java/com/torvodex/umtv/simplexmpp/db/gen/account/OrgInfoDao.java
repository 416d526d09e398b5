package com.torvodex.umtv.simplexmpp.db.gen.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "ORG_INFO".
*/
public class OrgInfoDao extends AbstractDao<OrgInfo, Long> {

    public static final String TABLENAME = "ORG_INFO";

    /**
     * Properties of entity OrgInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OrgId = new Property(1, String.class, "orgId", false, "ORG_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property AbbrName = new Property(3, String.class, "abbrName", false, "ABBR_NAME");
        public final static Property Contact = new Property(4, String.class, "contact", false, "CONTACT");
        public final static Property Email = new Property(5, String.class, "email", false, "EMAIL");
        public final static Property Industry = new Property(6, String.class, "industry", false, "INDUSTRY");
        public final static Property Type = new Property(7, int.class, "type", false, "TYPE");
        public final static Property Logo = new Property(8, String.class, "logo", false, "LOGO");
        public final static Property Scale = new Property(9, String.class, "scale", false, "SCALE");
        public final static Property Auth = new Property(10, String.class, "auth", false, "AUTH");
        public final static Property AgreeType = new Property(11, String.class, "agreeType", false, "AGREE_TYPE");
    }


    public OrgInfoDao(DaoConfig config) {
        super(config);
    }
    
    public OrgInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ORG_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ORG_ID\" TEXT," + // 1: orgId
                "\"NAME\" TEXT," + // 2: name
                "\"ABBR_NAME\" TEXT," + // 3: abbrName
                "\"CONTACT\" TEXT," + // 4: contact
                "\"EMAIL\" TEXT," + // 5: email
                "\"INDUSTRY\" TEXT," + // 6: industry
                "\"TYPE\" INTEGER NOT NULL ," + // 7: type
                "\"LOGO\" TEXT," + // 8: logo
                "\"SCALE\" TEXT," + // 9: scale
                "\"AUTH\" TEXT," + // 10: auth
                "\"AGREE_TYPE\" TEXT );"); // 11: agreeType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ORG_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, OrgInfo entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String orgId = entity.getOrgId();
        if (orgId != null) {
            stmt.bindString(2, orgId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String abbrName = entity.getAbbrName();
        if (abbrName != null) {
            stmt.bindString(4, abbrName);
        }
 
        String contact = entity.getContact();
        if (contact != null) {
            stmt.bindString(5, contact);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(6, email);
        }
 
        String industry = entity.getIndustry();
        if (industry != null) {
            stmt.bindString(7, industry);
        }
 
        stmt.bindLong(8, entity.getType());
 
        String logo = entity.getLogo();
        if (logo != null) {
            stmt.bindString(9, logo);
        }
 
        String scale = entity.getScale();
        if (scale != null) {
            stmt.bindString(10, scale);
        }
 
        String auth = entity.getAuth();
        if (auth != null) {
            stmt.bindString(11, auth);
        }
 
        String agreeType = entity.getAgreeType();
        if (agreeType != null) {
            stmt.bindString(12, agreeType);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, OrgInfo entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String orgId = entity.getOrgId();
        if (orgId != null) {
            stmt.bindString(2, orgId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String abbrName = entity.getAbbrName();
        if (abbrName != null) {
            stmt.bindString(4, abbrName);
        }
 
        String contact = entity.getContact();
        if (contact != null) {
            stmt.bindString(5, contact);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(6, email);
        }
 
        String industry = entity.getIndustry();
        if (industry != null) {
            stmt.bindString(7, industry);
        }
 
        stmt.bindLong(8, entity.getType());
 
        String logo = entity.getLogo();
        if (logo != null) {
            stmt.bindString(9, logo);
        }
 
        String scale = entity.getScale();
        if (scale != null) {
            stmt.bindString(10, scale);
        }
 
        String auth = entity.getAuth();
        if (auth != null) {
            stmt.bindString(11, auth);
        }
 
        String agreeType = entity.getAgreeType();
        if (agreeType != null) {
            stmt.bindString(12, agreeType);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public OrgInfo readEntity(Cursor cursor, int offset) {
        OrgInfo entity = new OrgInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // orgId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // abbrName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // contact
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // email
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // industry
            cursor.getInt(offset + 7), // type
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // logo
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // scale
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // auth
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // agreeType
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, OrgInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOrgId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAbbrName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContact(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEmail(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIndustry(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setType(cursor.getInt(offset + 7));
        entity.setLogo(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setScale(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAuth(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setAgreeType(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(OrgInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(OrgInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(OrgInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

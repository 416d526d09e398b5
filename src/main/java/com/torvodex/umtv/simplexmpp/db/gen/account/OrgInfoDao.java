/*
 * Maps OrgInfo objects to the 33 columns of the ORG_INFO table for the greenDAO base class.
 * createTable and dropTable manage the schema. The two bindValues overloads copy an entity into a
 * statement in ordinal order, and readEntity builds or refills an entity from a cursor row in that
 * same order. String fields use nullable TEXT columns and are checked for null in both directions.
 * The eight int fields use NOT NULL INTEGER columns and are never checked. createTime is the one
 * Date, kept as epoch milliseconds. The key methods work on id alone, and updateKeyAfterInsert
 * fills it with the rowid SQLite assigns.
 */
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

    /**
     * The create and drop statements spell the table name out instead of using this constant, so a
     * rename has to change all three places.
     */
    public static final String TABLENAME = "ORG_INFO";

    /**
     * Properties of entity OrgInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key, mapped to _id, which as INTEGER PRIMARY KEY is SQLite's rowid;
         * each property's ordinal is also its cursor offset and one less than its bind index.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OrgId = new Property(1, String.class, "orgId", false, "ORG_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property AbbrName = new Property(3, String.class, "abbrName", false, "ABBR_NAME");
        public final static Property PyName = new Property(4, String.class, "pyName", false, "PY_NAME");
        public final static Property PyjcName = new Property(5, String.class, "pyjcName", false, "PYJC_NAME");
        public final static Property Contact = new Property(6, String.class, "contact", false, "CONTACT");
        public final static Property Email = new Property(7, String.class, "email", false, "EMAIL");
        public final static Property Industry = new Property(8, String.class, "industry", false, "INDUSTRY");
        /**
         * Type is the first of eight primitive int fields, with Scale, Auth, AgreeType, Review,
         * EnableCall, EnableConf and EnableNotice. Each has a NOT NULL column and is bound and
         * read without null checks.
         */
        public final static Property Type = new Property(9, int.class, "type", false, "TYPE");
        public final static Property Logo = new Property(10, String.class, "logo", false, "LOGO");
        public final static Property Scale = new Property(11, int.class, "scale", false, "SCALE");
        public final static Property Auth = new Property(12, int.class, "auth", false, "AUTH");
        public final static Property AgreeType = new Property(13, int.class, "agreeType", false, "AGREE_TYPE");
        public final static Property Description = new Property(14, String.class, "description", false, "DESCRIPTION");
        public final static Property WebAddress = new Property(15, String.class, "webAddress", false, "WEB_ADDRESS");
        public final static Property Address = new Property(16, String.class, "address", false, "ADDRESS");
        public final static Property Review = new Property(17, int.class, "review", false, "REVIEW");
        public final static Property Reason = new Property(18, String.class, "reason", false, "REASON");
        public final static Property NameTemplate = new Property(19, String.class, "nameTemplate", false, "NAME_TEMPLATE");
        public final static Property EnableCall = new Property(20, int.class, "enableCall", false, "ENABLE_CALL");
        public final static Property EnableConf = new Property(21, int.class, "enableConf", false, "ENABLE_CONF");
        public final static Property EnableNotice = new Property(22, int.class, "enableNotice", false, "ENABLE_NOTICE");
        public final static Property CallOrgid = new Property(23, String.class, "callOrgid", false, "CALL_ORGID");
        public final static Property CallOrgpwd = new Property(24, String.class, "callOrgpwd", false, "CALL_ORGPWD");
        public final static Property ConfOrgid = new Property(25, String.class, "confOrgid", false, "CONF_ORGID");
        public final static Property QrCode = new Property(26, String.class, "qrCode", false, "QR_CODE");
        public final static Property KeyCode = new Property(27, String.class, "keyCode", false, "KEY_CODE");
        /**
         * VLegal, VName, VCode and VLicense, like the other String properties, map to nullable
         * TEXT columns and keep null as NULL.
         */
        public final static Property VLegal = new Property(28, String.class, "vLegal", false, "V_LEGAL");
        public final static Property VName = new Property(29, String.class, "vName", false, "V_NAME");
        public final static Property VCode = new Property(30, String.class, "vCode", false, "V_CODE");
        public final static Property VLicense = new Property(31, String.class, "vLicense", false, "V_LICENSE");
        /**
         * CreateTime is the only Date. Its column is INTEGER holding milliseconds since the epoch,
         * which bindValues and readEntity convert to and from a Date.
         */
        public final static Property CreateTime = new Property(32, java.util.Date.class, "createTime", false, "CREATE_TIME");
    }


    public OrgInfoDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the config-only constructor but also passes the DaoSession to the base class.
     */
    public OrgInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns must appear in ordinal order, 0 to 32, because readEntity reads by position.
        // Only the eight int columns are NOT NULL, and CREATE_TIME is the only INTEGER column
        // besides _id that allows NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"ORG_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ORG_ID\" TEXT," + // 1: orgId
                "\"NAME\" TEXT," + // 2: name
                "\"ABBR_NAME\" TEXT," + // 3: abbrName
                "\"PY_NAME\" TEXT," + // 4: pyName
                "\"PYJC_NAME\" TEXT," + // 5: pyjcName
                "\"CONTACT\" TEXT," + // 6: contact
                "\"EMAIL\" TEXT," + // 7: email
                "\"INDUSTRY\" TEXT," + // 8: industry
                "\"TYPE\" INTEGER NOT NULL ," + // 9: type
                "\"LOGO\" TEXT," + // 10: logo
                "\"SCALE\" INTEGER NOT NULL ," + // 11: scale
                "\"AUTH\" INTEGER NOT NULL ," + // 12: auth
                "\"AGREE_TYPE\" INTEGER NOT NULL ," + // 13: agreeType
                "\"DESCRIPTION\" TEXT," + // 14: description
                "\"WEB_ADDRESS\" TEXT," + // 15: webAddress
                "\"ADDRESS\" TEXT," + // 16: address
                "\"REVIEW\" INTEGER NOT NULL ," + // 17: review
                "\"REASON\" TEXT," + // 18: reason
                "\"NAME_TEMPLATE\" TEXT," + // 19: nameTemplate
                "\"ENABLE_CALL\" INTEGER NOT NULL ," + // 20: enableCall
                "\"ENABLE_CONF\" INTEGER NOT NULL ," + // 21: enableConf
                "\"ENABLE_NOTICE\" INTEGER NOT NULL ," + // 22: enableNotice
                "\"CALL_ORGID\" TEXT," + // 23: callOrgid
                "\"CALL_ORGPWD\" TEXT," + // 24: callOrgpwd
                "\"CONF_ORGID\" TEXT," + // 25: confOrgid
                "\"QR_CODE\" TEXT," + // 26: qrCode
                "\"KEY_CODE\" TEXT," + // 27: keyCode
                "\"V_LEGAL\" TEXT," + // 28: vLegal
                "\"V_NAME\" TEXT," + // 29: vName
                "\"V_CODE\" TEXT," + // 30: vCode
                "\"V_LICENSE\" TEXT," + // 31: vLicense
                "\"CREATE_TIME\" INTEGER );"); // 32: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping an absent table makes SQLite raise an error; dropping it
        // discards every stored organization row.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ORG_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, OrgInfo entity) {
        // The statement is reused, so clearing first is what turns a skipped null field into NULL
        // instead of the previous entity's value at that index.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left unbound so SQLite assigns a new rowid on insert, for example 8 when
        // the largest existing id is 7.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // String fields are bound only when non-null. The index is ordinal plus one, so orgId at
        // ordinal 1 goes to index 2 and vLicense at ordinal 31 goes to index 32.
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
 
        String pyName = entity.getPyName();
        if (pyName != null) {
            stmt.bindString(5, pyName);
        }
 
        String pyjcName = entity.getPyjcName();
        if (pyjcName != null) {
            stmt.bindString(6, pyjcName);
        }
 
        String contact = entity.getContact();
        if (contact != null) {
            stmt.bindString(7, contact);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(8, email);
        }
 
        String industry = entity.getIndustry();
        if (industry != null) {
            stmt.bindString(9, industry);
        }
 
        // type can never be null, so it is bound every time, matching its NOT NULL column;
        // bindLong widens the int to long.
        stmt.bindLong(10, entity.getType());
 
        String logo = entity.getLogo();
        if (logo != null) {
            stmt.bindString(11, logo);
        }
 
        // scale, auth and agreeType fill ordinals 11 to 13 at bind indices 12 to 14, each bound
        // unconditionally.
        stmt.bindLong(12, entity.getScale());
 
        stmt.bindLong(13, entity.getAuth());
 
        stmt.bindLong(14, entity.getAgreeType());
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(15, description);
        }
 
        String webAddress = entity.getWebAddress();
        if (webAddress != null) {
            stmt.bindString(16, webAddress);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(17, address);
        }
 
        // review sits at ordinal 17 between the address and reason strings, so its bind index is
        // 18.
        stmt.bindLong(18, entity.getReview());
 
        String reason = entity.getReason();
        if (reason != null) {
            stmt.bindString(19, reason);
        }
 
        String nameTemplate = entity.getNameTemplate();
        if (nameTemplate != null) {
            stmt.bindString(20, nameTemplate);
        }
 
        // enableCall, enableConf and enableNotice take indices 21 to 23, always bound because they
        // are primitives.
        stmt.bindLong(21, entity.getEnableCall());
 
        stmt.bindLong(22, entity.getEnableConf());
 
        stmt.bindLong(23, entity.getEnableNotice());
 
        String callOrgid = entity.getCallOrgid();
        if (callOrgid != null) {
            stmt.bindString(24, callOrgid);
        }
 
        String callOrgpwd = entity.getCallOrgpwd();
        if (callOrgpwd != null) {
            stmt.bindString(25, callOrgpwd);
        }
 
        String confOrgid = entity.getConfOrgid();
        if (confOrgid != null) {
            stmt.bindString(26, confOrgid);
        }
 
        String qrCode = entity.getQrCode();
        if (qrCode != null) {
            stmt.bindString(27, qrCode);
        }
 
        String keyCode = entity.getKeyCode();
        if (keyCode != null) {
            stmt.bindString(28, keyCode);
        }
 
        String vLegal = entity.getVLegal();
        if (vLegal != null) {
            stmt.bindString(29, vLegal);
        }
 
        String vName = entity.getVName();
        if (vName != null) {
            stmt.bindString(30, vName);
        }
 
        String vCode = entity.getVCode();
        if (vCode != null) {
            stmt.bindString(31, vCode);
        }
 
        String vLicense = entity.getVLicense();
        if (vLicense != null) {
            stmt.bindString(32, vLicense);
        }
 
        // The Date is stored as getTime milliseconds, so a Date 1500 ms after the epoch is written
        // as 1500. A null Date leaves index 33 cleared, which stores NULL.
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(33, createTime.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, OrgInfo entity) {
        // Mirrors the DatabaseStatement overload for Android's native SQLiteStatement. Every index
        // and null check here must match that method, or rows written through one path would
        // differ from the other.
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
 
        String pyName = entity.getPyName();
        if (pyName != null) {
            stmt.bindString(5, pyName);
        }
 
        String pyjcName = entity.getPyjcName();
        if (pyjcName != null) {
            stmt.bindString(6, pyjcName);
        }
 
        String contact = entity.getContact();
        if (contact != null) {
            stmt.bindString(7, contact);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(8, email);
        }
 
        String industry = entity.getIndustry();
        if (industry != null) {
            stmt.bindString(9, industry);
        }
 
        stmt.bindLong(10, entity.getType());
 
        String logo = entity.getLogo();
        if (logo != null) {
            stmt.bindString(11, logo);
        }
 
        stmt.bindLong(12, entity.getScale());
 
        stmt.bindLong(13, entity.getAuth());
 
        stmt.bindLong(14, entity.getAgreeType());
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(15, description);
        }
 
        String webAddress = entity.getWebAddress();
        if (webAddress != null) {
            stmt.bindString(16, webAddress);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(17, address);
        }
 
        stmt.bindLong(18, entity.getReview());
 
        String reason = entity.getReason();
        if (reason != null) {
            stmt.bindString(19, reason);
        }
 
        String nameTemplate = entity.getNameTemplate();
        if (nameTemplate != null) {
            stmt.bindString(20, nameTemplate);
        }
 
        stmt.bindLong(21, entity.getEnableCall());
 
        stmt.bindLong(22, entity.getEnableConf());
 
        stmt.bindLong(23, entity.getEnableNotice());
 
        String callOrgid = entity.getCallOrgid();
        if (callOrgid != null) {
            stmt.bindString(24, callOrgid);
        }
 
        String callOrgpwd = entity.getCallOrgpwd();
        if (callOrgpwd != null) {
            stmt.bindString(25, callOrgpwd);
        }
 
        String confOrgid = entity.getConfOrgid();
        if (confOrgid != null) {
            stmt.bindString(26, confOrgid);
        }
 
        String qrCode = entity.getQrCode();
        if (qrCode != null) {
            stmt.bindString(27, qrCode);
        }
 
        String keyCode = entity.getKeyCode();
        if (keyCode != null) {
            stmt.bindString(28, keyCode);
        }
 
        String vLegal = entity.getVLegal();
        if (vLegal != null) {
            stmt.bindString(29, vLegal);
        }
 
        String vName = entity.getVName();
        if (vName != null) {
            stmt.bindString(30, vName);
        }
 
        String vCode = entity.getVCode();
        if (vCode != null) {
            stmt.bindString(31, vCode);
        }
 
        String vLicense = entity.getVLicense();
        if (vLicense != null) {
            stmt.bindString(32, vLicense);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(33, createTime.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the given offset without building the entity, and returns
        // null when _id is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public OrgInfo readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the ordinals, each read at offset plus ordinal; with offset
        // 0 createTime is column 32, with offset 4 it is column 36. Strings and the Date return
        // null for NULL columns, while the eight ints are read directly.
        OrgInfo entity = new OrgInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // orgId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // abbrName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // pyName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // pyjcName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // contact
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // email
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // industry
            cursor.getInt(offset + 9), // type
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // logo
            cursor.getInt(offset + 11), // scale
            cursor.getInt(offset + 12), // auth
            cursor.getInt(offset + 13), // agreeType
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // description
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // webAddress
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // address
            cursor.getInt(offset + 17), // review
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // reason
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // nameTemplate
            cursor.getInt(offset + 20), // enableCall
            cursor.getInt(offset + 21), // enableConf
            cursor.getInt(offset + 22), // enableNotice
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // callOrgid
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // callOrgpwd
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // confOrgid
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // qrCode
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // keyCode
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // vLegal
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // vName
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // vCode
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // vLicense
            cursor.isNull(offset + 32) ? null : new java.util.Date(cursor.getLong(offset + 32)) // createTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, OrgInfo entity, int offset) {
        // Refills an existing instance in place. Every setter runs, including with null, so fields
        // from an earlier load cannot linger.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOrgId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAbbrName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPyName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPyjcName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setContact(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setEmail(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIndustry(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // No isNull check for type, because its column is declared NOT NULL and the setter takes a
        // primitive int.
        entity.setType(cursor.getInt(offset + 9));
        entity.setLogo(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setScale(cursor.getInt(offset + 11));
        entity.setAuth(cursor.getInt(offset + 12));
        entity.setAgreeType(cursor.getInt(offset + 13));
        entity.setDescription(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setWebAddress(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setAddress(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setReview(cursor.getInt(offset + 17));
        entity.setReason(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setNameTemplate(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setEnableCall(cursor.getInt(offset + 20));
        entity.setEnableConf(cursor.getInt(offset + 21));
        entity.setEnableNotice(cursor.getInt(offset + 22));
        entity.setCallOrgid(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setCallOrgpwd(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setConfOrgid(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setQrCode(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setKeyCode(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setVLegal(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setVName(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setVCode(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setVLicense(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        // NULL stays null; otherwise the stored milliseconds become a new Date, so 1500 reads back
        // as a Date 1500 ms after the epoch, undoing the getTime conversion in bindValues.
        entity.setCreateTime(cursor.isNull(offset + 32) ? null : new java.util.Date(cursor.getLong(offset + 32)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(OrgInfo entity, long rowId) {
        // Puts the rowid SQLite assigned into the entity and returns it, so the caller and the
        // entity agree on the new key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(OrgInfo entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(OrgInfo entity) {
        // True once an id is present, whether the caller set it or an insert wrote it back.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class treat these entities as mutable, so fields such as
        // the id set after insert can be changed in place.
        return true;
    }
    
}

/*
 * Maps PhoneContactRelation objects to rows of the PHONE_CONTACT_RELATION SQLite table by
 * overriding greenDAO's AbstractDao hooks. Writing goes through bindValues, which fills statement
 * parameters 1 to 10. Reading goes through readEntity, which takes the same columns from a cursor
 * starting at a given offset. After an insert, updateKeyAfterInsert copies the new rowid into the
 * entity so that later updates and deletes can find it by key. The ten columns must keep one order
 * across Properties, createTable, both bindValues overloads and both readEntity overloads, or
 * values land in the wrong fields.
 */
package com.torvodex.umtv.simplexmpp.db.gen.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvodex.umtv.simplexmpp.db.account.PhoneContactRelation;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "PHONE_CONTACT_RELATION".
*/
public class PhoneContactRelationDao extends AbstractDao<PhoneContactRelation, Long> {

    /**
     * Table name the base DAO uses when it builds its own SQL; it must match the quoted name
     * written into createTable and dropTable.
     */
    public static final String TABLENAME = "PHONE_CONTACT_RELATION";

    /**
     * Properties of entity PhoneContactRelation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds an ordinal, a Java type, a property name, a primary-key flag and a
         * column name; the ordinal is the column's cursor offset and one less than its bind index,
         * so Mobile at ordinal 2 is bound as parameter 3 and read at offset + 2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ContactId = new Property(1, String.class, "contactId", false, "CONTACT_ID");
        public final static Property Mobile = new Property(2, String.class, "mobile", false, "MOBILE");
        public final static Property ShowMobile = new Property(3, String.class, "showMobile", false, "SHOW_MOBILE");
        public final static Property ProfileID = new Property(4, String.class, "profileID", false, "PROFILE_ID");
        public final static Property AppName = new Property(5, String.class, "appName", false, "APP_NAME");
        public final static Property NameSortKey1 = new Property(6, String.class, "nameSortKey1", false, "NAME_SORT_KEY1");
        public final static Property NameSortKey2 = new Property(7, String.class, "nameSortKey2", false, "NAME_SORT_KEY2");
        /**
         * Sex and Relation are primitive ints, which is why their columns are declared NOT NULL
         * and why their readers and binders skip the null checks used for the text columns.
         */
        public final static Property Sex = new Property(8, int.class, "sex", false, "SEX");
        public final static Property Relation = new Property(9, int.class, "relation", false, "RELATION");
    }


    public PhoneContactRelationDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the config-only constructor, but also hands the session to the base class.
     */
    public PhoneContactRelationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists is a no-op instead of an SQL
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because _id is INTEGER PRIMARY KEY, SQLite uses it as the rowid and assigns one itself
        // when an insert stores NULL there.
        db.execSQL("CREATE TABLE " + constraint + "\"PHONE_CONTACT_RELATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CONTACT_ID\" TEXT," + // 1: contactId
                "\"MOBILE\" TEXT," + // 2: mobile
                "\"SHOW_MOBILE\" TEXT," + // 3: showMobile
                "\"PROFILE_ID\" TEXT," + // 4: profileID
                "\"APP_NAME\" TEXT," + // 5: appName
                "\"NAME_SORT_KEY1\" TEXT," + // 6: nameSortKey1
                "\"NAME_SORT_KEY2\" TEXT," + // 7: nameSortKey2
                "\"SEX\" INTEGER NOT NULL ," + // 8: sex
                "\"RELATION\" INTEGER NOT NULL  );"); // 9: relation
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that is already gone does not raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PHONE_CONTACT_RELATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PhoneContactRelation entity) {
        // The statement is reused across entities and null fields are skipped below, so without
        // this clear a skipped parameter would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left unbound, so the insert stores NULL in _id and SQLite picks the rowid,
        // which updateKeyAfterInsert then writes back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String contactId = entity.getContactId();
        if (contactId != null) {
            stmt.bindString(2, contactId);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(3, mobile);
        }
 
        String showMobile = entity.getShowMobile();
        if (showMobile != null) {
            stmt.bindString(4, showMobile);
        }
 
        String profileID = entity.getProfileID();
        if (profileID != null) {
            stmt.bindString(5, profileID);
        }
 
        String appName = entity.getAppName();
        if (appName != null) {
            stmt.bindString(6, appName);
        }
 
        String nameSortKey1 = entity.getNameSortKey1();
        if (nameSortKey1 != null) {
            stmt.bindString(7, nameSortKey1);
        }
 
        String nameSortKey2 = entity.getNameSortKey2();
        if (nameSortKey2 != null) {
            stmt.bindString(8, nameSortKey2);
        }
 
        // Sex and relation are bound unconditionally as longs, matching their NOT NULL columns;
        // parameters 9 and 10 are ordinals 8 and 9.
        stmt.bindLong(9, entity.getSex());
 
        stmt.bindLong(10, entity.getRelation());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PhoneContactRelation entity) {
        // Same binding as the DatabaseStatement overload, but for Android's SQLiteStatement; a
        // column change must be made in both methods.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String contactId = entity.getContactId();
        if (contactId != null) {
            stmt.bindString(2, contactId);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(3, mobile);
        }
 
        String showMobile = entity.getShowMobile();
        if (showMobile != null) {
            stmt.bindString(4, showMobile);
        }
 
        String profileID = entity.getProfileID();
        if (profileID != null) {
            stmt.bindString(5, profileID);
        }
 
        String appName = entity.getAppName();
        if (appName != null) {
            stmt.bindString(6, appName);
        }
 
        String nameSortKey1 = entity.getNameSortKey1();
        if (nameSortKey1 != null) {
            stmt.bindString(7, nameSortKey1);
        }
 
        String nameSortKey2 = entity.getNameSortKey2();
        if (nameSortKey2 != null) {
            stmt.bindString(8, nameSortKey2);
        }
 
        stmt.bindLong(9, entity.getSex());
 
        stmt.bindLong(10, entity.getRelation());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, returning null for a NULL _id so it is not mistaken
        // for a real key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PhoneContactRelation readEntity(Cursor cursor, int offset) {
        // Arguments go to the all-fields constructor in column order; if this entity's columns
        // start at index 4 of a joined row, mobile comes from index 6 and relation from index 13.
        PhoneContactRelation entity = new PhoneContactRelation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // contactId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mobile
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // showMobile
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // profileID
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // appName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // nameSortKey1
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // nameSortKey2
            cursor.getInt(offset + 8), // sex
            cursor.getInt(offset + 9) // relation
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PhoneContactRelation entity, int offset) {
        // Refills an existing entity through its setters instead of allocating one, so callers
        // keep the same object; it must use the same offsets as the constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContactId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMobile(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setShowMobile(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setProfileID(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAppName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setNameSortKey1(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setNameSortKey2(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSex(cursor.getInt(offset + 8));
        entity.setRelation(cursor.getInt(offset + 9));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PhoneContactRelation entity, long rowId) {
        // Writes the rowid SQLite assigned, say 42, into the entity and returns it as the key, so
        // hasKey reports true afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PhoneContactRelation entity) {
        // A null entity yields a null key here rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PhoneContactRelation entity) {
        // The entity must be non-null here; it reports true once an id is set, whether by the
        // caller or by updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true declares the entity mutable, matching the setters used by
        // updateKeyAfterInsert and the in-place readEntity.
        return true;
    }
    
}

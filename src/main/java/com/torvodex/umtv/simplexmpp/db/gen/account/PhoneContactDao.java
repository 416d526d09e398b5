/*
 * Maps PhoneContact objects to rows of the PHONE_CONTACT SQLite table for the greenDAO AbstractDao
 * base class, which calls these methods to bind entities into statements and to rebuild them from
 * cursors. The 18 columns are the nullable _id key, thirteen nullable TEXT columns, and four NOT
 * NULL INTEGER columns at the end. Properties ordinals, the DDL column order, the bind indexes
 * (ordinal + 1) and the cursor positions (offset + ordinal) must stay in step across every method.
 * Inserting with a null id lets SQLite choose the key, which updateKeyAfterInsert copies back into
 * the entity.
 */
package com.torvodex.umtv.simplexmpp.db.gen.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "PHONE_CONTACT".
*/
public class PhoneContactDao extends AbstractDao<PhoneContact, Long> {

    /**
     * Written quoted as the table name in createTable and dropTable, so a rename has to change all
     * three.
     */
    public static final String TABLENAME = "PHONE_CONTACT";

    /**
     * Properties of entity PhoneContact.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the only key property and the only boxed number, so it alone can be null. Its
         * ordinal 0 makes it parameter 1 and cursor column offset + 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * ContactId and ProfileID are Strings, so they map to TEXT columns and are bound with
         * bindString.
         */
        public final static Property ContactId = new Property(1, String.class, "contactId", false, "CONTACT_ID");
        public final static Property ProfileID = new Property(2, String.class, "profileID", false, "PROFILE_ID");
        public final static Property AppName = new Property(3, String.class, "appName", false, "APP_NAME");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property NameSortKey1 = new Property(5, String.class, "nameSortKey1", false, "NAME_SORT_KEY1");
        public final static Property NameSortKey2 = new Property(6, String.class, "nameSortKey2", false, "NAME_SORT_KEY2");
        public final static Property Mobile = new Property(7, String.class, "mobile", false, "MOBILE");
        public final static Property Avator = new Property(8, String.class, "avator", false, "AVATOR");
        public final static Property LocalAvator = new Property(9, String.class, "localAvator", false, "LOCAL_AVATOR");
        public final static Property Company = new Property(10, String.class, "company", false, "COMPANY");
        public final static Property Job = new Property(11, String.class, "job", false, "JOB");
        public final static Property Address = new Property(12, String.class, "address", false, "ADDRESS");
        public final static Property Emails = new Property(13, String.class, "emails", false, "EMAILS");
        /**
         * Date is a primitive long in an INTEGER NOT NULL column; the code here stores and reads
         * it only as a number, with no date conversion.
         */
        public final static Property Date = new Property(14, long.class, "date", false, "DATE");
        public final static Property Flag = new Property(15, int.class, "flag", false, "FLAG");
        public final static Property Relation = new Property(16, int.class, "relation", false, "RELATION");
        public final static Property Sex = new Property(17, int.class, "sex", false, "SEX");
    }


    public PhoneContactDao(DaoConfig config) {
        super(config);
    }
    
    public PhoneContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS, so running it on a
        // database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" INTEGER PRIMARY KEY is SQLite's rowid alias, so a NULL id on insert gets the next
        // rowid. The four primitive-backed columns at the end are NOT NULL, and every TEXT column
        // accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"PHONE_CONTACT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CONTACT_ID\" TEXT," + // 1: contactId
                "\"PROFILE_ID\" TEXT," + // 2: profileID
                "\"APP_NAME\" TEXT," + // 3: appName
                "\"NAME\" TEXT," + // 4: name
                "\"NAME_SORT_KEY1\" TEXT," + // 5: nameSortKey1
                "\"NAME_SORT_KEY2\" TEXT," + // 6: nameSortKey2
                "\"MOBILE\" TEXT," + // 7: mobile
                "\"AVATOR\" TEXT," + // 8: avator
                "\"LOCAL_AVATOR\" TEXT," + // 9: localAvator
                "\"COMPANY\" TEXT," + // 10: company
                "\"JOB\" TEXT," + // 11: job
                "\"ADDRESS\" TEXT," + // 12: address
                "\"EMAILS\" TEXT," + // 13: emails
                "\"DATE\" INTEGER NOT NULL ," + // 14: date
                "\"FLAG\" INTEGER NOT NULL ," + // 15: flag
                "\"RELATION\" INTEGER NOT NULL ," + // 16: relation
                "\"SEX\" INTEGER NOT NULL  );"); // 17: sex
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, execSQL fails if the table is absent; with true it is a no-op in
        // that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PHONE_CONTACT\"";
        db.execSQL(sql);
    }

    /**
     * Parameter ordinal + 1 receives each property: indexes 2 to 14 are text and 15 to 18 are
     * integers. For example, mobile (ordinal 7) goes to parameter 8.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, PhoneContact entity) {
        // Statements are reused across entities, so clearing first ensures a null field is stored
        // as NULL rather than as the previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so SQLite assigns a new rowid on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Each String field is bound only when non-null; otherwise the cleared parameter stays
        // NULL.
        String contactId = entity.getContactId();
        if (contactId != null) {
            stmt.bindString(2, contactId);
        }
 
        String profileID = entity.getProfileID();
        if (profileID != null) {
            stmt.bindString(3, profileID);
        }
 
        String appName = entity.getAppName();
        if (appName != null) {
            stmt.bindString(4, appName);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String nameSortKey1 = entity.getNameSortKey1();
        if (nameSortKey1 != null) {
            stmt.bindString(6, nameSortKey1);
        }
 
        String nameSortKey2 = entity.getNameSortKey2();
        if (nameSortKey2 != null) {
            stmt.bindString(7, nameSortKey2);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(8, mobile);
        }
 
        String avator = entity.getAvator();
        if (avator != null) {
            stmt.bindString(9, avator);
        }
 
        String localAvator = entity.getLocalAvator();
        if (localAvator != null) {
            stmt.bindString(10, localAvator);
        }
 
        String company = entity.getCompany();
        if (company != null) {
            stmt.bindString(11, company);
        }
 
        String job = entity.getJob();
        if (job != null) {
            stmt.bindString(12, job);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(13, address);
        }
 
        String emails = entity.getEmails();
        if (emails != null) {
            stmt.bindString(14, emails);
        }
 
        // The four trailing fields are primitives and are always bound, so an unset value is
        // stored as 0. Date is a long, and flag, relation and sex are ints widened to long.
        stmt.bindLong(15, entity.getDate());
 
        stmt.bindLong(16, entity.getFlag());
 
        stmt.bindLong(17, entity.getRelation());
 
        stmt.bindLong(18, entity.getSex());
    }

    /**
     * Mirror of the DatabaseStatement overload for Android's SQLiteStatement. Both overloads must
     * keep identical indexes, or the two write paths will store different columns.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PhoneContact entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String contactId = entity.getContactId();
        if (contactId != null) {
            stmt.bindString(2, contactId);
        }
 
        String profileID = entity.getProfileID();
        if (profileID != null) {
            stmt.bindString(3, profileID);
        }
 
        String appName = entity.getAppName();
        if (appName != null) {
            stmt.bindString(4, appName);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String nameSortKey1 = entity.getNameSortKey1();
        if (nameSortKey1 != null) {
            stmt.bindString(6, nameSortKey1);
        }
 
        String nameSortKey2 = entity.getNameSortKey2();
        if (nameSortKey2 != null) {
            stmt.bindString(7, nameSortKey2);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(8, mobile);
        }
 
        String avator = entity.getAvator();
        if (avator != null) {
            stmt.bindString(9, avator);
        }
 
        String localAvator = entity.getLocalAvator();
        if (localAvator != null) {
            stmt.bindString(10, localAvator);
        }
 
        String company = entity.getCompany();
        if (company != null) {
            stmt.bindString(11, company);
        }
 
        String job = entity.getJob();
        if (job != null) {
            stmt.bindString(12, job);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(13, address);
        }
 
        String emails = entity.getEmails();
        if (emails != null) {
            stmt.bindString(14, emails);
        }
 
        stmt.bindLong(15, entity.getDate());
 
        stmt.bindLong(16, entity.getFlag());
 
        stmt.bindLong(17, entity.getRelation());
 
        stmt.bindLong(18, entity.getSex());
    }

    /**
     * Reads only the key at cursor column offset, and a NULL cell yields null rather than a
     * number.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new PhoneContact from cursor columns offset through offset + 17. Text and id cells
     * are checked with isNull, while the four NOT NULL integer columns are read directly. With
     * offset 0 it reads columns 0 to 17.
     */
    @Override
    public PhoneContact readEntity(Cursor cursor, int offset) {
        // Values are passed to the constructor by position, so their order must match both the
        // constructor's parameter list and the column order.
        PhoneContact entity = new PhoneContact( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // contactId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // profileID
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // appName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // nameSortKey1
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // nameSortKey2
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // mobile
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // avator
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // localAvator
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // company
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // job
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // address
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // emails
            cursor.getLong(offset + 14), // date
            cursor.getInt(offset + 15), // flag
            cursor.getInt(offset + 16), // relation
            cursor.getInt(offset + 17) // sex
        );
        return entity;
    }
     
    /**
     * Replaces all 18 fields of an existing entity in place, so the caller keeps its reference. A
     * field whose cell is NULL becomes null instead of keeping its old value.
     */
    @Override
    public void readEntity(Cursor cursor, PhoneContact entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContactId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setProfileID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAppName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setNameSortKey1(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setNameSortKey2(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMobile(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAvator(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLocalAvator(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCompany(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setJob(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAddress(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setEmails(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setDate(cursor.getLong(offset + 14));
        entity.setFlag(cursor.getInt(offset + 15));
        entity.setRelation(cursor.getInt(offset + 16));
        entity.setSex(cursor.getInt(offset + 17));
     }
    
    /**
     * Since _id is the rowid alias, the rowid SQLite returned for the insert is the new key; it is
     * set on the entity and returned to the base class.
     */
    @Override
    protected final Long updateKeyAfterInsert(PhoneContact entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Returns null both for a null entity and for an entity not yet inserted.
     */
    @Override
    public Long getKey(PhoneContact entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Dereferences the entity, so a null argument throws NullPointerException, unlike getKey. A
     * false result means no id has been set yet.
     */
    @Override
    public boolean hasKey(PhoneContact entity) {
        return entity.getId() != null;
    }

    /**
     * Returns true to the base class; the setters used by the in-place readEntity and by
     * updateKeyAfterInsert show that PhoneContact fields can change after construction.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

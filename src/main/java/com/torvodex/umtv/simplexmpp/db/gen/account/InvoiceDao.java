/*
 * Maps Invoice entities to the INVOICE table for greenDAO's AbstractDao. AbstractDao calls
 * bindValues to write rows, readEntity and readKey to load them, and updateKeyAfterInsert to store
 * the new row id. All fields except status are nullable TEXT, bound only when set. Money and
 * creation date are kept as plain strings, with no numeric or date conversion. Because status sits
 * among the strings, its ordinal, its bind slot and its cursor offset must move together with
 * every column after it.
 */
package com.torvodex.umtv.simplexmpp.db.gen.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvodex.umtv.simplexmpp.db.account.Invoice;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "INVOICE".
*/
public class InvoiceDao extends AbstractDao<Invoice, Long> {

    /**
     * The same name is also quoted inside the SQL of createTable and dropTable.
     */
    public static final String TABLENAME = "INVOICE";

    /**
     * Properties of entity Invoice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The id field maps to column _id, the primary key; ordinal 0 is its position in every
         * read and write.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property InvoiceId = new Property(1, String.class, "invoiceId", false, "INVOICE_ID");
        public final static Property InvoiceTitle = new Property(2, String.class, "invoiceTitle", false, "INVOICE_TITLE");
        public final static Property InvoiceTypeId = new Property(3, String.class, "invoiceTypeId", false, "INVOICE_TYPE_ID");
        /**
         * InvoiceMoney is a String stored as TEXT, so comparing or ordering by it is textual; for
         * example, "10.00" sorts before "9.50".
         */
        public final static Property InvoiceMoney = new Property(4, String.class, "invoiceMoney", false, "INVOICE_MONEY");
        public final static Property Recipients = new Property(5, String.class, "recipients", false, "RECIPIENTS");
        public final static Property Phone = new Property(6, String.class, "phone", false, "PHONE");
        public final static Property Area = new Property(7, String.class, "area", false, "AREA");
        public final static Property Address = new Property(8, String.class, "address", false, "ADDRESS");
        /**
         * CreateDate is also a String stored as TEXT, with no Date conversion, unlike a
         * java.util.Date property.
         */
        public final static Property CreateDate = new Property(9, String.class, "createDate", false, "CREATE_DATE");
        /**
         * Status is the only primitive field, an int that can never be null and whose column is
         * NOT NULL; it sits at ordinal 10, between strings.
         */
        public final static Property Status = new Property(10, int.class, "status", false, "STATUS");
        /**
         * LogCompany and TrackingNo come after status, at ordinals 11 and 12.
         */
        public final static Property LogCompany = new Property(11, String.class, "logCompany", false, "LOG_COMPANY");
        public final static Property TrackingNo = new Property(12, String.class, "trackingNo", false, "TRACKING_NO");
    }


    /**
     * Constructor without a session; the next one also hands a DaoSession to AbstractDao.
     */
    public InvoiceDao(DaoConfig config) {
        super(config);
    }
    
    public InvoiceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS is prepended only on request, so creating an existing table can be made a
        // no-op instead of an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // STATUS is the only NOT NULL column. _id is INTEGER PRIMARY KEY, so SQLite fills it with
        // the row id when an insert leaves it NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"INVOICE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"INVOICE_ID\" TEXT," + // 1: invoiceId
                "\"INVOICE_TITLE\" TEXT," + // 2: invoiceTitle
                "\"INVOICE_TYPE_ID\" TEXT," + // 3: invoiceTypeId
                "\"INVOICE_MONEY\" TEXT," + // 4: invoiceMoney
                "\"RECIPIENTS\" TEXT," + // 5: recipients
                "\"PHONE\" TEXT," + // 6: phone
                "\"AREA\" TEXT," + // 7: area
                "\"ADDRESS\" TEXT," + // 8: address
                "\"CREATE_DATE\" TEXT," + // 9: createDate
                "\"STATUS\" INTEGER NOT NULL ," + // 10: status
                "\"LOG_COMPANY\" TEXT," + // 11: logCompany
                "\"TRACKING_NO\" TEXT );"); // 12: trackingNo
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, a missing table does not raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INVOICE\"";
        db.execSQL(sql);
    }

    /**
     * Writes through greenDAO's Database wrapper; the SQLiteStatement overload below must bind the
     * same thirteen slots.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Invoice entity) {
        // The statement is reused, so this clear is what makes each skipped null field NULL rather
        // than the previous invoice's value.
        stmt.clearBindings();
 
        // A null id stays unbound, so the insert lets SQLite choose the row id, and
        // updateKeyAfterInsert copies it back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String invoiceId = entity.getInvoiceId();
        if (invoiceId != null) {
            stmt.bindString(2, invoiceId);
        }
 
        String invoiceTitle = entity.getInvoiceTitle();
        if (invoiceTitle != null) {
            stmt.bindString(3, invoiceTitle);
        }
 
        String invoiceTypeId = entity.getInvoiceTypeId();
        if (invoiceTypeId != null) {
            stmt.bindString(4, invoiceTypeId);
        }
 
        // The money string is stored exactly as given, with no parsing, in slot 5.
        String invoiceMoney = entity.getInvoiceMoney();
        if (invoiceMoney != null) {
            stmt.bindString(5, invoiceMoney);
        }
 
        String recipients = entity.getRecipients();
        if (recipients != null) {
            stmt.bindString(6, recipients);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(7, phone);
        }
 
        String area = entity.getArea();
        if (area != null) {
            stmt.bindString(8, area);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(9, address);
        }
 
        // The creation date string goes to slot 10 unchanged; an empty or malformed string is
        // stored as is.
        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(10, createDate);
        }
 
        // status is always bound: ordinal 10 plus one gives slot 11.
        stmt.bindLong(11, entity.getStatus());
 
        // The strings after status continue at slots 12 and 13. Inserting a new column before
        // status would shift these slots, the cursor offsets and the ordinals alike.
        String logCompany = entity.getLogCompany();
        if (logCompany != null) {
            stmt.bindString(12, logCompany);
        }
 
        String trackingNo = entity.getTrackingNo();
        if (trackingNo != null) {
            stmt.bindString(13, trackingNo);
        }
    }

    /**
     * The same binding for Android's SQLiteStatement; keep it identical to the overload above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Invoice entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String invoiceId = entity.getInvoiceId();
        if (invoiceId != null) {
            stmt.bindString(2, invoiceId);
        }
 
        String invoiceTitle = entity.getInvoiceTitle();
        if (invoiceTitle != null) {
            stmt.bindString(3, invoiceTitle);
        }
 
        String invoiceTypeId = entity.getInvoiceTypeId();
        if (invoiceTypeId != null) {
            stmt.bindString(4, invoiceTypeId);
        }
 
        String invoiceMoney = entity.getInvoiceMoney();
        if (invoiceMoney != null) {
            stmt.bindString(5, invoiceMoney);
        }
 
        String recipients = entity.getRecipients();
        if (recipients != null) {
            stmt.bindString(6, recipients);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(7, phone);
        }
 
        String area = entity.getArea();
        if (area != null) {
            stmt.bindString(8, area);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(9, address);
        }
 
        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(10, createDate);
        }
 
        stmt.bindLong(11, entity.getStatus());
 
        String logCompany = entity.getLogCompany();
        if (logCompany != null) {
            stmt.bindString(12, logCompany);
        }
 
        String trackingNo = entity.getTrackingNo();
        if (trackingNo != null) {
            stmt.bindString(13, trackingNo);
        }
    }

    /**
     * Reads only the key column at offset, returning null when it is NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new Invoice with constructor arguments in column order; with offset 4, id is read
     * from column 4, status from column 14 and trackingNo from column 16.
     */
    @Override
    public Invoice readEntity(Cursor cursor, int offset) {
        Invoice entity = new Invoice( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // invoiceId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // invoiceTitle
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // invoiceTypeId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // invoiceMoney
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // recipients
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // phone
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // area
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // address
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // createDate
            cursor.getInt(offset + 10), // status
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // logCompany
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // trackingNo
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an existing invoice in place, including id, from the row at the
     * same offsets.
     */
    @Override
    public void readEntity(Cursor cursor, Invoice entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setInvoiceId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setInvoiceTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setInvoiceTypeId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setInvoiceMoney(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRecipients(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPhone(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setArea(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAddress(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCreateDate(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // status is read with getInt and no isNull check, because its column is NOT NULL.
        entity.setStatus(cursor.getInt(offset + 10));
        entity.setLogCompany(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTrackingNo(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    /**
     * Stores SQLite's row id in the entity, so later updates and deletes of that object reach the
     * inserted row.
     */
    @Override
    protected final Long updateKeyAfterInsert(Invoice entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * A null entity gives a null key rather than an exception.
     */
    @Override
    public Long getKey(Invoice entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * True once the invoice has an id, either set by the caller or copied back after insert.
     */
    @Override
    public boolean hasKey(Invoice entity) {
        return entity.getId() != null;
    }

    /**
     * Invoice is changed through its setters, as updateKeyAfterInsert and the in-place readEntity
     * require.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

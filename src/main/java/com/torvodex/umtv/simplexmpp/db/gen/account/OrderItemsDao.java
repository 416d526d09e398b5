/*
 * Maps OrderItems objects to rows of the ORDER_ITEMS table so the greenDAO base class can insert,
 * update, load and refresh them. Apart from the integer key every field is a String kept in a
 * nullable TEXT column, so writing and reading are plain copies with null checks. The schema in
 * createTable, the Property ordinals, the bind indices in both bindValues overloads and the cursor
 * offsets in readEntity must stay in the same order: id, orderid, ordername, generalfee, cdate.
 * readKey, updateKeyAfterInsert, getKey and hasKey all work on the id alone.
 */
package com.torvodex.umtv.simplexmpp.db.gen.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvodex.umtv.simplexmpp.db.account.OrderItems;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "ORDER_ITEMS".
*/
public class OrderItemsDao extends AbstractDao<OrderItems, Long> {

    public static final String TABLENAME = "ORDER_ITEMS";

    /**
     * Properties of entity OrderItems.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key maps to _id, SQLite's rowid alias, and is a boxed Long so that a new entity can
         * carry no id until insert.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Orderid = new Property(1, String.class, "orderid", false, "ORDERID");
        public final static Property Ordername = new Property(2, String.class, "ordername", false, "ORDERNAME");
        public final static Property Generalfee = new Property(3, String.class, "generalfee", false, "GENERALFEE");
        /**
         * generalfee and cdate are Strings like the other fields, so they are stored as TEXT
         * exactly as given, with no numeric or date conversion.
         */
        public final static Property Cdate = new Property(4, String.class, "cdate", false, "CDATE");
    }


    public OrderItemsDao(DaoConfig config) {
        super(config);
    }
    
    public OrderItemsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns must follow the Property ordinals, because readEntity reads by position, offset
        // plus ordinal, not by column name.
        db.execSQL("CREATE TABLE " + constraint + "\"ORDER_ITEMS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ORDERID\" TEXT," + // 1: orderid
                "\"ORDERNAME\" TEXT," + // 2: ordername
                "\"GENERALFEE\" TEXT," + // 3: generalfee
                "\"CDATE\" TEXT );"); // 4: cdate
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ORDER_ITEMS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, OrderItems entity) {
        // The compiled statement is reused, so without clearing, a field that is null now would
        // keep the value bound for the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Leaving a null id unbound lets SQLite assign the next rowid on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Each String is bound only when non-null; a null one stays cleared and is stored as NULL.
        // The bind index is ordinal plus one, so orderid at ordinal 1 binds to index 2.
        String orderid = entity.getOrderid();
        if (orderid != null) {
            stmt.bindString(2, orderid);
        }
 
        String ordername = entity.getOrdername();
        if (ordername != null) {
            stmt.bindString(3, ordername);
        }
 
        String generalfee = entity.getGeneralfee();
        if (generalfee != null) {
            stmt.bindString(4, generalfee);
        }
 
        String cdate = entity.getCdate();
        if (cdate != null) {
            stmt.bindString(5, cdate);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, OrderItems entity) {
        // Same bindings as the DatabaseStatement overload, for Android's native SQLiteStatement;
        // the two must change together or the two write paths store different columns.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String orderid = entity.getOrderid();
        if (orderid != null) {
            stmt.bindString(2, orderid);
        }
 
        String ordername = entity.getOrdername();
        if (ordername != null) {
            stmt.bindString(3, ordername);
        }
 
        String generalfee = entity.getGeneralfee();
        if (generalfee != null) {
            stmt.bindString(4, generalfee);
        }
 
        String cdate = entity.getCdate();
        if (cdate != null) {
            stmt.bindString(5, cdate);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public OrderItems readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin: with offset 0 cdate is
        // column 4, and with offset 5 it is column 9.
        OrderItems entity = new OrderItems( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // orderid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ordername
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // generalfee
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // cdate
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, OrderItems entity, int offset) {
        // Fills an existing instance and sets null where a column is NULL, so no earlier value
        // survives the reload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOrderid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOrdername(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGeneralfee(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCdate(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(OrderItems entity, long rowId) {
        // Writes back the rowid SQLite assigned, so the entity now has the key a later update or
        // delete needs.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(OrderItems entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(OrderItems entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

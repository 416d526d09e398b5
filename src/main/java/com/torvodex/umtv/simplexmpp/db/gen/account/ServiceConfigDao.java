/*
 * Maps ServiceConfig objects to rows of the SERVICE_CONFIG table for greenDAO's AbstractDao. Five
 * nullable TEXT columns are stored next to a NOT NULL int sortIndex and a NOT NULL boolean update
 * kept as 1 or 0. bindValues writes fields as parameters 1 to 8 in Properties order, and
 * readEntity reads them back from a cursor at a matching offset. After an insert, the rowid is
 * copied into the entity's id, so later writes find the row by key. Any column change must be made
 * alike in Properties, createTable, both binders and both readers.
 */
package com.torvodex.umtv.simplexmpp.db.gen.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvodex.umtv.simplexmpp.db.account.ServiceConfig;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "SERVICE_CONFIG".
*/
public class ServiceConfigDao extends AbstractDao<ServiceConfig, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "SERVICE_CONFIG";

    /**
     * Properties of entity ServiceConfig.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals are cursor offsets and one below bind indexes; ForwardUrl at ordinal 4 is bound
         * as parameter 5.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ServiceID = new Property(1, String.class, "serviceID", false, "SERVICE_ID");
        public final static Property ServiceName = new Property(2, String.class, "serviceName", false, "SERVICE_NAME");
        public final static Property IconUrl = new Property(3, String.class, "iconUrl", false, "ICON_URL");
        public final static Property ForwardUrl = new Property(4, String.class, "forwardUrl", false, "FORWARD_URL");
        public final static Property Remark = new Property(5, String.class, "remark", false, "REMARK");
        public final static Property SortIndex = new Property(6, int.class, "sortIndex", false, "SORT_INDEX");
        /**
         * The column name UPDATE is an SQL keyword, so every statement that names this column must
         * quote it, as createTable does.
         */
        public final static Property Update = new Property(7, boolean.class, "update", false, "UPDATE");
    }


    public ServiceConfigDao(DaoConfig config) {
        super(config);
    }
    
    public ServiceConfigDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left alone instead of causing an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every identifier is double-quoted, which is what lets the keyword UPDATE be used as a
        // column name here.
        db.execSQL("CREATE TABLE " + constraint + "\"SERVICE_CONFIG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SERVICE_ID\" TEXT," + // 1: serviceID
                "\"SERVICE_NAME\" TEXT," + // 2: serviceName
                "\"ICON_URL\" TEXT," + // 3: iconUrl
                "\"FORWARD_URL\" TEXT," + // 4: forwardUrl
                "\"REMARK\" TEXT," + // 5: remark
                "\"SORT_INDEX\" INTEGER NOT NULL ," + // 6: sortIndex
                "\"UPDATE\" INTEGER NOT NULL  );"); // 7: update
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS keeps a drop of a missing table from failing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SERVICE_CONFIG\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ServiceConfig entity) {
        // Clears earlier values so that text fields skipped as null are written as NULL rather
        // than left over from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // An unbound id makes the insert leave _id NULL, so SQLite assigns the rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String serviceID = entity.getServiceID();
        if (serviceID != null) {
            stmt.bindString(2, serviceID);
        }
 
        String serviceName = entity.getServiceName();
        if (serviceName != null) {
            stmt.bindString(3, serviceName);
        }
 
        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(4, iconUrl);
        }
 
        String forwardUrl = entity.getForwardUrl();
        if (forwardUrl != null) {
            stmt.bindString(5, forwardUrl);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(6, remark);
        }
 
        // sortIndex is a primitive and always bound, matching its NOT NULL column.
        stmt.bindLong(7, entity.getSortIndex());
 
        // The boolean becomes 1 or 0 in parameter 8.
        stmt.bindLong(8, entity.getUpdate() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ServiceConfig entity) {
        // Same binding as the DatabaseStatement overload but for Android's SQLiteStatement; the
        // two must stay in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String serviceID = entity.getServiceID();
        if (serviceID != null) {
            stmt.bindString(2, serviceID);
        }
 
        String serviceName = entity.getServiceName();
        if (serviceName != null) {
            stmt.bindString(3, serviceName);
        }
 
        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(4, iconUrl);
        }
 
        String forwardUrl = entity.getForwardUrl();
        if (forwardUrl != null) {
            stmt.bindString(5, forwardUrl);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(6, remark);
        }
 
        stmt.bindLong(7, entity.getSortIndex());
 
        stmt.bindLong(8, entity.getUpdate() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Gives null for a NULL _id rather than a number the cursor may return for it.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ServiceConfig readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order; with offset 0, sortIndex is read from index 6
        // and update from index 7.
        ServiceConfig entity = new ServiceConfig( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // serviceID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // serviceName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // iconUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // forwardUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // remark
            cursor.getInt(offset + 6), // sortIndex
            cursor.getShort(offset + 7) != 0 // update
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ServiceConfig entity, int offset) {
        // Fills an existing entity through setters instead of building one, at the same offsets
        // and with the same conversions as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServiceID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setServiceName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIconUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setForwardUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRemark(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSortIndex(cursor.getInt(offset + 6));
        entity.setUpdate(cursor.getShort(offset + 7) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ServiceConfig entity, long rowId) {
        // A rowid of 5 becomes the entity's id and the key returned to the base class.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ServiceConfig entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ServiceConfig entity) {
        // The entity must be non-null; true once its id is set.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Declares the entity mutable, consistent with the setters used for key write-back and
        // in-place reads.
        return true;
    }
    
}

/*
 * greenDAO data access object that stores ADConfig entities in the ADCONFIG table, keyed by the
 * Long id in column _id. createTable and dropTable manage the schema. The two bindValues overloads
 * write an entity into a prepared statement by 1-based position, and readKey and the readEntity
 * overloads read a row back from a cursor starting at a column offset. After an insert,
 * updateKeyAfterInsert copies the row id into the entity. Column order 0 to 4 must agree across
 * Properties, the CREATE statement, the binders and the readers.
 */
package com.torvodex.umtv.simplexmpp.db.gen.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvodex.umtv.simplexmpp.db.account.ADConfig;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ADConfigDao extends AbstractDao<ADConfig, Long> {
    public static final String TABLENAME = "ADCONFIG";

    public static class Properties {
        /**
         * Each ordinal equals the cursor offset used by readEntity and is one less than the
         * statement position used by bindValues. The true flag marks Id as primary key, stored in
         * column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SortIndex = new Property(1, int.class, "sortIndex", false, "SORT_INDEX");
        public final static Property AdPicId = new Property(2, int.class, "adPicId", false, "AD_PIC_ID");
        public final static Property AdUrl = new Property(3, String.class, "adUrl", false, "AD_URL");
        public final static Property ForwardUrl = new Property(4, String.class, "forwardUrl", false, "FORWARD_URL");
    };


    public ADConfigDao(DaoConfig config) {
        super(config);
    }
    
    public ADConfigDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS, so running it against
        // an existing table does nothing instead of failing. The primitive int fields get NOT NULL
        // columns, while the Long and String fields stay nullable.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ADCONFIG' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'SORT_INDEX' INTEGER NOT NULL ," + // 1: sortIndex
                "'AD_PIC_ID' INTEGER NOT NULL ," + // 2: adPicId
                "'AD_URL' TEXT," + // 3: adUrl
                "'FORWARD_URL' TEXT);"); // 4: forwardUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ADCONFIG'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(DatabaseStatement stmt, ADConfig entity) {
        // Clearing first matters because a reused statement would otherwise keep the previous
        // entity's values in positions skipped below when a field is null. Skipped positions
        // therefore bind NULL, and a null id lets AUTOINCREMENT assign the key.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSortIndex());
        stmt.bindLong(3, entity.getAdPicId());
 
        String adUrl = entity.getAdUrl();
        if (adUrl != null) {
            stmt.bindString(4, adUrl);
        }
 
        String forwardUrl = entity.getForwardUrl();
        if (forwardUrl != null) {
            stmt.bindString(5, forwardUrl);
        }
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ADConfig entity) {
        // Same binding as the DatabaseStatement overload, for a plain Android SQLiteStatement;
        // both must change together when a column is added or moved.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSortIndex());
        stmt.bindLong(3, entity.getAdPicId());
 
        String adUrl = entity.getAdUrl();
        if (adUrl != null) {
            stmt.bindString(4, adUrl);
        }
 
        String forwardUrl = entity.getForwardUrl();
        if (forwardUrl != null) {
            stmt.bindString(5, forwardUrl);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ADConfig readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so with offset 3 the id comes
        // from column 3 and forwardUrl from column 7. NULL text becomes null, while sortIndex and
        // adPicId are read directly because their columns are NOT NULL.
        ADConfig entity = new ADConfig( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // sortIndex
            cursor.getInt(offset + 2), // adPicId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // adUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // forwardUrl
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ADConfig entity, int offset) {
        // Refills an existing instance instead of allocating a new one, reading the same offsets
        // as the constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSortIndex(cursor.getInt(offset + 1));
        entity.setAdPicId(cursor.getInt(offset + 2));
        entity.setAdUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setForwardUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ADConfig entity, long rowId) {
        // Called with the row id of the new row, which for an INTEGER PRIMARY KEY column is the
        // _id value itself, so the entity can be updated or deleted afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ADConfig entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ADConfig entity) {
        // Unlike getKey, this does not check for a null entity, so a null argument throws
        // NullPointerException.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
}

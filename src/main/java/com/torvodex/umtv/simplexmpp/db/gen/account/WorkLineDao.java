/*
 * Maps WorkLine objects to rows of the WORK_LINE table for greenDAO's AbstractDao. Properties
 * fixes each field's ordinal and column name, and createTable lays the columns out in that same
 * order. bindValues writes each field to statement parameter ordinal + 1, and both readEntity
 * forms read cursor column offset + ordinal, so all four must change together when a column is
 * added or moved. The four int fields map to NOT NULL columns and are always written, while id and
 * the strings may be NULL. After an insert, updateKeyAfterInsert puts the new row id into the
 * entity, which getKey and hasKey then report.
 */
package com.torvodex.umtv.simplexmpp.db.gen.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvodex.umtv.simplexmpp.db.account.WorkLine;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "WORK_LINE".
*/
public class WorkLineDao extends AbstractDao<WorkLine, Long> {

    /**
     * Same table name as the one quoted in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "WORK_LINE";

    /**
     * Properties of entity WorkLine.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the ordinal that bindValues and readEntity rely on. Only Id is
         * flagged as the primary key, and it maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CircleId = new Property(1, String.class, "circleId", false, "CIRCLE_ID");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property Createime = new Property(3, String.class, "createime", false, "CREATEIME");
        public final static Property Publicjid = new Property(4, String.class, "publicjid", false, "PUBLICJID");
        public final static Property ImageList = new Property(5, String.class, "imageList", false, "IMAGE_LIST");
        public final static Property SearchContent = new Property(6, String.class, "searchContent", false, "SEARCH_CONTENT");
        /**
         * These four int properties map to INTEGER NOT NULL columns, so they never hold NULL in
         * the table.
         */
        public final static Property LikeNum = new Property(7, int.class, "likeNum", false, "LIKE_NUM");
        public final static Property CommentNum = new Property(8, int.class, "commentNum", false, "COMMENT_NUM");
        public final static Property Mycomment = new Property(9, int.class, "mycomment", false, "MYCOMMENT");
        public final static Property Mylike = new Property(10, int.class, "mylike", false, "MYLIKE");
        public final static Property TransmitId = new Property(11, String.class, "transmitId", false, "TRANSMIT_ID");
        public final static Property TransmitPublicJid = new Property(12, String.class, "transmitPublicJid", false, "TRANSMIT_PUBLIC_JID");
        public final static Property TransmitContent = new Property(13, String.class, "transmitContent", false, "TRANSMIT_CONTENT");
        /**
         * The property name Source is capitalized and is the name QueryBuilder conditions use,
         * while its column is SOURCE.
         */
        public final static Property Source = new Property(14, String.class, "Source", false, "SOURCE");
    }


    public WorkLineDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Unlike the one-argument form, this one hands the DaoSession to AbstractDao along with the
     * config.
     */
    public WorkLineDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order must match the Property ordinals. Because _id is INTEGER PRIMARY KEY,
        // SQLite assigns it the row id when an insert leaves it NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"WORK_LINE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CIRCLE_ID\" TEXT," + // 1: circleId
                "\"CONTENT\" TEXT," + // 2: content
                "\"CREATEIME\" TEXT," + // 3: createime
                "\"PUBLICJID\" TEXT," + // 4: publicjid
                "\"IMAGE_LIST\" TEXT," + // 5: imageList
                "\"SEARCH_CONTENT\" TEXT," + // 6: searchContent
                "\"LIKE_NUM\" INTEGER NOT NULL ," + // 7: likeNum
                "\"COMMENT_NUM\" INTEGER NOT NULL ," + // 8: commentNum
                "\"MYCOMMENT\" INTEGER NOT NULL ," + // 9: mycomment
                "\"MYLIKE\" INTEGER NOT NULL ," + // 10: mylike
                "\"TRANSMIT_ID\" TEXT," + // 11: transmitId
                "\"TRANSMIT_PUBLIC_JID\" TEXT," + // 12: transmitPublicJid
                "\"TRANSMIT_CONTENT\" TEXT," + // 13: transmitContent
                "\"SOURCE\" TEXT );"); // 14: Source
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes SQLite raise an error
        // through execSQL.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WORK_LINE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WorkLine entity) {
        // The statement is reused across entities, and a null field skips its bind. Without
        // clearing first, that slot would keep the previous entity's value instead of becoming
        // NULL.
        stmt.clearBindings();
 
        // Parameter index is ordinal + 1 because SQLite parameters start at 1. For example,
        // circleId (ordinal 1) binds to 2 and Source (ordinal 14) binds to 15. A null id leaves
        // parameter 1 NULL, so an insert gets a fresh row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String circleId = entity.getCircleId();
        if (circleId != null) {
            stmt.bindString(2, circleId);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
 
        String createime = entity.getCreateime();
        if (createime != null) {
            stmt.bindString(4, createime);
        }
 
        String publicjid = entity.getPublicjid();
        if (publicjid != null) {
            stmt.bindString(5, publicjid);
        }
 
        String imageList = entity.getImageList();
        if (imageList != null) {
            stmt.bindString(6, imageList);
        }
 
        String searchContent = entity.getSearchContent();
        if (searchContent != null) {
            stmt.bindString(7, searchContent);
        }
 
        // The int counters are bound with no null check because their columns are NOT NULL.
        stmt.bindLong(8, entity.getLikeNum());
 
        stmt.bindLong(9, entity.getCommentNum());
 
        stmt.bindLong(10, entity.getMycomment());
 
        stmt.bindLong(11, entity.getMylike());
 
        String transmitId = entity.getTransmitId();
        if (transmitId != null) {
            stmt.bindString(12, transmitId);
        }
 
        String transmitPublicJid = entity.getTransmitPublicJid();
        if (transmitPublicJid != null) {
            stmt.bindString(13, transmitPublicJid);
        }
 
        String transmitContent = entity.getTransmitContent();
        if (transmitContent != null) {
            stmt.bindString(14, transmitContent);
        }
 
        String Source = entity.getSource();
        if (Source != null) {
            stmt.bindString(15, Source);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WorkLine entity) {
        // Does the same binding as the DatabaseStatement form, but over Android's SQLiteStatement.
        // Both must stay identical when columns change.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String circleId = entity.getCircleId();
        if (circleId != null) {
            stmt.bindString(2, circleId);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
 
        String createime = entity.getCreateime();
        if (createime != null) {
            stmt.bindString(4, createime);
        }
 
        String publicjid = entity.getPublicjid();
        if (publicjid != null) {
            stmt.bindString(5, publicjid);
        }
 
        String imageList = entity.getImageList();
        if (imageList != null) {
            stmt.bindString(6, imageList);
        }
 
        String searchContent = entity.getSearchContent();
        if (searchContent != null) {
            stmt.bindString(7, searchContent);
        }
 
        stmt.bindLong(8, entity.getLikeNum());
 
        stmt.bindLong(9, entity.getCommentNum());
 
        stmt.bindLong(10, entity.getMycomment());
 
        stmt.bindLong(11, entity.getMylike());
 
        String transmitId = entity.getTransmitId();
        if (transmitId != null) {
            stmt.bindString(12, transmitId);
        }
 
        String transmitPublicJid = entity.getTransmitPublicJid();
        if (transmitPublicJid != null) {
            stmt.bindString(13, transmitPublicJid);
        }
 
        String transmitContent = entity.getTransmitContent();
        if (transmitContent != null) {
            stmt.bindString(14, transmitContent);
        }
 
        String Source = entity.getSource();
        if (Source != null) {
            stmt.bindString(15, Source);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so one row can carry
        // several entities. A NULL _id returns null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public WorkLine readEntity(Cursor cursor, int offset) {
        // Arguments go to the constructor in ordinal order. With offset 3, id is read from column
        // 3 and Source from column 17. String columns are tested with isNull so NULL stays null,
        // while the int columns are read directly.
        WorkLine entity = new WorkLine( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // circleId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // createime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // publicjid
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // imageList
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // searchContent
            cursor.getInt(offset + 7), // likeNum
            cursor.getInt(offset + 8), // commentNum
            cursor.getInt(offset + 9), // mycomment
            cursor.getInt(offset + 10), // mylike
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // transmitId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // transmitPublicJid
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // transmitContent
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // Source
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, WorkLine entity, int offset) {
        // Overwrites every field of an existing entity in place, id included, using the same
        // column layout as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCircleId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPublicjid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImageList(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSearchContent(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLikeNum(cursor.getInt(offset + 7));
        entity.setCommentNum(cursor.getInt(offset + 8));
        entity.setMycomment(cursor.getInt(offset + 9));
        entity.setMylike(cursor.getInt(offset + 10));
        entity.setTransmitId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTransmitPublicJid(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setTransmitContent(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setSource(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(WorkLine entity, long rowId) {
        // rowId is the SQLite row id of the inserted row, which equals _id for an INTEGER PRIMARY
        // KEY column. Storing it lets later update and delete calls find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(WorkLine entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WorkLine entity) {
        // True only once an id is set. AbstractDao uses this to tell a stored entity from a new
        // one, for example save inserts when it is false.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao write the row id back into entities and update them in
        // place.
        return true;
    }
    
}

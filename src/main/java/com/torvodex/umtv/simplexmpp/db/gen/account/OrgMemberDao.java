/*
 * Maps OrgMember objects to rows of the ORG_MEMBER SQLite table for the greenDAO AbstractDao base
 * class, which calls these methods to write entities through prepared statements and to rebuild
 * them from cursors. All 21 columns follow one layout: the Properties ordinals, the column order
 * in createTable, the 1-based bind indexes in both bindValues overloads and the cursor positions
 * in both readEntity methods. Adding, removing or reordering a field therefore means changing
 * every one of them together. A null id lets SQLite choose the key on insert, and
 * updateKeyAfterInsert writes it back into the entity. Java Strings go to nullable TEXT columns,
 * and the long and int fields go to NOT NULL INTEGER columns.
 */
package com.torvodex.umtv.simplexmpp.db.gen.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvodex.umtv.simplexmpp.db.account.OrgMember;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "ORG_MEMBER".
*/
public class OrgMemberDao extends AbstractDao<OrgMember, Long> {

    /**
     * Same name that createTable and dropTable write out quoted in their SQL, so a rename has to
     * change all three.
     */
    public static final String TABLENAME = "ORG_MEMBER";

    /**
     * Properties of entity OrgMember.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds the zero-based column position, the Java type, the field name, the
         * primary-key flag and the column name. For example, Jid with ordinal 4 is bound as
         * parameter 5 and read from cursor column offset + 4. Only Id is marked as the key, and
         * only Id uses the boxed Long type, so it can be null before the first insert.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * MemberId, OrgId and ProfileId are primitive longs, so they can never be null and map to
         * NOT NULL columns.
         */
        public final static Property MemberId = new Property(1, long.class, "memberId", false, "MEMBER_ID");
        public final static Property OrgId = new Property(2, long.class, "orgId", false, "ORG_ID");
        public final static Property ProfileId = new Property(3, long.class, "profileId", false, "PROFILE_ID");
        public final static Property Jid = new Property(4, String.class, "jid", false, "JID");
        public final static Property RemarkName = new Property(5, String.class, "remarkName", false, "REMARK_NAME");
        public final static Property Email = new Property(6, String.class, "email", false, "EMAIL");
        public final static Property PhoneNum = new Property(7, String.class, "phoneNum", false, "PHONE_NUM");
        public final static Property CallPhone = new Property(8, String.class, "callPhone", false, "CALL_PHONE");
        public final static Property AnswerPhone = new Property(9, String.class, "answerPhone", false, "ANSWER_PHONE");
        public final static Property No = new Property(10, int.class, "no", false, "NO");
        public final static Property JoinType = new Property(11, int.class, "joinType", false, "JOIN_TYPE");
        public final static Property ChildrenName = new Property(12, String.class, "childrenName", false, "CHILDREN_NAME");
        public final static Property ChildRelationship = new Property(13, String.class, "childRelationship", false, "CHILD_RELATIONSHIP");
        public final static Property IdentityName = new Property(14, String.class, "identityName", false, "IDENTITY_NAME");
        public final static Property NetPhoneUserId = new Property(15, String.class, "netPhoneUserId", false, "NET_PHONE_USER_ID");
        public final static Property NetPhoneSwitcher = new Property(16, int.class, "netPhoneSwitcher", false, "NET_PHONE_SWITCHER");
        public final static Property MeetUserId = new Property(17, String.class, "meetUserId", false, "MEET_USER_ID");
        public final static Property MeetUserPwd = new Property(18, String.class, "meetUserPwd", false, "MEET_USER_PWD");
        public final static Property MeetSwitcher = new Property(19, int.class, "meetSwitcher", false, "MEET_SWITCHER");
        public final static Property PriorityIdName = new Property(20, String.class, "priorityIdName", false, "PRIORITY_ID_NAME");
    }


    public OrgMemberDao(DaoConfig config) {
        super(config);
    }
    
    public OrgMemberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS, so running it on a
        // database that already has the table does nothing instead of raising an SQLite error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite, "_id" declared INTEGER PRIMARY KEY is the rowid alias, so storing NULL there
        // on insert makes SQLite pick the next id. Columns backed by Java primitives are NOT NULL,
        // while TEXT columns accept NULL to match nullable Strings.
        db.execSQL("CREATE TABLE " + constraint + "\"ORG_MEMBER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MEMBER_ID\" INTEGER NOT NULL ," + // 1: memberId
                "\"ORG_ID\" INTEGER NOT NULL ," + // 2: orgId
                "\"PROFILE_ID\" INTEGER NOT NULL ," + // 3: profileId
                "\"JID\" TEXT," + // 4: jid
                "\"REMARK_NAME\" TEXT," + // 5: remarkName
                "\"EMAIL\" TEXT," + // 6: email
                "\"PHONE_NUM\" TEXT," + // 7: phoneNum
                "\"CALL_PHONE\" TEXT," + // 8: callPhone
                "\"ANSWER_PHONE\" TEXT," + // 9: answerPhone
                "\"NO\" INTEGER NOT NULL ," + // 10: no
                "\"JOIN_TYPE\" INTEGER NOT NULL ," + // 11: joinType
                "\"CHILDREN_NAME\" TEXT," + // 12: childrenName
                "\"CHILD_RELATIONSHIP\" TEXT," + // 13: childRelationship
                "\"IDENTITY_NAME\" TEXT," + // 14: identityName
                "\"NET_PHONE_USER_ID\" TEXT," + // 15: netPhoneUserId
                "\"NET_PHONE_SWITCHER\" INTEGER NOT NULL ," + // 16: netPhoneSwitcher
                "\"MEET_USER_ID\" TEXT," + // 17: meetUserId
                "\"MEET_USER_PWD\" TEXT," + // 18: meetUserPwd
                "\"MEET_SWITCHER\" INTEGER NOT NULL ," + // 19: meetSwitcher
                "\"PRIORITY_ID_NAME\" TEXT );"); // 20: priorityIdName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, execSQL fails if the table is absent; with true it is a no-op in
        // that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ORG_MEMBER\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement: parameter n receives the property with ordinal n - 1,
     * so the order must match the column list the statement was built from.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, OrgMember entity) {
        // Clearing first matters because statements are reused from entity to entity. Without it,
        // a field that is null in this entity would keep the value bound for the previous one
        // instead of being stored as NULL.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 unbound, so it is NULL and SQLite assigns a new rowid.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Primitive fields are always bound, so an unset value of 0 is stored as 0, not NULL.
        stmt.bindLong(2, entity.getMemberId());
 
        stmt.bindLong(3, entity.getOrgId());
 
        stmt.bindLong(4, entity.getProfileId());
 
        // Every String field follows the same rule: bind it if non-null, otherwise leave the
        // cleared parameter as NULL. For example, jid "a" binds parameter 5, while a null jid
        // leaves parameter 5 NULL.
        String jid = entity.getJid();
        if (jid != null) {
            stmt.bindString(5, jid);
        }
 
        String remarkName = entity.getRemarkName();
        if (remarkName != null) {
            stmt.bindString(6, remarkName);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(7, email);
        }
 
        String phoneNum = entity.getPhoneNum();
        if (phoneNum != null) {
            stmt.bindString(8, phoneNum);
        }
 
        String callPhone = entity.getCallPhone();
        if (callPhone != null) {
            stmt.bindString(9, callPhone);
        }
 
        String answerPhone = entity.getAnswerPhone();
        if (answerPhone != null) {
            stmt.bindString(10, answerPhone);
        }
 
        // The int is widened to long for bindLong. Parameter 11 holds the property with ordinal
        // 10.
        stmt.bindLong(11, entity.getNo());
 
        stmt.bindLong(12, entity.getJoinType());
 
        String childrenName = entity.getChildrenName();
        if (childrenName != null) {
            stmt.bindString(13, childrenName);
        }
 
        String childRelationship = entity.getChildRelationship();
        if (childRelationship != null) {
            stmt.bindString(14, childRelationship);
        }
 
        String identityName = entity.getIdentityName();
        if (identityName != null) {
            stmt.bindString(15, identityName);
        }
 
        String netPhoneUserId = entity.getNetPhoneUserId();
        if (netPhoneUserId != null) {
            stmt.bindString(16, netPhoneUserId);
        }
 
        stmt.bindLong(17, entity.getNetPhoneSwitcher());
 
        String meetUserId = entity.getMeetUserId();
        if (meetUserId != null) {
            stmt.bindString(18, meetUserId);
        }
 
        String meetUserPwd = entity.getMeetUserPwd();
        if (meetUserPwd != null) {
            stmt.bindString(19, meetUserPwd);
        }
 
        stmt.bindLong(20, entity.getMeetSwitcher());
 
        // Parameter 21 is the last of the 21 columns, so a new column would take index 22 here and
        // in the other overload.
        String priorityIdName = entity.getPriorityIdName();
        if (priorityIdName != null) {
            stmt.bindString(21, priorityIdName);
        }
    }

    /**
     * Same mapping as the DatabaseStatement overload above, applied to Android's SQLiteStatement.
     * A change to one overload must be repeated in the other, or the two write paths will store
     * different columns.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, OrgMember entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        stmt.bindLong(2, entity.getMemberId());
 
        stmt.bindLong(3, entity.getOrgId());
 
        stmt.bindLong(4, entity.getProfileId());
 
        String jid = entity.getJid();
        if (jid != null) {
            stmt.bindString(5, jid);
        }
 
        String remarkName = entity.getRemarkName();
        if (remarkName != null) {
            stmt.bindString(6, remarkName);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(7, email);
        }
 
        String phoneNum = entity.getPhoneNum();
        if (phoneNum != null) {
            stmt.bindString(8, phoneNum);
        }
 
        String callPhone = entity.getCallPhone();
        if (callPhone != null) {
            stmt.bindString(9, callPhone);
        }
 
        String answerPhone = entity.getAnswerPhone();
        if (answerPhone != null) {
            stmt.bindString(10, answerPhone);
        }
 
        stmt.bindLong(11, entity.getNo());
 
        stmt.bindLong(12, entity.getJoinType());
 
        String childrenName = entity.getChildrenName();
        if (childrenName != null) {
            stmt.bindString(13, childrenName);
        }
 
        String childRelationship = entity.getChildRelationship();
        if (childRelationship != null) {
            stmt.bindString(14, childRelationship);
        }
 
        String identityName = entity.getIdentityName();
        if (identityName != null) {
            stmt.bindString(15, identityName);
        }
 
        String netPhoneUserId = entity.getNetPhoneUserId();
        if (netPhoneUserId != null) {
            stmt.bindString(16, netPhoneUserId);
        }
 
        stmt.bindLong(17, entity.getNetPhoneSwitcher());
 
        String meetUserId = entity.getMeetUserId();
        if (meetUserId != null) {
            stmt.bindString(18, meetUserId);
        }
 
        String meetUserPwd = entity.getMeetUserPwd();
        if (meetUserPwd != null) {
            stmt.bindString(19, meetUserPwd);
        }
 
        stmt.bindLong(20, entity.getMeetSwitcher());
 
        String priorityIdName = entity.getPriorityIdName();
        if (priorityIdName != null) {
            stmt.bindString(21, priorityIdName);
        }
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
     * Builds a new OrgMember from cursor columns offset through offset + 20, in property order.
     * With offset 0 it reads columns 0 to 20, and a larger offset reads the same layout further
     * along a wider row. Only the id and String columns are checked with isNull; primitive columns
     * are read directly because the table declares them NOT NULL.
     */
    @Override
    public OrgMember readEntity(Cursor cursor, int offset) {
        // Values are passed to the constructor by position, so their order must match both the
        // constructor's parameter list and the column order.
        OrgMember entity = new OrgMember( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // memberId
            cursor.getLong(offset + 2), // orgId
            cursor.getLong(offset + 3), // profileId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // jid
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // remarkName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // email
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // phoneNum
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // callPhone
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // answerPhone
            cursor.getInt(offset + 10), // no
            cursor.getInt(offset + 11), // joinType
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // childrenName
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // childRelationship
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // identityName
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // netPhoneUserId
            cursor.getInt(offset + 16), // netPhoneSwitcher
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // meetUserId
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // meetUserPwd
            cursor.getInt(offset + 19), // meetSwitcher
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20) // priorityIdName
        );
        return entity;
    }
     
    /**
     * Overwrites all 21 fields of an existing entity from the same column layout, so the caller
     * keeps its object reference. A field whose cell is NULL is set to null, not left as it was.
     */
    @Override
    public void readEntity(Cursor cursor, OrgMember entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMemberId(cursor.getLong(offset + 1));
        entity.setOrgId(cursor.getLong(offset + 2));
        entity.setProfileId(cursor.getLong(offset + 3));
        entity.setJid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRemarkName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setEmail(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPhoneNum(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCallPhone(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAnswerPhone(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setNo(cursor.getInt(offset + 10));
        entity.setJoinType(cursor.getInt(offset + 11));
        entity.setChildrenName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setChildRelationship(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setIdentityName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setNetPhoneUserId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setNetPhoneSwitcher(cursor.getInt(offset + 16));
        entity.setMeetUserId(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setMeetUserPwd(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setMeetSwitcher(cursor.getInt(offset + 19));
        entity.setPriorityIdName(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
     }
    
    /**
     * Receives the rowid SQLite returned for the insert; because _id is the rowid alias, that
     * value is the new key, so it is stored in the entity and returned to the base class.
     */
    @Override
    protected final Long updateKeyAfterInsert(OrgMember entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Returns null both for a null entity and for one with no id yet, so the result alone does not
     * tell those cases apart.
     */
    @Override
    public Long getKey(OrgMember entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this dereferences the entity, so a null argument throws NullPointerException.
     * A false result means the entity has no id yet.
     */
    @Override
    public boolean hasKey(OrgMember entity) {
        return entity.getId() != null;
    }

    /**
     * Returns true to the base class; the setters used by the in-place readEntity and by
     * updateKeyAfterInsert show that OrgMember fields can change after construction.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

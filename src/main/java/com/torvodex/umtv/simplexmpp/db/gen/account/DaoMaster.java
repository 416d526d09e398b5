/*
 * Sets up the greenDAO database for schema version 37 and opens sessions on it. createAllTables
 * and dropAllTables call createTable and dropTable on the same 36 DAOs in one fixed order. The
 * constructor registers those same DAO classes so that the base class builds a configuration for
 * each. OpenHelper creates every table when a database is new, and DevOpenHelper answers any
 * version change by dropping every table and creating it again, which discards the stored rows.
 * Sessions receive the registered configurations, so a DaoMaster must be constructed before
 * newSession is called.
 */
package com.torvodex.umtv.simplexmpp.db.gen.account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 37): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the open helper, which compares it with the version stored in the database,
     * and to the base class; raising it makes the next open call onUpgrade.
     */
    public static final int SCHEMA_VERSION = 37;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // A DAO added to the schema needs a line here, in dropAllTables and in the constructor, or
        // its table or its configuration will be missing.
        ADConfigDao.createTable(db, ifNotExists);
        ChatInfoDao.createTable(db, ifNotExists);
        ChatMsgDao.createTable(db, ifNotExists);
        CircleMessageDao.createTable(db, ifNotExists);
        CloudFileDao.createTable(db, ifNotExists);
        DepartmentInfoDao.createTable(db, ifNotExists);
        EtagDao.createTable(db, ifNotExists);
        FriendBeanDao.createTable(db, ifNotExists);
        GroupInfoDao.createTable(db, ifNotExists);
        GroupMemberDao.createTable(db, ifNotExists);
        HelperMsgDao.createTable(db, ifNotExists);
        InvoiceDao.createTable(db, ifNotExists);
        LocalFileDao.createTable(db, ifNotExists);
        MoosClassInfoDao.createTable(db, ifNotExists);
        MoosMemberInfoDao.createTable(db, ifNotExists);
        MoosSchoolInfoDao.createTable(db, ifNotExists);
        OperationRecordDao.createTable(db, ifNotExists);
        OrderItemsDao.createTable(db, ifNotExists);
        OrgInfoDao.createTable(db, ifNotExists);
        OrgMembDeptDao.createTable(db, ifNotExists);
        OrgMemberDao.createTable(db, ifNotExists);
        PersonInfoDao.createTable(db, ifNotExists);
        PhoneContactDao.createTable(db, ifNotExists);
        PhoneContactRelationDao.createTable(db, ifNotExists);
        PresenceStateDao.createTable(db, ifNotExists);
        ReliableNoticeDao.createTable(db, ifNotExists);
        ReliableNoticeInfoDao.createTable(db, ifNotExists);
        ServiceConfigDao.createTable(db, ifNotExists);
        ServiceMsgDao.createTable(db, ifNotExists);
        SystemMsgDao.createTable(db, ifNotExists);
        UserInfoDao.createTable(db, ifNotExists);
        ValidCodeEntityDao.createTable(db, ifNotExists);
        WorkLineDao.createTable(db, ifNotExists);
        WorkLineCommentDao.createTable(db, ifNotExists);
        WorkLineDetailDao.createTable(db, ifNotExists);
        WorkLineLikeDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists true, a table that an older database never had is skipped instead of
        // raising an error.
        ADConfigDao.dropTable(db, ifExists);
        ChatInfoDao.dropTable(db, ifExists);
        ChatMsgDao.dropTable(db, ifExists);
        CircleMessageDao.dropTable(db, ifExists);
        CloudFileDao.dropTable(db, ifExists);
        DepartmentInfoDao.dropTable(db, ifExists);
        EtagDao.dropTable(db, ifExists);
        FriendBeanDao.dropTable(db, ifExists);
        GroupInfoDao.dropTable(db, ifExists);
        GroupMemberDao.dropTable(db, ifExists);
        HelperMsgDao.dropTable(db, ifExists);
        InvoiceDao.dropTable(db, ifExists);
        LocalFileDao.dropTable(db, ifExists);
        MoosClassInfoDao.dropTable(db, ifExists);
        MoosMemberInfoDao.dropTable(db, ifExists);
        MoosSchoolInfoDao.dropTable(db, ifExists);
        OperationRecordDao.dropTable(db, ifExists);
        OrderItemsDao.dropTable(db, ifExists);
        OrgInfoDao.dropTable(db, ifExists);
        OrgMembDeptDao.dropTable(db, ifExists);
        OrgMemberDao.dropTable(db, ifExists);
        PersonInfoDao.dropTable(db, ifExists);
        PhoneContactDao.dropTable(db, ifExists);
        PhoneContactRelationDao.dropTable(db, ifExists);
        PresenceStateDao.dropTable(db, ifExists);
        ReliableNoticeDao.dropTable(db, ifExists);
        ReliableNoticeInfoDao.dropTable(db, ifExists);
        ServiceConfigDao.dropTable(db, ifExists);
        ServiceMsgDao.dropTable(db, ifExists);
        SystemMsgDao.dropTable(db, ifExists);
        UserInfoDao.dropTable(db, ifExists);
        ValidCodeEntityDao.dropTable(db, ifExists);
        WorkLineDao.dropTable(db, ifExists);
        WorkLineCommentDao.dropTable(db, ifExists);
        WorkLineDetailDao.dropTable(db, ifExists);
        WorkLineLikeDao.dropTable(db, ifExists);
    }

    /** Opens the database with a {@link DevOpenHelper} and starts a new session. */
    public static DaoSession newDevSession(Context context, String name) {
        // getWritableDb opens or creates the named database and runs onCreate or onUpgrade as
        // needed before the master and session are built on it.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }
    
    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        /**
         * Forwards to OpenHelper, which fixes the version at SCHEMA_VERSION.
         */
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Example: a database at version 36 opened by this code gives oldVersion 36 and
            // newVersion 37; every table is then dropped and recreated, and all saved rows are
            // lost.
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            // Rebuilds the full current schema right after the drop, reusing the creation path of
            // a new database.
            onCreate(db);
        }
    }
    
    /**
     * OpenHelper itself does not override onUpgrade, so subclasses such as DevOpenHelper supply
     * the upgrade behaviour.
     */
    public abstract static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            // Every helper built from this class opens the database at SCHEMA_VERSION.
            super(context, name, SCHEMA_VERSION);
        }
        
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }
        
        @Override
        public void onCreate(Database db) {
            // Runs only for a database that has no stored version yet, that is, a newly created
            // one.
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because a new database holds no tables; if one already existed,
            // its CREATE would fail.
            createAllTables(db, false);
        }
    }
    
    public DaoMaster(SQLiteDatabase db) {
        // Wraps the raw Android database in greenDAO's Database interface so that both
        // constructors share one path.
        this(new StandardDatabase(db));
    }
    
    public DaoMaster(Database db) {
        // The base class keeps db and records in daoConfigMap a configuration for each class
        // registered below.
        super(db, SCHEMA_VERSION);
        registerDaoClass(ADConfigDao.class);
        registerDaoClass(ChatInfoDao.class);
        registerDaoClass(ChatMsgDao.class);
        registerDaoClass(CircleMessageDao.class);
        registerDaoClass(CloudFileDao.class);
        registerDaoClass(DepartmentInfoDao.class);
        registerDaoClass(EtagDao.class);
        registerDaoClass(FriendBeanDao.class);
        registerDaoClass(GroupInfoDao.class);
        registerDaoClass(GroupMemberDao.class);
        registerDaoClass(HelperMsgDao.class);
        registerDaoClass(InvoiceDao.class);
        registerDaoClass(LocalFileDao.class);
        registerDaoClass(MoosClassInfoDao.class);
        registerDaoClass(MoosMemberInfoDao.class);
        registerDaoClass(MoosSchoolInfoDao.class);
        registerDaoClass(OperationRecordDao.class);
        registerDaoClass(OrderItemsDao.class);
        registerDaoClass(OrgInfoDao.class);
        registerDaoClass(OrgMembDeptDao.class);
        registerDaoClass(OrgMemberDao.class);
        registerDaoClass(PersonInfoDao.class);
        registerDaoClass(PhoneContactDao.class);
        registerDaoClass(PhoneContactRelationDao.class);
        registerDaoClass(PresenceStateDao.class);
        registerDaoClass(ReliableNoticeDao.class);
        registerDaoClass(ReliableNoticeInfoDao.class);
        registerDaoClass(ServiceConfigDao.class);
        registerDaoClass(ServiceMsgDao.class);
        registerDaoClass(SystemMsgDao.class);
        registerDaoClass(UserInfoDao.class);
        registerDaoClass(ValidCodeEntityDao.class);
        registerDaoClass(WorkLineDao.class);
        registerDaoClass(WorkLineCommentDao.class);
        registerDaoClass(WorkLineDetailDao.class);
        registerDaoClass(WorkLineLikeDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // The Session identity scope caches entities by key within the session, so loading the
        // same row twice returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller pick the identity scope, for example IdentityScopeType.None to turn the
        // cache off.
        return new DaoSession(db, type, daoConfigMap);
    }
    
}

/*
 * Manages the account-level greenDAO database: it creates or drops every entity table, registers
 * each DAO class, and hands out sessions that share one database handle. The constructor fills the
 * inherited daoConfigMap with one config per registered DAO class, and each new DaoSession is
 * built from that map. OpenHelper builds the schema on first open by calling createAllTables, and
 * DevOpenHelper handles any version change by calling dropAllTables and then onCreate.
 * AccountDetailDao and AccountInfoDao come from the common package but are managed here alongside
 * this package's DAOs.
 */
package com.torvodex.umtv.simplexmpp.db.account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torvodex.umtv.simplexmpp.db.common.AccountDetailDao;
import com.torvodex.umtv.simplexmpp.db.common.AccountInfoDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Given to both the DaoMaster and the open helpers; when a database's stored version is lower
     * than this value, opening it runs onUpgrade, which in DevOpenHelper erases every row.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // A new entity must be added in three places: here, in dropAllTables and in the
        // constructor's registration list. The three lists name the same DAO classes in the same
        // order.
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
        // These two DAOs are imported from the common package, so their table definitions live
        // outside this package.
        AccountDetailDao.createTable(db, ifNotExists);
        AccountInfoDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // DevOpenHelper calls this with ifExists true, so tables that are missing from an older
        // schema are skipped instead of stopping the drop.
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
        AccountDetailDao.dropTable(db, ifExists);
        AccountInfoDao.dropTable(db, ifExists);
    }
    
    /**
     * WARNING: Drops all table on Upgrade! Use only during development.
     * Convenience method using a {@link DevOpenHelper}.
     */
    public static DaoSession newDevSession(Context context, String name) {
        // getWritableDb runs onCreate on a new file, or onUpgrade when the stored version is below
        // SCHEMA_VERSION, so the tables exist before the session is built.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    /**
     * Wraps a raw Android SQLiteDatabase in greenDAO's StandardDatabase adapter, then delegates to
     * the Database constructor below.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // super keeps db and the schema version; each registerDaoClass call below adds a DaoConfig
        // to daoConfigMap. A DAO class missing from this list cannot be used through sessions made
        // here.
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
        registerDaoClass(AccountDetailDao.class);
        registerDaoClass(AccountInfoDao.class);
    }

    public DaoSession newSession() {
        // Session scope caches entities by key inside one session, so two loads of the same row
        // return the same object. Each call gives a new session with its own cache, while all
        // sessions share the same db.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * Lets the caller choose the identity scope; for example, IdentityScopeType.None turns off the
     * per-session entity cache.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Fixes the helper's version to SCHEMA_VERSION and supplies table creation, leaving upgrade
     * behaviour to subclasses such as DevOpenHelper.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        /**
         * The factory is passed through to the helper so cursors can be made by a custom
         * CursorFactory.
         */
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Runs only when the database file is new, so ifNotExists is false and any table that
            // already exists raises an SQL error.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        /**
         * Opens with the default cursor factory.
         */
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Example: a file stored at version 1 opened with SCHEMA_VERSION 2 calls onUpgrade(db,
            // 1, 2), which drops all the tables and rebuilds them empty.
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            // The drop must come first, because onCreate creates tables with ifNotExists false and
            // would fail on tables that still exist.
            onCreate(db);
        }
    }

}

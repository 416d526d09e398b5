/*
 * Manages the per-account greenDAO database as a singleton created through newInstance. It opens
 * the database named after the current account's profile id and hands out sessions on it. The
 * constructor subscribes to LoginManager, so a logout, or a disconnect with error code 1, runs
 * init(). init() calls init() on each account DAO singleton and then drops the shared open helper,
 * master and session, so the next request opens a database for whichever account is then current.
 * clearAllDaoImp deletes the rows of the account tables through the same DAO singletons. The open
 * helper and both session fields are static and shared by all callers.
 */
package com.torvodex.umtv.simplexmpp.db;

import android.content.Context;

import com.torvodex.umtv.simplexmpp.db.common.AccountInfo;
import com.torvodex.umtv.simplexmpp.db.gen.account.DaoMaster;
import com.torvodex.umtv.simplexmpp.db.gen.account.DaoSession;
import com.torvodex.umtv.simplexmpp.db.impl.ADConfigDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.AccountInfoDaoImpl;
import com.torvodex.umtv.simplexmpp.db.impl.ChatInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.ChatMsgDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.CircleMessageDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.CloudFileDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.DepartmentInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.EtagDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.FriendBeanDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.GroupInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.GroupMemberDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.HelperMsgDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.InvoiceDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.LocalFileDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.MoosClassInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.MoosMembInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.MoosSchoolInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.OperationRecordDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.OrderItemsDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.OrgInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.OrgMembDeptDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.OrgMemberDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PhoneContactDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PhoneContactRelationDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PresenceStateDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.RelNoticeInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.ReliableNoticeDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.ServiceConfigDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.SystemMsgDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.UserInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.WorkLineCommentDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.WorkLineDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.WorkLineLikeDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.LoginManager;

/**
 * 描述：所有需要登录之后才可用的DB，退出登录或者被顶替离线的时候调用init()
 * <p>
 * 需要删除数据库的时候用clearAllDaoImp(Context)
 */
public class AccountDBManager {
    private Context context;

    private static AccountDBManager mInstance = null;

    /**
     * Public and static; getAccountDaoSession passes them in as the existing master and session,
     * and init() sets both back to null.
     */
    public static DaoMaster accountDaoMaster;
    public static DaoSession accountDaoSession;

    /**
     * Created lazily on the first getDaoMaster call after init(). While it is non-null it is
     * reused, so the database name stays the profile id from that first call until the next
     * init().
     */
    private static DaoMaster.DevOpenHelper openHelper;

    private AccountDBManager(Context context) {
        this.context = context;
        // Registered only once, because the constructor runs only on the first newInstance call.
        LoginManager.getInstance().addLoginStatusListeners(new LoginManager.LoginStatusListener() {
            @Override
            public void onConnected() {

            }

            @Override
            public void onLoginFailed(LoginManager.LoginError loginError, String msg) {
                // 登录失败，无操作
            }

            @Override
            public void onLoginSuccess(int platform) {
            }

            @Override
            public void onDisconnect(int error) {
                // Only error code 1 resets the databases; any other disconnect code leaves the
                // current helper and sessions in place.
                if (error == 1) {
                    AccountDBManager.init();
                }
            }

            @Override
            public void onLogout(String username) {
                AccountDBManager.init();
            }
        });
    }

    /**
     * The Context is stored only on the first call; contexts passed on later calls are ignored.
     */
    public static synchronized AccountDBManager newInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AccountDBManager(context);
        }
        return mInstance;
    }

    public static void init() {
        // Runs outside the class lock. Only the three field resets below take that lock, the same
        // one getDaoMaster holds while creating the helper, so a reset never lands between
        // creating the helper and opening its database.
        initAllDaoImp();
        synchronized (AccountDBManager.class) {
            // The old helper is dropped, not closed: DAOs handed out before (NotifySettingManager's,
            // ChatNotificationManager's until it stops) still read and write through its database.
            openHelper = null;
            accountDaoMaster = null;
            accountDaoSession = null;
        }
    }

    /**
     * Must list the same DAO classes as clearAllDaoImp. A DAO added to only one of the two lists
     * is either not reset on logout or not cleared.
     */
    public static void initAllDaoImp() {
        ADConfigDaoImp.init();
        ChatInfoDaoImp.init();
        ChatMsgDaoImp.init();
        CircleMessageDaoImp.init();
        CloudFileDaoImp.init();
        DepartmentInfoDaoImp.init();
        EtagDaoImp.init();
        FriendBeanDaoImp.init();
        GroupInfoDaoImp.init();
        GroupMemberDaoImp.init();
        HelperMsgDaoImp.init();
        InvoiceDaoImp.init();
        LocalFileDaoImp.init();
        MoosSchoolInfoDaoImp.init();
        MoosClassInfoDaoImp.init();
        MoosMembInfoDaoImp.init();
        OperationRecordDaoImp.init();
        OrderItemsDaoImp.init();
        OrgInfoDaoImp.init();
        OrgMembDeptDaoImp.init();
        OrgMemberDaoImp.init();
        PersonInfoDaoImp.init();
        PhoneContactDaoImp.init();
        PhoneContactRelationDaoImp.init();
        PresenceStateDaoImp.init();
        ReliableNoticeDaoImp.init();
        RelNoticeInfoDaoImp.init();
        ServiceConfigDaoImp.init();
        SystemMsgDaoImp.init();
        UserInfoDaoImp.init();
        WorkLineDaoImp.init();
        WorkLineLikeDaoImp.init();
        WorkLineCommentDaoImp.init();
    }

    /**
     * All deletes share one try block, so an UnloginException or AccountException thrown by any
     * call skips the remaining deletes. The exception is only printed, never passed on to the
     * caller.
     */
    public static void clearAllDaoImp(Context context) {
        try {
            ADConfigDaoImp.getInstance(context).deleteAll();
            ChatInfoDaoImp.getInstance(context).deleteAll();
            ChatMsgDaoImp.getInstance(context).deleteAll();
            CloudFileDaoImp.getInstance(context).deleteAll();
            DepartmentInfoDaoImp.getInstance(context).deleteAll();
            EtagDaoImp.getInstance(context).deleteAll();
            FriendBeanDaoImp.getInstance(context).deleteAll();
            GroupInfoDaoImp.getInstance(context).deleteAll();
            GroupMemberDaoImp.getInstance(context).deleteAll();
            HelperMsgDaoImp.getInstance(context).deleteAll();
            LocalFileDaoImp.getInstance(context).deleteAll();
            OperationRecordDaoImp.getInstance(context).deleteAll();
            OrgInfoDaoImp.getInstance(context).deleteAll();
            OrgMembDeptDaoImp.getInstance(context).deleteAll();
            OrgMemberDaoImp.getInstance(context).deleteAll();
            PersonInfoDaoImp.getInstance(context).deleteAll();
            PhoneContactDaoImp.getInstance(context).deleteAll();
            PhoneContactRelationDaoImp.getInstance(context).deleteAll();
            PresenceStateDaoImp.getInstance(context).deleteAll();
            ReliableNoticeDaoImp.getInstance(context).deleteAll();
            RelNoticeInfoDaoImp.getInstance(context).deleteAll();
            ServiceConfigDaoImp.getInstance(context).deleteAll();
            SystemMsgDaoImp.getInstance(context).deleteAll();
            UserInfoDaoImp.getInstance(context).deleteAll();
            WorkLineDaoImp.getInstance(context).deleteAll();
            WorkLineLikeDaoImp.getInstance(context).deleteAll();
            WorkLineCommentDaoImp.getInstance(context).deleteAll();
            CircleMessageDaoImp.getInstance(context).deleteAll();
            InvoiceDaoImp.getInstance(context).deleteAll();
            OrderItemsDaoImp.getInstance(context).deleteAll();
            MoosSchoolInfoDaoImp.getInstance(context).deleteAll();
            MoosClassInfoDaoImp.getInstance(context).deleteAll();
            MoosMembInfoDaoImp.getInstance(context).deleteAll();

        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the given master unchanged when it is non-null. Otherwise it opens the helper's
     * writable database, first creating the helper if init() has cleared it. The new master is
     * only returned, not stored in accountDaoMaster.
     */
    private synchronized DaoMaster getDaoMaster(Context context, String profileId, DaoMaster daoMaster) {
        if (daoMaster == null) {
            synchronized (AccountDBManager.class) {
                if (openHelper == null) {
                    openHelper = new DaoMaster.DevOpenHelper(context, profileId, null);
                }
                // getWritableDatabase() may create or upgrade the database file, so the first call
                // after init() does disk work while holding both the instance lock and the class
                // lock.
                daoMaster = new DaoMaster(openHelper.getWritableDatabase());
            }
        }

        return daoMaster;

    }

    /**
     * The parameters are local copies, so assigning dao or session here does not change the static
     * fields passed in. A non-null session is returned as is; otherwise a master is obtained if
     * needed and a new session is opened on it.
     */
    private synchronized DaoSession getDaoSession(Context context, DaoMaster dao, DaoSession session, String profileId) {
        if (session == null) {
            if (dao == null) {
                dao = getDaoMaster(context, profileId, dao);
            }
            if (dao != null) {
                session = dao.newSession();
            }
        }
        return session;
    }

    /**
     * Looks up the current account first, so any UnloginException or AccountException from that
     * lookup propagates before a database is opened. The account's profile id names the database
     * only when the helper has to be created.
     */
    public synchronized DaoSession getAccountDaoSession(Context context) throws UnloginException, AccountException {
        AccountInfo info = AccountInfoDaoImpl.getInstance(context).getCurrentAccount();


        return getDaoSession(context, accountDaoMaster, accountDaoSession, info.getProfileId());
    }

}

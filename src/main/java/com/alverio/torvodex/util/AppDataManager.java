/*
 * Groups the app-wide setup and teardown steps of an account session: initialising every DAO
 * singleton, wiping their tables, starting the chat managers, writing default preferences, and
 * resetting the static caches and login flags held by the application and its screens. All methods
 * are static and keep no state of their own. They act on singletons and static fields of other
 * classes, so every effect is global. Order matters in initManagers, where the general manager is
 * initialised before its connection is handed to the other managers.
 */
package com.alverio.torvodex.util;

import android.content.Context;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.dao.imp.MultiDaoImp;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.protocol.origin.imp.GroupChatsManager;
import com.alverio.torvodex.protocol.origin.imp.HelperChatManager;
import com.alverio.torvodex.protocol.origin.imp.P2PChatManager;
import com.alverio.torvodex.view.activity.workline.WorkMessageActivity;
import com.alverio.torvodex.view.fragment.ContactListFragment;
import com.alverio.torvodex.view.fragment.GroupFragment;
import com.alverio.torvodex.view.fragment.MsgFragment;
import com.alverio.torvodex.view.fragment.PhoneContactFragment;
import com.torvodex.umtv.simplexmpp.db.AccountDBManager;
import com.torvodex.umtv.simplexmpp.db.impl.ADConfigDaoImp;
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

public class AppDataManager {

    /**
     * Calls the static init of each DAO class in turn. A new DAO class needs a line here and
     * usually a matching deleteAll in clearAllDaos. MultiDaoImp appears only here and not in
     * clearAllDaos.
     */
    public static void initAllDaos() {
        ADConfigDaoImp.init();
        ChatInfoDaoImp.init();
        ChatMsgDaoImp.init();
        CloudFileDaoImp.init();
        DepartmentInfoDaoImp.init();
        EtagDaoImp.init();
        FriendBeanDaoImp.init();
        GroupInfoDaoImp.init();
        GroupMemberDaoImp.init();
        HelperMsgDaoImp.init();
        LocalFileDaoImp.init();
        MultiDaoImp.init();
        OperationRecordDaoImp.init();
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

        CircleMessageDaoImp.init();
        InvoiceDaoImp.init();
        OrderItemsDaoImp.init();

        MoosSchoolInfoDaoImp.init();
        MoosClassInfoDaoImp.init();
        MoosMembInfoDaoImp.init();
    }

    public static void clearAllDaos(Context context) {
        // Deletes every row of each DAO's table, one DAO after another, using the given context to
        // get each instance. Either caught exception ends the whole sequence. For example, if the
        // fourth lookup throws, the first three tables are already empty, the rest keep their
        // rows, and only a stack trace is printed.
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
     * Starts the protocol managers. GeneralManager is initialised first because HelperChatManager
     * and GroupChatsManager each receive its connection right after; moving those calls earlier
     * would hand them the connection from before init. ChatMsgUtil.resetDaos runs last, once the
     * managers exist.
     */
    public static void initManagers() {
        GeneralManager.getInstance().init();
        P2PChatManager.init();
        HelperChatManager.init(GeneralManager.getInstance().getConnection());
        GroupChatsManager.init(GeneralManager.getInstance().getConnection());
        ChatMsgUtil.resetDaos();
    }

    /**
     * Writes default values into the preference file named star_prefsname, overwriting whatever
     * was stored under these keys. The work-line counters go back to 0.
     */
    public static void saveDefaultPrefs(Context context) {
        PrefsUtil.put(context, "jkey_app_cut_orginfo", "", "star_prefsname");
        /* 工作圈未读消息数 */
        PrefsUtil.put(context, "jkey_workline_msg_unread", 0, "star_prefsname");

        PrefsUtil.put(context, "jkey_workline_new_work_msg", 0, "star_prefsname");

        // Sets the first-login flag back to true.
        PrefsUtil.put(context, "jkey_frist_login_app", true, "star_prefsname");

        /* 联系人的最后一个索引 */
        PrefsUtil.put(context, "jkey_contact_lastanchor", "0", "star_prefsname");
        /* 手机联系人的最后一个索引 */
        PrefsUtil.put(context, "jkey_phone_contact_lastanchor", "0", "star_prefsname");
        /* 亲友的最后一个索引 */
        PrefsUtil.put(context, "jkey_friendbean_lastanchor", "0", "star_prefsname");

        // The next-anchor key is reset to the same string 0 as the three last-anchor keys above.
        // All four anchors are stored as strings, so code reading them must read a string, not an
        // int.
        PrefsUtil.put(context, "jkey_contact_nextanchor", "0", "star_prefsname");

    }

    /**
     * Resets session state held in static fields across the app. The contact, group, person,
     * work-line and phone-contact collections are cleared in place rather than replaced, so those
     * fields must already be non-null. Only orgList is checked for null.
     */
    public static void clearSessionData() {
        /* 销毁组织架构类 */
        if (MainApplication.orgList != null) {
            MainApplication.orgList.clear();
        }
        /* 销毁通讯录类 */
        /** 联系人集合 */
        ContactListFragment.friendBeans.clear();
        GroupFragment.groupInfos.clear();
        // currentPerson is set to null after the person cache is emptied, so any code that reads
        // it afterwards must handle null.
        MainApplication.personCache.clear();
        MainApplication.currentPerson = null;

        ContactListFragment.contactBeans.clear();
        /* 消息列表的 handler 属于已销毁的页面 */
        MsgFragment.handler = null;

        AccountDBManager.init();
        // worklineMsgBeanList is another static list owned by a screen. It is emptied so the next
        // session starts without the previous work-line messages.
        WorkMessageActivity.worklineMsgBeanList.clear();

        PhoneContactFragment.phoneContacts.clear();
        /* 初始化配置 */
        AccountLoginUtil.loggedIn = false;
        AccountLoginUtil.profileReady = false;
        MainApplication.isDebugMode = false;
        MainApplication.loginStatus = null;
    }
}

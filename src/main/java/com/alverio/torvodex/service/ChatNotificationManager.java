/*
 * Runs as a started Android service that turns database change broadcasts into status-bar
 * notifications, one per conversation. Seven receivers registered in onCreate pass lists of new,
 * deleted and modified rows to synchronized update methods. Chat messages, reliable notices and
 * system messages add, refresh or cancel entries, while person, friend, user and group changes
 * only update or drop entries already listed. The entries live in a concurrent map keyed by
 * conversation id, and each update ends in refreshNotifications, which rebuilds the listed entries
 * and posts them with a tap target chosen from the conversation type. A static counter hands out
 * notification ids, and a static flag mutes sound and vibration for three seconds after an alert.
 */
package com.alverio.torvodex.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.entity.NotificationEntity;
import com.alverio.torvodex.receiver.ChatMsgNoticeReceiver;
import com.alverio.torvodex.receiver.FriendBeanNoticeReceiver;
import com.alverio.torvodex.receiver.GrpInfoNoticeReceiver;
import com.alverio.torvodex.receiver.PersInfoNoticeReceiver;
import com.alverio.torvodex.receiver.ReliableNoticeReceiver;
import com.alverio.torvodex.receiver.SystemMsgReceiver;
import com.alverio.torvodex.receiver.UserInfoNoticeReceiver;
import com.alverio.torvodex.util.NotifySettingManager;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.meeting.MeetingSessionHelper;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.PersonInfoLoader;
import com.alverio.torvodex.view.activity.ChatActivity;
import com.alverio.torvodex.view.activity.ChatVoiceToStudentActivity;
import com.alverio.torvodex.view.activity.IndexActivity;
import com.alverio.torvodex.view.activity.ReliableNoticeActivity;
import com.alverio.torvodex.view.activity.WatchSysMsgActivity;
import com.alverio.torvodex.view.activity.WelcomeActivity;
import com.alverio.torvodex.view.activity.meeting.MeetingNoticeInToActivity;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.FriendBean;
import com.torvodex.umtv.simplexmpp.db.account.GroupInfo;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.ReliableNotice;
import com.torvodex.umtv.simplexmpp.db.account.SystemMsg;
import com.torvodex.umtv.simplexmpp.db.account.UserInfo;
import com.torvodex.umtv.simplexmpp.db.impl.ChatMsgDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.ReliableNoticeDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.SystemMsgDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;

import java.text.ParseException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * 消息通知服务类。消息来源于多种。
 */
public class ChatNotificationManager extends Service {
    Logger logger = Logger.getLogger(ChatNotificationManager.class);

    /**
     * The running service once onCreate has run; before that, a holder that can only start the
     * service (init) and cancel the app's notifications (cancelAll2).
     */
    private static ChatNotificationManager instance;

    /**
     * Creates the holder lazily under the class lock. Once the system has run onCreate on the real
     * service, the field points at that service and every later call returns it instead.
     */
    public static synchronized ChatNotificationManager getInstance() {
        if (instance == null) {
            // An object built with new is never started or attached by the system, so onCreate
            // does not run on it. Its notificationEntities stays null and it has no usable context
            // of its own, which is why init works through the caller's context and cancelAll2
            // through the application context.
            instance = new ChatNotificationManager();
        }
        return instance;
    }

    /**
     * Called after each login: starts the service, which listens for new messages, notices and
     * system messages and posts their notifications.
     */
    public void init(Context context) {
        // If the service is already running, startService does not run onCreate again. Repeated
        // logins therefore neither register the receivers twice nor replace the map; only
        // onStartCommand is called again.
        context.startService(new Intent(context, ChatNotificationManager.class));
    }

    /**
     * Cancels every notification of the app and forgets the listed conversations (logout, forced
     * offline).
     */
    public void cancelAll2() {
        // The null check covers the holder from getInstance, whose map is never created. On the
        // running service the map is emptied, so later refreshes have nothing to repost until a
        // new message adds an entry.
        if (notificationEntities != null) {
            notificationEntities.clear();
        }
        // The application context is used rather than this, because this may be the unattached
        // holder, and a context wrapper without a base context cannot return system services.
        Context context = MainApplication.getAppContext();
        if (context != null) {
            NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            if (manager != null) {
                // cancelAll removes every notification this app has posted, whether or not the map
                // still lists it.
                manager.cancelAll();
            }
        }
    }

    /**
     * Null until onCreate runs. A message with what 0 and a ChatEntity in obj cancels that
     * conversation's notification, and what 1 cancels them all. Because it is static, other code
     * reaches it without holding the service instance.
     */
    public static Handler uiHandler;
    /**
     * Maps a conversation id to its NotificationEntity, which holds the latest summary ChatEntity,
     * the notification id and whether the next post may alert. A ConcurrentHashMap lets the update
     * methods remove keys while iterating its keySet and lets the handler change it concurrently.
     */
    Map<String, NotificationEntity> notificationEntities;

    private BroadcastReceiver persInfoReceiver;// 组织成员信息有更新的时候

    private BroadcastReceiver friendBeanReceiver;// 联系人有更新的时候

    private BroadcastReceiver userInfoReceiver;// 用户信息有更新的时候

    private BroadcastReceiver groupInfoReceiver;// 群组信息有更新的时候

    private BroadcastReceiver chatMsgReceiver;// 消息体有更新的时候

    private BroadcastReceiver reliableNoticeReceiver;// 可靠通知有更新的时候

    private BroadcastReceiver systemMsgReceiver;// 系统消息有更新的时候

    private ChatMsgDaoImp chatMsgDao;
    private ReliableNoticeDaoImp reliableNoticeDao;
    private SystemMsgDaoImp systemMsgDao;
    /**
     * Raised once for each entry added to the map and never reset, so the first entry since the
     * process started gets id 1. Chats, notices and system messages all draw from this one
     * sequence. Each value serves both as the notification id and as the PendingIntent request
     * code.
     */
    private static int notificationCounter = 0;
    /**
     * refreshNotifications adds sound or vibration only while this is true, clears it as soon as
     * it alerts, and resetSoundFlagTask sets it back.
     */
    public static boolean soundAllowed = true;

    // 提示音/振动之后的3秒内不再提示
    Runnable resetSoundFlagTask = new Runnable() {
        @Override
        public void run() {
            // refreshNotifications schedules this on ThreadPools.backgroundExecutor after an
            // alert. The flag is already false at that point, and setting it again only keeps it
            // false for the 3000 ms sleep. The finally block restores true even if the sleep is
            // interrupted.
            try {
                soundAllowed = false;
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                soundAllowed = true;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind. The service runs only through the startService
        // call in init.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From here getInstance returns this running service rather than the holder.
        instance = this;
        // The map must exist before registerReceivers, because any broadcast handled after
        // registration reads it.
        notificationEntities = new ConcurrentHashMap<String, NotificationEntity>();
        registerReceivers();
        // Each DAO is fetched separately. An UnloginException or AccountException is only printed
        // and leaves that DAO null, and each update method calls getInstance again before using
        // it, so a login that completes later still works.
        if (chatMsgDao == null) {
            try {
                chatMsgDao = ChatMsgDaoImp.getInstance(this);
            } catch (UnloginException e) {
                e.printStackTrace();
            } catch (AccountException e) {
                e.printStackTrace();
            }
        }
        if (reliableNoticeDao == null) {
            try {
                reliableNoticeDao = ReliableNoticeDaoImp.getInstance(this);
            } catch (UnloginException e) {
                e.printStackTrace();
            } catch (AccountException e) {
                e.printStackTrace();
            }
        }
        if (systemMsgDao == null) {
            try {
                systemMsgDao = SystemMsgDaoImp.getInstance(this);
            } catch (UnloginException e) {
                e.printStackTrace();
            } catch (AccountException e) {
                e.printStackTrace();
            }
        }
        // Created in onCreate, which runs on the main thread for a service, so the callback runs
        // on the main looper. It returns true for every message, including a null one or an
        // unknown what value, which marks them all as handled.
        uiHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (msg == null) {
                    return true;
                }
                switch (msg.what) {
                    // This case needs a ChatEntity in obj. Only a conversation listed in the map
                    // is removed and has its notification cancelled; an empty map, a null obj or
                    // an unlisted conversation leaves everything as it was.
                    case 0:// 取消通知
                        if (notificationEntities != null && notificationEntities.size() != 0) {
                            if (msg.obj != null) {
                                ChatEntity chatEntity = (ChatEntity) msg.obj;
                                NotificationEntity notificationEntity = notificationEntities.get(chatEntity.getConversationId());
                                if (notificationEntity != null) {
                                    notificationEntities.remove(chatEntity.getConversationId());
                                    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                    manager.cancel(notificationEntity.getNotificationId());
                                }
                            }
                        }
                        break;
                    case 1:// 取消所有通知
                        // Cancels all of the app's notifications and empties the map, but only
                        // when at least one entry is listed.
                        if (notificationEntities != null && notificationEntities.size() != 0) {
                            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            manager.cancelAll();
                            notificationEntities.clear();
                        }
                        break;
                }
                return true;
            }
        });

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keeps the default return value of Service, so restart behaviour after the process is
        // killed follows the platform default.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Receivers are removed first, so no further broadcast can add entries. The cancel-all
        // message is then queued on the main looper and runs after onDestroy returns, still
        // working on this service's map.
        unregisterReceivers();
        if (uiHandler != null) {
            Message message = new Message();
            message.what = 1;
            uiHandler.sendMessage(message);
        }
    }

    /**
     * 注册广播
     */
    private void registerReceivers() {
        // Each receiver is created only when its field is null. unregisterReceivers sets the
        // fields back to null, so a later onCreate builds fresh receivers instead of reusing
        // unregistered ones.
        if (groupInfoReceiver == null) {
            groupInfoReceiver = new GrpInfoNoticeReceiver() {
                @Override
                public void processData(List<GroupInfo> newInfos,
                                        List<GroupInfo> deleteInfos,
                                        List<GroupInfo> modifyInfos, boolean isComple) {
                    // Every receiver only forwards its lists to the matching update method. Those
                    // methods are synchronized on this service, so map changes caused by
                    // broadcasts never interleave with each other.
                    updateGroupInfos(newInfos, deleteInfos, modifyInfos, isComple);
                }
            };
        }
        if (chatMsgReceiver == null) {
            chatMsgReceiver = new ChatMsgNoticeReceiver() {
                @Override
                public void processData(List<ChatMsg> newInfos,
                                        List<ChatMsg> deleteInfos,
                                        List<ChatMsg> modifyInfos) {
                    updateChatMsgs(newInfos, deleteInfos, modifyInfos);
                }
            };
        }
        if (reliableNoticeReceiver == null) {
            reliableNoticeReceiver = new ReliableNoticeReceiver() {
                @Override
                public void processData(List<ReliableNotice> newInfos,
                                        List<ReliableNotice> deleteInfos,
                                        List<ReliableNotice> modifyInfos) {
                    updateReliableNotices(newInfos, deleteInfos, modifyInfos);
                }
            };
        }
        if (systemMsgReceiver == null) {
            systemMsgReceiver = new SystemMsgReceiver() {
                @Override
                public void processData(List<SystemMsg> newInfos,
                                        List<SystemMsg> deleteInfos,
                                        List<SystemMsg> modifyInfos) {
                    updateSystemMsgs(newInfos, deleteInfos, modifyInfos);
                }
            };
        }

        if (persInfoReceiver == null) {
            persInfoReceiver = new PersInfoNoticeReceiver() {
                @Override
                public void processData(List<PersonInfo> newInfos,
                                        List<PersonInfo> deleteInfos,
                                        List<PersonInfo> modifyInfos, boolean isComple) {
                    updatePersonInfos(newInfos, deleteInfos, modifyInfos, isComple);

                }

            };
        }
        if (userInfoReceiver == null) {
            userInfoReceiver = new UserInfoNoticeReceiver() {
                @Override
                public void processData(List<UserInfo> newInfos,
                                        List<UserInfo> deleteInfos,
                                        List<UserInfo> modifyInfos, boolean isComple) {
                    updateUserInfos(newInfos, deleteInfos, modifyInfos, isComple);

                }

            };
        }
        if (friendBeanReceiver == null) {
            friendBeanReceiver = new FriendBeanNoticeReceiver() {
                @Override
                public void processData(List<FriendBean> newInfos,
                                        List<FriendBean> deleteInfos,
                                        List<FriendBean> modifyInfos, boolean isComple) {
                    updateFriendBeans(newInfos, deleteInfos, modifyInfos, isComple);

                }

            };
        }

        // Registered without a Handler, so onReceive runs on the main thread. Each action string
        // pairs one receiver with one kind of database change.
        registerReceiver(persInfoReceiver, new IntentFilter(
                "com.alverio.torvodex.org_memb_sum_change"));
        registerReceiver(chatMsgReceiver, new IntentFilter(
                "com.alverio.torvodex.chat_msg_change"));
        registerReceiver(groupInfoReceiver, new IntentFilter(
                "com.alverio.torvodex.group_info_change"));
        registerReceiver(reliableNoticeReceiver, new IntentFilter(
                "com.alverio.torvodex.reliable_notice_change"));
        registerReceiver(systemMsgReceiver, new IntentFilter(
                "com.alverio.torvodex.system_msg_change"));
        registerReceiver(userInfoReceiver, new IntentFilter(
                "com.alverio.torvodex.user_info_change"));
        registerReceiver(friendBeanReceiver, new IntentFilter(
                "com.alverio.torvodex.friend_info_change"));
    }

    /**
     * 销毁广播
     */
    private void unregisterReceivers() {
        // Each receiver is unregistered only when its field is set, and the field is then nulled,
        // so a second call does not unregister the same receiver again.
        if (persInfoReceiver != null) {
            unregisterReceiver(persInfoReceiver);
            persInfoReceiver = null;
        }
        if (chatMsgReceiver != null) {
            unregisterReceiver(chatMsgReceiver);
            chatMsgReceiver = null;
        }
        if (groupInfoReceiver != null) {
            unregisterReceiver(groupInfoReceiver);
            groupInfoReceiver = null;
        }
        if (reliableNoticeReceiver != null) {
            unregisterReceiver(reliableNoticeReceiver);
            reliableNoticeReceiver = null;
        }
        if (systemMsgReceiver != null) {
            unregisterReceiver(systemMsgReceiver);
            systemMsgReceiver = null;
        }
        if (userInfoReceiver != null) {
            unregisterReceiver(userInfoReceiver);
            userInfoReceiver = null;
        }
        if (friendBeanReceiver != null) {
            unregisterReceiver(friendBeanReceiver);
            friendBeanReceiver = null;
        }
    }

    /**
     * 当聚合个人信息更改后，更新通知列表并刷新通知栏
     */
    private synchronized void updatePersonInfos(List<PersonInfo> newInfos,
                                                List<PersonInfo> deleteInfos, List<PersonInfo> modifyInfos, boolean isComple) {
        // Profile changes never create entries. With nothing listed there is nothing to rename,
        // drop or repost, so the method returns before touching the lists.
        if (notificationEntities == null || notificationEntities.size() == 0) {
            return;
        }
        if (deleteInfos != null && deleteInfos.size() > 0) {
            // Each deleted person is compared by jid with the ChatEntity of every listed
            // conversation. A match is dropped from the map, so later refreshes no longer rebuild
            // it; this method does not call cancel itself.
            for (PersonInfo persInfo : deleteInfos) {
                // Removing keys while iterating the keySet of a ConcurrentHashMap is allowed. Its
                // iterator is weakly consistent and never throws ConcurrentModificationException.
                for (String conversationIdStr : notificationEntities.keySet()) {
                    NotificationEntity notificationEntity = notificationEntities
                            .get(conversationIdStr);
                    // An entry removed after its key was read returns null from get and is
                    // skipped.
                    if (notificationEntity == null) {
                        continue;
                    }
                    ChatEntity chatEntity = notificationEntity.getChatEntity();
                    if (TextUtils.equals(persInfo.getJid(),
                            chatEntity.getJid())) {
                        notificationEntities.remove(conversationIdStr);
                    }
                }
            }
        }
        if (modifyInfos != null && modifyInfos.size() > 0) {
            for (PersonInfo persInfo : modifyInfos) {
                for (String conversationIdStr : notificationEntities.keySet()) {
                    NotificationEntity notificationEntity = notificationEntities
                            .get(conversationIdStr);
                    if (notificationEntity == null) {
                        continue;
                    }
                    ChatEntity chatEntity = notificationEntity.getChatEntity();
                    if (TextUtils.equals(persInfo.getJid(),
                            chatEntity.getJid())) {
                        // The stored ChatEntity is changed in place, so the refresh below shows
                        // the new name in the title. The icon url is kept on the entity, but the
                        // posted large icon is always the launcher drawable.
                        chatEntity.setIconUrl(persInfo.getHeadIconUrl());
                        chatEntity.setName(persInfo.getName());
                    }
                }
            }
        }
        // Reposts the listed entries. refreshNotifications clears each entry's notice flag after
        // posting, so a repost caused only by a profile change is silent unless a new message has
        // set the flag again.
        refreshNotifications();
    }

    /**
     * 当好友信息更改后，更新通知列表并刷新通知栏
     */
    private synchronized void updateFriendBeans(List<FriendBean> newInfos,
                                                List<FriendBean> deleteInfos, List<FriendBean> modifyInfos, boolean isComple) {
        if (notificationEntities == null || notificationEntities.size() == 0) {
            return;
        }
        // Uses the same jid matching as updatePersonInfos, driven by FriendBean lists: deleted
        // friends drop their entries and modified friends rename them.
        if (deleteInfos != null && deleteInfos.size() > 0) {
            for (FriendBean friendBean : deleteInfos) {
                for (String conversationIdStr : notificationEntities.keySet()) {
                    NotificationEntity notificationEntity = notificationEntities
                            .get(conversationIdStr);
                    if (notificationEntity == null) {
                        continue;
                    }
                    ChatEntity chatEntity = notificationEntity.getChatEntity();
                    if (TextUtils.equals(friendBean.getJid(),
                            chatEntity.getJid())) {
                        notificationEntities.remove(conversationIdStr);
                    }
                }
            }
        }
        if (modifyInfos != null && modifyInfos.size() > 0) {
            for (FriendBean friendBean : modifyInfos) {
                for (String conversationIdStr : notificationEntities.keySet()) {
                    NotificationEntity notificationEntity = notificationEntities
                            .get(conversationIdStr);
                    if (notificationEntity == null) {
                        continue;
                    }
                    ChatEntity chatEntity = notificationEntity.getChatEntity();
                    if (TextUtils.equals(friendBean.getJid(),
                            chatEntity.getJid())) {
                        // Copies the friend's head icon url and name, the same two fields a person
                        // update writes.
                        chatEntity.setIconUrl(friendBean.getHeadIconUrl());
                        chatEntity.setName(friendBean.getName());
                    }
                }
            }
        }
        refreshNotifications();
    }

    /**
     * 当用户信息更改后，更新通知列表并刷新通知栏
     */
    private synchronized void updateUserInfos(List<UserInfo> newInfos,
                                              List<UserInfo> deleteInfos, List<UserInfo> modifyInfos, boolean isComple) {
        if (notificationEntities == null || notificationEntities.size() == 0) {
            return;
        }
        // A deleted user drops every listed conversation whose jid matches, as for persons and
        // friends.
        if (deleteInfos != null && deleteInfos.size() > 0) {
            for (UserInfo userInfo : deleteInfos) {
                for (String conversationIdStr : notificationEntities.keySet()) {
                    NotificationEntity notificationEntity = notificationEntities
                            .get(conversationIdStr);
                    if (notificationEntity == null) {
                        continue;
                    }
                    ChatEntity chatEntity = notificationEntity.getChatEntity();
                    if (TextUtils.equals(userInfo.getJid(),
                            chatEntity.getJid())) {
                        notificationEntities.remove(conversationIdStr);
                    }
                }
            }
        }
        // New and modified users are handled alike. A direct conversation with that jid gets the
        // avatar and name. A group conversation whose last message came from that jid gets the
        // sender name that refreshNotifications uses as the content prefix.
        if (newInfos != null && newInfos.size() > 0) {
            for (UserInfo userInfo : newInfos) {
                for (String conversationIdStr : notificationEntities.keySet()) {
                    NotificationEntity notificationEntity = notificationEntities
                            .get(conversationIdStr);
                    if (notificationEntity == null) {
                        continue;
                    }
                    ChatEntity chatEntity = notificationEntity.getChatEntity();
                    if (TextUtils.equals(userInfo.getJid(), chatEntity.getJid())) {
                        chatEntity.setIconUrl(userInfo.getAvatar());
                        chatEntity.setName(userInfo.getName());
                    } else if (TextUtils.equals(userInfo.getJid(), chatEntity.getFromGroupMembJid())) {
                        chatEntity.setLastMsgName(userInfo.getName());
                    }
                }
            }
        }
        if (modifyInfos != null && modifyInfos.size() > 0) {
            for (UserInfo userInfo : modifyInfos) {
                for (String conversationIdStr : notificationEntities.keySet()) {
                    NotificationEntity notificationEntity = notificationEntities
                            .get(conversationIdStr);
                    if (notificationEntity == null) {
                        continue;
                    }
                    ChatEntity chatEntity = notificationEntity.getChatEntity();
                    if (TextUtils.equals(userInfo.getJid(), chatEntity.getJid())) {
                        chatEntity.setIconUrl(userInfo.getAvatar());
                        chatEntity.setName(userInfo.getName());
                    } else if (TextUtils.equals(userInfo.getJid(), chatEntity.getFromGroupMembJid())) {
                        chatEntity.setLastMsgName(userInfo.getName());
                    }
                }
            }
        }
        refreshNotifications();
    }

    /**
     * 当群组信息更改后，更新通知列表并刷新通知栏
     */
    private synchronized void updateGroupInfos(List<GroupInfo> newInfos,
                                               List<GroupInfo> deleteInfos, List<GroupInfo> modifyInfos, boolean isComple) {
        if (notificationEntities == null || notificationEntities.size() == 0) {
            return;
        }
        // A newly reported group only renames a matching conversation. The icon url changes only
        // in the modify pass below.
        if (newInfos != null && newInfos.size() > 0) {
            for (GroupInfo groupInfo : newInfos) {
                for (String conversationIdStr : notificationEntities.keySet()) {
                    NotificationEntity notificationEntity = notificationEntities
                            .get(conversationIdStr);
                    if (notificationEntity == null) {
                        continue;
                    }
                    ChatEntity chatEntity = notificationEntity.getChatEntity();
                    if (TextUtils.equals(groupInfo.getJid(),
                            chatEntity.getJid())) {
                        chatEntity.setName(groupInfo.getName());
                    }
                }
            }
        }
        if (deleteInfos != null && deleteInfos.size() > 0) {
            for (GroupInfo groupInfo : deleteInfos) {
                for (String conversationIdStr : notificationEntities.keySet()) {
                    NotificationEntity notificationEntity = notificationEntities
                            .get(conversationIdStr);
                    if (notificationEntity == null) {
                        continue;
                    }
                    ChatEntity chatEntity = notificationEntity.getChatEntity();
                    // Deleted groups drop their entries without cancelling the posted
                    // notification, as the profile methods above do.
                    if (TextUtils.equals(groupInfo.getJid(),
                            chatEntity.getJid())) {
                        notificationEntities.remove(conversationIdStr);
                    }
                }
            }
        }
        if (modifyInfos != null && modifyInfos.size() > 0) {
            for (GroupInfo groupInfo : modifyInfos) {
                for (String conversationIdStr : notificationEntities.keySet()) {
                    NotificationEntity notificationEntity = notificationEntities
                            .get(conversationIdStr);
                    if (notificationEntity == null) {
                        continue;
                    }
                    ChatEntity chatEntity = notificationEntity.getChatEntity();
                    if (TextUtils.equals(groupInfo.getJid(),
                            chatEntity.getJid())) {
                        // A modified group updates both icon url and name on the stored summary
                        // before the refresh below.
                        chatEntity.setIconUrl(groupInfo.getIconUrl());
                        chatEntity.setName(groupInfo.getName());
                    }
                }
            }
        }
        refreshNotifications();
    }

    /**
     * 当消息体内容更改后，更新通知列表并刷新通知栏
     */
    private synchronized void updateChatMsgs(List<ChatMsg> newInfos,
                                             List<ChatMsg> deleteInfos, List<ChatMsg> modifyInfos) {
        logger.info("meetinglog  newInfos.size  ==" + newInfos + ")" + "(deleteInfos.size  ==" + deleteInfos + ")" + "(modifyInfos.size  ==" + modifyInfos);
        // Only this pass can add chat entries. If the map is null the method returns here, which
        // also skips the modify and delete passes.
        if (newInfos != null && newInfos.size() > 0) {
            if (notificationEntities == null) {
                return;
            }
            if (newInfos != null && newInfos.size() > 0) {
                for (ChatMsg chatMsg : newInfos) {
                    logger.info("nglog  chatMsg.getNotify() == " + chatMsg.getNotify() + ")(ChatActivity.chatEntity  == " + ChatActivity.chatEntity);
                    // A message with notify set to 0 is skipped on its own: later messages in the
                    // batch and the modify and delete passes below still run for this broadcast.
                    if (chatMsg.getNotify() == 0) {
                        //跳过此条
                        continue;
                    } else {
                        // A message for the conversation open in ChatActivity is skipped only
                        // while the app is in the foreground. With the app in the background, the
                        // open chat still gets a notification.
                        if (ChatActivity.chatEntity != null
                                && TextUtils.equals(
                                ChatActivity.chatEntity
                                        .getConversationId(),
                                chatMsg.getConversationId())) {
                            if (!CommonUtils.isAppInBackground(getApplicationContext())) {
                                // 没在后台运行
                                continue;
                            }
                        }
                        // Decided per message from the notification settings. It controls only
                        // whether the post may sound or vibrate, not whether the conversation is
                        // listed.
                        boolean isNotice = NotifySettingManager.getInstance(this)
                                .shouldNotify(chatMsg, this);
                        try {
                            // Retries the DAO lookup that may have failed in onCreate. A failure
                            // jumps to the catch below and skips the map update for this message,
                            // while the refresh after the try still runs.
                            if (chatMsgDao == null) {
                                chatMsgDao = ChatMsgDaoImp.getInstance(this);
                            }
                            // Loads the conversation's current summary instead of using the single
                            // message, so the notification shows the newest last message, time and
                            // unread count of the whole conversation.
                            ChatEntity chatEntity = chatMsgDao
                                    .getSpecialMsgById(this,
                                            chatMsg.getConversationId());
                            if (chatEntity != null) {
                                NotificationEntity notificationEntity = notificationEntities
                                        .get(chatMsg.getConversationId());
                                logger.info("meetinglog  chatEntity.getConversationType() == " + chatEntity.getConversationType() + ")(chatEntity.getMsgType  == " + chatEntity.getMsgType());

                                // Zero unread cancels the notification unless the conversation
                                // type is meeting. A chat summary with 0 unread is cancelled and
                                // removed, while a meeting summary with 0 unread stays listed and
                                // is updated like any other.
                                if (chatEntity.getUnReadCount() <= 0 && !TextUtils.equals(chatEntity.getConversationType(), "meeting")) {
                                    if (notificationEntity != null) {
                                        NotificationManager manager = (NotificationManager) this
                                                .getSystemService(Context.NOTIFICATION_SERVICE);
                                        manager.cancel(notificationEntity
                                                .getNotificationId());
                                        notificationEntities.remove(chatMsg.getConversationId());
                                    }
                                } else {
                                    if (notificationEntity != null) {
                                        // The reloaded summary replaces the stored one below, so
                                        // remind content, sequence and sender name already held
                                        // are copied onto it first. This happens only when both
                                        // content and sender name are non-null; otherwise the
                                        // summary's own remind fields are kept.
                                        if (notificationEntity.getChatEntity()
                                                .getRemindContent() != null
                                                && notificationEntity.getChatEntity()
                                                .getRemindFromName() != null) {
                                            chatEntity
                                                    .setRemindContent(notificationEntity
                                                            .getChatEntity()
                                                            .getRemindContent());
                                            chatEntity
                                                    .setRemindSequence(notificationEntity
                                                            .getChatEntity()
                                                            .getRemindSequence());
                                            chatEntity
                                                    .setRemindFromName(notificationEntity
                                                            .getChatEntity()
                                                            .getRemindFromName());

                                        }
                                        notificationEntity
                                                .setChatEntity(chatEntity);
                                        notificationEntity
                                                .setNotice(isNotice);
                                    } else {
                                        // First post for this conversation. The counter is raised
                                        // before use, so a conversation added after two earlier
                                        // entries gets id 3, and the entry keeps that id for as
                                        // long as it stays listed.
                                        NotificationEntity notificationEntity2 = new NotificationEntity();
                                        notificationEntity2
                                                .setChatEntity(chatEntity);
                                        notificationCounter++;
                                        notificationEntity2
                                                .setNotificationId(notificationCounter);
                                        notificationEntity2.setNotice(isNotice);
                                        notificationEntities.put(
                                                chatEntity.getConversationId(),
                                                notificationEntity2);
                                    }
                                }
                            }
                        } catch (UnloginException e) {
                            e.printStackTrace();
                        } catch (AccountException e) {
                            e.printStackTrace();
                        }
                        // Runs once for each message in the batch, so three new messages repost
                        // all entries three times. Because the first alert clears soundAllowed for
                        // three seconds, the later posts of the batch stay silent.
                        refreshNotifications();
                    }
                }
            }
        }
        if (modifyInfos != null && modifyInfos.size() > 0) {
            // The modify pass runs only when the first modified message is of type MSG_TYPE_PROMPT
            // or MSG_TYPE_VEDIO_MEET. Any other first item causes the whole list to be ignored.
            if (modifyInfos.get(0) != null
                    && (modifyInfos.get(0).getType() == ChatMsg.MSG_TYPE_PROMPT || modifyInfos
                    .get(0).getType() == ChatMsg.MSG_TYPE_VEDIO_MEET
            )) {
                // Modified messages only refresh conversations that are already listed and never
                // add one. An empty map ends the method here, before the delete pass.
                if (notificationEntities == null
                        || notificationEntities.size() == 0) {
                    return;
                }
                for (String conversationIdStr : notificationEntities.keySet()) {
                    logger.info("meetinglog  现存在的会话Idstr " + conversationIdStr);
                }
                if (modifyInfos != null && modifyInfos.size() > 0) {
                    for (ChatMsg chatMsg : modifyInfos) {
                        // Each item is filtered again, because only the first item decided whether
                        // this pass runs.
                        if (chatMsg.getType() != ChatMsg.MSG_TYPE_PROMPT && chatMsg.getType() != ChatMsg.MSG_TYPE_VEDIO_MEET) {
                            continue;
                        }
                        boolean isNotice = NotifySettingManager.getInstance(this)
                                .shouldNotify(chatMsg, this);
                        try {
                            if (chatMsgDao == null) {
                                chatMsgDao = ChatMsgDaoImp.getInstance(this);
                            }
                            ChatEntity chatEntity = chatMsgDao
                                    .getSpecialMsgById(this,
                                            chatMsg.getConversationId());
                            if (chatEntity == null) {
                                continue;
                            }
                            NotificationEntity notificationEntity = notificationEntities
                                    .get(chatMsg.getConversationId());
                            // A summary with zero unread that is not a meeting is skipped without
                            // cancelling. Cancelling for zero unread happens only in the
                            // new-message pass.
                            if (chatEntity.getUnReadCount() <= 0 && !TextUtils.equals(chatEntity.getConversationType(), "meeting")) {
                                continue;
                            }
                            if (notificationEntity != null) {
                                notificationEntity.setChatEntity(chatEntity);
                                notificationEntity.setNotice(isNotice);
                                logger.info("meetinglog  消息替换 chatEntity.getName == " + chatEntity.getName());
                                // Refreshes once for each matched message, right after its entry
                                // receives the reloaded summary and the new notice flag.
                                refreshNotifications();
                            }

                        } catch (UnloginException e) {
                            e.printStackTrace();
                        } catch (AccountException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        if (deleteInfos != null && deleteInfos.size() > 0) {
            // As in the modify pass, the first deleted message decides whether this pass runs:
            // only MSG_TYPE_VEDIO_MEET lets it run. Each item whose msgType is meeting then has
            // its entry removed and its notification cancelled.
            if (deleteInfos.get(0).getType() == ChatMsg.MSG_TYPE_VEDIO_MEET) {
                for (ChatMsg msg : deleteInfos) {
                    logger.info("meetinglog  会议消息结束了 通知栏删除相对应的消息入口  chatMsg.getConversationId() ==  " +
                            msg.getConversationId());
                    if (TextUtils.equals("meeting",
                            msg.getMsgType())) {
                        NotificationEntity entity = notificationEntities
                                .get(msg.getConversationId());
                        if (entity != null) {
                            notificationEntities.remove(msg.getConversationId());
                            NotificationManager manager = (NotificationManager) this
                                    .getSystemService(Context.NOTIFICATION_SERVICE);
                            if (manager != null)
                                manager.cancel(entity.getNotificationId());
                        }
                    }
                }
                // Reposts the remaining entries after the meeting entries are gone.
                refreshNotifications();
            }
        }
    }

    /**
     * 当可靠消息更改后，更新通知列表并刷新通知栏
     */
    private synchronized void updateReliableNotices(List<ReliableNotice> newInfos,
                                                    List<ReliableNotice> deleteInfos, List<ReliableNotice> modifyInfos) {
        if (newInfos != null && newInfos.size() > 0) {
            if (notificationEntities == null) {
                return;
            }
            if (newInfos != null && newInfos.size() > 0) {
                for (ReliableNotice reliableNotice : newInfos) {
                    // A notice is skipped while ReliableNoticeActivity shows its conversation,
                    // whether or not the app is in the foreground. The chat check also requires
                    // the app to be in the foreground before it skips.
                    if (ReliableNoticeActivity.chatEntity != null
                            && TextUtils.equals(
                            ReliableNoticeActivity.chatEntity
                                    .getConversationId(),
                            reliableNotice.getConversationId())) {
                        continue;
                    } else {
                        // Uses the general on/off switch of NotifySettingManager rather than the
                        // per-message shouldNotify used for chats.
                        boolean isNotice = NotifySettingManager.getInstance(this)
                                .isNotifyEnabled(this);
                        try {
                            if (reliableNoticeDao == null) {
                                reliableNoticeDao = ReliableNoticeDaoImp
                                        .getInstance(this);
                            }
                            // The summary is fetched with the fixed argument 0 rather than a value
                            // taken from the notice. Every new notice reloads that same summary,
                            // and the entry is keyed by the summary's own conversation id.
                            ChatEntity chatEntity = reliableNoticeDao
                                    .getSpecialMsgById(this, 0);
                            if (chatEntity != null) {
                                NotificationEntity notificationEntity = notificationEntities
                                        .get(chatEntity.getConversationId());

                                // A positive unread count updates the entry or creates one with a
                                // fresh id. Zero or less cancels the notification and removes the
                                // entry; unlike chats, there is no exception for meetings.
                                if (chatEntity.getUnReadCount() > 0) {
                                    if (notificationEntity != null) {
                                        notificationEntity
                                                .setChatEntity(chatEntity);
                                        notificationEntity
                                                .setNotice(isNotice);
                                    } else {
                                        NotificationEntity notificationEntity2 = new NotificationEntity();
                                        notificationEntity2
                                                .setChatEntity(chatEntity);
                                        notificationCounter++;
                                        notificationEntity2
                                                .setNotificationId(notificationCounter);
                                        notificationEntity2.setNotice(isNotice);
                                        notificationEntities.put(
                                                chatEntity.getConversationId(),
                                                notificationEntity2);
                                    }
                                } else {
                                    if (notificationEntity != null) {
                                        NotificationManager manager = (NotificationManager) this
                                                .getSystemService(Context.NOTIFICATION_SERVICE);
                                        manager.cancel(notificationEntity
                                                .getNotificationId());
                                        notificationEntities.remove(chatEntity.getConversationId());
                                    }
                                }
                            }
                        } catch (UnloginException e) {
                            e.printStackTrace();
                        } catch (AccountException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Refreshes once after the whole batch rather than once per notice.
            refreshNotifications();
        }
    }

    /**
     * 当系统消息更改后，更新通知列表并刷新通知栏
     */
    private synchronized void updateSystemMsgs(List<SystemMsg> newInfos,
                                               List<SystemMsg> deleteInfos, List<SystemMsg> modifyInfos) {
        if (newInfos != null && newInfos.size() > 0) {
            if (notificationEntities == null) {
                return;
            }
            if (newInfos != null && newInfos.size() > 0) {
                for (SystemMsg systemMsg : newInfos) {
                    // Skipped while WatchSysMsgActivity shows the same conversation, regardless of
                    // whether the app is in the foreground.
                    if (WatchSysMsgActivity.chatEntity != null
                            && TextUtils.equals(
                            WatchSysMsgActivity.chatEntity
                                    .getConversationId(),
                            systemMsg.getConversationId())) {
                        continue;
                    } else {
                        boolean isNotice = NotifySettingManager.getInstance(this)
                                .isNotifyEnabled(this);
                        try {
                            if (systemMsgDao == null) {
                                systemMsgDao = SystemMsgDaoImp
                                        .getInstance(this);
                            }

                            // Each new message reloads the summary for its organisation id, and
                            // the entry is keyed by that summary's conversation id rather than by
                            // the message.
                            ChatEntity chatEntity = systemMsgDao
                                    .getSpecialSysMsgById(this,
                                            systemMsg.getOrgid());
                            if (chatEntity != null) {
                                NotificationEntity notificationEntity = notificationEntities
                                        .get(chatEntity.getConversationId());
                                // Same rule as for reliable notices: a positive unread count lists
                                // or updates the entry, and anything else cancels and removes it.
                                if (chatEntity.getUnReadCount() > 0) {
                                    if (notificationEntity != null) {
                                        notificationEntity
                                                .setChatEntity(chatEntity);
                                        notificationEntity
                                                .setNotice(isNotice);
                                    } else {
                                        NotificationEntity notificationEntity2 = new NotificationEntity();
                                        notificationEntity2
                                                .setChatEntity(chatEntity);
                                        notificationCounter++;
                                        notificationEntity2
                                                .setNotificationId(notificationCounter);
                                        notificationEntity2.setNotice(isNotice);
                                        notificationEntities.put(
                                                chatEntity.getConversationId(),
                                                notificationEntity2);
                                    }
                                } else {
                                    if (notificationEntity != null) {
                                        NotificationManager manager = (NotificationManager) this
                                                .getSystemService(Context.NOTIFICATION_SERVICE);
                                        manager.cancel(notificationEntity
                                                .getNotificationId());
                                        notificationEntities.remove(chatEntity.getConversationId());
                                    }
                                }
                            }
                        } catch (UnloginException e) {
                            e.printStackTrace();
                        } catch (AccountException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Refreshes once per batch, after all new system messages are applied.
            refreshNotifications();
        }
    }

    /**
     * 更新通知消息并显示
     */
    private void refreshNotifications() {
        LogUtil.log("haodada", "meetinglog MainApplication.hasIndexActivity()==" + MainApplication.hasIndexActivity() + "noticefalg" + " ==" + IndexActivity.noticefalg);
        // When IndexActivity exists and IndexActivity.noticefalg is false, nothing is posted or
        // changed. Entries stay in the map and are posted by a later refresh once the flag allows
        // it.
        if (MainApplication.hasIndexActivity() && !IndexActivity.noticefalg) {
            return;
        }
        if (notificationEntities == null || notificationEntities.size() == 0) {
            return;
        }
        // Each call rebuilds and reposts every listed entry, not only the one that changed.
        // Posting under the same id replaces the previous notification, so the user sees an update
        // rather than a duplicate.
        for (String convesrationIdStr : notificationEntities.keySet()) {
            ChatEntity chatEntity = null;
            NotificationEntity notificationEntity = notificationEntities
                    .get(convesrationIdStr);
            if (notificationEntity != null) {
                chatEntity = notificationEntity.getChatEntity();
                // This is a return, not a continue: an entry without a ChatEntity ends the pass,
                // and entries after it in the map are not posted this time.
                if (chatEntity == null) {
                    return;
                }
            }
            Intent intent = new Intent();
            // With IndexActivity present, the tap target follows the conversation type. Without
            // it, a tap opens WelcomeActivity with no extras.
            if (MainApplication.hasIndexActivity()) {
                if (TextUtils.equals(chatEntity.getConversationType(),
                        "meeting")) {
                    logger.info("meetinglog  MeetingNoticeInToActivity  会议消息" + "  isRunInBackground ==" + (CommonUtils.isAppInBackground(MainApplication.getAppContext())));
                    // While the app is in the foreground, a meeting conversation is skipped; the
                    // entries after it in the map are still posted.
                    if (!CommonUtils.isAppInBackground(MainApplication.getAppContext())) {
                        continue;
                    }
                    intent.setClass(this, MeetingNoticeInToActivity.class);
                    intent.putExtra(MeetingNoticeInToActivity.MEETING_DATA, chatEntity);
                }
                //如果是在会议中，则都调会议消息提示页面
                if (MeetingSessionHelper.isInMeeting()) {//如果是在会议中
                    intent.setClass(this, MeetingNoticeInToActivity.class);
                    intent.putExtra(MeetingNoticeInToActivity.MEETING_DATA, chatEntity);
                } else if (TextUtils.equals(chatEntity.getConversationType(),
                        "notice")) {
                    // Notice and system summaries open their own screens, with chat_data carrying
                    // the summary and type_notice or type_watchnotice passed as 1 and 0.
                    intent.setClass(this, ReliableNoticeActivity.class);
                    intent.putExtra("type_notice", 1);
                    intent.putExtra("chat_data", chatEntity);
                } else if (TextUtils.equals(chatEntity.getConversationType(),
                        "system")) {
                    intent.setClass(this, WatchSysMsgActivity.class);
                    intent.putExtra("type_watchnotice", 0);
                    intent.putExtra("chat_data", chatEntity);
                } else if (TextUtils.equals(chatEntity.getConversationType(),
                        org.jivesoftware.smack.packet.Message.Type.chat.toString())) {
                    PersonInfo personInfo = PersonInfoLoader.findPersonInfoByJid(
                            this, chatEntity.getJid(), null);
                    if (personInfo != null) {
                        if (personInfo.getType() == 0
                                || personInfo.getType() == 2) {

                            intent.setClass(this, ChatActivity.class);
                            intent.putExtra("type_chat", 2);
                            intent.putExtra("chat_data", chatEntity);

                        } else if (personInfo.getType() == 1) {

                            intent.setClass(this,
                                    ChatVoiceToStudentActivity.class);
                            intent.putExtra("type_chat", 2);
                            intent.putExtra("chat_data",
                                    chatEntity);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        }
                    }
                } else {
                    // Every other conversation type, groups included, opens ChatActivity with
                    // type_chat 2 and the summary as chat_data.
                    intent.setClass(this, ChatActivity.class);
                    intent.putExtra("type_chat", 2);
                    intent.putExtra("chat_data", chatEntity);
                }
            } else {
                intent.setClass(this, WelcomeActivity.class);
            }
            try {
                // A null name becomes empty, so the length check and substring for the title below
                // do not throw.
                if (chatEntity.getName() == null) {
                    chatEntity.setName("");
                }
                // Everything from here to notify runs inside the try, so a failure while building
                // one entry skips that entry only.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                builder.setAutoCancel(true)
                        .setTicker(
                                CommonUtils.replaceAtMentions(chatEntity.getLastMsg(),
                                        this))
                        .setLargeIcon(
                                BitmapFactory.decodeResource(getResources(),
                                        (R.drawable.ic_launcher1)))
                        .setContentIntent(
                                PendingIntent.getActivity(this,
                                        notificationEntity.getNotificationId(),
                                        intent, PendingIntent.FLAG_UPDATE_CURRENT))
                        .setContentInfo(chatEntity.getUnReadCount() + "")
                        .setWhen(
                                ThreadPools.dateFormat.get()
                                        .parse(chatEntity.getLastTime()).getTime())
                        .setContentTitle(
                                chatEntity.getName().toString().length() > 6 ? chatEntity
                                        .getName().substring(0, 5) + "..."
                                        : chatEntity.getName());
                // The content text starts as the last message after CommonUtils.replaceAtMentions,
                // the same text used for the ticker.
                String cont = "";
                cont = CommonUtils.replaceAtMentions(chatEntity.getLastMsg(),
                        this);

                // For a group conversation, unless msgType is 6, the text gets the sender's name
                // as a prefix, for example Lee:hi. When the sender name is unknown, the content
                // text is left empty rather than shown without a name.
                if (!TextUtils.isEmpty(chatEntity.getFromGroupMembJid()) && chatEntity.getMsgType() != 6) {

                    if (chatEntity.getLastMsgName() == null) {
                        cont = "";
                    } else {
                        cont = chatEntity.getLastMsgName() + ":" + cont;
                    }
                }
                builder.setContentText(cont);
                // Both switches are read from the setting_info preferences and default to true
                // when never set.
                boolean voiceNotice = PrefsUtil.getBoolean(MainApplication.getAppContext(),
                        "msg_notice_voice", true, "setting_info");
                boolean vibrateNotice = PrefsUtil.getBoolean(MainApplication.getAppContext(),
                        "msg_notice_vibration", true, "setting_info");
                // Lights are always requested; vibration is added below only for an alerting post.
                int defaults = Notification.DEFAULT_LIGHTS;
                // Sound and vibration need both the entry's notice flag and no other alert within
                // the last three seconds.
                if (notificationEntity.isNotice() && soundAllowed) {
                    if (voiceNotice)
                    {
                        // The sound is a resource of this package, addressed by its numeric id in
                        // an android.resource uri.
                        builder.setSound(Uri.parse("android.resource://"
                                + this.getPackageName() + "/2131165186"));
                    }

                    if (vibrateNotice) {
                        defaults = Notification.DEFAULT_VIBRATE | defaults;

                    }
                    if (vibrateNotice || voiceNotice) {
                        // The flag is cleared at once, before the task starts, so the following
                        // entries in this same loop post silently. The task sets it back to true
                        // after 3000 ms. If both switches are off, nothing is muted.
                        soundAllowed = false;
                        ThreadPools.backgroundExecutor.execute(resetSoundFlagTask);

                    }

                }
                // Cleared for every posted entry, alerting or not, so later reposts of this entry
                // stay silent until a new message or notice sets the flag again.
                notificationEntity.setNotice(false);
                builder.setDefaults(defaults);
                Notification notification = builder.build();
                // The small icon is set on the built Notification rather than through the builder.
                notification.icon = R.drawable.ic_launcher1;
                NotificationManager manager = (NotificationManager) this
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // Posting under the entry's id replaces the notification this conversation already
                // showed, and the auto-cancel setting removes it when tapped.
                manager.notify(notificationEntity.getNotificationId(),
                        notification);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

}

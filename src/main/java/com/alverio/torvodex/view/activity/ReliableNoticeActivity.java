/*
 * Shows the notices of one chat, passed in the launch intent, as a paged list that grows upward as
 * older pages load. On open and close it sends a packet to the server that registers or
 * unregisters this notice-center session. Pages are read on a thread pool and posted to a static
 * main-thread Handler, which merges them into the NoticeEntity the adapter already holds and then
 * refreshes the list. Broadcast receivers append new notices and update cached sender info. A long
 * press opens a popup that copies a notice. The Handler must exist before clearUnRead runs,
 * because clearUnRead sets viewType and currentPage, and those pick which load task starts.
 */
package com.alverio.torvodex.view.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.dao.imp.MultiDaoImp;
import com.alverio.torvodex.entity.NoticeEntity;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.receiver.PersInfoNoticeReceiver;
import com.alverio.torvodex.receiver.ReliableNoticeReceiver;
import com.alverio.torvodex.receiver.UserInfoNoticeReceiver;
import com.alverio.torvodex.service.ChatNotificationManager;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.BackgroundTask;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.view.adapter.NoticeListAdapter;
import com.alverio.torvodex.view.fragment.MsgFragment;
import com.alverio.torvodex.view.view.ChatListView;
import com.torvodex.umtv.simplexmpp.db.Pager;
import com.torvodex.umtv.simplexmpp.db.account.ChatInfo;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.ReliableNotice;
import com.torvodex.umtv.simplexmpp.db.account.UserInfo;
import com.torvodex.umtv.simplexmpp.db.impl.ChatInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.ReliableNoticeDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.chat.packet.RegisterChatPacket;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the item listener for the adapter. onClick and onLongClick expect item views to
 * carry their ReliableNotice as the view tag.
 */
public class ReliableNoticeActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener,
        View.OnLongClickListener, AdapterView.OnItemClickListener {

    protected static final String TAG = "ReliableNoticeActivity";

    // 启动界面时传递会话数据的KEY
    public static final String CHAT_DATA = "chat_data";
    /**
     * Extra key not read anywhere in this class.
     */
    public static final String REFRESH_DATA = "refresh_data";
    /**
     * Key of an int extra that takes one of NORMAL_CHAT, NOTIFICATION_CHAT or SEARCH_SPECIAL_CHAT,
     * read in clearUnRead.
     */
    public static final String TYPE_NOTICE = "type_notice";
    /**
     * Key of the ReliableNotice to scroll to. It is read only when TYPE_NOTICE is
     * SEARCH_SPECIAL_CHAT.
     */
    public static final String RELIABLE_NOTICE = "reliable_notice";
    public static final int NORMAL_CHAT = 0;
    public static final int NOTIFICATION_CHAT = 1;
    public static final int SEARCH_SPECIAL_CHAT = 2;

    /**
     * Public message codes share one Handler with the private codes 0 to 2, so all five values
     * must stay distinct.
     */
    public static final int HANDLER_NEW_UNLOOK = 3;
    public static final int HANDLER_GET_NEW_MSG = 4;

    /**
     * Sent with a NoticeEntity after a page loads, or empty after a load error so the progress
     * dialog and refresh state still end.
     */
    private static final int HANDLER_INIT_DATA_FINISH = 0;
    private static final int HANDLER_DATA_CHANGE_FINISH = 1;
    /**
     * Clears the cached notices and members and reloads the current page.
     */
    private static final int HANDLER_NEWDATA_CHANGE_FINISH = 2;

    private ChatListView listView;

    private TextView unLookView;

    private NoticeListAdapter noticeListAdapter;

    private NoticeEntity noticeEntity;

    /**
     * Static so other classes can read the open chat. Cleared in onDestroy, which is why the
     * background callbacks check it for null.
     */
    public static ChatEntity chatEntity;
    private ReliableNoticeDaoImp noticeDaoImp;
    private BroadcastReceiver personInfoBroadcastReceiver;
    private BroadcastReceiver reliableNoticeReceiver;
    private BroadcastReceiver userInfoReceiver;
    /**
     * Created in initData on the main thread, so its callback runs there. Set to null in
     * onDestroy, and load callbacks check it so results that arrive after destroy are dropped.
     */
    public static Handler handler;

    private Intent intent;

    /**
     * Page index given by the DAO. It only moves backward through load-more. Example: at 2 a pull
     * loads page 1; at 1 or lower a pull only stops the refresh.
     */
    private long currentPage = 0;
    // 0 普通进入，1 从通知进入，2 从搜索界面进入
    private int viewType = 0;

    /**
     * Target notice for SEARCH_SPECIAL_CHAT. After the first load, the first equal notice in the
     * list is selected.
     */
    private ReliableNotice displayNotice;

    /**
     * One instance shared by every long-press popup. Its margins are set again before each popup
     * is shown, so earlier values don't carry over. The size is 73.33 by 26.67, scaled.
     */
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            (int) (73.33 * MainApplication.scaleFactor), (int) (26.67 * MainApplication.scaleFactor));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        ActivityHelper.setup(this);
        initView();
        intent = getIntent();
        // Without an intent there is no chat to show, so the screen closes before any data or
        // session work starts.
        if (intent == null) {
            mToast.showToast("数据错误！");
            finish();
            CommonUtils.overrideSlideLeft(mContext);
            return;
        }
        // The chat name, when present, replaces the notice_center title set in initView.
        chatEntity = (ChatEntity) intent.getSerializableExtra(CHAT_DATA);
        if (null != chatEntity && null != chatEntity.getName()) {
            titleText.setText(chatEntity.getName());
        }
        // Must run after intent is stored, because clearUnRead reads its extras.
        initData();
        MainApplication.addActivity(this);
        // The session is registered only after data loading has started. setSessionStatus does
        // nothing while chatEntity is null.
        setSessionStatus(true);
    }

    private void initView() {
        initBaseView();
        showLeftTxtBtn(R.drawable.bg_back_selector);
        titleText.setText(getString(R.string.notice_center));

        // Created before the adapter so both share the same instance. Later loads change its lists
        // in place, and notifyDataSetChanged then shows them.
        if (null == noticeEntity) {
            noticeEntity = new NoticeEntity();
        }
        unLookView = (TextView) findViewById(R.id.activity_notice_unlook);
        unLookView.setVisibility(View.GONE);
        unLookView.setText("");
        unLookView.setOnClickListener(this);

        noticeListAdapter = new NoticeListAdapter(this, noticeEntity, this, this);
        listView = (ChatListView) findViewById(R.id.activity_notice_list);
        listView.setAdapter(noticeListAdapter);
        listView.setPullLoadMoreEnable(true);
        listView.setChatListViewListener(new ChatListListener());

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // Hides the unread badge once the rows it counts come into view. Example: 20 rows and
            // a badge of 3 means it hides when first + visible reaches 20 - 3 - 1 = 16.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                String text = unLookView.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    try {
                        int unLook = Integer.parseInt(text);
                        // A badge text that isn't a number leaves the badge as it is.
                        if (firstVisibleItem + visibleItemCount >= totalItemCount - unLook - 1) {
                            unLookView.setVisibility(View.GONE);
                            unLookView.setText("");
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    unLookView.setVisibility(View.GONE);
                    unLookView.setText("");
                }
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApplication.removeActivity(this);
        setSessionStatus(false);
        noticeEntity = null;
        chatEntity = null;
        if (null != handler) {
            // Drops queued messages so no handler case touches views after destroy.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Synchronized, and a no-op without a chat. It is called with true from onCreate and with
     * false from onDestroy, the back key and the title back button, so closing can send the
     * unregister packet more than once.
     */
    private synchronized void setSessionStatus(boolean open) {
        if (null == chatEntity) {
            return;
        }
        // 向服务端注册或注销通知中心会话
        String deploy = GeneralManager.getServiceNoticeCenter();
        RegisterChatPacket.Item item = new RegisterChatPacket.Item();
        // 1 registers the notice-center JID and 0 unregisters it. The packet goes to the publish
        // service for the chat's org.
        item.setAction(open ? 1 : 0);
        item.setJid(deploy);
        List<RegisterChatPacket.Item> list = new ArrayList<>();
        list.add(item);
        RegisterChatPacket packet = new RegisterChatPacket(GeneralManager.getServicePublish(), chatEntity.getOrgId(),
                list);
        GeneralManager.getInstance().sendPacket(packet);
    }

    public void initData() {

        try {
            handler = new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    if (null == msg) {
                        return true;
                    }
                    switch (msg.what) {
                        // Merges a loaded page. An empty message, with no obj, only dismisses the
                        // dialog and stops the refresh.
                        case HANDLER_INIT_DATA_FINISH:
                            dismissProgressDialog();
                            listView.stopRefresh();
                            if (null != msg.obj) {
                                NoticeEntity msgEntity = (NoticeEntity) msg.obj;
                                int lastTopId;
                                if (null == noticeEntity) {
                                    noticeEntity = new NoticeEntity();
                                }
                                // Row count before the merge. Zero means this is the first load.
                                lastTopId = noticeEntity.getNotices().size();
                                // Older pages go in front, because notices are in ascending order
                                // and load-more walks back in pages.
                                noticeEntity.getNotices().addAll(0, msgEntity.getNotices());
                                noticeEntity.getMembSumMap().putAll(msgEntity.getMembSumMap());

                                listView.requestLayout();
                                noticeListAdapter.notifyDataSetChanged();
                                // On the first load the list jumps to the searched notice, or else
                                // to the newest row.
                                if (lastTopId == 0) {
                                    if (viewType == SEARCH_SPECIAL_CHAT) {
                                        for (ReliableNotice notice : noticeEntity.getNotices()) {
                                            if (notice.equals(displayNotice)) {
                                                listView.setSelection(noticeEntity.getNotices().indexOf(notice));
                                                break;
                                            }
                                        }
                                    } else {
                                        listView.setSelection(noticeEntity.getNotices().size() - 1);
                                    }
                                } else {
                                    // Later loads keep the reader near where they were. Example:
                                    // with 20 rows shown and 20 older ones prepended, row 19 is
                                    // selected, the newest row of the added page.
                                    listView.setSelection(msgEntity.getNotices().size() - 1);
                                }
                            }
                            break;
                        case HANDLER_DATA_CHANGE_FINISH:
                            if (null != noticeListAdapter) {
                                noticeListAdapter.notifyDataSetChanged();
                            }
                            break;
                        case HANDLER_NEWDATA_CHANGE_FINISH:
                            // Both caches are emptied before the reload, so baseRunable treats it
                            // like a first load.
                            noticeEntity.getMembSumMap().clear();
                            noticeEntity.getNotices().clear();
                            ThreadPools.executor.execute(baseRunable);
                            break;

                        // Raises the unread badge by one, starting from "1" when it is empty.
                        case HANDLER_NEW_UNLOOK:
                            String text = unLookView.getText().toString();
                            unLookView.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(text)) {
                                try {
                                    int unLook = Integer.parseInt(text);
                                    unLookView.setText((unLook + 1) + "");
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                unLookView.setText("1");
                            }
                            break;

                        case HANDLER_GET_NEW_MSG:
                            // Scrolls to the last row, where processNotice has just appended a
                            // notice.
                            listView.setSelection(listView.getCount() - 1);
                            break;
                    }
                    return true;
                }
            });

            // Runs first because it sets viewType and currentPage, which the branch below depends
            // on.
            clearUnRead();
            if (viewType == SEARCH_SPECIAL_CHAT) {
                ThreadPools.executor.execute(searchRunable);
            } else {
                ThreadPools.executor.execute(baseRunable);
            }
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the chat's unread count in the database and in the message list and notification UIs.
     * It then reads the start page and the entry type from the intent. It runs again from
     * HandleLeftNavBtn, so every step here repeats there.
     */
    private void clearUnRead() throws UnloginException, AccountException {
        ChatInfoDaoImp chatInfoDaoImp = ChatInfoDaoImp.getInstance(this);
        ChatInfo chatInfo = new ChatInfo();
        if (null != chatEntity) {
            chatInfo.setConversationId(chatEntity.getConversationId());
        }
        chatInfo.setUnreadCount(0);
        // Updates the chat-info row matched by conversation id, setting its unread count to zero.
        chatInfoDaoImp.updateWithId(chatInfo, null, null);

        noticeDaoImp = ReliableNoticeDaoImp.getInstance(this);
        // The start page is taken before the unread flags are cleared, and both use the org id
        // with type 0.
        currentPage = noticeDaoImp.getReliableNoticePage(chatEntity.getOrgId(), 0);
        noticeDaoImp.clearUnReadById(chatEntity.getOrgId(), 0);

        if (null != MsgFragment.handler) {
            Message message = new Message();
            message.obj = chatEntity;
            message.what = MsgFragment.HANDLER_CLEAR_UNREAD;
            MsgFragment.handler.sendMessage(message);
        }
        // Code 0 tells the notification manager's UI handler to clear notifications for this chat.
        if (null != ChatNotificationManager.uiHandler) {
            Message message = new Message();
            message.obj = chatEntity;
            message.what = 0;
            ChatNotificationManager.uiHandler.sendMessage(message);
        }

        viewType = intent.getIntExtra(TYPE_NOTICE, 0);
        // Opened from a notification: every activity except the index is closed, and the index
        // screen is told about it.
        if (NOTIFICATION_CHAT == viewType) {
            MainApplication.finishActivitiesExceptIndex();
            if (null != IndexActivity.handler) {
                Message msg = new Message();
                msg.what = IndexActivity.HANDLER_TYPE_NOTIFICATION;
                IndexActivity.handler.sendMessage(msg);
            }
        } else if (SEARCH_SPECIAL_CHAT == viewType) {
            displayNotice = (ReliableNotice) intent.getSerializableExtra(RELIABLE_NOTICE);
        }
    }

    @Override
    protected void registerReceivers() {
        super.registerReceivers();
        // Receivers are created lazily and reused. unregisterReceivers sets them to null so the
        // next register creates new ones.
        if (null == personInfoBroadcastReceiver) {
            personInfoBroadcastReceiver = new PersInfoNoticeReceiver() {

                @Override
                public void processData(List<PersonInfo> added, List<PersonInfo> deleted, List<PersonInfo> updated, boolean isOrg) {
                    processPersonInfo(added, deleted, updated, isOrg);
                }
            };
        }

        if (null == reliableNoticeReceiver) {
            reliableNoticeReceiver = new ReliableNoticeReceiver() {
                @Override
                public void processData(List<ReliableNotice> added, List<ReliableNotice> deleted, List<ReliableNotice> updated) {
                    processNotice(added, deleted, updated);
                }
            };
        }
        if (null == userInfoReceiver) {
            userInfoReceiver = new UserInfoNoticeReceiver() {
                @Override
                public void processData(List<UserInfo> added, List<UserInfo> deleted, List<UserInfo> updated, boolean isOrg) {
                    processUserInfo(added, deleted, updated, isOrg);
                }
            };
        }
        // Actions for member info, notices and user info, each sent to its synchronized process
        // method.
        registerReceiver(personInfoBroadcastReceiver, new IntentFilter("com.alverio.torvodex.org_memb_sum_change"));
        registerReceiver(reliableNoticeReceiver, new IntentFilter("com.alverio.torvodex.reliable_notice_change"));
        registerReceiver(userInfoReceiver, new IntentFilter("com.alverio.torvodex.user_info_change"));

    }

    @Override
    protected void unregisterReceivers() {
        super.unregisterReceivers();
        if (null != personInfoBroadcastReceiver) {
            unregisterReceiver(personInfoBroadcastReceiver);
            // Set to null after unregistering so a second unregister doesn't unregister it again.
            personInfoBroadcastReceiver = null;
        }
        if (null != reliableNoticeReceiver) {
            unregisterReceiver(reliableNoticeReceiver);
            reliableNoticeReceiver = null;
        }
        if (null != userInfoReceiver) {
            unregisterReceiver(userInfoReceiver);
            userInfoReceiver = null;
        }
    }

    /**
     * These three helpers let receiver callbacks change the list only through the Handler.
     */
    private void refreshUI() {
        Message msg = new Message();
        msg.what = HANDLER_DATA_CHANGE_FINISH;
        handler.sendMessage(msg);
    }

    private void noticeNewUnlook() {
        Message msg = new Message();
        msg.what = HANDLER_NEW_UNLOOK;
        handler.sendMessage(msg);
    }

    private void noticeNewMsg() {
        Message msg = new Message();
        msg.what = HANDLER_GET_NEW_MSG;
        handler.sendMessage(msg);
    }


    private synchronized void processPersonInfo(List<PersonInfo> added, List<PersonInfo> deleted, List<PersonInfo> updated, boolean isOrg) {
        // With no cached senders there is nothing on screen to update.
        if (0 == noticeEntity.getMembSumMap().size()) {
            return;
        }
        if (null != deleted && deleted.size() > 0) {
            for (PersonInfo info : deleted) {
                // Removing a sender's cached info leaves the adapter without info for that
                // sender's notices.
                noticeEntity.getMembSumMap().remove(info.getJid());
                refreshUI();
            }
        }
        if (null != updated && updated.size() > 0) {
            for (PersonInfo info : updated) {
                // The cached object is changed in place, so adapter rows holding it see the new
                // icon, sex and name.
                PersonInfo personInfo = (PersonInfo) noticeEntity.getMembSumMap().get(info.getJid());
                if (personInfo != null) {
                    personInfo.setHeadIconUrl(info.getHeadIconUrl());
                    personInfo.setSex(info.getSex());
                    personInfo.setName(info.getName());
                    refreshUI();
                }
            }
        }
        // Adding a person only triggers refreshes; the cache is filled by processNotice or a
        // reload.
        if (null != added && added.size() > 0) {

            for (PersonInfo info : added) {
                for (ReliableNotice notice : noticeEntity.getNotices()) {
                    if (TextUtils.equals(info.getJid(), notice.getFromUser())) {
                        refreshUI();
                    }
                }
            }
            refreshUI();
        }

    }

    private synchronized void processUserInfo(List<UserInfo> added, List<UserInfo> deleted, List<UserInfo> updated, boolean isOrg) {
        // Skipped until at least one sender is cached.
        if (null == noticeEntity || null == noticeEntity.getMembSumMap() || noticeEntity.getMembSumMap().size() == 0) {
            return;
        }
        boolean changeUI = false;
        if (null != added && added.size() > 0) {
            for (UserInfo info : added) {
                for (ReliableNotice notice : noticeEntity.getNotices()) {
                    // 通知发送者的信息尚未缓存时需要重新加载
                    if (TextUtils.equals(info.getJid(), notice.getFromUser())
                            && !noticeEntity.getMembSumMap().keySet().contains(info.getJid())) {
                        changeUI = true;
                        // Leaves only the inner loop. Later added users are still checked, but the
                        // message is sent at most once.
                        break;
                    }
                }
            }
        }
        if (changeUI) {
            Message msg = new Message();
            msg.what = HANDLER_NEWDATA_CHANGE_FINISH;
            handler.sendMessage(msg);
            LogUtil.debug("testtt", "新拉取下来的人 则重新刷新界面");
        }
    }

    private synchronized void processNotice(List<ReliableNotice> added, List<ReliableNotice> deleted, List<ReliableNotice> updated) {
        if (null != added && added.size() > 0) {
            for (ReliableNotice notice : added) {
                // Added at the end, where the newest notices go.
                noticeEntity.getNotices().add(notice);
                // The sender is looked up once and cached. A failed lookup leaves the row without
                // sender info.
                if (null == noticeEntity.getMembSumMap().get(notice.getFromUser())) {
                    try {
                        PersonInfo personInfo = PersonInfoDaoImp.getInstance(this).getPersonInfoByJid(notice.getFromUser());
                        if (null != personInfo) {
                            noticeEntity.getMembSumMap().put(notice.getFromUser(), personInfo);
                        }
                    } catch (UnloginException e) {
                        e.printStackTrace();
                    } catch (AccountException e) {
                        e.printStackTrace();
                    }
                }
                refreshUI();
                // 列表未停在底部时提示未读数，否则滚动到最新通知
                if (listView.getLastVisiblePosition() < listView.getCount() - 2) {
                    noticeNewUnlook();
                } else {
                    noticeNewMsg();
                }
            }
            // Notices that arrive while the screen is open are marked read right away.
            noticeDaoImp.clearUnReadById(chatEntity.getOrgId(), 0);
        }
    }

    /**
     * 获取更多数据的回调
     */
    private class ChatListListener implements ChatListView.ChatListViewListener {
        @Override
        public void onLoadMore() {
            // See currentPage. A page is only requested while the index is above 1.
            if (currentPage > 1) {
                --currentPage;
                ThreadPools.executor.execute(baseRunable);
            } else {
                listView.stopRefresh();
            }
        }

        @Override
        public void onClickListView() {

        }
    }

    /**
     * 加载当前页的通知
     */
    public BackgroundTask baseRunable = new BackgroundTask() {

        // Runs on ThreadPools.executor and loads currentPage in ascending order for this org, type
        // 0.
        @Override
        public void run() {
            try {
                MultiDaoImp.getInstance(ReliableNoticeActivity.this).getNoticeEntityByPage(
                        ReliableNoticeActivity.this, currentPage, chatEntity.getOrgId(), 0,
                        ReliableNoticeDaoImp.ORDER_TYPE_ASC, new MultiDaoImp.GetNoticeEntityListener() {
                            @Override
                            public void onGetNoticeEntity(NoticeEntity entehok) {
                                if (null != handler && null != noticeEntity && null != chatEntity) {
                                    // 初次加载且当前没有通知时，若最新一页不连续则页码后移
                                    if (noticeEntity.getNotices().size() == 0 && currentPage == 0) {
                                        Pager pager = noticeDaoImp.getRecPager();
                                        List<ReliableNotice> displayReliableNotices = noticeDaoImp.getNoticeByPage(pager.getPage(), chatEntity.getOrgId(), 0, ReliableNoticeDaoImp.ORDER_TYPE_ASC);
                                        if (!MultiDaoImp.checkNotice(displayReliableNotices, 0, ReliableNoticeDaoImp.ORDER_TYPE_ASC, noticeDaoImp).isContinuous()) {
                                            currentPage = pager.getPage() + 1;
                                        }
                                    } else {
                                        // After that, currentPage follows the page the DAO last
                                        // recorded, so load-more goes back from there.
                                        Pager pager = noticeDaoImp.getRecPager();
                                        currentPage = pager.getPage();
                                    }
                                    List<ReliableNotice> notices = entehok.getNotices();
                                    if (null != notices && notices.size() > 0) {
                                        // A page whose first notice belongs to another
                                        // conversation is emptied, so no rows are added.
                                        if (!TextUtils.equals(chatEntity.getConversationId(), notices.get(0).getConversationId())) {
                                            entehok.getNotices().clear();
                                        }
                                    }
                                    Message msg = new Message();
                                    msg.what = HANDLER_INIT_DATA_FINISH;
                                    msg.obj = entehok;
                                    handler.sendMessage(msg);

                                }
                            }
                        });
            } catch (UnloginException e) {
                e.printStackTrace();
                if (null != handler) {
                    // An empty message still ends the progress dialog and the pull refresh.
                    handler.sendEmptyMessage(HANDLER_INIT_DATA_FINISH);
                }
            } catch (AccountException e) {
                e.printStackTrace();
                if (null != handler) {
                    handler.sendEmptyMessage(HANDLER_INIT_DATA_FINISH);
                }
            }

        }
    };

    /**
     * 加载搜索到的通知所在的一页
     */
    public BackgroundTask searchRunable = new BackgroundTask() {
        @Override
        public void run() {
            // Does nothing without a target, so the list stays empty and no dialog is dismissed.
            if (null == displayNotice) {
                return;
            }
            // Finds the page that holds the target's sequence for this org, type 0.
            currentPage = noticeDaoImp.getPageBySequence(displayNotice.getSequence(), chatEntity.getOrgId(), 0);
            try {
                MultiDaoImp.getInstance(ReliableNoticeActivity.this).getAllNoticeEntityByPage(currentPage,
                        chatEntity.getOrgId(), ReliableNoticeActivity.this, 0, new MultiDaoImp.GetNoticeEntityListener() {
                            @Override
                            public void onGetNoticeEntity(NoticeEntity enteios) {
                                if (null != enteios && null != handler) {
                                    Message msg = new Message();
                                    msg.what = HANDLER_INIT_DATA_FINISH;
                                    msg.obj = enteios;
                                    handler.sendMessage(msg);
                                    Pager pager = noticeDaoImp.getRecPager();
                                    // Afterward, load-more continues from the page the DAO
                                    // recorded.
                                    currentPage = pager.getPage();
                                }
                            }
                        });
            } catch (UnloginException e) {
                e.printStackTrace();
            } catch (AccountException e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    }

    @Override
    public void onClick(View v) {
        // Repeated fast taps are ignored.
        if (CommonUtils.isDoubleClick()) {
            return;
        }
        Object tag = v.getTag();
        if (null != tag) {
            // A tagged view is a notice row. A tap on the row body goes to onClickNormalItem,
            // which does nothing, and a tap on the icon opens the cached sender's details.
            ReliableNotice notice = (ReliableNotice) tag;
            int id = v.getId();
            if (id == R.id.notice_item_left_layout) {
                //点击条目
                onClickNormalItem(notice);
            } else if (id == R.id.notice_item_left_ico) {
                PersonInfo info = (PersonInfo) noticeEntity.getMembSumMap().get(notice.getFromUser());
                onClickIcon(info, false);
            }
        } else {
            // 消息通知框和列表不需要特殊处理
            int id = v.getId();
            // Taps on the notice bar are ignored. The badge hides itself and jumps to the newest
            // row, and the title back button closes the screen.
            if (id != R.id.activity_notice_bar) {
                if (id == R.id.activity_notice_unlook) {
                    unLookView.setVisibility(View.GONE);
                    unLookView.setText("");
                    listView.setSelection(listView.getCount() - 1);
                } else if (id == R.id.common_title_left_btn) {
                    finish();
                    CommonUtils.overrideSlideLeft(mContext);
                }
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        Object tag = v.getTag();
        if (null != tag) {
            ReliableNotice notice = (ReliableNotice) tag;
            onLongClickNormalItem(v, notice);
            // Returns false in both cases, so the long press is never reported as consumed.
            return false;
        }
        return false;
    }

    private void onClickNormalItem(ReliableNotice notice) {

    }

    private void onClickIcon(PersonInfo info, boolean isAt) {
        // A sender with no cached info can't be opened.
        if (null == info) {
            return;
        }
        Intent intent = new Intent(mContext, DetailsActivity.class);
        // The info is passed under the extra key "orgMembSumInfo".
        intent.putExtra("orgMembSumInfo", info);
        LogUtil.debug("zzw", "orgMembSumInfo===" + info);
        mContext.startActivity(intent);
        CommonUtils.overrideSlideIn(mContext);
    }

    private void onLongClickNormalItem(View view, ReliableNotice notice) {
        onLongClickText(view, notice);
    }

    /**
     * Places a one-option copy popup by where the row sits among the visible positions. index + 1
     * is compared with the list's first and last visible positions, and if none of the three cases
     * matches, no popup is shown.
     */
    private void onLongClickText(View view, ReliableNotice notice) {
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        int index = noticeEntity.getNotices().indexOf(notice);
        final PopupWindow popupWindow = new PopupWindow();
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        View conent = getLayoutInflater().inflate(R.layout.chat_pop_window_single_option, null);
        popupWindow.setContentView(conent);
        popupWindow.setWidth((int) (73.33f * MainApplication.scaleFactor));
        popupWindow.setHeight((int) (40.67 * MainApplication.scaleFactor));
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        TextView copy = (TextView) conent.findViewById(R.id.pop_window_single_option_1);
        copy.setText(R.string.copy);

        // A default margin, which each branch below sets again.
        params.setMargins(0, (int) (3.34 * MainApplication.scaleFactor), 0,
                (int) (10.67 * MainApplication.scaleFactor));

        // Row inside the visible range: the popup sits above it. Example: scale 1, width 300,
        // height 100 gives x = (300 - 73.33) / 2 + 5.67, about 119, and y = -(100 + 40.67), about
        // -140.
        if (index + 1 > first && index + 1 <= last) {
            params.setMargins(0, (int) (3.34 * MainApplication.scaleFactor), 0,
                    (int) (10.67 * MainApplication.scaleFactor));
            copy.setLayoutParams(params);
            conent.setBackgroundResource(R.drawable.org_popupwindow_up_bg_no);
            popupWindow.showAsDropDown(view, (int) (((view.getWidth() - 73.33f * MainApplication.scaleFactor) / 2 + 5.67 * MainApplication.scaleFactor)),
                    -(int) (view.getHeight() + 40.67 * MainApplication.scaleFactor));
        } else if (index + 1 == first && index + 1 != last) {
            conent.setBackgroundResource(R.drawable.org_popupwindow_down_bg_no);
            params.setMargins(0, (int) (10.67 * MainApplication.scaleFactor), 0,
                    (int) (3.34 * MainApplication.scaleFactor));
            copy.setLayoutParams(params);
            popupWindow.showAsDropDown(view,
                    (int) (((view.getWidth() - 73.33f * MainApplication.scaleFactor) / 2 + 5.67 * MainApplication.scaleFactor)),
                    -(int) ((8.67 * MainApplication.scaleFactor)));
        } else if (index + 1 == last && index + 1 == first) {

            params.setMargins(0, (int) (3.34 * MainApplication.scaleFactor), 0,
                    (int) (10.67 * MainApplication.scaleFactor));
            copy.setLayoutParams(params);
            conent.setBackgroundResource(R.drawable.org_popupwindow_up_bg_no);
            popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        }

        copy.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // The popup closes, and the subject and content are copied joined by a newline.
                popupWindow.dismiss();
                String str = notice.getSubject() + "\n" + notice.getContent();
                //版本判断
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) ReliableNoticeActivity.this
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    @SuppressWarnings("deprecation") ClipData clip = ClipData.newPlainText("newPlainTextLabel", str);
                    clipboard.setPrimaryClip(clip);

                } else {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clipboard.setText(str);
                }
            }
        });

    }

    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeat count 0 means holding the key closes the screen only once. The method still
        // returns false, including after handling the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 重写返回事件
            setSessionStatus(false);
            finish();
            CommonUtils.overrideSlideLeft(mContext);
        }
        return false;
    }

    /**
     * 头部返回按钮事件
     */
    @Override
    protected void HandleLeftNavBtn() {
        // Clears unread again and unregisters the session. This override doesn't call finish
        // itself.
        super.HandleLeftNavBtn();
        //将消息设置为已读
        try {
            clearUnRead();
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
        setSessionStatus(false);
        CommonUtils.overrideSlideLeft(mContext);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // The back key is passed to HandleLeftNavBtn, but the event is never reported as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            HandleLeftNavBtn();
            return false;
        }
        return false;
    }
}

/*
 * Shows the stored history of one conversation, optionally limited to one message type, as a paged
 * list that loads more rows as the user scrolls. Rows can open files or sender details, and long
 * presses open menus that copy text or save and forward images. onCreate reads the conversation
 * and type from the launching intent, builds the list and adapter around one shared MsgEntity, and
 * queues baseRunable on the thread pool. Each page is fetched in the background, filtered to this
 * conversation, and passed to a Handler that appends it to the shared MsgEntity and refreshes the
 * adapter on the main thread. The top header slides in and out with vertical drags, and tapping it
 * opens a search screen; the message chosen there is scrolled to on return.
 */
package com.alverio.torvodex.view.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.dao.imp.MultiDaoImp;
import com.alverio.torvodex.entity.MsgEntity;
import com.alverio.torvodex.protocol.File.FileManager;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.BackgroundTask;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.IdRegistry;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.StorageManager;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.view.adapter.ChatSearchAdapter;
import com.alverio.torvodex.view.view.XListView;
import com.umeng.analytics.MobclickAgent;
import com.torvodex.umtv.simplexmpp.db.account.ChatInfo;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.impl.ChatInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.ChatMsgDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.HelperMsgDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.FeedBackMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.MsgBeanMapList;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.ReplyFeedBackMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.SmsMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.TextPicAtMsg;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;
import com.torvodex.umtv.simplexmpp.utils.XmlBeanUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ChatSearchActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener,
        View.OnLongClickListener, AdapterView.OnItemClickListener {

    /**
     * Set from the launching intent in onCreate. Being static, it holds whatever value an instance
     * last assigned. mChatEntity keeps this instance's copy, and that copy is what the loader, the
     * page filter and the search launch read.
     */
    public static ChatEntity chatEntity;
    private ChatEntity mChatEntity;
    public Handler handler;
    private Activity mContext;
    private Intent intent;
    private String title;
    private boolean isClear = false;//是否清空聊天记录
    private boolean isRetryGet = false;//是否退回聊天记录
    /**
     * Shared layout params for the inner views of both long-press popups. Each menu overwrites its
     * width and margins before applying it, so any new caller must set both itself rather than
     * rely on values left by an earlier popup.
     */
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (73.33 * MainApplication.scaleFactor),
            (int) (26.67 * MainApplication.scaleFactor));
    private XListView chatListView;
    private LayoutInflater mInflater;
    private ChatSearchAdapter chatListAdapter;
    private View header, llHeader;
    /**
     * Y position of the current drag reference point. It is reset on every ACTION_DOWN and again
     * after each show or hide, so a long drag toggles the header once per 120 pixels of travel.
     */
    private float initPointY;
    private Animator showAnimator, hideAnimator;
    /**
     * Header height in pixels. It is used both as the hidden translation (-llHeaderHeight) and as
     * the list's top padding while the header is visible.
     */
    private int llHeaderHeight;

    private long currentPage = 0;
    private static final int HANDLER_INIT_DATA_FINISH = 0;
    private ChatMsgDaoImp chatMsgDaoImp;
    private MsgEntity msgEntity;
    private PersonInfoDaoImp membPersonInfoDaoImp;
    private HelperMsgDaoImp helperMsgDaoImp;
    /**
     * Message type filter taken from the intent, 0 when absent. It is passed to the loader and to
     * the search screen, and it picks the analytics page name.
     */
    private int msgType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_search);
        ActivityHelper.init(this);

        mContext = this;
        mInflater = LayoutInflater.from(mContext);

        // Both early exits finish with the slide-left transition before any view is built, so
        // initView and initData never run without a conversation id.
        intent = getIntent();
        if (intent == null) {
            mToast.show("数据错误！");
            finish();
            CommonUtils.overrideSlideLeft(mContext);
            return;
        }

        title = intent.getStringExtra("title");
        msgType = intent.getIntExtra("msgType", 0);
        chatEntity = (ChatEntity) intent.getSerializableExtra("chatEntity");
        if (chatEntity == null || TextUtils.isEmpty(chatEntity.getConversationId())) {
            mToast.show("数据错误！");
            finish();
            CommonUtils.overrideSlideLeft(mContext);
            return;
        }

        mChatEntity = chatEntity;

        llHeaderHeight = getResources().getDimensionPixelSize(R.dimen.chat_search_ll_header_height);
        // The order matters. initAnimation attaches to chatListView, which initView creates, and
        // initData queues the first load, whose Handler updates the adapter that initView creates.
        initView();
        initAnimation();
        initData();

        MainApplication.addActivity(this);
    }

    @TargetApi(11)
    private void initAnimation(){
        // The listener only watches drags in order to move the header. It returns false so the
        // list still receives the events and scrolls.
        chatListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initPointY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float movePoint = event.getY();
                        // Example: a finger pressed at y=300 and moved to y=430 has travelled 130
                        // (>120) downward, so the header slides to translationY 0 over 150 ms and
                        // 430 becomes the reference. Moving back up to y=300 is 130 upward and
                        // slides the header to -llHeaderHeight.
                        if (movePoint - initPointY > 120) {
                            initPointY = movePoint;
                            showAnimator = ObjectAnimator.ofFloat(llHeader, "translationY", 0)
                                    .setDuration(150);
                            showAnimator.setInterpolator(new LinearInterpolator());
                            if (!showAnimator.isRunning()) {
                                showAnimator.start();
                            }
                        } else if (initPointY - movePoint > 120) {
                            initPointY = movePoint;
                            hideAnimator = ObjectAnimator.ofFloat(llHeader, "translationY",
                                    -llHeaderHeight * 1)
                                    .setDuration(150);
                            hideAnimator.setInterpolator(new LinearInterpolator());
                            if (!hideAnimator.isRunning()) {
                                hideAnimator.start();
                            }
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    private void initView() {
        initBaseView();

        showLeftTxtBtn(R.drawable.bg_back_selector);
        titleText.setText(title);
        chatListView = (XListView) findViewById(R.id.activity_chat_list);
        // Only load-more is enabled, so the empty onRefresh below is never triggered by a pull.
        chatListView.setPullRefreshEnable(false);
        chatListView.setPullLoadEnable(true);
        chatListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Advances the page cursor before queuing the shared task, which reads startIndex
                // only when it runs. The Handler steps the cursor back if that load fails.
                startIndex++;
                ThreadPools.executor.execute(baseRunable);
            }
        });

        llHeader = findViewById(R.id.ll_header);
        // The adapter is given this same MsgEntity. New rows appear because the Handler appends to
        // its message list and member map and then calls notifyDataSetChanged.
        if(msgEntity == null){
            msgEntity = new MsgEntity();
        }
        msgEntity.setChatEntity(chatEntity);
        chatListAdapter = new ChatSearchAdapter(this, msgEntity, this, this);

        chatListView.setAdapter(chatListAdapter);

        chatListView.setOnItemClickListener(this);

        // llHeader点击事件
        llHeader.setOnClickListener(this);
    }

    private void initData() {
        try {
            membPersonInfoDaoImp = PersonInfoDaoImp.getInstance(this);
            ChatInfoDaoImp chatInfoDaoImp = ChatInfoDaoImp.getInstance(this);
            ChatInfo chatInfo = new ChatInfo();
            chatInfo.setConversationId(chatEntity.getConversationId());
            chatInfo.setUnreadCount(0);
            // Clears the conversation's unread count by updating its ChatInfo row, keyed by
            // conversation id.
            chatInfoDaoImp.updateWithId(chatInfo, null, null);

            chatMsgDaoImp = ChatMsgDaoImp.getInstance(this);
            helperMsgDaoImp = HelperMsgDaoImp.getInstance(this);

            currentPage = chatMsgDaoImp.getChatMsgPageWhitType(chatEntity.getConversationId(),
                    msgType);
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }

            // Created on the main thread from onCreate, so handleMessage runs there and may touch
            // views. The background task only posts messages to it.
            handler = new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    if (msg == null) {
                        return true;
                    }
                    switch (msg.what) {
                        case HANDLER_INIT_DATA_FINISH:
                            dismissProgressDialog();
                            // A non-null obj is a fetched page. A null obj comes from
                            // sendEmptyMessage in the exception paths of baseRunable.
                            if (msg.obj != null) {
                                MsgEntity newMsgList = (MsgEntity) msg.obj;
                                // Appends the page's messages and merges its sender info.
                                // onClickIcon reads that member map to open a sender's details.
                                msgEntity.getChatMsgs().addAll(newMsgList.getChatMsgs());
                                msgEntity.getMembSumMap().putAll(newMsgList.getMembSumMap());
                                chatListView.requestLayout();
                                chatListAdapter.notifyDataSetChanged();
                                chatListView.stopLoadMore();
                                chatListView.stopRefresh();

                                // An empty page, including one emptied by the conversation check
                                // in baseRunable, ends the load with the no-more-data toast.
                                if (newMsgList.getChatMsgs().size() == 0) {
                                    mToast.show(getString(R.string.no_more_data));
                                }
                            } else {
                                chatListView.stopLoadMore();
                                chatListView.stopRefresh();
                                mToast.show("数据错误！");
                                // Rolls the cursor back so the next load-more asks for the same
                                // page again. For example, a failed load at startIndex 3 leaves 2,
                                // and the next load-more raises it to 3 again. The cursor never
                                // goes below 0.
                                if (startIndex > 0) {
                                    startIndex--;
                                }
                            }
                            break;

                        default:
                            break;
                    }
                    return true;
                }
            });
            ThreadPools.executor.execute(baseRunable);
    }

    /**
     * Zero-based page index passed to the loader together with pageSize. onLoadMore raises it and
     * a failed load lowers it.
     */
    private int startIndex = 0;
    private int pageSize = 30;
    /**
     * Shared by the first load and every load-more. It reads startIndex, pageSize, msgType and
     * mChatEntity at the moment it runs.
     */
    public BackgroundTask baseRunable = new BackgroundTask() {

        @Override
        public void run() {
            try {
                // The loader receives the current cursor, the page size of 30, the type filter and
                // the conversation, and reports back through the listener.
                MultiDaoImp.getInstance(mContext).getMsgEntityWhitTypeByPage(startIndex, pageSize,
                        msgType, mChatEntity, mContext,
                        new MultiDaoImp.GetMsgEntityListener() {

                            @Override
                            public void onGetMsgEntity(MsgEntity res) {
                                // handler is assigned in initData before the first load is queued.
                                if (handler == null) {
                                    return;
                                }
                                // res is used without a null check, so the loader is expected to
                                // always deliver an object. Its message list may still be null or
                                // empty.
                                List<ChatMsg> chatMsgList = res.getChatMsgs();
                                if (chatMsgList != null && chatMsgList.size() > 0
                                        && mChatEntity != null) {
                                    // Pages are checked against this screen's own conversation. A
                                    // page whose first message belongs to another conversation is
                                    // emptied rather than appended.
                                    if (!TextUtils.equals(mChatEntity.getConversationId(),
                                            chatMsgList.get(0).getConversationId())) {
                                        res.getChatMsgs().clear();
                                    } else {
                                        // While isRetryGet is set, messages already shown are
                                        // removed from the new page by equals match, and the flag
                                        // clears as soon as one duplicate is found.
                                        if (isRetryGet) {
                                            // 去掉已经加载过的消息
                                            Iterator<ChatMsg> ite = res.getChatMsgs().iterator();
                                            while (ite.hasNext()) {
                                                ChatMsg chatMsg = ite.next();
                                                int ref = msgEntity.getChatMsgs().indexOf(chatMsg);
                                                if (ref >= 0) {
                                                    ite.remove();
                                                    isRetryGet = false;
                                                }
                                            }
                                        }
                                    }
                                }
                                // The page, whether filtered or not, is always posted to the
                                // Handler so that the list's loading footer stops.
                                Message msg = new Message();
                                msg.what = HANDLER_INIT_DATA_FINISH;
                                msg.obj = res;
                                handler.sendMessage(msg);
                            }
                        });
            } catch (UnloginException e) {
                e.printStackTrace();
                // An empty message tells the Handler the load failed. The Handler then shows the
                // error toast and rolls startIndex back.
                if (handler != null) {
                    handler.sendEmptyMessage(HANDLER_INIT_DATA_FINISH);
                }
            } catch (AccountException e) {
                e.printStackTrace();
                if (handler != null) {
                    handler.sendEmptyMessage(HANDLER_INIT_DATA_FINISH);
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics page name depends on msgType, and onPause must end the same name that is
        // chosen here.
        if(msgType == ChatMsg.ChatMsgType.FILE.getType()) {
            MobclickAgent.onPageStart("ChatHistoryFileActivity");
        } else if(msgType == ChatMsg.ChatMsgType.SMS.getType()){
            MobclickAgent.onPageStart("ChatHistorySmsActivity");
        } else {
            MobclickAgent.onPageStart("ChatSearchActivity");
        }
        MobclickAgent.onResume(mContext);
        // Tapping the header hides it and clears the list's top padding before opening the search
        // screen. Returning restores both so the first row is not covered.
        if (llHeader.getVisibility() == View.GONE) {
            llHeader.setVisibility(View.VISIBLE);

            chatListView.setPadding(0, llHeaderHeight, 0, 0);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if(msgType == ChatMsg.ChatMsgType.FILE.getType()) {
            MobclickAgent.onPageEnd("ChatHistoryFileActivity");
        } else if(msgType == ChatMsg.ChatMsgType.SMS.getType()){
            MobclickAgent.onPageEnd("ChatHistorySmsActivity");
        } else {
            MobclickAgent.onPageEnd("ChatSearchActivity");
        }
        MobclickAgent.onPause(mContext);
    }

    @Override
    public void onClick(View v) {
        // Repeated taps that fall within the double-click window of CommonUtils are ignored.
        if(CommonUtils.isDoubleClick()){
            return;
        }
        Object msgObject = v.getTag(R.id.chatmsg_tag);
        Object msgUrl = v.getTag(R.id.chatmsg_imgurl_tag);
        // 没有绑定消息的控件，只处理顶部搜索栏
        if (msgObject == null && msgUrl == null) {
            // Views carrying a message or image-url tag belong to list items. Only untagged views
            // reach this switch, and of those only the header acts.
            switch (v.getId()) {
                case R.id.ll_header:
                    llHeader.setVisibility(View.GONE);
                    chatListView.setPadding(0, 0, 0, 0);
                    // Request code 1 is the one onActivityResult checks before scrolling to the
                    // chosen message.
                    Intent intent = new Intent(mContext, ChatSearchResultActivity.class);
                    intent.putExtra("chatEntity", mChatEntity);
                    intent.putExtra("msgType", msgType);
                    startActivityForResult(intent, 1);
                    CommonUtils.overrideSlideIn(mContext);
                    break;

                default:
                    break;
            }

            return;
        } else {
            ChatMsg chatMsg = (ChatMsg) msgObject;
            int vId = v.getId();
            // A bubble tap goes to onClickNormalItem. An avatar tap looks up the sender in the
            // member map that the Handler merges, and does nothing if the sender is not there.
            if (vId == R.id.chat_item_left_layout || v.getId() == R.id.chat_item_right_layout) {
                onClickNormalItem(chatMsg);
            } else if (vId == R.id.chat_item_right_ico || v.getId() == R.id.chat_item_left_ico) {
                onClickIcon(msgEntity.getMembSumMap().get(chatMsg.getFromUser()), false);
            }
        }
    }

    private void onClickNormalItem(ChatMsg chatMsg) {
        // Only type 3 messages act on tap. They open FileActivity with the message and the im task
        // type.
        if (chatMsg.getType() == 3) {
            Intent intent = new Intent(this, FileActivity.class);
            intent.putExtra("chat_msg_data", chatMsg);

            intent.putExtra("task_type", FileManager.TaskType.im.toString());
            startActivity(intent);
            CommonUtils.overrideSlideIn(mContext);
        }
    }

    private void onClickIcon(PersonInfo personInfo, boolean fromGroupBean) {
        // Null when the sender's info was not in any page loaded so far.
        if (personInfo == null) {
            return;
        }
        Intent intent = new Intent(mContext, DetailsActivity.class);
        intent.putExtra("orgMembSumInfo", personInfo);
        mContext.startActivity(intent);
        CommonUtils.overrideSlideIn(mContext);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Key events are never consumed here.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.log("blue", "ChatSearchActivity.onItemClick(position: " + position + ")");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a result other than OK, is ignored. data is read without a
        // null check, so an OK result is expected to carry chat_msg.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            ChatMsg chatMsg = (ChatMsg) data.getSerializableExtra("chat_msg");
            int count = chatListAdapter.getCount();
            boolean isSelect = true;
            // The first adapter item equal to the returned message wins, and the selection uses i
            // + 1. For example, a match at adapter index 4 selects list position 5. The loop still
            // runs to the end, but once isSelect is false later matches are skipped.
            for (int i = 0; i < count; i++) {
                if (isSelect) {
                    if (chatMsg.equals((ChatMsg) chatListAdapter.getItem(i))) {
                        chatListView.setSelection(i + 1);
                        isSelect = false;
                    }
                }
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        Object msgObject = v.getTag(R.id.chatmsg_tag);
        if (msgObject != null) {
            ChatMsg chatMsg = (ChatMsg) msgObject;

            onLongClickNormalItem(v, chatMsg);
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }

    private void onLongClickNormalItem(View v, ChatMsg chatMsg) {
        // Menus are chosen by message type. Type 2 shows none. Type 1 uses the image menu when the
        // pressed view's id is one of IdRegistry's ids and the copy menu otherwise. Types 4, 16
        // and 17 use the copy menu, and any other type shows nothing.
        if (chatMsg.getType() == 2) {// 会议邀请
            return;
        } else if (chatMsg.getType() == 1) {// 图文混合
            boolean isImage = false;
            for (Integer id : IdRegistry.getIds()) {
                if (v.getId() == id) {
                    isImage = true;
                    break;
                }
            }
            if (isImage) {
                onLongClickImage(v, chatMsg);
            } else {
                onLongClickText(v, chatMsg);
            }
        } else if (chatMsg.getType() == 4
                || chatMsg.getType() == 16
                || chatMsg.getType() == 17) {// 接口链接信息（活动链接）
            onLongClickText(v, chatMsg);

        } else if (chatMsg.getType() == 1) {
            onLongClickText(v, chatMsg);
        }

    }

    /**
     * 图片长按菜单：保存或转发
     */
    @SuppressLint("InflateParams")
    private void onLongClickImage(final View view, final ChatMsg chatMsg) {
        // The popup is 160 by 40.67 scaled pixels. A background drawable is set together with
        // outside-touchable so that a touch outside the popup dismisses it.
        final PopupWindow popupWindow = new PopupWindow();
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        View popupView = getLayoutInflater().inflate(R.layout.pop_window_double_options, null);
        popupWindow.setContentView(popupView);
        popupWindow.setWidth((int) (160 * MainApplication.scaleFactor));
        popupWindow.setHeight((int) (40.67 * MainApplication.scaleFactor));
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        TextView textView0 = (TextView) popupView.findViewById(R.id.pop_window_double_option_1);
        TextView textView1 = (TextView) popupView.findViewById(R.id.pop_window_double_option_2);

        textView0.setText(R.string.save_image);
        textView1.setText(R.string.transmit_image);
        RelativeLayout popLayout = (RelativeLayout) popupView
                .findViewById(R.id.rel_pop_window_double_options);
        // Placement compares the message's list-view position, index + 1 (the same offset
        // onActivityResult uses), with the visible range. A row matching none of the three cases
        // below gets no popup.
        int first = chatListView.getFirstVisiblePosition();
        int last = chatListView.getLastVisiblePosition();
        final int index = msgEntity.getChatMsgs().indexOf(chatMsg);
        popupView.setBackgroundResource(R.drawable.org_popupwindow_up_bg_no);
        params.width = (int) (146.66 * MainApplication.scaleFactor);
        params.setMargins((int) (3 * MainApplication.scaleFactor),
                (int) (3.34 * MainApplication.scaleFactor),
                (int) (3 * MainApplication.scaleFactor),
                (int) (10.67 * MainApplication.scaleFactor));
        popLayout.setLayoutParams(params);
        // Case 1, a row inside the visible range but not the first position: the popup sits above
        // the view. The yoff of -view height - popup height moves it from the anchor's bottom edge
        // to just above its top. With scale 1 and width 300, the x offset is 67 for srcType 0 and
        // 75 otherwise.
        if (index + 1 > first && index + 1 <= last) {
            if (chatMsg.getSrcType() == 0) {
                popupWindow.showAsDropDown(view, (int) ((view.getWidth() - 5.67
                                * MainApplication.scaleFactor
                                - 160 * MainApplication.scaleFactor) / 2.0f),
                        -view.getHeight() - (int) (40.67 * MainApplication.scaleFactor));
            } else {
                popupWindow.showAsDropDown(view, (int) (((view.getWidth() - 160
                        * MainApplication.scaleFactor) / 2.0f) + 5.67 * MainApplication.scaleFactor),
                        -view.getHeight() - (int) (40.67 * MainApplication.scaleFactor));
            }
        } else if (index + 1 == first && index + 1 != last) {
            params.setMargins((int) (3 * MainApplication.scaleFactor),
                    (int) (10.67 * MainApplication.scaleFactor),
                    (int) (3 * MainApplication.scaleFactor),
                    (int) (3.34 * MainApplication.scaleFactor));
            popLayout.setLayoutParams(params);
            popupView.setBackgroundResource(R.drawable.org_popupwindow_down_bg_no);

            if (chatMsg.getSrcType() == 0) {
                popupWindow.showAsDropDown(view, (int) ((view.getWidth() - 5.67
                                * MainApplication.scaleFactor
                                - 160 * MainApplication.scaleFactor) / 2.0f),
                        -(int) (11.33 * MainApplication.scaleFactor));
            } else {
                popupWindow.showAsDropDown(view, (int) (((view.getWidth() - 160
                        * MainApplication.scaleFactor) / 2.0f) + 5.67 * MainApplication.scaleFactor),
                        -(int) (11.33 * MainApplication.scaleFactor));
            }
        } else if (index + 1 == last && index + 1 == first) {
            popupView.setBackgroundResource(R.drawable.org_popupwindow_up_bg_no);

            if (chatMsg.getSrcType() == 0) {
                popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
            } else {
                popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
            }
        }

        // 保存图片
        textView0.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                final ImageLoader imageLoader = ImageLoader.getInstance();
                // The image URL stored in the view tag is looked up in the image loader's disk
                // cache. When the image is not cached, nothing is saved and no toast is shown.
                final File oriFile = DiskCacheUtils
                        .findInCache((String) view.getTag(R.id.chatmsg_imgurl_tag),
                                imageLoader.getDiskCache());
                if (oriFile != null) {
                    if (!TextUtils.isEmpty(oriFile.getAbsolutePath())) {
                        final StorageManager fileUtils = StorageManager.getInstance();
                        // The file name is a random long seeded from the current time, written
                        // into root/star/images, and mkdirs creates that folder when it is
                        // missing.
                        Random rand = new Random(Calendar.getInstance().getTimeInMillis());
                        File file = new File(fileUtils.getRootPath() + "/star/images/");
                        file.mkdirs();
                        final String newFilePath = file.getAbsolutePath() + "/" + rand.nextLong()
                                + ".jpg";

                        BackgroundTask task = new BackgroundTask() {

                            @Override
                            public void run() {
                                fileUtils.copyFile(oriFile.getAbsolutePath(), newFilePath);
                            }
                        };
                        // The copy runs on the thread pool, so the toast naming the path appears
                        // as soon as the copy is queued, before it finishes.
                        ThreadPools.executor.execute(task);

                        mToast.show("保存图片至" + newFilePath);
                    } else {
                        mToast.show("保存图片失败，没有找到该文件！");
                    }
                }
            }
        });

        // 转发内容
        textView1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // sendMsg is a new message, so the shown chatMsg keeps its content.
                ChatMsg sendMsg = new ChatMsg();
                sendMsg.setType(chatMsg.getType());
                sendMsg.setDownloadStatus(chatMsg.getDownloadStatus());
                // The forwarded content is a single type 1 section holding the image URL. It is
                // serialized with the bean class registered for the original message's type.
                TextPicAtMsg textPicAtMsg = new TextPicAtMsg();
                TextPicAtMsg.Section section = new TextPicAtMsg.Section();
                section.setType(1);
                section.setContent((String) view.getTag(R.id.chatmsg_imgurl_tag));
                textPicAtMsg.addSection(section);
                sendMsg.setContent(XmlBeanUtil.bean2Xml(
                        MsgBeanMapList.getMsgBeanClass(chatMsg.getType()), textPicAtMsg));

                List<ChatMsg> chatMsgs = new ArrayList<ChatMsg>();
                chatMsgs.add(sendMsg);
                Intent intent = new Intent();
                intent.setClass(ChatSearchActivity.this, ForwardSelectActivity.class);
                intent.putExtra("chat_msg_data", (Serializable) chatMsgs);
                // A download status of 3 is sent as type_file 4, and any other status as 5.
                if (sendMsg.getDownloadStatus() == 3) {
                    intent.putExtra("type_file", 4);
                } else {
                    intent.putExtra("type_file", 5);
                }
                startActivity(intent);
                CommonUtils.overrideSlideIn(mContext);
            }
        });

    }

    /**
     * 文本长按菜单：复制
     */
    @SuppressLint("InflateParams")
    private void onLongClickText(View view, final ChatMsg chatMsg) {
        final PopupWindow popupWindow = new PopupWindow();
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        View popupView = getLayoutInflater().inflate(R.layout.pop_window_single_option, null);
        // Sets the shared params width for the copy popup. The margins are set in each placement
        // branch below.
        params.width = (int) (73.33 * MainApplication.scaleFactor);
        popupWindow.setContentView(popupView);
        popupWindow.setWidth((int) (80 * MainApplication.scaleFactor));
        popupWindow.setHeight((int) (40.67 * MainApplication.scaleFactor));
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        final TextView textView = (TextView) popupView.findViewById(R.id.pop_window_single_option_1);
        textView.setText(R.string.copy);

        // Follows the same placement rules as the image menu, but with an 80-scaled-pixel popup
        // and the params applied to the text view rather than a layout.
        int first = chatListView.getFirstVisiblePosition();
        int last = chatListView.getLastVisiblePosition();
        int index = msgEntity.getChatMsgs().indexOf(chatMsg);
        if (index + 1 > first && index + 1 <= last) {
            popupView.setBackgroundResource(R.drawable.org_popupwindow_up_bg_no);
            params.setMargins(0, (int) (3.34 * MainApplication.scaleFactor), 0,
                    (int) (10.67 * MainApplication.scaleFactor));
            textView.setLayoutParams(params);
            if (chatMsg.getSrcType() == 0) {
                popupWindow.showAsDropDown(view, (int) ((view.getWidth() - 5.67
                                * MainApplication.scaleFactor
                                - 80 * MainApplication.scaleFactor) / 2.0f),
                        -(int) (view.getHeight() + 40.67 * MainApplication.scaleFactor));
            } else {
                popupWindow.showAsDropDown(view, (int) (((view.getWidth() - 80
                        * MainApplication.scaleFactor) / 2.0f) + 5.67 * MainApplication.scaleFactor),
                        -(int) (view.getHeight() + 40.67 * MainApplication.scaleFactor));
            }
        } else if (index + 1 == first && index + 1 != last) {
            popupView.setBackgroundResource(R.drawable.org_popupwindow_down_bg_no);
            params.setMargins(0, (int) (10.67 * MainApplication.scaleFactor), 0,
                    (int) (3.34 * MainApplication.scaleFactor));
            textView.setLayoutParams(params);
            if (chatMsg.getSrcType() == 0) {
                popupWindow.showAsDropDown(view, (int) ((view.getWidth() - 5.67
                                * MainApplication.scaleFactor
                                - 80 * MainApplication.scaleFactor) / 2.0f),
                        -(int) (8.67 * MainApplication.scaleFactor));
            } else {
                popupWindow.showAsDropDown(view, (int) (((view.getWidth() - 80
                        * MainApplication.scaleFactor) / 2.0f) + 5.67 * MainApplication.scaleFactor),
                        -(int) (8.67 * MainApplication.scaleFactor));
            }
        } else if (index + 1 == last && index + 1 == first) {
            popupView.setBackgroundResource(R.drawable.org_popupwindow_up_bg_no);
            params.setMargins(0, (int) (3.34 * MainApplication.scaleFactor), 0,
                    (int) (10.67 * MainApplication.scaleFactor));
            textView.setLayoutParams(params);
            if (chatMsg.getSrcType() == 0) {
                popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
            } else {
                popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
            }
        }

        textView.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Starts empty, so a content type not matched below copies an empty string.
                String body = "";
                Object msgObject = CommonUtils.parseChatMsgContent(chatMsg);

                TextPicAtMsg textPicAtMsg = null;
                SmsMsg smsMsg = null;
                FeedBackMsg feedBackMsg = null;
                ReplyFeedBackMsg replyFeedBackMsg = null;

                if (msgObject instanceof TextPicAtMsg) {
                    textPicAtMsg = (TextPicAtMsg) msgObject;
                } else if (msgObject instanceof SmsMsg) {
                    smsMsg = (SmsMsg) msgObject;
                } else if (msgObject instanceof FeedBackMsg) {
                    feedBackMsg = (FeedBackMsg) msgObject;
                } else if (msgObject instanceof ReplyFeedBackMsg) {
                    replyFeedBackMsg = (ReplyFeedBackMsg) msgObject;
                }
                if (textPicAtMsg != null) {
                    // Only type 0 sections are text, so others, such as the type 1 image section
                    // built for forwarding, are skipped. For example, sections "Hi ", image,
                    // "there" give "Hi there".
                    for (TextPicAtMsg.Section section : textPicAtMsg.getSections()) {
                        if (section.getType() == 0) {
                            body += section.getContent();
                        }
                    }
                } else if (smsMsg != null) {
                    body = smsMsg.getContent();
                } else if (feedBackMsg != null) {
                    body = feedBackMsg.getContent();
                } else if (replyFeedBackMsg != null) {
                    body = replyFeedBackMsg.getResponse() + replyFeedBackMsg.getFeedBack();
                }
                // Mention markup, including the literal token checked here, is converted to
                // readable text before copying.
                if (CommonUtils.hasMention(body) || body.contains("[\\@all@y] ")) {
                    // 转换文字中的提醒
                    body = CommonUtils.replaceAtMentions(body, mContext);
                }
                // ClipData needs API 11 (Honeycomb). Older devices use the text clipboard service
                // instead.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("newPlainTextLabel", body);
                    cm.setPrimaryClip(clip);
                } else {
                    android.text.ClipboardManager cm = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(body);
                }
            }
        });
    }

    @Override
    protected void HandleLeftNavBtn() {
        // Closes with the slide-left transition used by the other exits.
        super.HandleLeftNavBtn();
        finish();
        CommonUtils.overrideSlideLeft(mContext);
    }

    @Override
    public void onBackPressed() {
        // Back presses are routed through the nav handler so they get the same slide-left
        // transition.
        super.onBackPressed();
        HandleLeftNavBtn();
    }
}

/*
 * Shows a paged list of work-line messages read from a local message table, first asking
 * InteractService for a refresh when an unread counter in preferences is above zero or nothing is
 * stored. Each local page is checked as a chain in which every message's nextId must equal the
 * next message's messageId. A broken chain clears the stored etag, deletes those rows and asks the
 * server for messages after the last shown one. Pages that pass have their people's profiles
 * looked up on a pool thread, missing ones fetched, and are turned into beans appended to a static
 * list. Display goes through the handler message SHOW_CIRCLE_MESSAGE_LIST, while page and isFirst
 * decide which local page is read and whether the list is replaced.
 */
package com.alverio.torvodex.view.activity.workline;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.BackgroundTask;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.view.adapter.WorkMessageAdapter;
import com.alverio.torvodex.view.view.XListView;
import com.torvodex.umtv.simplexmpp.db.account.CircleMessage;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.impl.CircleMessageDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.EtagDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.WorklineMsgBean;
import com.torvodex.umtv.simplexmpp.protocol.profile.response.PersonInfoResponse;

import java.util.ArrayList;
import java.util.List;

public class WorkMessageActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    /**
     * Static, so the shown messages outlive this activity. They are cleared only when an instance
     * builds its first page, at start or after a refresh (see isFirst).
     */
    public static List<WorklineMsgBean> worklineMsgBeanList = new ArrayList<WorklineMsgBean>();
    private WorkMessageAdapter adapter;
    private XListView lvWorkMessage;
    private CircleMessageDaoImp circleMessageDaoImp;

    /**
     * A char constant, widened to int when passed to sendEmptyMessage or compared with
     * Message.what; handleBaseMessage is the one place that reacts to it.
     */
    public static final char SHOW_CIRCLE_MESSAGE_LIST = 10;

    /**
     * Passed to searchWithLimitByMsgTime and advanced only after a page passes the chain check. It
     * goes back by one when the profiles that page needs cannot be fetched. A refresh sets it back
     * to 0.
     */
    private int page = 0;
    /**
     * Set in initData; stays null if getInstance throws, and loadingWorklineMsgBean then does
     * nothing.
     */
    PersonInfoDaoImp personInfoDaoImp = null;
    private TextView tv_empty;
    /**
     * Until the first page is built, the chain check has no expected start id and the static list
     * is cleared before appending. A refresh sets it again.
     */
    private boolean isFirst = true;
    EtagDaoImp etagDaoImp = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workmessage);
        LogUtil.log("workmsgloadtime", "进入界面"+CommonUtils.currentTimeString());
        ActivityHelper.init(WorkMessageActivity.this);
        initView();
        initData();
    }

    /**
     * 页面控件的初始化
     */
    private void initView() {

        initBaseView();
        titleText.setText(R.string.message);
        showLeftTxtBtn(R.drawable.bg_back_selector);

        adapter = new WorkMessageAdapter(mContext);

        tv_empty = (TextView) findViewById(R.id.tv_empty);

        lvWorkMessage = (XListView) findViewById(R.id.lv_workmessage);
        lvWorkMessage.setPullRefreshEnable(true);
        lvWorkMessage.setPullLoadEnable(false);
        lvWorkMessage.setXListViewListener(this);
        lvWorkMessage.setAdapter(adapter);
    }

    /**
     * 对数据进行初始化
     */
    private void initData() {

        try {
            // UnloginException and AccountException from any of the three lookups are only
            // printed, leaving the remaining fields unset.
            circleMessageDaoImp = CircleMessageDaoImp.getInstance(MainApplication.getAppContext());
            personInfoDaoImp = PersonInfoDaoImp.getInstance(MainApplication.getAppContext());
            etagDaoImp = EtagDaoImp.getInstance(MainApplication.getAppContext());
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
        // Reads page 0 (page is still 0 here) only to learn whether anything is stored locally.
        List<CircleMessage> circleMessages = circleMessageDaoImp.searchWithLimitByMsgTime(page);

        // Unread count for the work line, read from the named preferences file with 0 as default.
        int unRead = PrefsUtil.getInt(MainApplication.getAppContext(), "jkey_workline_msg_unread", 0, "star_prefsname");
        // Either case goes to the server first with a progress dialog; otherwise the first local
        // page is shown straight away.
        if (unRead > 0 || circleMessages==null ||circleMessages.size() == 0) {// 有未读消息或本地没有数据
            LogUtil.log("workmsgloadtime", "拉取数据前" + CommonUtils.currentTimeString());
            loadProgressDialog();
            getWorkMsgRefresh();
        } else {
            getLocalCircleMsg(0);// 从本地取出数据
        }
    }


    /**
     * 获取最新未读消息
     */
    private void getWorkMsgRefresh() {
        try {
            etagDaoImp = EtagDaoImp.getInstance(MainApplication.getAppContext());
            // The etag stored under the query-list key is sent with the refresh; getLocalCircleMsg
            // sets it to "" when it finds a broken chain.
            String etag = etagDaoImp.getEtagValue(etagDaoImp.GET_QUERYMSG_LIST);
            InteractService.getWorkMsg("refresh", -1l, etag, new InteractService.OnInteractListener() {

                @Override
                public void onResult(boolean success, Object info) {
                    LogUtil.log("workmsgloadtime","拉取到数据"+CommonUtils.currentTimeString());
                    // Only a successful refresh marks messages read, but the local table is read
                    // again in both cases.
                    if (success) {
                        // 标记消息为已读
                        InteractService.setWorkMsgRead();
                    }
                    // 回到主线程读取本地数据
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Resetting both makes the next build start from local page 0 and
                            // replace the static list instead of appending to it.
                            page = 0;
                            isFirst = true;
                            getLocalCircleMsg(0);// 刷新结束后取出数据
                        }
                    });
                }
            }, MainApplication.getAppContext());
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取分页数据
     *
     * @param lastId
     */
    private void getWorkMsgLoad(Long lastId,final int isShow) {
        // Loads in "load" mode from lastId with no etag, then rereads the current local page
        // whatever the outcome. Callers pass isShow 2, so if that reread still finds nothing
        // usable the loading ends instead of asking the server again.
        InteractService.getWorkMsg("load", lastId, "", new InteractService.OnInteractListener() {

            @Override
            public void onResult(boolean success, Object info) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getLocalCircleMsg(isShow);
                    }
                });
            }
        }, MainApplication.getAppContext());
    }

    /**
     * 获取本地消息
     *
     * @param isShow
     */
    private void getLocalCircleMsg(int isShow) {
        try {
            // Reads the local page at the current page counter; a null result would throw and end
            // in the catch below.
            List<CircleMessage> listCircleMessage = CircleMessageDaoImp.getInstance(MainApplication.getAppContext()).searchWithLimitByMsgTime(page);
            LogUtil.log("workmsgloadtime", "查询到数据" + CommonUtils.currentTimeString()+"  条数=="+listCircleMessage.size());
            if (listCircleMessage.size() > 0) {
                Long msgId = 0l;
                // When appending, the first message of this page must have the messageId named by
                // the last shown message's nextId; msgId 0 means there is nothing to match.
                if (worklineMsgBeanList.size() > 0 && !isFirst) {
                    // A nextId that is null or not numeric throws NumberFormatException. The catch
                    // at the end then ends the loading and shows the list as it is.
                    msgId = Long.parseLong(worklineMsgBeanList.get(worklineMsgBeanList.size() - 1).getCircleMessage().getNextId());
                }
                boolean isContinuity = true;
                // Example: the last shown nextId is 57 and the page holds ids 57 (next 42) then 42
                // (next 30), so the chain holds. If the second id were 41 the loop stops with
                // isContinuity false. A nextId of 0 sets msgId to 0, so the message after it is
                // accepted without a check.
                for (CircleMessage msg : listCircleMessage) {
                    if (msgId!=0l&&msgId != Long.parseLong(msg.getMessageId())) {
                        isContinuity = false;
                        break;
                    } else {
                        msgId = Long.parseLong(msg.getNextId());
                    }
                }

                // On a break the stored etag is emptied, so the next refresh is sent with "", and
                // this page's rows are removed from the table.
                if (!isContinuity) {
                    etagDaoImp.updateEtag(etagDaoImp.GET_QUERYMSG_LIST, "");
                    circleMessageDaoImp.deleteAll(listCircleMessage);
                }

                if (isContinuity) {
                    LogUtil.log("workmsgloadtime", "数据连续" + CommonUtils.currentTimeString());
                    if (listCircleMessage.size() > 0) {
                        // The counter advances before the beans are built; loadingWorklineMsgBean
                        // moves it back by one if the needed profiles cannot be fetched.
                        page++;
                        loadingWorklineMsgBean(listCircleMessage);
                    } else {
                        dismissProgressDialog();
                        lvWorkMessage.stopLoadMore();
                        mBaseHandler.sendEmptyMessage(SHOW_CIRCLE_MESSAGE_LIST);
                        mToast.show("没有更多数据");
                    }
                } else {
                    // isShow 2 means this read already follows a server load, so loading ends with
                    // the "no more data" toast and the list as it is.
                    if (isShow == 2) {
                        dismissProgressDialog();
                        lvWorkMessage.stopLoadMore();
                        mToast.show("没有更多数据");
                        mBaseHandler.sendEmptyMessage(SHOW_CIRCLE_MESSAGE_LIST);
                    } else {
                        // Otherwise the server is asked for messages after the last shown
                        // messageId, or from 0 when nothing is shown yet.
                        Long msgsId = 0l;
                        if (worklineMsgBeanList.size() > 0) {
                            msgsId = Long.valueOf(worklineMsgBeanList.get(worklineMsgBeanList.size() - 1).getCircleMessage().getMessageId());
                        }
                        getWorkMsgLoad(msgsId, 2);
                    }
                }
            } else {// 本地数据库没有查找到数据的特殊处理
                // An empty local page is handled the same way: one server load, then a stop.
                if (isShow == 2) {
                    dismissProgressDialog();
                    lvWorkMessage.stopLoadMore();
                    mBaseHandler.sendEmptyMessage(SHOW_CIRCLE_MESSAGE_LIST);
                    mToast.show("没有更多数据");
                } else {
                    Long msgsId = 0l;
                    if (worklineMsgBeanList.size() > 0) {
                        msgsId = Long.valueOf(worklineMsgBeanList.get(worklineMsgBeanList.size() - 1).getCircleMessage().getMessageId());
                    }
                    getWorkMsgLoad(msgsId,2);
                }

            }

        } catch (Exception e) {
            // Any exception, parse failures included, closes the dialog and redraws the current
            // list.
            e.printStackTrace();
            dismissProgressDialog();
            mBaseHandler.sendEmptyMessage(SHOW_CIRCLE_MESSAGE_LIST);
        }
    }

    /**
     * Runs on the shared thread pool. It collects, without duplicates, the usernames whose profile
     * is not stored: sender, commented-on person and, unless the current user published, the
     * publisher. With none missing the beans are built at once; otherwise they are built only
     * after the profile fetch.
     */
    private void loadingWorklineMsgBean(final List<CircleMessage> circleMessageList) {

        BackgroundTask backgroundTask = new BackgroundTask() {

            @Override
            public void run() {
                // Nothing happens when initData could not obtain the profile table.
                if (personInfoDaoImp != null) {
                    List<String> list = new ArrayList<String>();
                    LogUtil.log("workmsgloadtime","开启线程"+CommonUtils.currentTimeString());
                    for (CircleMessage msg : circleMessageList) {
                        // 1.获取消息相关人员的信息
                        PersonInfo fromJidInfo = personInfoDaoImp.getPersonInfoByJid(msg.getFromJid());
                        PersonInfo commentToJidInfo = personInfoDaoImp.getPersonInfoByJid(msg.getCommentToJid());
                        // 2.数据为空加入到list中
                        if (fromJidInfo == null) {
                            String username = CommonUtils.getJidUsername(msg.getFromJid());
                            if (!list.contains(username))
                                list.add(username);
                        }

                        if (commentToJidInfo == null) {
                            String username = CommonUtils.getJidUsername(msg.getCommentToJid());
                            if (!list.contains(username))
                                list.add(username);
                        }
                        // Messages published by the current user skip the publisher lookup;
                        // setWorkMsgList gives them a null publisher.
                        if (!MainApplication.currentPerson.getJid().equals(msg.getPublicjid())){
                            PersonInfo personInfo = personInfoDaoImp.getPersonInfoByJid(msg.getPublicjid());
                            if (personInfo==null){
                                String username = CommonUtils.getJidUsername(msg.getPublicjid());
                                if (!list.contains(username))
                                    list.add(username);
                            }
                        }
                    }

                    LogUtil.log("workmsgloadtime", "个人信息为空的数量为" + list.size() + "   时间" + CommonUtils.currentTimeString());

                    if (list.size() > 0) {
                        InteractService.getPersonInfoProfile(list, GeneralManager.getServiceGroup(), new InteractService.OnInteractListener() {// 3.拉取缺少的个人信息

                            @Override
                            public void onResult(boolean success, Object info) {
                                // A failed call may carry a null or other object; the cast only
                                // works when info is a PersonInfoResponse.
                                PersonInfoResponse response = (PersonInfoResponse) info;
                                // Beans are built only after a successful, non-null profile
                                // response. Otherwise the page counter is set back, so the next
                                // load reads this page again, and the loading ends.
                                if (success && response != null) {
                                    LogUtil.log("workmsgloadtime", "拉取信息成功" + CommonUtils.currentTimeString());
                                    // 4.数据重组
                                    setWorkMsgList(circleMessageList);
                                    dismissProgressDialog();
                                } else {
                                    mContext.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Runs on the UI thread, so the counter is changed on
                                            // the same thread that advanced it.
                                            page--;
                                            dismissProgressDialog();
                                            mBaseHandler.sendEmptyMessage(SHOW_CIRCLE_MESSAGE_LIST);
                                        }
                                    });
                                }
                            }
                        }, MainApplication.getAppContext());
                    } else {// 4.无需拉取，直接刷新
                        dismissProgressDialog();
                        setWorkMsgList(circleMessageList);
                    }
                }
                // The base task's run is called only after the work above.
                super.run();
            }
        };
        ThreadPools.executor.execute(backgroundTask);
    }

    /**
     * 数据的重组
     *
     * @param circleMessageList
     */

    private void setWorkMsgList(List<CircleMessage> circleMessageList) {
        // Profiles are read again here because the fetch stored the missing ones; beans keep the
        // page's order.
        List<WorklineMsgBean> beanList = new ArrayList<WorklineMsgBean>();
        LogUtil.log("workmsgloadtime", "数据拼接前" + CommonUtils.currentTimeString());
        for (CircleMessage msg : circleMessageList) {
            PersonInfo fromJidInfo = personInfoDaoImp.getPersonInfoByJid(msg.getFromJid());// 发送人
            PersonInfo commentToJidInfo = personInfoDaoImp.getPersonInfoByJid(msg.getCommentToJid());// 被评论的人
            PersonInfo publicPerson = null;
            if (!MainApplication.currentPerson.getJid().equals(msg.getPublicjid())){
                 publicPerson = personInfoDaoImp.getPersonInfoByJid(msg.getPublicjid());// 发布圈子的人
            }
            beanList.add(new WorklineMsgBean(fromJidInfo, commentToJidInfo, publicPerson, msg));
        }

        // Clearing happens only now, after the new beans exist, so the old list stays on screen
        // until the first page is ready.
        if (isFirst) {
            isFirst = false;
            worklineMsgBeanList.clear();
        }
        worklineMsgBeanList.addAll(beanList);
        LogUtil.log("workmsgloadtime", "数据拼接完" + CommonUtils.currentTimeString());
        // Beans may be built on a pool or callback thread; the handler message moves the display
        // to the handler's thread.
        mBaseHandler.sendEmptyMessage(SHOW_CIRCLE_MESSAGE_LIST);
    }

    /**
     * 更新数据
     *
     * @param msg
     */
    @Override
    protected void handleBaseMessage(Message msg) {
        if (msg.what == SHOW_CIRCLE_MESSAGE_LIST) {
            LogUtil.log("workmsgloadtime", "显示数据" + CommonUtils.currentTimeString());
            // Pull-to-load is turned on only for more than 3 beans: with 3 it stays off, with 4 it
            // is on.
            if (worklineMsgBeanList.size() > 0) {
                lvWorkMessage.setVisibility(View.VISIBLE);
                lvWorkMessage.requestLayout();
                tv_empty.setVisibility(View.GONE);

                if (worklineMsgBeanList.size() > 3) {
                    lvWorkMessage.setPullLoadEnable(true);
                } else {
                    lvWorkMessage.setPullLoadEnable(false);
                }
                adapter.setData(worklineMsgBeanList);
            } else {
                lvWorkMessage.setVisibility(View.GONE);
                tv_empty.setVisibility(View.VISIBLE);
            }
            // Both indicators are stopped whichever gesture started the update.
            lvWorkMessage.stopRefresh();
            lvWorkMessage.stopLoadMore();
        }
        super.handleBaseMessage(msg);
    }

    @Override
    public void onRefresh() {
        // After 1000 ms, a refresh is sent only when the unread counter is above zero; otherwise
        // the spinner stops and the list is kept.
        mBaseHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                int unRead = PrefsUtil.getInt(mContext, "jkey_workline_msg_unread", 0, "star_prefsname");
                if (unRead > 0) {// 有未读消息
                    getWorkMsgRefresh();
                } else {
                    lvWorkMessage.stopRefresh();
                }
            }

        }, 1000);
    }

    @Override
    public void onLoadMore() {
        mBaseHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                // Reads the next local page with isShow 1, so an empty or broken page leads to one
                // server load before giving up.
                getLocalCircleMsg(1);
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        }
    }

    @Override
    protected void HandleLeftNavBtn() {
        // Returns RESULT_OK with an empty intent.
        Intent data = new Intent();
        setResult(RESULT_OK, data);
        setResult(RESULT_OK, data);
        super.HandleLeftNavBtn();
        CommonUtils.overrideSlideLeft(mContext);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, not key repeats, goes through the left nav handler.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            HandleLeftNavBtn();
        }
        return false;
    }

}

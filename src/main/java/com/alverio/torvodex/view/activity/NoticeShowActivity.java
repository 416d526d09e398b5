/*
 * Shows notices from the local notice DAO as a paged list, with an empty-state label and buttons
 * for the sent list, search and creating a notice. The first load, refresh and load-more all run
 * baseRunable on the shared thread pool. baseRunable asks MultiDaoImp for page currentPage, may
 * move currentPage to the DAO pager's page, and posts the result as HANDLER_INIT_DATA_FINISH.
 * handleBaseMessage then appends it to noticeEntity, the same object the adapter was built on.
 * Load-more walks page numbers downward to page 1, and refresh clears the list in place and
 * restarts from the page the DAO reports.
 */
package com.alverio.torvodex.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.dao.imp.MultiDaoImp;
import com.alverio.torvodex.entity.NoticeEntity;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.BackgroundTask;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.view.adapter.NoticeShowAdapter;
import com.alverio.torvodex.view.view.XListView;
import com.umeng.analytics.MobclickAgent;
import com.torvodex.umtv.simplexmpp.db.Pager;
import com.torvodex.umtv.simplexmpp.db.account.ReliableNotice;
import com.torvodex.umtv.simplexmpp.db.impl.ReliableNoticeDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NoticeShowActivity extends BaseActivity implements View.OnClickListener,
        View.OnTouchListener, XListView.IXListViewListener {

    private static final int REFRESH_SUCCESS = 2221;

    private static final int LOADMORE_SUCCESS = 2223;

    private static final int HANDLER_INIT_DATA_FINISH = 2224;

    /**
     * 已发送通知列表文本控件
     */
    private RelativeLayout rl_sended_notice;

    /**
     * 收到通知文本控件
     */
    private RelativeLayout rl_recieve_notice;

    /**
     * 通知列表
     */
    private XListView list_notice_show;

    /**
     * 查询栏
     */
    private LinearLayout ll_search;

    /**
     * 通知适配器
     */
    private NoticeShowAdapter adapter;

    /**
     * 消息
     */
    private TextView tv_notice_hint;

    private TextView tv_empty;

    /**
     * Backing data for both the adapter and the item-click lookup; rows are only appended to it,
     * and refresh clears it in place, so the adapter keeps seeing this same object.
     */
    private NoticeEntity noticeEntity;

    private String orgId;

    private List<ReliableNotice> reliableNotices = new ArrayList<ReliableNotice>();

    private ReliableNoticeDaoImp reliableNoticeDaoImp;

    /**
     * Page passed to getNoticeEntityByPage. It starts at the value getReliableNoticePage returns,
     * drops by one per load-more, and the background callback may overwrite it with the pager's
     * page.
     */
    private long currentPage = 0;

    private boolean isClear = false;

    /**
     * Set when the first load of an empty list finds a page that is not continuous. While it is
     * set, notices already listed are removed from later results, and it clears at the first such
     * duplicate.
     */
    private boolean isRetryGet = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_show);
        ActivityHelper.setupActivity(this);
        initBaseView();
        showLeftTxtBtn(R.drawable.bg_back_selector);
        titleText.setText(getString(R.string.relnotice));
        showRightNavaBtn(getString(R.string.new_notice));

        initIntent();
        // initBaseData must come before initView, because initView gives the list the adapter that
        // initBaseData creates.
        initBaseData();
        initView();
        MainApplication.addActivity(this);
    }

    /**
     * 获取意图内容
     */
    public void initIntent() {
        getIntent();
    }

    /**
     * 基本数据初始化
     */
    public void initBaseData() {
        noticeEntity = new NoticeEntity();
        orgId = String.valueOf(MainApplication.currentOrgMember.getOrgId());
        // Without the DAO the screen cannot page, so a login or account failure closes the
        // activity and skips the first load.
        try {
            reliableNoticeDaoImp = ReliableNoticeDaoImp.getInstance(MainApplication.getAppContext());
        } catch (UnloginException e) {
            e.printStackTrace();
            finish();
            return;
        } catch (AccountException e) {
            e.printStackTrace();
            finish();
            return;
        }
        // Starting page comes from the DAO with type argument 0, the same argument every query in
        // this class passes.
        currentPage = reliableNoticeDaoImp.getReliableNoticePage("", 0);
        adapter = new NoticeShowAdapter(mContext, noticeEntity);
        // The first fetch runs on the thread pool; its result reaches the list only through a
        // HANDLER_INIT_DATA_FINISH message.
        ThreadPools.executor.execute(baseRunable);
    }

    /**
     * One loader shared by the first load, refresh and load-more. Each run fetches page
     * currentPage in descending order and hands the result to the listener below.
     */
    public BackgroundTask baseRunable = new BackgroundTask() {

        @Override
        public void run() {
            try {
                MultiDaoImp.getInstance(MainApplication.getAppContext()).getNoticeEntityByPage(MainApplication.getAppContext(), currentPage, "", 0, ReliableNoticeDaoImp.ORDER_TYPE_DESC, new MultiDaoImp.GetNoticeEntityListener() {
                    @Override
                    public void onGetNoticeEntity(NoticeEntity obj) {
                        // With no handler the result is dropped: nothing is posted and currentPage
                        // is left unchanged.
                        if (mBaseHandler != null) {
                            // Only a first load, with the list empty and currentPage at 0, checks
                            // whether the pager's page is continuous. For example, pager page 4
                            // found not continuous sets currentPage to 5 and turns isRetryGet on.
                            if (noticeEntity.getNotices().size() == 0 && currentPage == 0) {
                                /**
                                 * 第一页加载为0
                                 * 本页 数据为 不连续
                                 */
                                Pager pager = reliableNoticeDaoImp.getsendPager();
                                if (MultiDaoImp.checkNotice(reliableNoticeDaoImp.getNoticeByPage(pager.getPage(), "", 0, ReliableNoticeDaoImp.ORDER_TYPE_DESC), 0, ReliableNoticeDaoImp.ORDER_TYPE_DESC, reliableNoticeDaoImp).isContinuous()){
                                    isRetryGet = false;
                                }else {
                                    currentPage = pager.getPage() + 1;
                                    isRetryGet = true;
                                }
                            } else {
                                /**
                                 *  不满页第一页加载
                                 *  或者  连续加载 当前页加载为0
                                 */
                                Pager pager = reliableNoticeDaoImp.getsendPager();
                                // Every other load resets the page to the DAO pager's page, so the
                                // next load-more counts down from that value rather than from the
                                // page just requested.
                                currentPage = pager.getPage();
                            }
                                // Removes from the new result any notice equal to one already
                                // listed, since indexOf compares with equals, so overlapping pages
                                // are not shown twice. One duplicate found turns retry mode off
                                // for later loads.
                                if (isRetryGet) {
                                    Iterator<ReliableNotice> iterator = obj.getNotices().iterator();
                                    while (iterator.hasNext()) {
                                        ReliableNotice notice = iterator.next();
                                        int index = noticeEntity.getNotices().indexOf(notice);
                                        if (index>=0){
                                            iterator.remove();
                                            isRetryGet = false;
                                        }
                                    }
                                }
                            // The result travels in msg.obj, and handleBaseMessage appends it on
                            // the handler's thread.
                            Message msg = new Message();
                            msg.what = HANDLER_INIT_DATA_FINISH;
                            msg.obj = obj;
                            mBaseHandler.sendMessage(msg);
                        }
                    }
                });
            } catch (UnloginException e) {
                // ignored
            } catch (AccountException e) {
                // ignored
            }
        }
    };


    /**
     * 界面控件初始化
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        rl_sended_notice = (RelativeLayout) findViewById(R.id.rl_sended_notice);
        rl_recieve_notice = (RelativeLayout) findViewById(R.id.rl_recieve_notice);
        tv_empty=(TextView) findViewById(R.id.tv_empty);

        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        list_notice_show = (XListView) findViewById(R.id.list_notice_show);
        tv_notice_hint = (TextView) findViewById(R.id.tv_notice_hint);

        // Pull-to-refresh is off and load-more is on, so the list grows through onLoadMore.
        list_notice_show.setPullLoadEnable(true);
        list_notice_show.setPullRefreshEnable(false);

        list_notice_show.setOnTouchListener(this);
        list_notice_show.setXListViewListener(this);
        list_notice_show.setAdapter(adapter);

        rl_sended_notice.setOnClickListener(this);
        ll_search.setOnClickListener(this);


        list_notice_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position minus one indexes noticeEntity, so list row 1 opens the first notice.
                // The notice goes into a nested Bundle under the key reliablenotice.
                ReliableNotice reliableNotice = noticeEntity.getNotices().get(position - 1);
                Bundle bundle= new Bundle();
                bundle.putSerializable("reliablenotice",reliableNotice);
                intent.putExtra("bundle",bundle);
                intent.setClass(mContext, DetailsNoticeActivity.class);
                startActivity(intent);
                CommonUtils.getStatusBarHeight(mContext);
            }
        });
    }

    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        switch (msg.what) {
            case HANDLER_INIT_DATA_FINISH:
                // Both indicators are stopped because either a refresh or a load-more may have
                // started this load.
                list_notice_show.stopRefresh();
                list_notice_show.stopLoadMore();
                if (msg.obj != null) {
                    NoticeEntity obj = (NoticeEntity) msg.obj;
                    // A null or empty result leaves noticeEntity untouched. A non-empty one is
                    // added at the end, its member map is merged in, and then the adapter redraws.
                    if (obj.getNotices() != null && obj.getNotices().size() != 0) {
                        if (noticeEntity == null) {
                            noticeEntity = new NoticeEntity();
                        }
                        noticeEntity.getNotices().addAll(
                                noticeEntity.getNotices().size(), obj.getNotices());
                        noticeEntity.getMembSumMap().putAll(obj.getMembSumMap());
                        list_notice_show.requestLayout();
                        adapter.notifyDataSetChanged();
                    }
                    // Visibility follows the whole accumulated list, not the last page, so an
                    // empty load-more still keeps the list shown.
                    if (noticeEntity.getNotices().size() > 0) {
                        tv_empty.setVisibility(View.GONE);
                        rl_recieve_notice.setVisibility(View.VISIBLE);
                        list_notice_show.setVisibility(View.VISIBLE);
                    } else {
                        tv_empty.setVisibility(View.VISIBLE);
                        list_notice_show.setVisibility(View.GONE);
                    }


                }


                break;
        }

    }

    /**
     * 点击返回按钮
     */
    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        CommonUtils.refreshPersonNames(mContext);

    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press (repeat count 0) runs the same handling as the left nav button.
        // Every key returns false, so the event is reported as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            HandleLeftNavBtn();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApplication.removeActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rl_sended_notice:
                MobclickAgent.onEvent(mContext, "NotificationHasBeenSent");
                Intent sendIntent = new Intent();
                sendIntent.setClass(mContext, NoticeShowSendedActivity.class);
                startActivity(sendIntent);
                CommonUtils.getStatusBarHeight(mContext);
                break;
            case R.id.ll_search:
                Intent searchIntent = new Intent();
                searchIntent.setClass(mContext, NoticeSearchActivity.class);
                // srcType 0 matches the type argument this screen's queries use; the sent-notice
                // screen passes 1.
                searchIntent.putExtra("srcType", 0);
                startActivity(searchIntent);
                CommonUtils.getStatusBarHeight(mContext);
                break;
        }
    }


    @Override
    public void HandleRightNavBtn() {
        MobclickAgent.onEvent(mContext, "NotificationCreate");
        Intent sendIntent = new Intent();
        sendIntent.setClass(mContext, CreateNoticeActivity.class);
        startActivity(sendIntent);
        CommonUtils.getStatusBarHeight(mContext);
    }


    @Override
    public void onRefresh() {
        // Clears in place rather than replacing noticeEntity, because the adapter holds this same
        // object.
        noticeEntity.getNotices().clear();
        noticeEntity.getMembSumMap().clear();
        currentPage = reliableNoticeDaoImp.getReliableNoticePage("", 0);
        ThreadPools.executor.execute(baseRunable);
    }

    @Override
    public void onLoadMore() {
        // After one second on the handler, this steps to the next lower page while currentPage is
        // above 1. For example, 3 becomes 2 and is fetched; at 1 only a no-more-notices toast
        // shows and the footer stops.
        mBaseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentPage > 1) {
                    --currentPage;
                    ThreadPools.executor.execute(baseRunable);
                } else {
                    mToast.showMessage("没有更多的通知了");
                    list_notice_show.stopLoadMore();
                }
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("NoticeShowActivity");
        MobclickAgent.onResume(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NoticeShowActivity");
        MobclickAgent.onPause(mContext);
    }


}

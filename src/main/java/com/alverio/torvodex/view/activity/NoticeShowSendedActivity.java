/*
 * Lists notices from the local notice DAO for type argument 1, paging downward with load-more and
 * showing an empty label when nothing has been loaded. baseRunable runs on the shared thread pool
 * and fetches page currentPage through MultiDaoImp. It may move currentPage to the DAO pager's
 * page or mark retry mode, and then it posts HANDLER_INIT_DATA_FINISH. handleBaseMessage appends
 * that result to noticeEntity, which the adapter shares, so currentPage, isRetryGet and
 * noticeEntity are state passed between the background callback and the UI callbacks.
 */
package com.alverio.torvodex.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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

public class NoticeShowSendedActivity extends BaseActivity implements View.OnClickListener,
        View.OnTouchListener, XListView.IXListViewListener {

    private static final int REFRESH_SUCCESS = 2221;

    private static final int LOADMORE_SUCCESS = 2223;

    private static final int HANDLER_INIT_DATA_FINISH = 2224;


    /**
     * 通知列表
     */
    XListView list_notice_sended_show;

    /**
     * 查询栏
     */
    private LinearLayout ll_search;

    /**
     * 通知适配器
     */
    private NoticeShowAdapter adapter;


    /**
     * Shared with the adapter and the item-click lookup; rows are appended, and refresh clears the
     * lists in place rather than replacing the object.
     */
    private NoticeEntity noticeEntity;

    private String orgId;

    private TextView tv_empty;

    private List<ReliableNotice> reliableNotices = new ArrayList<ReliableNotice>();

    private ReliableNoticeDaoImp reliableNoticeDaoImp;

    /**
     * Page for the next fetch. It starts from getReliableNoticePage, drops by one per load-more,
     * and may be reset by the callback from the DAO pager.
     */
    private long currentPage = 0;

    /**
     * True after a first load finds a page that is not continuous; while true, notices already
     * listed are stripped from new results.
     */
    private boolean isRetryGet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_sended_show);
        ActivityHelper.setupActivity(this);
        initBaseView();
        showLeftTxtBtn(R.drawable.bg_back_selector);
        titleText.setText(getString(R.string.sended_notice));

        // Data before views: initView hands the list the adapter that initBaseData builds.
        initBaseData();
        initView();
        MainApplication.addActivity(this);
    }

    /**
     * 基本数据初始化
     */
    public void initBaseData() {
        noticeEntity = new NoticeEntity();
        orgId = String.valueOf(MainApplication.currentOrgMember.getOrgId());
        try {
            // If the DAO cannot be obtained for login or account reasons, the activity finishes
            // and no load is started.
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
        // Every query here uses type argument 1, including the starting page read here.
        currentPage = reliableNoticeDaoImp.getReliableNoticePage("", 1);
        adapter = new NoticeShowAdapter(mContext, noticeEntity);
        ThreadPools.executor.execute(baseRunable);
    }

    /**
     * Single loader reused by the first load, refresh and load-more. It requests page currentPage
     * in descending order and reports through the listener below.
     */
    public BackgroundTask baseRunable = new BackgroundTask() {

        @Override
        public void run() {
            try {
                MultiDaoImp.getInstance(MainApplication.getAppContext()).getNoticeEntityByPage(MainApplication.getAppContext(), currentPage, "", 1, ReliableNoticeDaoImp.ORDER_TYPE_DESC, new MultiDaoImp.GetNoticeEntityListener() {
                    @Override
                    public void onGetNoticeEntity(NoticeEntity obj) {
                        if (mBaseHandler != null) {
                            // Continuity is checked only on a first load with an empty list at
                            // page 0. For example, pager page 6 not continuous gives currentPage 7
                            // and turns retry mode on; a continuous page leaves retry off.
                            if (noticeEntity.getNotices().size() == 0 && currentPage == 0) {
                                /**
                                 * 第一页加载为0
                                 * 本页 数据为 不连续
                                 */
                                Pager pager = reliableNoticeDaoImp.getsendPager();
                                if (MultiDaoImp.checkNotice(reliableNoticeDaoImp.getNoticeByPage(pager.getPage(), "", 1, ReliableNoticeDaoImp.ORDER_TYPE_DESC), 1, ReliableNoticeDaoImp.ORDER_TYPE_DESC, reliableNoticeDaoImp).isContinuous()){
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
                                // Any other load takes the DAO pager's page, so load-more
                                // continues downward from there.
                                currentPage = pager.getPage();
                            }
                            // Drops from the result every notice already present (equals-based
                            // indexOf), and one duplicate ends retry mode for later loads.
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
                            Message msg = new Message();
                            msg.what = HANDLER_INIT_DATA_FINISH;
                            msg.obj = obj;
                            // UI work happens in handleBaseMessage; only the result object is
                            // carried over in the message.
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


    private void initView() {

        list_notice_sended_show = (XListView) findViewById(R.id.list_notice_sended_show);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        // Pull-to-refresh is disabled and load-more enabled, so new pages arrive through
        // onLoadMore.
        list_notice_sended_show.setPullLoadEnable(true);
        list_notice_sended_show.setPullRefreshEnable(false);
        list_notice_sended_show.setOnTouchListener(this);
        list_notice_sended_show.setXListViewListener(this);
        list_notice_sended_show.setAdapter(adapter);

        list_notice_sended_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The list position is reduced by one before indexing noticeEntity, so row 1 opens
                // the first notice, which is passed as a Serializable inside a nested Bundle.
                ReliableNotice reliableNotice = noticeEntity.getNotices().get(position - 1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("reliablenotice", reliableNotice);
                intent.putExtra("bundle", bundle);
                intent.setClass(mContext, DetailsNoticeActivity.class);
                startActivity(intent);
                CommonUtils.getStatusBarHeight(mContext);

            }
        });
        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent searchIntent = new Intent();
                searchIntent.setClass(mContext, NoticeSearchActivity.class);
                // srcType 1 matches this screen's type argument, so the search targets the same
                // list.
                searchIntent.putExtra("srcType", 1);
                startActivity(searchIntent);
                CommonUtils.getStatusBarHeight(mContext);

            }
        });
    }

    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        switch (msg.what) {
            case HANDLER_INIT_DATA_FINISH:
                list_notice_sended_show.stopRefresh();
                list_notice_sended_show.stopLoadMore();
                // Unlike the received list, any non-null result is appended, even an empty one.
                // The member map is merged and the adapter redraws before visibility is set.
                if (msg.obj != null) {
                    NoticeEntity obj = (NoticeEntity) msg.obj;
                    if (noticeEntity == null) {
                        noticeEntity = new NoticeEntity();
                    }
                    noticeEntity.getNotices().addAll(noticeEntity.getNotices().size(), obj.getNotices());
                    noticeEntity.getMembSumMap().putAll(obj.getMembSumMap());
                    list_notice_sended_show.requestLayout();
                    adapter.notifyDataSetChanged();
                    // Empty label and list visibility depend on the total accumulated count, not
                    // on the last page fetched.
                    if (noticeEntity.getNotices().size() > 0) {
                        tv_empty.setVisibility(View.GONE);
                        list_notice_sended_show.setVisibility(View.VISIBLE);
                    } else {
                        tv_empty.setVisibility(View.VISIBLE);
                        list_notice_sended_show.setVisibility(View.GONE);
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
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press runs the left-nav handling; false is returned for every key, so the
        // event is reported as not handled.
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
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("NoticeShowSendedActivity");
        MobclickAgent.onResume(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NoticeShowSendedActivity");
        MobclickAgent.onPause(mContext);
    }

    @Override
    public void onRefresh() {
        // Clearing in place keeps the adapter bound to the same noticeEntity before paging
        // restarts from the DAO's page.
        noticeEntity.getNotices().clear();
        noticeEntity.getMembSumMap().clear();
        currentPage = reliableNoticeDaoImp.getReliableNoticePage("", 1);
        ThreadPools.executor.execute(baseRunable);
    }

    @Override
    public void onLoadMore() {
        // Delayed one second on the handler. Above page 1 it fetches the next lower page (4
        // becomes 3); at page 1 it shows a no-more-notices toast and stops the footer without
        // fetching.
        mBaseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentPage > 1) {
                    --currentPage;
                    ThreadPools.executor.execute(baseRunable);
                } else {
                    mToast.showMessage("没有更多的通知了");
                    list_notice_sended_show.stopLoadMore();
                }
            }
        }, 1000);
    }
}

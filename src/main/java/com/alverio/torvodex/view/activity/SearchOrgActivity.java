/*
 * Lets the signed-in person search organisations by keyword and join them, loading results ten
 * rows per request. On start it fetches the person's apply list into MainApplication.orgApplyList.
 * A keyword submitted from the keyboard calls InteractService.searchOrg, whose callback fills the
 * shared orgInfos list and posts a message that handleBaseMessage uses to redraw the list. Row
 * buttons go to the two inner listener classes: a direct application marks the row as applied,
 * while joining with a code adds the organisation to MainApplication.orgList, stores its fetched
 * details, then opens IndexActivity and closes the search screens.
 */
package com.alverio.torvodex.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.OrgInfoSorter;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.view.adapter.SearchJoinOrgAdapter;
import com.alverio.torvodex.view.adapter.SearchJoinOrgAdapter.CodeClickListener;
import com.alverio.torvodex.view.adapter.SearchJoinOrgAdapter.GroupHolder;
import com.alverio.torvodex.view.adapter.SearchJoinOrgAdapter.JoinClickListener;
import com.alverio.torvodex.view.view.XListView;
import com.umeng.analytics.MobclickAgent;
import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;
import com.torvodex.umtv.simplexmpp.db.impl.OrgInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.org.entity.OrgApplyInfo;
import com.torvodex.umtv.simplexmpp.protocol.org.response.ApplyListResponse;
import com.torvodex.umtv.simplexmpp.protocol.org.response.OrgResponse;
import com.torvodex.umtv.simplexmpp.protocol.org.response.OrgSumResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 加入、关注陌生企业：搜索实现activity
 */
public class SearchOrgActivity extends BaseActivity implements View.OnClickListener, OnTouchListener, XListView.IXListViewListener {

    private EditText et_search_org;//搜索框
    private TextView tv_cancel;//取消按钮
    /**
     * Keyword of the current search; it is reused unchanged when loading further pages, so paging
     * always continues the last submitted search.
     */
    private String searchKey = "";
    private LinearLayout lin_layout;
    /**
     * Message codes handled by handleBaseMessage. The base class sees every message first, so
     * these values share one handler with whatever codes the base class uses.
     */
    private static final int HANDLER_INIT_DATA_FINISH = 0;
    private static final int HANDLER_REFRESH_ITEM = 0x01;
    private static final int JOIN_SUCCESS = 1000;
    private static final int JOIN_FAILED = 1001;
    private static final int TOAST = 1002;
    private TextView tv_empty;

    /**
     * Owned by this activity and handed to the adapter at construction; searches clear and append
     * to it in place rather than replacing it, so the adapter and this field keep referring to the
     * same list.
     */
    private List<OrgInfo> orgInfos = new ArrayList<OrgInfo>();
    private SearchJoinOrgAdapter adapter; // 加入企业adapter
    private XListView lv_search; // 下拉刷新列表
    /**
     * Offset of the first row to request. It is reset to 0 for a new search and set to the number
     * of rows already loaded before a load-more.
     */
    private int startIndex = 0;
    /**
     * Page size sent to searchOrg; handleBaseMessage compares the row count against the literal 10
     * to decide whether load-more is offered.
     */
    private int count = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_org);
        ActivityHelper.initActivity(this);
        initView();
        MainApplication.addActivity(this);
    }

    /**
     * 初始化布局
     */
    private void initView() {
        lin_layout = (LinearLayout) findViewById(R.id.lin_layout);
        et_search_org = (EditText) findViewById(R.id.ed_register_account);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        lv_search = (XListView) findViewById(R.id.lv_search);
        adapter = new SearchJoinOrgAdapter(mContext, orgInfos);
        // Both pull gestures start disabled and the list hidden until a search returns rows;
        // handleBaseMessage enables load-more later.
        lv_search.setPullRefreshEnable(false);
        lv_search.setPullLoadEnable(false);
        lv_search.setVisibility(View.GONE);
        lv_search.setAdapter(adapter);
        adapter.setJoinClickListener(new
                myJoinClickListener()); // 设置申请加入按钮的监听事件
        adapter.setCodeClickListener(new
                myCodeClickListener()); // 设置输入验证码加入的监听事件
        // 搜索键盘回车事件监听
        et_search_org.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts either the IME search action or a hardware Enter key; event can be null
                // for IME actions, hence the null check before reading its key code.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {// 回车键
                    OrgInfo orgInfo = (OrgInfo) v.getTag();
                    searchKey = et_search_org.getText().toString();
                    if (CommonUtils.isBlank(searchKey)) {
                        mToast.show(getString(R.string.search_join_null));
                    } else {
                        // A new search starts from the first row, and passing false makes the
                        // callback clear the previous results instead of appending to them.
                        startIndex = 0;
                        loadSearchOrgData(false);
                    }
                    // Returning true consumes the key so the editor does not also handle it, even
                    // when the blank-keyword toast was shown.
                    return true;
                }
                return false;
            }

        });
        et_search_org.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                et_search_org.setFocusable(true);
            }
        });
        tv_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Finishes first, then refreshes person names through CommonUtils; the same
                // refresh follows every exit path in this activity.
                finish();
                CommonUtils.refreshPersonNames(mContext);
            }
        });
        // 设置点击事件
        lin_layout.setOnTouchListener(this);
        lv_search.setOnTouchListener(this);
        // Runs once when the view is built, behind a progress dialog that the callback dismisses
        // whatever the result.
        searchRequsted();//获取申请加入但是还没有被拒绝或接受的企业
    }

    private void searchRequsted() {
        loadProgressDialog(getResources().getString(R.string.wait));
        InteractService.getApplyList(String.valueOf(MainApplication.currentPerson.getProfileId()), 4, new InteractService.OnInteractListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResult(boolean result, Object obj) {
                if (result) {
                    ApplyListResponse applyListResponse = (ApplyListResponse) obj;
                    if (applyListResponse != null && applyListResponse.getGetApplyListStatus() != null
                            && ("200".equals(applyListResponse.getGetApplyListStatus()) || "404".equals(applyListResponse.getGetApplyListStatus()))) {
                        // clear empties the old list object in place before the field is pointed
                        // at the response's list, so any other holder of the old reference also
                        // sees it empty.
                        MainApplication.orgApplyList.clear();
                        MainApplication.orgApplyList = applyListResponse.getApplyInfos();
                    }
                }
                dismissProgressDialog();
            }

        }, mContext);
    }

    /**
     * 搜索企业
     */
    private void loadSearchOrgData(final boolean isLoadMore) {
        InteractService.searchOrg(searchKey, String.valueOf(MainApplication.currentPerson.getProfileId()), this.startIndex, this.count, new InteractService.OnInteractListener() {

            @Override
            public void onResult(boolean result, final Object obj) {
                // The cast happens before result is checked, so obj must be either an
                // OrgSumResponse, null, or a value that is never reached on a failed call; a
                // failure is only checked against the literal error code below.
                OrgSumResponse response = (OrgSumResponse) obj;
                if (result && response != null) {
                    List<OrgInfo> os = response.getOrgInfos();
                    // A fresh search replaces the rows and a load-more appends them; a null page
                    // list still posts the finish message so the view is redrawn.
                    if (!isLoadMore) {
                        orgInfos.clear();
                    }
                    if (os != null) {
                        orgInfos.addAll(os);
                    }
                    mBaseHandler.sendEmptyMessage(HANDLER_INIT_DATA_FINISH);
                } else if (obj != null && "0070710".equals(obj)) {
                    mToast.show(getString(R.string.more_org_not_join));
                }
                // A failed load-more still posts the finish message so handleBaseMessage runs
                // stopLoadMore and the footer does not stay in its loading state; a failed first
                // search posts nothing and the screen is left as it was.
                if (isLoadMore && !(result && response != null)) {
                    mBaseHandler.sendEmptyMessage(HANDLER_INIT_DATA_FINISH);
                }
            }
        }, mContext);

    }


    /**
     * Pull-to-refresh is disabled in initView, so this only stops any refresh indicator after 100
     * ms and requests no data.
     */
    @Override
    public void onRefresh() {
        //下拉刷新停止，隐藏进度条
        mBaseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lv_search.stopRefresh();
            }
        }, 100);
    }

    @Override
    public void onLoadMore() {
        // Continues after the rows already held: with 10 rows loaded the next request starts at
        // index 10 and asks for up to count more.
        startIndex = orgInfos.size();
        //上拉加载更多
        mBaseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadSearchOrgData(true);
            }
        }, 1000);
    }

    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        switch (msg.what) {
            case HANDLER_INIT_DATA_FINISH: // 数据准备完成 刷新adapter
                // With rows present the list is shown and the empty text hidden; with none, only
                // the empty text is shown.
                if (orgInfos != null && orgInfos.size() > 0) {
                    lv_search.setVisibility(View.VISIBLE);
                    tv_empty.setVisibility(View.GONE);
                    lv_search.setVisibility(View.VISIBLE);
                    adapter.setData(orgInfos);
                    // Load-more is offered only while at least 10 rows are held. After a first
                    // page of 10 it is enabled; after a page of 7 it is disabled. Once enabled,
                    // later appends keep the count at 10 or more, so it stays on for the rest of
                    // that search.
                    if (orgInfos.size() >= 10) {
                        lv_search.setPullLoadEnable(true);
                        lv_search.setXListViewListener(this);
                    } else {
                        lv_search.setPullLoadEnable(false);
                        lv_search.setXListViewListener(this);
                    }
                    // The load-more footer is stopped whenever the rows are refreshed.
                    lv_search.stopLoadMore();
                } else {
                    tv_empty.setVisibility(View.VISIBLE);
                    lv_search.setVisibility(View.GONE);
                }
                break;
            case HANDLER_REFRESH_ITEM: //刷新item 点击申请之后 更该item布局为已申请
                // msg.obj is the row view passed by myJoinClickListener after a successful
                // application; the adapter updates that view and then the whole list is redrawn.
                View v = (View) msg.obj;
                adapter.updateView(v);
                adapter.notifyDataSetChanged();
                break;
            case JOIN_SUCCESS:
                dismissProgressDialog();
                mToast.show(getString(R.string.search_join_success));
                Intent intent = new Intent();
                // Closes the index screens before starting a fresh IndexActivity that is told a
                // new organisation was joined and which tab to open, then closes this and any
                // other organisation-search screens.
                MainApplication.finishIndexActivities();
                intent.setClass(mContext, IndexActivity.class);
                intent.putExtra("join_new_org", true);
                intent.putExtra("index", "contactFragment");
                startActivity(intent);
                finish();
                MainApplication.finishSearchOrgActivities();
                CommonUtils.refreshPersonNames(mContext);
                break;
            case JOIN_FAILED:
                mToast.show(mContext.getString(R.string.search_join_fail));
                break;
            case TOAST:
                String ob = (String) msg.obj;
                // A null or empty text shows nothing, which is how the join listeners send a TOAST
                // message after already showing their own toast.
                if (!TextUtils.isEmpty(ob)) {
                    mToast.show((String) msg.obj);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SearchOrgActivity"); //统计页面
        MobclickAgent.onResume(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SearchOrgActivity");
        MobclickAgent.onPause(mContext);
    }

    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        CommonUtils.refreshPersonNames(mContext);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of Back runs the left navigation handler, so a held key does not
        // repeat it; false reports the key as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            HandleLeftNavBtn();
        }
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every touched view except the join code field is passed to CommonUtils.showKeyboard;
        // returning false lets the touch continue to the view's own handling.
        if (view.getId() != R.id.et_join_code) {
            CommonUtils.showKeyboard(mContext, view);
        }
        return false;
    }

    /**
     * 申请加入点击事件
     */
    private class myJoinClickListener implements JoinClickListener {

        @Override
        public void onClick(final View itemView, final OrgInfo orgInfo, int position) {
            MobclickAgent.onEvent(mContext, "FindOrganizationApplyJoin");
            // Stops here once the person's organisation list has reached
            // ThreadPools.MAX_ORG_COUNT, before any request is made.
            if (MainApplication.orgList != null && MainApplication.orgList.size() >= ThreadPools.MAX_ORG_COUNT) {
                mToast.show(getString(R.string.more_org_not_join));
                return;
            }
            int agreeType = orgInfo.getAgreeType();
            // An agree type of 1 needs a code, so the row only reveals its code entry layout and
            // hides its apply button; the request is then sent from myCodeClickListener. Any other
            // agree type applies at once with an empty code.
            if (agreeType == (byte) 1) { // 需要输入验证码加入
                if (itemView.getTag() instanceof GroupHolder) {
                    final GroupHolder viewHolder = (GroupHolder) itemView.getTag();
                    // onClick may not be on the UI thread, so the row's views are changed through
                    // runOnUiThread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // 显示加入布局
                            viewHolder.rl_join.setVisibility(View.VISIBLE);
                            viewHolder.btn_search_join.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            } else {
                InteractService.joinOrg(orgInfo.getAgreeType(), "", String.valueOf(orgInfo.getOrgId()), String.valueOf(MainApplication.currentPerson.getProfileId()), new InteractService.OnInteractListener() {
                    @Override
                    public void onResult(boolean status, Object obj) {
                        String resultMsg = (String) obj;
                        if (status) {
                            OrgApplyInfo info = new OrgApplyInfo();
                            info.setOrgId(orgInfo.getOrgId());
                            info.setName(orgInfo.getName());
                            // Records the application locally with just the organisation id and
                            // name, then sends the row view so handleBaseMessage can redraw it as
                            // applied.
                            MainApplication.orgApplyList.add(info);
                            mToast.show(resultMsg);
                            Message msg = new Message();
                            msg.obj = itemView;
                            msg.what = HANDLER_REFRESH_ITEM;
                            mBaseHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = TOAST;
                            if (obj != null) {
                                // For code 0070709 the wait_resulting text is sent. For 0070710
                                // the toast is shown directly and msg.obj stays null, so the TOAST
                                // message sent below shows nothing more. Any other non-null value
                                // is shown as the message text itself.
                                if ("0070709".equals(resultMsg)) {
                                    msg.obj = getString(R.string.wait_resulting);
                                } else if ("0070710".equals(obj)) {
                                    mToast.show(getString(R.string.more_org_not_join));
                                } else {
                                    msg.obj = resultMsg;
                                }
                            } else {
                                msg.obj = mContext.getString(R.string.search_join_fail);
                            }
                            mBaseHandler.sendMessage(msg);
                        }
                    }
                }, mContext);
            }
        }

    }

    /**
     * 输入code
     */
    private class myCodeClickListener implements CodeClickListener {
        @Override
        public void onClick(View v, final OrgInfo orgInfo, int position) {
            MobclickAgent.onEvent(mContext, "FindOrganizationJoin");
            if (v.getTag() instanceof GroupHolder) {
                final GroupHolder viewHolder = (GroupHolder) v.getTag();
                // Reads the code from the row's own holder, so each row keeps its own code field;
                // a blank code shows a toast and no request is made.
                String et_join_code = viewHolder.et_join_code.getText().toString();
                if (CommonUtils.isBlank(et_join_code)) {
                    mToast.show(getString(R.string.forget_code_wrong));
                } else {
                    loadProgressDialog();
                    InteractService.joinOrg(orgInfo.getAgreeType(), et_join_code, String.valueOf(orgInfo.getOrgId()), String.valueOf(MainApplication.currentPerson.getProfileId()), new InteractService.OnInteractListener() {

                        @Override
                        public void onResult(boolean status, Object obj) {
                            if (status) {
                                // The joined organisation is added only when absent, so repeated
                                // joins do not duplicate it, and the list is re-sorted after each
                                // add.
                                if (!MainApplication.orgList.contains(orgInfo)) {
                                    MainApplication.orgList.add(orgInfo);
                                    OrgInfoSorter.sortOrgInfos(MainApplication.orgList);
                                }
                                // Saves the joined organisation's id under jkey_app_cut_orginfo in
                                // the star_prefsname preferences before its details are fetched.
                                PrefsUtil.saveString(mContext,
                                        "jkey_app_cut_orginfo", orgInfo
                                                .getOrgId(), "star_prefsname");
                                List<String> orgIds = new ArrayList<String>();
                                orgIds.add(orgInfo.getOrgId());
                                // 获取到加入的组织的资料后存进数据库
                                InteractService.getOrg(orgIds, String.valueOf(MainApplication.currentPerson.getProfileId()), new InteractService.OnInteractListener() {

                                    @Override
                                    public void onResult(boolean result, final Object obj) {
                                        // Only a non-empty organisation list counts as success.
                                        // JOIN_SUCCESS is posted first and the first returned
                                        // organisation is then written to the database; a database
                                        // exception is only printed and does not undo the success
                                        // path.
                                        if (result && obj != null) {
                                            OrgResponse orgs = (OrgResponse) obj;
                                            List<OrgInfo> newOrgs = orgs.getOrgInfos();
                                            if (newOrgs.size() > 0) {
                                                mBaseHandler.sendEmptyMessage(JOIN_SUCCESS);
                                                try {
                                                    OrgInfoDaoImp.getInstance(mContext).updateWithId(newOrgs.get(0), null, null);
                                                } catch (UnloginException e) {
                                                    e.printStackTrace();
                                                } catch (AccountException e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                // Each failure path dismisses the progress dialog
                                                // here, while the success path leaves it to the
                                                // JOIN_SUCCESS handler.
                                                dismissProgressDialog();
                                                mBaseHandler.sendEmptyMessage(JOIN_FAILED);
                                            }
                                        } else {
                                            dismissProgressDialog();
                                            mBaseHandler.sendEmptyMessage(JOIN_FAILED);
                                        }
                                    }

                                });
                            } else {
                                dismissProgressDialog();
                                String errorCode = (String) obj;
                                Message msg = new Message();
                                msg.what = TOAST;
                                if (errorCode != null) {
                                    // Code 0070716 sends the forget_get_code_wrong text, code
                                    // 0070710 shows more_org_not_join directly, and any other code
                                    // or a null one sends JOIN_FAILED.
                                    if ("0070716".equals(errorCode)) {
                                        msg.obj = getString(R.string.forget_get_code_wrong);
                                        mBaseHandler.sendMessage(msg);
                                    } else if ("0070710".equals(errorCode)) {
                                        mToast.show(getString(R.string.more_org_not_join));
                                    } else {
                                        mBaseHandler.sendEmptyMessage(JOIN_FAILED);
                                    }
                                } else {
                                    mBaseHandler.sendEmptyMessage(JOIN_FAILED);
                                }
                            }
                        }

                    }, mContext);
                }
            }
        }
    }


}

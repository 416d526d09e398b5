/*
 * "More results" screen for one search category, chosen by the intent extras "type" (0 call
 * records, 1 contacts, 2 phone contacts), "searchKey" and "title". initData starts the first load.
 * For type 0, callSearchRunable pages call records from InteractService.getDial. For type 1,
 * loadNetData pages profiles from InteractService.searchProfile. For type 2, matching phone
 * contacts are read synchronously from the DAO. Each load appends to the shared searchBeans list
 * and posts REFRESH_DATA or SHOW_FAIL, and handleBaseMessage then refreshes the adapter and ends
 * the list's loading state. Pulling up runs the same loader again: contacts continue from
 * startIndex, and call records continue from the last record's etag.
 */
package com.alverio.torvodex.view.activity.dial;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.BackgroundTask;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.view.adapter.CallSearchDetailsAdapter;
import com.alverio.torvodex.view.view.XListView;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;
import com.torvodex.umtv.simplexmpp.db.impl.PhoneContactDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.Record.CallRecordBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.Record.CallSearchBean;
import com.torvodex.umtv.simplexmpp.protocol.record.packet.Filter;
import com.torvodex.umtv.simplexmpp.protocol.record.response.DialResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 查找更多
 */
public class CallSearchDetailsActivity extends BaseActivity implements XListView.IXListViewListener {
    private View ic_title;
    private EditText et_search_content;
    private TextView tv_cancel, tv_empty;
    private XListView lv_search;
    private CallSearchDetailsAdapter adapter;
    /**
     * Scratch variable, reassigned for each bean built in initData and callSearchRunable; it holds
     * no lasting state.
     */
    CallSearchBean callSearchBean;
    private String title;

    // 根据 type 决定用哪种方式搜索
    private String searchKey = ""; // 搜索的关键字
    private int type = 0;// 0----通话记录，1---联系人，2----通讯录
    private List<CallSearchBean> searchBeans = new ArrayList<>(); // 即显示的数据。
    private List<CallSearchBean> loadMoreBeans = new ArrayList<>(); // 上拉加载更多数据
    /**
     * Start value passed to searchProfile. It advances by one per non-empty page, not by pageSize,
     * and is reset to 0 by initData and whenever REFRESH_DATA finds the list empty.
     */
    private int startIndex = 0;
    /**
     * Page size for contact searches; call-record pages pass their own 15 to getDial.
     */
    private int pageSize = 15;
    private static final int REFRESH_DATA = 1;
    private final int LOAD_MORE = 2;
    private final int SHOW_FAIL = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_search);
        ActivityHelper.setup(this);
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        title = intent.getStringExtra("title");
        // searchKey may come back null here; initView turns a null or blank key into "" before
        // initData reads it.
        searchKey = intent.getStringExtra("searchKey");
        adapter = new CallSearchDetailsAdapter(this, searchBeans);
        initView();
        initBaseView();
        showLeftTxtBtn(R.drawable.bg_back_selector);
        titleText.setText(title);
        initData();
        MainApplication.addActivity(this);
    }

    private void initView() {
        ic_title = findViewById(R.id.ic_title);
        ic_title.setVisibility(View.VISIBLE);
        et_search_content = (EditText) findViewById(R.id.et_search_content);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        lv_search = (XListView) findViewById(R.id.lv_search);
        lv_search.setPullRefreshEnable(false);
        // Only call records and contacts are paged; phone contacts are loaded in one go by
        // initData.
        if (type != 2) {
            lv_search.setPullLoadEnable(true);
        } else {
            lv_search.setPullLoadEnable(false);
        }
        lv_search.setAdapter(adapter);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel finishes directly and refreshes person names without going through
                // HandleLeftNavBtn.
                finish();
                CommonUtils.refreshPersonNames(mContext);
            }
        });

        lv_search.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Pull-up hands the loader for the current type to the thread pool, continuing
                // from the current paging state instead of restarting.
                mBaseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (type == 0) {
                            ThreadPools.executor.execute(callSearchRunable);
                        } else {
                            ThreadPools.executor.execute(loadNetData);
                        }
                    }
                });

            }
        });


        if (CommonUtils.isBlank(searchKey)) {
            searchKey = "";
        }
    }


    private void initData() {
        // A fresh load: the page counter is reset and the shown list is cleared before the first
        // request.
        startIndex = 0;
        searchBeans.clear();
        if (!CommonUtils.isBlank(searchKey)) {
            switch (type) {
                case 0:
                    // Only the call-record load shows a progress dialog; REFRESH_DATA and
                    // SHOW_FAIL both dismiss it.
                    loadProgressDialog("读取电话记录");
                    ThreadPools.executor.execute(callSearchRunable);
                    break;
                case 1:
                    ThreadPools.executor.execute(loadNetData);
                    break;
                case 2: {
                    List<PhoneContact> phoneContacts = null;
                    List<CallSearchBean> loadMoreData = new ArrayList<>();
                    try {
                        // Runs on the main thread with limit 0. If the DAO throws or returns null,
                        // the method returns without posting REFRESH_DATA, so the views keep their
                        // layout state.
                        phoneContacts = PhoneContactDaoImp.getInstance(mContext).searchWithLimit(searchKey, 0);
                    } catch (UnloginException e) {
                        e.printStackTrace();
                    } catch (AccountException e) {
                        e.printStackTrace();
                    }
                    if (phoneContacts == null) {
                        return;
                    }
                    int size = phoneContacts.size();
                    for (int i = 0; i < size; i++) {
                        callSearchBean = new CallSearchBean();
                        PhoneContact contact = phoneContacts.get(i);
                        callSearchBean.setType(2);
                        callSearchBean.setPhoneContact(contact);
                        loadMoreData.add(callSearchBean);
                    }
                    searchBeans.addAll(loadMoreData);
                    mBaseHandler.sendEmptyMessage(REFRESH_DATA);
                    break;
                }

            }
        } else {
            // With no key nothing is searched, and both the list and the empty message are hidden.
            tv_empty.setVisibility(View.GONE);
            lv_search.setVisibility(View.GONE);
        }
    }



    /**
     * Ends the XListView header and footer loading state; called after every load result.
     */
    private void onLoad() {
        lv_search.stopRefresh();
        lv_search.stopLoadMore();
    }

    /**
     * 从服务器分页查找联系人
     */
    private Runnable loadNetData = new Runnable() {
        @Override
        public void run() {

            InteractService.searchProfile(searchKey, startIndex, pageSize, new InteractService.OnInteractListener() {
                @Override
                public void onResult(boolean success, Object data) {
                    // A failed call posts SHOW_FAIL, which stops the list's loading state.
                    if (success) {
                        List<PersonInfo> infos = (List<PersonInfo>) data;
                        // loadMoreBeans holds only the latest page, and handleBaseMessage uses its
                        // size to detect the end. Example: a first page of 15 is appended and
                        // startIndex goes from 0 to 1; a following empty page appends nothing,
                        // leaves startIndex at 1 and triggers the no-more-data toast.
                        loadMoreBeans.clear();
                        if (data != null) {
                            for (int i = 0; i < infos.size(); i++) {
                                CallSearchBean bean = new CallSearchBean();
                                bean.setPersonInfo(infos.get(i));
                                bean.setType(1);
                                loadMoreBeans.add(bean);
                            }
                            // The shared list grows on the callback's thread; the adapter only
                            // sees the new entries once REFRESH_DATA is handled.
                            searchBeans.addAll(loadMoreBeans);
                            if (loadMoreBeans.size() > 0) {
                                startIndex++;
                            }
                        }
                        mBaseHandler.sendEmptyMessage(REFRESH_DATA);
                    } else {
                        mBaseHandler.sendEmptyMessage(SHOW_FAIL);
                    }
                }
            });
        }
    };

    /**
     * 查询通话记录
     */
    BackgroundTask callSearchRunable = new BackgroundTask() {
        @Override
        public void run() {
            super.run();
            // The filter holds the current user's number and searches "<mobile>,<key>", for
            // example "M,ab" for mobile M and key "ab".
            Filter filter = new Filter();
            filter.setMyPhone(MainApplication.currentPerson.getMobile());
            filter.setSearch(MainApplication.currentPerson.getMobile() + "," + searchKey);
            // Paging continues after the etag of the last shown record. This relies on every entry
            // in the type-0 list holding a CallRecordBean, which holds because only this task adds
            // entries for type 0.
            if (searchBeans.size() > 0) {
                filter.setStarEnd(searchBeans.get(searchBeans.size() - 1).getCallRecordBean().getEtag());
            }
            InteractService.getDial("", "voice", 15, filter, new InteractService.OnInteractListener() {

                @Override
                public void onResult(boolean success, Object data) {
                    if (success) {
                        if (data != null) {
                            List<CallRecordBean> recordBeens = ((DialResponse) data).getAddDatas();
                            // An empty page is reported as SHOW_FAIL, so reaching the end of the
                            // call history shows the same toast as a failed request.
                            if (recordBeens != null && recordBeens.size() > 0) {
                                for (CallRecordBean recordBean : recordBeens) {
                                    callSearchBean = new CallSearchBean();
                                    callSearchBean.setType(0);
                                    callSearchBean.setCallRecordBean(recordBean);
                                    searchBeans.add(callSearchBean);
                                }
                                mBaseHandler.sendEmptyMessage(REFRESH_DATA);
                            } else {
                                mBaseHandler.sendEmptyMessage(SHOW_FAIL);
                            }
                        } else {
                            mBaseHandler.sendEmptyMessage(SHOW_FAIL);
                        }
                    } else {
                        mBaseHandler.sendEmptyMessage(SHOW_FAIL);
                    }
                }
            });
        }
    };

    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        switch (msg.what) {
            case REFRESH_DATA:
                dismissProgressDialog();
                adapter.setData(searchBeans, searchKey);
                if (searchBeans == null || searchBeans.size() == 0) {
                    tv_empty.setVisibility(View.VISIBLE);
                    lv_search.setVisibility(View.GONE);
                    // With nothing found, the next contact load asks for start 0 again.
                    startIndex = 0;
                } else {
                    tv_empty.setVisibility(View.GONE);
                    lv_search.setVisibility(View.VISIBLE);
                }
                onLoad();
                // Only loadNetData fills loadMoreBeans, so the toast is shown for type 1 only.
                if (type == 1 && loadMoreBeans.size() == 0) {
                    mToast.show(getString(R.string.no_more_data));
                }
                break;
            case SHOW_FAIL:
                dismissProgressDialog();
                onLoad();
                mToast.show("未加载到记录");
                break;
            case LOAD_MORE:
                // LOAD_MORE reruns initData, which clears the list and reloads from the first
                // page.
                initData();
                break;
        }
    }

    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        CommonUtils.refreshPersonNames(mContext);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is not called and every key returns false; only a first, non-repeated
        // back press runs HandleLeftNavBtn.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            HandleLeftNavBtn();
        }
        return false;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Waits one second before posting LOAD_MORE.
        mBaseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBaseHandler.sendEmptyMessage(LOAD_MORE);
            }
        }, 1000);
    }
}

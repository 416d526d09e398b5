/*
 * Runs a contact search screen that can carry chat messages to share. The typed key is matched
 * against local person records or local friends, and in mode 0 also against the server in pages.
 * Local searches and server replies both end in a REFRESH_DATA message. Its handler merges the new
 * rows into searchBeans, drops entries with repeated profile ids and hands the result to the
 * adapter. startIndex, falg and isShowToast together decide whether the pull-to-load footer
 * fetches another server page or reports that none is left. Server requests run on
 * ThreadPools.executor and report back through mBaseHandler.
 */
package com.alverio.torvodex.view.share.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.CustomProgressDialog;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.view.activity.SearchAllDetailsActivity;
import com.alverio.torvodex.view.adapter.SearchDetailsAdapter;
import com.alverio.torvodex.view.view.XListView;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.FriendBean;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.impl.FriendBeanDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.SearchBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.SearchChatBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @UpdateRemark: 分享，本地搜索
 */

public class SearchShareFriendActivity extends BaseActivity implements OnClickListener {

    private TextView tv_cancel, tv_empty, tv_search_all;
    private XListView lv_search;
    private EditText et_search_content;
    private LinearLayout ll_empty_item;
    /**
     * Backing list handed to the adapter at construction; getData clears and refills it, and each
     * REFRESH_DATA replaces its content with the merged, deduplicated rows.
     */
    private List<SearchBean> searchBeans = new ArrayList<SearchBean>();
    /**
     * Last server page received. A local refresh carries no page and leaves it unchanged, so an
     * empty value here after a server load means the server returned nothing.
     */
    private List<SearchBean> loadMoreBeans = new ArrayList<SearchBean>();
    private CustomProgressDialog progressDialog = null;
    private Timer dialogTimer;
    private SearchDetailsAdapter adapter;
    private static final int REFRESH_DATA = 1;
    private static final int NO_MORE_DATA = 9;
    /**
     * Page counter for the server search: reset to 0 by each new search and raised by one per
     * successful page, not by pageSize.
     */
    private int startIndex = 0;
    private int pageSize = 15;
    private String searchKey = "";//搜索的key
    /**
     * Passed to the adapter together with chatMsgList; when it is 1, the server-search screen also
     * receives the messages.
     */
    private int type;//分享 打开
    /**
     * Mode 0 searches person records and may go to the server with pull-to-load; mode 1 searches
     * local friends; other values only post an empty refresh.
     */
    private int tag_share = 0;
    private int typeFile;//字段类型
    private List<ChatMsg> chatMsgList;
    FriendBeanDaoImp friendBeanDaoImp;
    PersonInfoDaoImp personInfoDaoImp;
    /**
     * True while another server page may be requested; cleared when a page comes back empty after
     * a user-started server load, or when the box is emptied.
     */
    boolean falg = true;//本地是否有当前数据
    /**
     * Marks that the user asked for server results (load more or the search key), so that an empty
     * page ends paging and shows the empty text.
     */
    boolean isShowToast = false;//显示到服务器
    /**
     * One-shot flag: only the first non-blank text change may go to the server, after which
     * afterTextChanged clears it.
     */
    boolean isSerachServer = false;//自动搜索服务器

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_search);
        ActivityHelper.register(this);
        Intent intent = getIntent();
        tag_share = intent.getIntExtra("tag_share", 0);
        type = intent.getIntExtra("type", 0);
        // Unchecked cast of the serialized extra; it stays null when no messages were passed.
        chatMsgList = (List<ChatMsg>) intent.getSerializableExtra("chatMsg");
        typeFile = intent.getIntExtra("type_file", -1);
        searchKey = intent.getStringExtra("searchKey");
        // The first text change may search the server when a key arrived with the intent or type
        // is 0.
        if (!CommonUtils.isBlank(searchKey) || type == 0) {
            isSerachServer = true;
        }
        adapter = new SearchDetailsAdapter(SearchShareFriendActivity.this, searchBeans, typeFile,
                this);
        adapter.setType(type, chatMsgList);
        // If the DAOs cannot be obtained, the exceptions are only printed and both fields stay
        // null.
        try {
            friendBeanDaoImp = FriendBeanDaoImp.getInstance(SearchShareFriendActivity.this);
            personInfoDaoImp = PersonInfoDaoImp.getInstance(SearchShareFriendActivity.this);
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
        // The text watcher is registered before the intent key is put into the box, so that
        // setText already triggers one getData(isSerachServer) before initData runs its own local
        // getData(false).
        initView();
        initData();
        MainApplication.addActivity(this);
    }

    private void initView() {
        ll_empty_item = (LinearLayout) findViewById(R.id.ll_empty_item);
        tv_search_all = (TextView) findViewById(R.id.tv_search_all);
        et_search_content = (EditText) findViewById(R.id.et_search_content);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        lv_search = (XListView) findViewById(R.id.lv_search);

        // Pull-to-load is offered only in mode 0, the only mode that pages through server results.
        lv_search.setPullRefreshEnable(false);//是否开启下拉刷新
        if (tag_share == 0) {
            lv_search.setPullLoadEnable(true);
        } else {
            lv_search.setPullLoadEnable(false);
        }
        et_search_content.addTextChangedListener(new textChangedListener());
        lv_search.setAdapter(adapter);
        // Cancel closes the screen and refreshes the cached person names, the same step the back
        // handling takes.
        tv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchShareFriendActivity.this.finish();
                CommonUtils.refreshPersonNames(mContext);
            }
        });
        // searchBeans is still the empty list created with the field here, so both views start
        // hidden.
        if (searchBeans == null || searchBeans.size() == 0) {
            tv_empty.setVisibility(View.GONE);
            lv_search.setVisibility(View.GONE);
        } else {
            tv_empty.setVisibility(View.GONE);
            lv_search.setVisibility(View.VISIBLE);
        }

        lv_search.setXListViewListener(new XListView.IXListViewListener() {
                                           @Override
                                           public void onRefresh() {

                                           }

                                           @Override
                                           public void onLoadMore() {
                                               // With falg false the footer only gets a
                                               // no-more-data toast and is stopped; outside mode 0
                                               // nothing is done.
                                               mBaseHandler.post(new Runnable() {
                                                   @Override
                                                   public void run() {
                                                       if (tag_share == 0) {//全部
                                                           isShowToast = true;
                                                           if (falg) {
                                                               adapter.setOnlyLoction(false);
                                                               ThreadPools.executor.execute(loadNetData);
                                                           } else {
                                                               mBaseHandler.sendEmptyMessage(NO_MORE_DATA);
                                                           }
                                                       }
                                                   }
                                               });
                                           }
                                       }

        );

        // getStringExtra gives null when no key was passed; it is replaced by an empty string so
        // later concatenation and server calls get a string.
        if (CommonUtils.isBlank(searchKey)) {
            searchKey = "";
        } else {
            et_search_content.setText(searchKey);
            et_search_content.setSelection(searchKey.length());
        }

        et_search_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the IME search action and a hardware Enter key start a fresh server search
                // in mode 0, unlike typing, which searches locally after the first change; the
                // event is consumed in every mode.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||//ime 搜索  按下软件盘的Search
                        (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode())) {
                    if (tag_share == 0) {//全部

                        isShowToast = true;
                        searchBeans.clear();
                        falg = true;
                        startIndex = 0;
                        adapter.setOnlyLoction(false);
                        ThreadPools.executor.execute(loadNetData);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Reuses the dialog if one exists; since both dismiss paths set progressDialog to null, a call
     * after dismissal creates a new one.
     */
    protected void initProgressDialog(String msg, boolean isCancleable) {
        try {
            if (progressDialog == null) {
                progressDialog = CustomProgressDialog.create(mContext);
            }
            progressDialog.setMessage(msg);
            progressDialog.setCancelable(isCancleable);
            progressDialog.show();
            // Each call cancels the previous Timer and schedules a new one that dismisses the
            // dialog after 15 s; dismiss then runs on the timer thread.
            if (dialogTimer != null)
                dialogTimer.cancel();
            Timer timer = new Timer();
            dialogTimer = timer;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            }, 15 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also nulls the field, so the pending timer task finds nothing to dismiss and the next
     * initProgressDialog creates a fresh dialog.
     */
    protected void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Shows a non-cancellable loading dialog. With a key it runs a local search whose refresh
     * closes the dialog; without one it closes the dialog at once and hides both result views.
     */
    private void initData() {
        initProgressDialog("加载中...", false);
        startIndex = 0;
        if (!CommonUtils.isBlank(searchKey)) {
            getData(false);
        } else {
            closeProgressDialog();
            tv_empty.setVisibility(View.GONE);
            lv_search.setVisibility(View.GONE);
        }
    }

    /**
     * @param flag 是否搜索服务器
     */
    private void getData(boolean flag) {
        // Every call starts a new search: results, paging flag and page counter are reset before
        // either branch runs.
        searchBeans.clear();
        falg = true;
        startIndex = 0;
        switch (tag_share) {
            case 0://全部
                // The server is used only when the caller asks for it and
                // MainApplication.screenFlag is non-zero. Otherwise matching person records are
                // read locally and posted without a page, so the handler shows them as they are.
                if (flag && MainApplication.screenFlag != 0) {
                    searchBeans.clear();
                    falg = true;
                    adapter.setOnlyLoction(false);
                    ThreadPools.executor.execute(loadNetData);
                } else {
                    adapter.setOnlyLoction(true);
                    List<PersonInfo> personInfos = personInfoDaoImp.searchWithLimit(searchKey, 0);
                    if (personInfos != null && personInfos.size() > 0) {
                        for (PersonInfo info : personInfos) {
                            SearchBean bean = new SearchBean();
                            SearchChatBean chatBean = new SearchChatBean();
                            chatBean.setPersonInfo(info);
                            bean.setSearchChatBean(chatBean);
                            bean.setTag(0);
                            searchBeans.add(bean);
                        }
                    }
                    mBaseHandler.sendEmptyMessage(REFRESH_DATA);
                }

                break;
            case 1://联系人
                if (flag && MainApplication.screenFlag != 0) {
                    searchBeans.clear();
                    falg = true;
                    adapter.setOnlyLoction(false);
                    ThreadPools.executor.execute(loadNetData);
                } else {
                    List<PersonInfo> infos = new ArrayList<PersonInfo>();
                    List<FriendBean> friends = friendBeanDaoImp.searchWithLimit(searchKey, 0);
                    if (friends == null || friends.size() == 0) {
                        // 啥都没搜到
                    } else {
                        // Each friend is copied field by field into a PersonInfo so the adapter
                        // gets the same row type as in mode 0.
                        FriendBean friend = null;
                        for (int i = 0; i < friends.size(); i++) {
                            friend = friends.get(i);
                            PersonInfo personInfo = new PersonInfo();
                            personInfo.setName(friend.getName());
                            personInfo.setSex(friend.getSex());
                            personInfo.setJid(friend.getJid());
                            personInfo.setProfileId(friend.getProfileId());
                            personInfo.setHeadIconUrl(friend.getHeadIconUrl());
                            personInfo.setMobile(friend.getMobile());
                            personInfo.setNameSortKey1(friend.getNameSortKey1());
                            personInfo.setNameSortKey2(friend.getNameSortKey2());
                            SearchBean bean = new SearchBean();
                            SearchChatBean chatBean = new SearchChatBean();
                            if (infos != null && infos.contains(personInfo)) {

                            } else {
                                chatBean.setPersonInfo(personInfo);
                                bean.setSearchChatBean(chatBean);
                                bean.setTag(0);
                                // Rows are inserted at index 0, so they end up in reverse of the
                                // order the DAO returned; friends A, B, C become C, B, A.
                                searchBeans.add(0, bean);
                            }
                        }
                    }
                    mBaseHandler.sendEmptyMessage(REFRESH_DATA);
                }
                break;
            default:
                break;
        }
        // For any mode above 0 another refresh is posted. In mode 1 this comes after the one its
        // branch already sent; in other modes it is the only one, and it shows the empty text.
        if (tag_share > 0) {
            mBaseHandler.sendEmptyMessage(REFRESH_DATA);
        }
    }

    /**
     * Ends both the refresh and load-more states of the list; called on every refresh, failure and
     * no-more-data message.
     */
    private void onLoad() {
        lv_search.stopRefresh();
        lv_search.stopLoadMore();
    }

    private class textChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit re-runs the search; a blank box only clears falg and leaves the previous
            // rows shown.
            searchKey = s.toString();
            if (!CommonUtils.isBlank(searchKey)) {
                getData(isSerachServer);
                isSerachServer = false;
            } else {
                falg = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // onCreate passes this activity to the adapter as click listener; only btn_search_more
        // reacts, loading the server page at the current startIndex without clearing the shown
        // rows.
        if (v.getId() == R.id.btn_search_more) {
            adapter.setOnlyLoction(false);
            ThreadPools.executor.execute(loadNetData);
        }
    }

    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        List<SearchBean> loadMoreBeans1;
        switch (msg.what) {
            // msg.obj is a server page only when it comes from loadNetData, with arg1 set to 100;
            // local refreshes send no obj and only redisplay searchBeans.
            case REFRESH_DATA:
                onLoad();
                closeProgressDialog();
                loadMoreBeans1 = (List<SearchBean>) msg.obj;
                if (loadMoreBeans1 != null) {
                    loadMoreBeans = loadMoreBeans1;
                }
                List<SearchBean> all = new ArrayList<>();
                if (tag_share == 0 || tag_share == 1) {
                    // Deduplicates the results shown so far first, so that server results are
                    // then only checked against a list with unique ids.
                    listUniq();
                }
                all.addAll(searchBeans);
                if (loadMoreBeans1 != null) {
                    // Server entries already shown (local ones and earlier pages) are dropped;
                    // with nothing shown the whole server page is appended as is. The result is
                    // kept for the next page.
                    if ((tag_share == 1 || tag_share == 0) && searchBeans.size() > 0) {
                        all.addAll(containsSelf(all, loadMoreBeans1));
                    } else {
                        all.addAll(loadMoreBeans1);
                    }
                    searchBeans.clear();
                    searchBeans.addAll(all);
                }
                // all is always a newly built list, so the adapter receives a list separate from
                // searchBeans.
                adapter.setData(all, searchKey);

                // With no rows, a server load that returned nothing shows the empty text. In mode
                // 0 a local miss instead offers the underlined link to run the search on the
                // server screen.
                if (all.size() == 0) {
                    lv_search.setVisibility(View.GONE);
                    startIndex = 0;
                    if (msg.arg1 == 100) {//加载服务器  服务器没有返回数据
                        ll_empty_item.setVisibility(View.GONE);
                        tv_empty.setVisibility(View.VISIBLE);
                    } else {
                        if (tag_share == 0) {
                            ll_empty_item.setVisibility(View.VISIBLE);
                            tv_search_all.setText(Html.fromHtml("<u>到服务器搜索“" + searchKey + "”</u>"));
                            // The link opens SearchAllDetailsActivity with the mode and key, adds
                            // the chat messages only when type is 1, and closes this screen.
                            tv_search_all.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent();
                                    i.setClass(mContext, SearchAllDetailsActivity.class);
                                    i.putExtra("tag", tag_share);
                                    if (type == 1) {
                                        i.putExtra("type", type);
                                        i.putExtra("chatMsg", (Serializable) chatMsgList);
                                    }
                                    i.putExtra("searchKey", searchKey);
                                    mContext.startActivity(i);
                                    CommonUtils.getStatusBarHeight(mContext);
                                    SearchShareFriendActivity.this.finish();
                                }
                            });
                        } else {
                            tv_empty.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    tv_empty.setVisibility(View.GONE);
                    lv_search.setVisibility(View.VISIBLE);
                    ll_empty_item.setVisibility(View.GONE);
                }

                // In mode 0, an empty server page after a user-started server load ends paging.
                // falg is cleared so the next pull only reports no more data, and the empty text
                // replaces the list if nothing is shown.
                if (loadMoreBeans.size() == 0) {
                    if (tag_share == 0) {
                        if (isShowToast) {
                            isShowToast = false;
                            if (searchBeans == null || searchBeans.size() == 0) {
                                tv_empty.setVisibility(View.VISIBLE);
                                ll_empty_item.setVisibility(View.GONE);
                                lv_search.setVisibility(View.GONE);
                            }
                            falg = false;

                        }
                    }
                }
                break;
            // Sent by onLoadMore when falg is false; the footer is stopped after the toast.
            case NO_MORE_DATA:
                mToast.show(getString(R.string.no_more_data));
                onLoad();
                break;
        }
    }

    /**
     * Returns the entries of list2 whose profile id, compared with ==, matches none in list1,
     * keeping list2's order; for ids {1, 2} in list1 and {2, 3} in list2 the result is {3}. Any
     * exception ends the scan and returns what was collected so far.
     */
    private List<SearchBean> containsSelf(List<SearchBean> list1, List<SearchBean> list2) {
        List<SearchBean> list = new ArrayList<SearchBean>();
        try {
            for (int i = 0; i < list2.size(); i++) {
                boolean contain = true;
                // contain turns false on the first match, which also stops the inner loop.
                for (int j = 0; j < list1.size() && contain; j++) {
                    if (list2.get(i).getSearchChatBean().getPersonInfo().getProfileId() == list1
                            .get(j).getSearchChatBean().getPersonInfo().getProfileId()) {
                        contain = false;
                    }
                }
                if (contain) {
                    list.add(list2.get(i));
                }
            }
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * Keeps an entry only when no later entry has the same profile id, so the last occurrence
     * survives in place: ids 5, 7, 5 become 7, 5. Lists with fewer than two entries are left
     * untouched, and the pairwise check is quadratic in the list size.
     */
    private void listUniq() {
        List<SearchBean> newList = new ArrayList<SearchBean>();
        if (searchBeans == null || searchBeans.size() <= 1)
            return;
        for (int i = 0; i < searchBeans.size(); i++) {
            boolean flag = false;
            for (int j = i + 1; j < searchBeans.size(); j++) {
                if (searchBeans.get(i).getSearchChatBean().getPersonInfo().getProfileId() == searchBeans
                        .get(j).getSearchChatBean().getPersonInfo().getProfileId()) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                newList.add(searchBeans.get(i));
            }
        }
        searchBeans.clear();
        searchBeans.addAll(newList);
    }

    /**
     * Runs on the executor and reads searchKey and startIndex as they are when it starts. The
     * reply becomes a REFRESH_DATA message with arg1 100 so the handler knows it came from the
     * server.
     */
    private Runnable loadNetData = new Runnable() {
        @Override
        public void run() {
            // A negative startIndex is sent as 0; pageSize stays 15 on every request.
            InteractService.searchProfile(searchKey, startIndex < 0 ? 0 : startIndex, pageSize,
                    new InteractService.OnInteractListener() {

                        @Override
                        public void onResult(boolean success, Object data) {
                            // On failure the list is not refreshed; the load footer and a shown
                            // progress dialog are closed.
                            if (success) {
                                // Unchecked cast. A null data still sends an empty page, but
                                // startIndex is then not advanced.
                                List<PersonInfo> ps = (List<PersonInfo>) data;
                                // Each page is built in a new list that goes out as msg.obj; the
                                // handler stores it in loadMoreBeans.
                                List<SearchBean> pageBeans = new ArrayList<SearchBean>();
                                if (data != null) {
                                    for (int i = 0; i < ps.size(); i++) {
                                        SearchBean bean = new SearchBean();
                                        SearchChatBean chatBean = new SearchChatBean();
                                        chatBean.setPersonInfo(ps.get(i));
                                        bean.setSearchChatBean(chatBean);
                                        bean.setTag(0);
                                        pageBeans.add(bean);
                                    }
                                    // One step per page received, so the next request sends the
                                    // next index.
                                    startIndex++;
                                }
                                Message msg = new Message();
                                msg.what = REFRESH_DATA;
                                msg.arg1 = 100;
                                msg.obj = pageBeans;
                                mBaseHandler.sendMessage(msg);

                            } else {
                                mBaseHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onLoad();
                                        closeProgressDialog();
                                    }
                                });
                            }
                        }
                    });
        }
    };

    @Override
    protected void HandleLeftNavBtn() { // 返回按钮绑定响应事件
        super.HandleLeftNavBtn();
        CommonUtils.refreshPersonNames(mContext);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press is routed to HandleLeftNavBtn; false is returned
        // for every key, including back.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            HandleLeftNavBtn();
        }
        return false;
    }

}

/*
 * Lets the user look up people to share with, merging local database matches with pages fetched
 * from the server and showing them in a paging list. The mode in tag_share, read from the
 * launching intent, picks the source: 0 searches PersonInfo records, 1 searches FriendBean records
 * converted to PersonInfo, and other values load nothing. Either of the first two goes to the
 * server instead when getData is asked to and MainApplication.screenFlag is nonzero. Every search
 * path ends by sending REFRESH_DATA to mBaseHandler, where handleBaseMessage deduplicates the
 * shared searchBeans list by profileId, appends new server beans and switches between the list and
 * the empty views. Server pages are fetched by loadNetData on ThreadPools.executor, and falg and
 * isShowToast decide whether another page may be requested.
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
 * Acts as its own click listener so onClick can handle btn_search_more for server fetches.
 */
public class SearchShareDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes for handleBaseMessage; REFRESH_DATA is sent by both local and server searches,
     * and server ones set arg1 to 100 so the empty-state branch can tell them apart.
     */
    private static final int REFRESH_DATA = 1;
    private static final int NO_MORE_DATA = 9;
    private SearchDetailsAdapter adapter;
    private EditText et_search_content;
    private TextView tv_cancel;
    private TextView tv_empty;
    private XListView lv_search;
    /**
     * Search mode from the "tag_share" extra: only 0 enables pull-to-load and server paging, 1
     * searches friends locally, and any other value shows an empty result.
     */
    private int tag_share = 0;

    private String searchKey = "";
    private List<SearchBean> searchBeans = new ArrayList<SearchBean>();
    /**
     * Holds the latest server page; handleBaseMessage checks it for emptiness to stop paging, even
     * when the message it handles came from a local search.
     */
    private List<SearchBean> loadMoreBeans = new ArrayList<SearchBean>();
    private CustomProgressDialog progressDialog = null;
    /**
     * Only one auto-dismiss timer is kept, because initProgressDialog cancels the previous one
     * before scheduling another.
     */
    private Timer dialogTimer;
    /**
     * Passed with chatMsgList to the adapter; when 1 it is also forwarded to
     * SearchAllDetailsActivity.
     */
    private int type;
    /**
     * Stays -1 when the intent has no "type_file" extra; only the adapter reads it.
     */
    private int typeFile;
    /**
     * 消息列表
     */
    private List<ChatMsg> chatMsgList;
    private LinearLayout ll_empty_item;
    private TextView tv_search_all;
    private int startIndex = 0;//起始行数
    private int pageSize = 15; //每页多少行
    //边界处理标示
    boolean falg = true;
    //是否显示空白提示
    boolean isShowToast = false;
    //是否调用服务器搜索标示
    boolean isSerachServer = false;
    /**
     * Both DAOs stay null when getInstance throws an account exception, and getData then treats
     * local search as finding nothing.
     */
    FriendBeanDaoImp friendBeanDaoImp;
    PersonInfoDaoImp personInfoDaoImp;

    /**
     * Fetches one server page on a pool thread and hands it to the UI thread; a negative
     * startIndex is sent as 0. On a failed call nothing is posted, so the load-more footer keeps
     * running and the progress dialog stays until its 15 second timer.
     */
    private Runnable loadNetData = new Runnable() {

        @Override
        public void run() {
            /** 访问网络服务器获取下一页数据 */
            InteractService.searchProfile(searchKey, startIndex < 0 ? 0 : startIndex, pageSize, new InteractService.OnInteractListener() {
                @Override
                public void onResult(boolean success, Object object) {
                    if (success) {

                        // Casting null succeeds, so a null result reaches the handler as an empty
                        // page, which in mode 0 ends paging when isShowToast is set.
                        List<PersonInfo> list = (List<PersonInfo>) object;
                        // A fresh list is made for every page, because the one handed to the
                        // handler as msg.obj may still be read there.
                        loadMoreBeans = new ArrayList<SearchBean>();
                        if (object != null) {

                            for (int i = 0; i < list.size(); i++) {
                                //结织成要显示的对象
                                SearchBean bean = new SearchBean();
                                SearchChatBean searchChatBean = new SearchChatBean();
                                PersonInfo info = list.get(i);
                                searchChatBean.setPersonInfo(info);
                                bean.setSearchChatBean(searchChatBean);
                                bean.setTag(0);
                                loadMoreBeans.add(bean);
                            }

                            // startIndex is changed on the UI thread, where the editor action and
                            // initData reset it, and rises by one for each page with a non-null
                            // result.
                            mBaseHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    startIndex++;
                                }
                            });
                        }
                        // arg1 of 100 marks this as a server result for the empty-state choice in
                        // handleBaseMessage.
                        Message msg = new Message();
                        msg.what = REFRESH_DATA;
                        msg.arg1 = 100;
                        msg.obj = loadMoreBeans;
                        mBaseHandler.sendMessage(msg);
                    }
                }
            });
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_search);
        ActivityHelper.init(this);
        Intent intent = getIntent();
        // 分享
        tag_share = intent.getIntExtra("tag_share", 0);
        type = intent.getIntExtra("type", 0);
        // getSerializableExtra returns null when "chatMsg" is absent, so the adapter and the
        // forwarding intent may get null.
        chatMsgList = (List<ChatMsg>) intent.getSerializableExtra("chatMsg");
        typeFile = intent.getIntExtra("type_file", -1);
        searchKey = intent.getStringExtra("searchKey");
        // Makes the first text change, including the one caused by setText in initView, take
        // getData's server branch; the text listener clears the flag right after that call.
        if (!CommonUtils.isBlank(searchKey) || type == 0) {
            isSerachServer = true;
        }
        // searchBeans is handed over here, but each refresh passes a fresh list to the adapter
        // through setData.
        adapter = new SearchDetailsAdapter(this, searchBeans, typeFile, this);
        adapter.setType(type, chatMsgList);
        try {
            friendBeanDaoImp = FriendBeanDaoImp.getInstance(this);
            personInfoDaoImp = PersonInfoDaoImp.getInstance(this);
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
        // Order matters: initView attaches the text listener before it sets searchKey, so a
        // non-blank key runs getData once from the listener, and initData then resets startIndex
        // and runs getData(false) again.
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
        lv_search.setPullRefreshEnable(false);
        // Only mode 0 can page, since only its load-more path fetches from the server.
        if (tag_share == 0) {
            lv_search.setPullLoadEnable(true);
        } else {
            lv_search.setPullLoadEnable(false);
        }
        // Attached before the setText below so the key from the intent starts a search.
        et_search_content.addTextChangedListener(new textChangedListener());
        lv_search.setAdapter(adapter);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                CommonUtils.refreshPersonNames(mContext);
            }
        });
        // searchBeans is still empty at this point, so both views start hidden.
        if (searchBeans == null || searchBeans.size() == 0) {
            tv_empty.setVisibility(View.GONE);
            lv_search.setVisibility(View.GONE);
        } else {
            tv_empty.setVisibility(View.GONE);
            lv_search.setVisibility(View.VISIBLE);
        }

        /** Listview滚动事件 */
        lv_search.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                /** 添加网络数据 */

                mBaseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread, where handleBaseMessage writes the flags. Once
                        // falg is false, further pulls only show the no-more-data toast.
                        if (tag_share == 0) {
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
        });
        // A null key from the intent becomes "" so later isBlank checks and the empty-state link
        // text have a string to work with.
        if (CommonUtils.isBlank(searchKey)) {
            searchKey = "";
        } else {//搜索
            et_search_content.setText(searchKey);
            et_search_content.setSelection(searchKey.length());
        }
        //按搜索键时到服务器搜索
        et_search_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // The IME search action or an Enter key restarts a mode 0 server search from the
                // first page with an emptied list; true consumes the event in every mode.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    if (tag_share == 0) {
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
     * Reuses the existing dialog or creates one. The timer dismisses it after 15000 ms on the
     * Timer's own thread and nulls the field, so a later call builds a new dialog; any exception
     * is only logged.
     */
    protected void initProgressDialog(String message, boolean cancelable) {
        try {
            if (progressDialog == null) {
                progressDialog = CustomProgressDialog.create(mContext);
            }
            progressDialog.setMessage(message);
            progressDialog.setCancelable(cancelable);
            progressDialog.show();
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
     * Nulling the field makes the next initProgressDialog create a fresh dialog.
     */
    protected void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Shows a non-cancelable dialog; with a blank key there is nothing to search, so it is closed
     * at once and both views are hidden.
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
     * Runs a search on every non-blank edit, but only the first can reach the server, since
     * isSerachServer is cleared after it. A blank key sets falg to false, so load-more then shows
     * the no-more-data toast instead of paging.
     */
    private class textChangedListener implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            searchKey = s.toString();
            if (!CommonUtils.isBlank(searchKey)) {

                getData(isSerachServer);
                isSerachServer = false;
            } else {
                falg = false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

    /**
     * 获取数据
     *
     * @param isSearchServer 是否服务器超找
     */
    private void getData(boolean isSearchServer) {
        // Resets the shared result list and re-enables paging before choosing a source; results
        // reach the screen only through REFRESH_DATA.
        searchBeans.clear();
        falg = true;
        switch (tag_share) {
            case 0:
                // The server path needs both the caller's request and a nonzero
                // MainApplication.screenFlag; otherwise the local search below runs.
                if (isSearchServer && MainApplication.screenFlag != 0) {
                    searchBeans.clear();
                    falg = true;
                    adapter.setOnlyLoction(false);
                    ThreadPools.executor.execute(loadNetData);
                    break;
                }
                adapter.setOnlyLoction(true);

                //只搜索本地数据
                List<PersonInfo> localChats = personInfoDaoImp == null ? null : personInfoDaoImp.searchWithLimit(searchKey, 0);
                if (localChats != null && localChats.size() > 0) {
                    for (PersonInfo chat : localChats) {
                        //結织成要显示的对象
                        SearchBean bean = new SearchBean();
                        SearchChatBean searchChatBean = new SearchChatBean();
                        searchChatBean.setPersonInfo(chat);
                        bean.setSearchChatBean(searchChatBean);
                        bean.setTag(0);
                        searchBeans.add(bean);
                    }
                }
                // Sent without obj, so the handler only deduplicates and shows searchBeans.
                mBaseHandler.sendEmptyMessage(REFRESH_DATA);
                break;
            case 1:
                if (isSearchServer && MainApplication.screenFlag != 0) {
                    searchBeans.clear();
                    falg = true;
                    adapter.setOnlyLoction(false);
                    ThreadPools.executor.execute(loadNetData);
                    break;
                }

                PersonInfo info;
                List<PersonInfo> personInfoList = new ArrayList<PersonInfo>();
                List<FriendBean> friendBeans = friendBeanDaoImp == null ? null : friendBeanDaoImp.searchWithLimit(searchKey, 0);
                if (friendBeans != null && friendBeans.size() > 0) {
                    for (int i = 0; i < friendBeans.size(); i++) {
                        FriendBean friend = friendBeans.get(i);
                        info = new PersonInfo();
                        info.setName(friend.getName());
                        info.setSex(friend.getSex());
                        info.setJid(friend.getJid());
                        info.setProfileId(friend.getProfileId());
                        info.setHeadIconUrl(friend.getHeadIconUrl());
                        info.setMobile(friend.getMobile());
                        info.setNameSortKey1(friend.getNameSortKey1());
                        info.setNameSortKey2(friend.getNameSortKey2());
                        if (personInfoList != null && !personInfoList.contains(info)) {
                            //結织成要显示的对象
                            SearchBean bean = new SearchBean();
                            SearchChatBean searchChatBean = new SearchChatBean();
                            searchChatBean.setPersonInfo(info);
                            bean.setSearchChatBean(searchChatBean);
                            bean.setTag(0);
                            // Each bean goes to the front, so friends show in reverse of the DAO's
                            // order: results A, B, C are listed C, B, A.
                            searchBeans.add(0, bean);
                        }
                    }
                }
                mBaseHandler.sendEmptyMessage(REFRESH_DATA);
                break;
            default:
                break;
        }

        // In mode 1 this is a second REFRESH_DATA after the one above; for modes other than 0 and
        // 1 it is the only one, and it shows the just-emptied list.
        if (tag_share > 0) {
            mBaseHandler.sendEmptyMessage(REFRESH_DATA);
        }

    }

    /**
     * Ends the list's refresh and load-more states; both handled message codes call it.
     */
    private void onLoad() {
        lv_search.stopRefresh();
        lv_search.stopLoadMore();
    }

    /**
     * Fetches a server page at the current startIndex without clearing the list or resetting falg.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search_more:
                adapter.setOnlyLoction(false);
                ThreadPools.executor.execute(loadNetData);
                break;

            default:
                break;
        }

    }

    /**
     * REFRESH_DATA carries a server page in obj, or no obj for local results; the merged result is
     * built in a new list, copied back into searchBeans and given to the adapter.
     */
    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);

        switch (msg.what) {
            case REFRESH_DATA:
                onLoad();
                closeProgressDialog();
                //刷新
                List<SearchBean> list = (List<SearchBean>) msg.obj;
                List<SearchBean> tempBean = new ArrayList<SearchBean>();
                if ((tag_share == 0 || tag_share == 1)) {
                    // Beans already shown (local ones and earlier server pages) are deduplicated
                    // first. Server beans whose profileId is already among them are then dropped,
                    // and the rest are appended after them and kept for the next page.
                    listUniq();
                }
                tempBean.addAll(searchBeans);//这个是最初数据
                if (list != null) {
                    // containsSelf runs only when beans already exist; otherwise the page is
                    // appended whole.
                    if ((tag_share == 1 || tag_share == 0) && searchBeans.size() > 0) {
                        tempBean.addAll(containsSelf(tempBean, list));//去重
                    } else {
                        tempBean.addAll(list);
                    }
                    searchBeans.clear();
                    searchBeans.addAll(tempBean);
                }
                // The adapter always receives the new tempBean list, even when obj is null.
                adapter.setData(tempBean, searchKey);
                if (searchBeans == null || searchBeans.size() == 0) {
                    lv_search.setVisibility(View.GONE);
                    // Resets paging so the next server search starts from the first page.
                    startIndex = 0;
                    // After a server search that found nothing, only the plain empty text is
                    // shown. Otherwise mode 0 offers a link that hands the key, and for type 1 the
                    // chat messages, to SearchAllDetailsActivity.
                    if (msg.arg1 == 100) {
                        ll_empty_item.setVisibility(View.GONE);
                        tv_empty.setVisibility(View.VISIBLE);
                    } else {
                        if (tag_share == 0) {
                            ll_empty_item.setVisibility(View.VISIBLE);

                            tv_search_all.setText(Html.fromHtml("<u>" + "到服务器搜索“" + searchKey + "”" + "</u>"));
                            tv_search_all.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    //跳转到全部搜索
                                    Intent intent = new Intent();
                                    intent.setClass(mContext, SearchAllDetailsActivity.class);
                                    intent.putExtra("tag", tag_share);
                                    if (type == 1) {
                                        intent.putExtra("type", type);
                                        intent.putExtra("chatMsg", (Serializable) chatMsgList);
                                    }

                                    intent.putExtra("searchKey", searchKey);
                                    mContext.startActivity(intent);
                                    CommonUtils.getStatusBarHeight(mContext);
                                    finish();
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
                // An empty last server page after a user-started request (isShowToast) ends paging
                // in mode 0, and shows the empty text if nothing is listed.
                if (loadMoreBeans.size() == 0 && tag_share == 0 && isShowToast) {
                    isShowToast = false;
                    if (searchBeans == null || searchBeans.size() == 0) {
                        tv_empty.setVisibility(View.VISIBLE);
                        ll_empty_item.setVisibility(View.GONE);
                        lv_search.setVisibility(View.GONE);
                    }
                    falg = false;

                }
                break;
            case NO_MORE_DATA:
                // Reached when load-more is pulled after falg was cleared.
                mToast.show(getString(R.string.no_more_data));

                onLoad();
                break;
            default:
                break;
        }

    }

    // 去除重复项
    private List<SearchBean> containsSelf(List<SearchBean> searchBeans2, List<SearchBean> list) {
        // Returns the beans of list whose profileId, compared with ==, matches none in
        // searchBeans2; existing ids 7, 5 and page ids 7, 9 give 9. Any exception, such as a bean
        // without chat data, ends the scan and returns the beans kept so far.
        List<SearchBean> tempBean = new ArrayList<SearchBean>();
        SearchBean bean;
        try {
            for (int i = 0; i < list.size(); i++) {
                boolean isRepeatBoolean = true;
                // The inner loop stops at the first match, and the bean is kept only if none was
                // found.
                for (int j = 0; j < searchBeans2.size() && isRepeatBoolean; j++) {
                    bean = list.get(i);
                    if (bean.getSearchChatBean().getPersonInfo().getProfileId() == searchBeans2.get(j).getSearchChatBean().getPersonInfo()
                            .getProfileId()) {
                        isRepeatBoolean = false;
                    }
                }
                if (isRepeatBoolean) {
                    tempBean.add(list.get(i));
                }
            }
        } catch (Exception e) {
        }
        return tempBean;
    }

    // list去重
    private void listUniq() {
        // Keeps only the last bean for each profileId, otherwise in original order: ids 5, 7, 5
        // become 7, 5. Lists of zero or one bean are left untouched.
        ArrayList<SearchBean> result = new ArrayList<SearchBean>();
        if (searchBeans != null && searchBeans.size() > 1) {
            int conuntInt = searchBeans.size();
            for (int i = 0; i < conuntInt; i++) {
                boolean flag = false;
                for (int j = i + 1; j < searchBeans.size(); j++) {
                    if (searchBeans.get(i).getSearchChatBean().getPersonInfo().getProfileId() == searchBeans.get(j).getSearchChatBean().getPersonInfo()
                            .getProfileId()) {
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    result.add(searchBeans.get(i));
                }
            }
            searchBeans.clear();
            searchBeans.addAll(result);
        }
    }

    @Override
    protected void HandleLeftNavBtn() {
        // Refreshes person names after the base back handling, as the cancel button does after
        // finish.
        super.HandleLeftNavBtn();
        CommonUtils.refreshPersonNames(mContext);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event, not its auto-repeats, runs the back handling; false is
        // returned for every key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getRepeatCount() == 0) {
                    HandleLeftNavBtn();
                }
                break;
        }
        return false;
    }

}

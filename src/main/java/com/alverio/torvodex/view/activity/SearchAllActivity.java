/*
 * Runs a search page that matches the typed keyword against local friends, person profiles,
 * groups, member records and phone contacts, and in phone-number mode looks up one profile on the
 * server and opens its detail page. Each text change queues searchLocalOrServer(true) on a thread
 * pool, and the keyboard search key runs searchServer. Both rebuild the shared searchBeans list
 * and post REFRESH_DATA to a main-thread Handler, which switches between the list and the empty
 * view and hands the list to the adapter. The integer type from the launching Intent picks the
 * mode: 2 is the phone-number lookup, 3 leaves out groups and member records, and phone contacts
 * are added for 0 (and for 3 in the local search). searchLocalOrServer and the REFRESH_DATA branch
 * both lock on the activity, so a refresh waits for a running local search to finish.
 */
package com.alverio.torvodex.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.dao.imp.MultiDaoImp;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.util.CustomProgressDialog;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.view.adapter.SearchAllAdapter;
import com.alverio.torvodex.view.view.XListView;
import com.umeng.analytics.MobclickAgent;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.FriendBean;
import com.torvodex.umtv.simplexmpp.db.account.GroupInfo;
import com.torvodex.umtv.simplexmpp.db.account.MoosMemberInfo;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;
import com.torvodex.umtv.simplexmpp.db.impl.FriendBeanDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.GroupInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.MoosMembInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PhoneContactDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.SearchBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.SearchChatBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 搜索的结果页面
 */
public class SearchAllActivity extends Activity implements OnClickListener {

    /**
     * Message codes handled by handleBaseMessage: REFRESH_DATA redraws from searchBeans, while
     * ADAPTER_IS_EMPTY and ADAPTER_REFRESH only swap visibility between the list and the empty
     * text.
     */
    private static final int REFRESH_DATA = 0X01;
    private static final int ADAPTER_IS_EMPTY = 0X02;
    private static final int ADAPTER_REFRESH = 0X03;
    private static final int LOAD_NET_DATA = 0X04;
    private Activity mContext;
    RelativeLayout rl_search;
    private TextView tvCancel;
    private TextView tvEmpty;
    private EditText etSearch;
    private XListView lvSearch;
    private String searchKeyWord;

    /**
     * Shared result list. searchLocalOrServer clears and refills it on a pool thread, and
     * searchServer and its server callback do the same. The blank-text branch clears it on the
     * main thread, and REFRESH_DATA reads it inside synchronized(this).
     */
    private List<SearchBean> searchBeans = new ArrayList<>();

    /**
     * Created in onCreate on the main thread, so every message sent to it is handled there,
     * whichever thread sends it.
     */
    private Handler mHandler;
    /**
     * Fetched in onCreate in the order friend, person, group, phone contact, member, multi; if one
     * getInstance call throws UnloginException or AccountException, that field and those assigned
     * after it stay null.
     */
    FriendBeanDaoImp friendBeanDaoImp;
    PersonInfoDaoImp personInfoDaoImp;
    GroupInfoDaoImp groupInfoDaoImp;
    MoosMembInfoDaoImp moosMembInfoDaoImp;
    PhoneContactDaoImp phoneContactDaoImp;
    private SearchAllAdapter adapter;
    private CustomProgressDialog progressDialog = null; // 不确定的进度条
    /**
     * Holds the single task that dismisses progressDialog 15 seconds after it was shown; it is
     * replaced on each show and cancelled in onDestroy.
     */
    private Timer dialogTimer;
    /**
     * Read from the Intent extra "type", 0 when the extra is absent; it decides the input mode in
     * initView and which sections each search builds.
     */
    private int type = 0;
    /**
     * Read from the extra "type_file", -1 when absent, and only passed on to the adapter.
     */
    private int typeFile = -1;
    MultiDaoImp multiDaoImp;
    private List<ChatMsg> chatMsgList;
    /**
     * 键盘触发的服务器搜索是否正在进行.
     * 搜索完成前不再重复触发
     */
    boolean isSearched = false;

    /**
     * A Thread object used only as a Runnable. The executor calls its run(), which runs the
     * wrapped Runnable on the pool thread, so each text change queues one local search with
     * isSearchSql true. The same instance is reused for every keystroke.
     */
    private Runnable loadContactData = new Thread(new Runnable() {
        @Override
        public void run() {
            searchLocalOrServer(true);
        }
    });

    /**
     * Reads the mode extras before building the adapter and views, because initView configures the
     * EditText from type and attaches the adapter. The Handler must exist before any listener can
     * post to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_search);
        ActivityHelper.setup(this);
        mContext = this;
        Intent intent = getIntent();
        typeFile = intent.getIntExtra("type_file", -1);
        type = intent.getIntExtra("type", 0);
        // The unchecked cast expects the extra to be a List of ChatMsg; a missing extra gives
        // null, which goes to the adapter as is.
        chatMsgList = (List<ChatMsg>) intent.getSerializableExtra("chatMsg");
        // the list shows its own copy (setData): the searches fill searchBeans on pool threads while it draws
        adapter = new SearchAllAdapter(SearchAllActivity.this, new ArrayList<SearchBean>(searchBeans), chatMsgList, type, typeFile);
        // Every message is routed to handleBaseMessage; returning false lets the Handler's own
        // handleMessage run too, which a plain Handler leaves empty.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                handleBaseMessage(msg);
                return false;
            }
        });
        try {
            friendBeanDaoImp = FriendBeanDaoImp.getInstance(mContext);
            personInfoDaoImp = PersonInfoDaoImp.getInstance(mContext);
            groupInfoDaoImp = GroupInfoDaoImp.getInstance(mContext);
            phoneContactDaoImp = PhoneContactDaoImp.getInstance(mContext);
            moosMembInfoDaoImp = MoosMembInfoDaoImp.getInstance(mContext);
            multiDaoImp = MultiDaoImp.getInstance(mContext);
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
        initView();
        initData();
        MainApplication.addActivity(this);
    }

    /**
     * Looks up the views and, in mode 2, turns the search box into an 11-character phone field
     * with a search action key. It then wires the cancel button, the keyboard action and the text
     * watcher that drive all searches.
     */
    private void initView() {
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        /**显示搜索栏*/
        rl_search.setVisibility(View.VISIBLE);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        etSearch = (EditText) findViewById(R.id.et_search_content);

        if (type == 2) {
            etSearch.setHint(R.string.please_input_phone_number_search_user);
            // LengthFilter(11) caps input at the 11 characters that the pattern ^[1][0-9]{10}$
            // needs: a 1 followed by ten digits.
            etSearch.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            etSearch.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        lvSearch = (XListView) findViewById(R.id.lv_search);

        // Both pull gestures are off; only the searches here fill the list.
        lvSearch.setPullRefreshEnable(false);
        lvSearch.setPullLoadEnable(false);
        lvSearch.setAdapter(adapter);
        tvCancel.setOnClickListener(this);
        // 实现软键盘右下角事件
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts to the IME search action, or to an Enter key event from a hardware
                // keyboard, where event is non-null and actionId may differ.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {//修改回车键功能
                    // Outside mode 2 the action runs searchServer on the main thread, but only
                    // while isSearched is false, and returns true to consume the key. In mode 2 a
                    // null or invalid keyword shows a toast, and a valid one starts getProfile; in
                    // both mode-2 cases the event is still reported as unhandled.
                    if (type != 2) {

                        if (!CommonUtils.isBlank(searchKeyWord) && !isSearched) {
                            isSearched = true;
                            searchServer();
                        }
                        return true;

                    } else if (searchKeyWord == null || !searchKeyWord.matches("^[1][0-9]{10}$")) {
                        ToastUtil.getInstance(mContext).show(getString(R.string.please_input_correct_phone_number));
                        return false;
                    } else {
                        getProfile();
                    }
                }
                return false;
            }
        });
        // 给输入框添加输入内容变化监听
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps searchKeyWord in step with the box. Every search and getProfile reads this
                // field, not a captured copy, so a pool task uses whatever text is current when it
                // runs.
                searchKeyWord = etSearch.getText().toString();
                // Blank text empties the results; REFRESH_DATA then finds size 0 and shows the
                // empty view.
                if (CommonUtils.isBlank(searchKeyWord)) {
                    searchBeans.clear();
                    mHandler.sendEmptyMessage(REFRESH_DATA);
                } else {
                    // Mode 2 stays silent until the text is a complete valid number: "1234567" (7
                    // digits) just returns, "21234567890" (11 digits starting with 2) shows the
                    // toast, and "12345678901" starts getProfile at once. Other modes queue one
                    // local search per change.
                    if (type == 2) {
                        if (!searchKeyWord.matches("^[1][0-9]{10}$")) {
                            if (searchKeyWord.length() == 11) {
                                ToastUtil.getInstance(mContext).show(getString(R.string.please_input_correct_phone_number));
                            }
                            return;
                        }
                        getProfile();
                    } else {
                        // 查询联系人
                        ThreadPools.executor.execute(loadContactData);
                    }

                }
            }
        });
    }

    /**
     * 初始化ProgressDialog
     */
    protected void initProgressDialog(String tips, boolean cancelable) {
        // Reuses the dialog if one exists, updates its text and cancelability, shows it and arms a
        // fresh 15-second auto-dismiss. Cancelling the previous Timer first keeps an older
        // deadline from closing this dialog early. Any exception is printed and swallowed, so a
        // failed show leaves the page running.
        try {

            if (progressDialog == null)
                progressDialog = CustomProgressDialog.createDialog(mContext);
            progressDialog.setTips(tips);
            progressDialog.setCancelable(cancelable);
            progressDialog.show();
            // 15秒后自动关闭
            if (dialogTimer != null)
                dialogTimer.cancel();
            dialogTimer = new Timer();
            // The task runs on the Timer's own thread, not the main thread; it nulls
            // progressDialog so the next show creates a new one.
            dialogTimer.schedule(new TimerTask() {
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
     * 关闭dialog
     */
    protected void closeProgressDialog() {
        // Nulling the field after dismissing makes the next initProgressDialog build a new dialog;
        // a dialog that is not showing is left as it is.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Shows a non-cancelable dialog, then asks the server for the profile of searchKeyWord from a
     * pool thread. On success it reveals the list and opens DetailsActivity with the returned
     * PersonInfo and an isFromSearch flag; on failure it shows the empty view. Either way the
     * callback closes the dialog.
     */
    private void getProfile() {
        initProgressDialog("正在搜索…", false);
        ThreadPools.executor.execute(new Runnable() {
            @Override
            public void run() {
                InteractService.getProfile(searchKeyWord, new InteractService.OnInteractListener() {
                    @Override
                    public void onResult(boolean success, Object data) {
                        // A success result is cast to PersonInfo, so it must carry one. The
                        // visibility changes go through mHandler so they run on the main thread,
                        // whichever thread calls back.
                        if (success) {
                            mHandler.sendEmptyMessage(ADAPTER_REFRESH);
                            PersonInfo personInfo = (PersonInfo) data;
                            Intent intent = new Intent(mContext, DetailsActivity.class);
                            intent.putExtra("isFromSearch", true);
                            intent.putExtra("orgMembSumInfo", personInfo);
                            mContext.startActivity(intent);
                            CommonUtils.overrideSlideIn(mContext);
                        } else {
                            mHandler.sendEmptyMessage(ADAPTER_IS_EMPTY);
                        }
                        closeProgressDialog();
                    }
                });
            }
        });
    }

    private void searchProfile() {
        InteractService.searchProfile(searchKeyWord, 0, 4, new InteractService.OnInteractListener() {
            @Override
            public void onResult(boolean success, Object data) {
                if (success) {
                    List<PersonInfo> results = new ArrayList<PersonInfo>();
                    if (data != null) {
                        results.addAll((List<PersonInfo>) data);
                    }
                    List<FriendBean> friendBeans = null;
                    try {
                        friendBeans = FriendBeanDaoImp.getInstance(mContext).searchWithLimit(searchKeyWord, 4);
                    } catch (UnloginException e) {
                        e.printStackTrace();
                    } catch (AccountException e) {
                        e.printStackTrace();
                    }
                    if (friendBeans != null && friendBeans.size() > 0) {
                        for (int i = 0; i < friendBeans.size(); i++) {
                            FriendBean bean = friendBeans.get(i);
                            PersonInfo pi = new PersonInfo();
                            pi.setName(bean.getName());
                            pi.setSex(bean.getSex());
                            pi.setJid(bean.getJid());
                            pi.setProfileId(bean.getProfileId());
                            pi.setHeadIconUrl(bean.getHeadIconUrl());
                            pi.setMobile(bean.getMobile());
                            pi.setNameSortKey1(bean.getNameSortKey1());
                            pi.setNameSortKey2(bean.getNameSortKey2());
                            results.add(0, pi);
                        }
                    }
                    CommonUtils.removeDuplicates(results);
                    if (results.size() > 0) {
                        int start;
                        if (results.size() > 4) {
                            start = results.size() - 4;
                        } else {
                            start = 0;
                        }
                        for (int i = results.size() - 1; i >= start; i--) {
                            SearchBean searchBean = new SearchBean();
                            SearchChatBean searchChatBean = new SearchChatBean();
                            searchChatBean.setPersonInfo(results.get(i));
                            searchBean.setSearchChatBean(searchChatBean);
                            searchBean.setTag(0);
                            searchBeans.add(0, searchBean);
                        }
                    }
                    if (searchBeans.size() == 0) {
                        mHandler.sendEmptyMessage(ADAPTER_IS_EMPTY);
                    } else {
                        mHandler.sendEmptyMessage(REFRESH_DATA);
                    }
                } else if (data != null && "0000404".equals(data)) {
                    if (adapter.getCount() == 0) {
                        mHandler.sendEmptyMessage(ADAPTER_IS_EMPTY);
                    }
                }
                closeProgressDialog();
            }
        });
    }

    /**
     * Runs on the main thread for each message of mHandler; only REFRESH_DATA touches the data,
     * and the other codes just choose between the list and tvEmpty.
     */
    private void handleBaseMessage(Message msg) {
        switch (msg.what) {
            case REFRESH_DATA:
                // Locks on the activity like searchLocalOrServer, so this read of searchBeans and
                // the adapter update wait until a running local search has finished writing.
                synchronized (this) {
                    if (searchBeans.size() > 0) {
                        lvSearch.setVisibility(View.VISIBLE);
                        tvEmpty.setVisibility(View.GONE);

                    } else {
                        lvSearch.setVisibility(View.GONE);
                        tvEmpty.setVisibility(View.VISIBLE);
                    }
                    // The adapter receives the current list and keyword; visibility is set just
                    // before from the same size, so an empty list shows tvEmpty.
                    adapter.setData(searchBeans, searchKeyWord);
                }
                break;
            case ADAPTER_IS_EMPTY:
                /**无数据*/
                lvSearch.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.VISIBLE);
                break;
            case ADAPTER_REFRESH:
                lvSearch.setVisibility(View.VISIBLE);
                tvEmpty.setVisibility(View.GONE);
                break;
            case LOAD_NET_DATA:
                initProgressDialog("加载中...", false);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        searchProfile();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Each return to the page records it with the analytics agent, refocuses the search box and
     * toggles the soft keyboard; onPause closes the same page record.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SearchAllActivity");
        MobclickAgent.onResume(mContext);
        etSearch.requestFocus();
        CommonUtils.toggleKeyboard(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SearchAllActivity");
        MobclickAgent.onPause(mContext);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the Timer drops a pending auto-dismiss, so it does not fire after the page is
        // destroyed.
        if (dialogTimer != null)
            dialogTimer.cancel();
        super.onDestroy();
    }

    /**
     * 搜索本地数据库, id表
     */
    private synchronized void searchLocalOrServer(boolean isSearchSql) {
        // Rebuilds searchBeans from the local tables on a pool thread, in a fixed order. First
        // come up to 3 people: friends, then person records to fill the rest, skipping profile ids
        // already listed. Unless type is 3, up to 4 member records and the groups follow, and for
        // type 0 or 3 up to 3 phone contacts. Everything collects in searchPoneBeans and reaches
        // searchBeans in one step before REFRESH_DATA.
        searchBeans.clear();
        List<String> results = new ArrayList<>();
        List<SearchBean> searchPoneBeans = new ArrayList<>();
        // Friends take priority: with 3 matching friends the person table is not queried at all.
        List<FriendBean> friendBeans = friendBeanDaoImp.searchWithLimit(searchKeyWord, 3);
        if (friendBeans != null && friendBeans.size() > 0) {
            for (int i = 0; i < friendBeans.size(); i++) {
                FriendBean bean = friendBeans.get(i);
                PersonInfo pi = new PersonInfo();
                SearchBean sb = new SearchBean();
                SearchChatBean scb = new SearchChatBean();
                pi.setName(bean.getName());
                pi.setSex(bean.getSex());
                pi.setJid(bean.getJid());
                pi.setProfileId(bean.getProfileId());
                pi.setHeadIconUrl(bean.getHeadIconUrl());
                pi.setMobile(bean.getMobile());
                pi.setNameSortKey1(bean.getNameSortKey1());
                pi.setNameSortKey2(bean.getNameSortKey2());
                scb.setPersonInfo(pi);
                sb.setTag(0);
                sb.setSearchChatBean(scb);
                searchPoneBeans.add(sb);
                // Profile ids are kept as strings only to spot the same person again among the
                // person-table results.
                results.add("" + pi.getProfileId());
            }
        }
        if (results.size() < 3) {
            // Asks only for the shortfall: with 1 friend found, at most 3 - 1 = 2 person records
            // are fetched, and any whose id matches a friend is skipped, so fewer than 3 people
            // can result.
            List<PersonInfo> personInfos = personInfoDaoImp.searchWithLimit(searchKeyWord, 3 - results.size());
            if (personInfos != null && personInfos.size() > 0) {
                for (int i = 0; i < personInfos.size(); i++) {
                    SearchBean sb = new SearchBean();
                    SearchChatBean scb = new SearchChatBean();
                    PersonInfo info = personInfos.get(i);
                    if (!results.contains("" + info.getProfileId())) {
                        scb.setPersonInfo(info);
                        sb.setTag(0);
                        sb.setSearchChatBean(scb);
                        searchPoneBeans.add(sb);
                        results.add("" + info.getProfileId());
                    }
                }
            }
        }
        if (isSearchSql) {
            if (results.size() == 0) {
                // 如果在用户表中没有搜索到用户，会保留原来的空白区域
                SearchBean sb = new SearchBean();
                // The placeholder bean gets no setTag call, so it carries SearchBean's default
                // tag.
                SearchChatBean scb = new SearchChatBean();
                PersonInfo info = new PersonInfo();
                scb.setPersonInfo(info);
                sb.setSearchChatBean(scb);
                searchPoneBeans.add(sb);
            }
        } else {
            if (results.size() < 3) {
                InteractService.searchProfile(searchKeyWord, 0, 3, new InteractService.OnInteractListener() {
                    @Override
                    public void onResult(boolean success, Object data) {
                        if (success) {
                            List<SearchBean> searchPoneBeans2 = new ArrayList<SearchBean>();
                            List<PersonInfo> results = (List<PersonInfo>) data;
                            if (data != null) {
                                for (int i = 0; i < results.size(); i++) {
                                    SearchBean searchBean = new SearchBean();
                                    SearchChatBean scb = new SearchChatBean();
                                    scb.setPersonInfo(results.get(i));
                                    searchBean.setSearchChatBean(scb);
                                    searchBean.setTag(0);
                                    searchPoneBeans2.add(searchBean);
                                }
                            }
                            if (searchPoneBeans2.size() > 0) {
                                searchPoneBeans.clear();
                                searchPoneBeans.addAll(searchPoneBeans2);
                                searchBeans.addAll(0, searchPoneBeans);
                            }
                        }
                        searchPoneBeans.clear();
                        int subtract = 3;
                        if (type != 3) {
                            List<SearchBean> searchGroupBeans2 = new ArrayList<SearchBean>();
                            getGroupInfos(searchGroupBeans2, 2);
                            getGroupInfos(searchGroupBeans2, 1);
                            if (searchGroupBeans2 != null) {
                                if (searchGroupBeans2.size() < subtract) {
                                    searchPoneBeans.addAll(searchGroupBeans2);
                                } else {
                                    searchPoneBeans.addAll(searchGroupBeans2.subList(0, (subtract - 1) + 1));
                                }
                            }
                            getGroupInfos(searchPoneBeans, 0);
                        }
                        searchBeans.addAll(searchPoneBeans);
                        mHandler.sendEmptyMessage(REFRESH_DATA);
                        isSearched = false;
                    }
                });
            }
        }
        if (isSearchSql) {
            int subtract = 3;
            if (type != 3) {
                // Member records use a limit of 4, unlike the 3 used elsewhere. Each becomes a
                // PersonInfo row tagged 6 with sex -1 and an empty head icon URL.
                List<MoosMemberInfo> moosMemberInfos = multiDaoImp.searchMoosMemberWithLimit(searchKeyWord, 4);
                for (int i = 0; i < moosMemberInfos.size(); i++) {
                    SearchBean sb = new SearchBean();
                    SearchChatBean scb = new SearchChatBean();
                    MoosMemberInfo moosMemberInfo = moosMemberInfos.get(i);
                    PersonInfo personInfo = new PersonInfo();
                    personInfo.setSex(-1);
                    personInfo.setName(moosMemberInfo.getName());
                    personInfo.setJid(moosMemberInfo.getProfileId() + "@y");
                    // The member's profileId is a String and must parse as a long. A non-numeric
                    // id throws NumberFormatException, which ends this search before REFRESH_DATA
                    // is sent.
                    personInfo.setProfileId(Long.parseLong(moosMemberInfo.getProfileId()));
                    personInfo.setHeadIconUrl("");
                    personInfo.setNameSortKey1(CommonUtils.getPinyinInitials(moosMemberInfo.getName(), "1"));
                    personInfo.setNameSortKey2(CommonUtils.getPinyinInitials(moosMemberInfo.getName(), "0"));
                    scb.setPersonInfo(personInfo);
                    sb.setTag(6);
                    sb.setSearchChatBean(scb);
                    searchPoneBeans.add(sb);
                }
                // Groups of types 2 and 1 (up to 3 each) are pooled and cut to the first 3, type 2
                // first; then up to 3 type-0 groups are added outside that cut, so at most 6
                // groups appear. For example, 3 type-2 and 2 type-1 matches give the 3 type-2
                // groups followed by the type-0 ones.
                List<SearchBean> searchGroupBeans2 = new ArrayList<SearchBean>();
                getGroupInfos(searchGroupBeans2, 2);
                getGroupInfos(searchGroupBeans2, 1);
                if (searchGroupBeans2 != null) {
                    if (searchGroupBeans2.size() < subtract) {
                        searchPoneBeans.addAll(searchGroupBeans2);
                    } else {
                        // (subtract - 1) + 1 is just subtract, so subList(0, 3) keeps indexes 0 to
                        // 2. This branch runs only when the pool holds 3 or more, so the range is
                        // always valid.
                        searchPoneBeans.addAll(searchGroupBeans2.subList(0, (subtract - 1) + 1));
                    }
                }
                getGroupInfos(searchPoneBeans, 0);
            }
            // Phone contacts are searched here for types 0 and 3, while searchServer adds them
            // only for type 0.
            if (type == 0 || type == 3) {
                List<PhoneContact> phoneContacts = phoneContactDaoImp.searchWithLimit(searchKeyWord, 3);
                if (phoneContacts != null && phoneContacts.size() > 0) {
                    for (int i = 0; i < phoneContacts.size(); i++) {
                        SearchBean sb = new SearchBean();
                        SearchChatBean scb = new SearchChatBean();
                        scb.setPhoneContact(phoneContacts.get(i));
                        sb.setTag(3);
                        sb.setSearchChatBean(scb);
                        searchPoneBeans.add(sb);
                    }
                }
            }
            // A single addAll after all queries, then one refresh message, so the main thread sees
            // the finished list once the lock is released.
            searchBeans.addAll(searchPoneBeans);
            mHandler.sendEmptyMessage(REFRESH_DATA);
        }
    }

    /**
     * 联合服务器搜索
     */
    private void searchServer() {
        // Runs on the main thread from the keyboard action and builds the same people section as
        // the local search. With fewer than 3 local people, the server is asked for up to 3
        // profiles; if it returns any, they replace the local people, and groups and contacts
        // follow inside the callback. With 3 local people, groups and contacts are added at once.
        // Either path ends by appending to searchBeans, posting REFRESH_DATA and clearing
        // isSearched.
        searchBeans.clear();
        List<String> results = new ArrayList<>();
        List<SearchBean> searchPoneBeans = new ArrayList<>();
        List<FriendBean> friendBeans = friendBeanDaoImp.searchWithLimit(searchKeyWord, 3);
        if (friendBeans != null && friendBeans.size() > 0) {
            for (int i = 0; i < friendBeans.size(); i++) {
                FriendBean bean = friendBeans.get(i);
                PersonInfo pi = new PersonInfo();
                SearchBean sb = new SearchBean();
                SearchChatBean scb = new SearchChatBean();
                pi.setName(bean.getName());
                pi.setSex(bean.getSex());
                pi.setJid(bean.getJid());
                pi.setProfileId(bean.getProfileId());
                pi.setHeadIconUrl(bean.getHeadIconUrl());
                pi.setMobile(bean.getMobile());
                pi.setNameSortKey1(bean.getNameSortKey1());
                pi.setNameSortKey2(bean.getNameSortKey2());
                scb.setPersonInfo(pi);
                sb.setTag(0);
                sb.setSearchChatBean(scb);
                searchPoneBeans.add(sb);
                results.add("" + pi.getProfileId());
            }
        }
        if (results.size() < 3) {
            List<PersonInfo> personInfos = personInfoDaoImp.searchWithLimit(searchKeyWord, 3 - results.size());
            if (personInfos != null && personInfos.size() > 0) {
                for (int i = 0; i < personInfos.size(); i++) {
                    SearchBean sb = new SearchBean();
                    SearchChatBean scb = new SearchChatBean();
                    PersonInfo info = personInfos.get(i);
                    if (!results.contains("" + info.getProfileId())) {
                        scb.setPersonInfo(info);
                        sb.setTag(0);
                        sb.setSearchChatBean(scb);
                        searchPoneBeans.add(sb);
                        results.add("" + info.getProfileId());
                    }
                }
            }
        }
        // On this path isSearched is cleared only when the callback runs, so a second keyboard
        // search is ignored until the server answers.
        if (results.size() < 3) {
            InteractService.searchProfile(searchKeyWord, 0, 3, new InteractService.OnInteractListener() {
                @Override
                public void onResult(boolean success, Object data) {
                    // A failed call or an empty result keeps the local people gathered before the
                    // request; only a non-empty server list replaces them.
                    List<SearchBean> searchPoneBeans2 = new ArrayList<SearchBean>();
                    if (success) {
                        List<PersonInfo> results = (List<PersonInfo>) data;
                        if (data != null) {
                            for (int i = 0; i < results.size(); i++) {
                                SearchBean searchBean = new SearchBean();
                                SearchChatBean scb = new SearchChatBean();
                                scb.setPersonInfo(results.get(i));
                                searchBean.setSearchChatBean(scb);
                                searchBean.setTag(0);
                                searchPoneBeans2.add(searchBean);
                            }
                        }
                        if (searchPoneBeans2.size() > 0) {
                            searchPoneBeans.clear();
                            searchPoneBeans.addAll(searchPoneBeans2);
                        }
                    }
                    // Same group rule as the local search: types 2 and 1 are pooled and cut to 3,
                    // then up to 3 of type 0 follow; the whole group step is skipped for type 3.
                    int subtract = 3;
                    if (type != 3) {
                        List<SearchBean> searchGroupBeans2 = new ArrayList<SearchBean>();
                        getGroupInfos(searchGroupBeans2, 2);
                        getGroupInfos(searchGroupBeans2, 1);
                        if (searchGroupBeans2 != null) {
                            if (searchGroupBeans2.size() < subtract) {
                                searchPoneBeans.addAll(searchGroupBeans2);
                            } else {
                                searchPoneBeans.addAll(searchGroupBeans2.subList(0, (subtract - 1) + 1));
                            }
                        }
                        getGroupInfos(searchPoneBeans, 0);
                    }
                    if (type == 0) {
                        List<PhoneContact> phoneContacts = phoneContactDaoImp.searchWithLimit(searchKeyWord, 3);
                        if (phoneContacts != null && phoneContacts.size() > 0) {
                            for (int i = 0; i < phoneContacts.size(); i++) {
                                SearchBean sb = new SearchBean();
                                SearchChatBean scb = new SearchChatBean();
                                scb.setPhoneContact(phoneContacts.get(i));
                                sb.setTag(3);
                                sb.setSearchChatBean(scb);
                                searchPoneBeans.add(sb);
                            }
                        }
                    }
                    // The sections end up in searchBeans in the order people, groups, phone
                    // contacts.
                    searchBeans.addAll(searchPoneBeans);
                    mHandler.sendEmptyMessage(REFRESH_DATA);
                    isSearched = false;
                }
            });
        } else {
            // With 3 local people the server is not asked, and the same group and contact sections
            // are built right away on the main thread.
            int subtract = 3;
            if (type != 3) {
                List<SearchBean> searchGroupBeans2 = new ArrayList<SearchBean>();
                getGroupInfos(searchGroupBeans2, 2);
                getGroupInfos(searchGroupBeans2, 1);
                if (searchGroupBeans2 != null) {
                    if (searchGroupBeans2.size() < subtract) {
                        searchPoneBeans.addAll(searchGroupBeans2);
                    } else {
                        searchPoneBeans.addAll(searchGroupBeans2.subList(0, (subtract - 1) + 1));
                    }
                }
                getGroupInfos(searchPoneBeans, 0);
            }
            if (type == 0) {
                List<PhoneContact> phoneContacts = phoneContactDaoImp.searchWithLimit(searchKeyWord, 3);
                if (phoneContacts != null && phoneContacts.size() > 0) {
                    for (int i = 0; i < phoneContacts.size(); i++) {
                        SearchBean sb = new SearchBean();
                        SearchChatBean scb = new SearchChatBean();
                        scb.setPhoneContact(phoneContacts.get(i));
                        sb.setTag(3);
                        sb.setSearchChatBean(scb);
                        searchPoneBeans.add(sb);
                    }
                }
            }
            searchBeans.addAll(searchPoneBeans);
            mHandler.sendEmptyMessage(REFRESH_DATA);
            isSearched = false;
        }
    }

    /**
     * Appends up to 3 groups of the requested group type that match searchKeyWord to the caller's
     * list. A group whose own type field is "0" gets tag 1 and any other gets tag 2, so callers
     * can combine several calls into one list.
     */
    private void getGroupInfos(List<SearchBean> searchPoneBeans, int groupType) {
        List<GroupInfo> groupInfos = groupInfoDaoImp.searchWithLimit(searchKeyWord, groupType, 3);
        for (int i = 0; i < groupInfos.size(); i++) {
            SearchBean sb = new SearchBean();
            SearchChatBean scb = new SearchChatBean();
            GroupInfo groupInfo = groupInfos.get(i);
            sb.setTag(groupInfo.getType().equals("0") ? 1 : 2);
            scb.setGroupInfo(groupInfo);
            sb.setSearchChatBean(scb);
            searchPoneBeans.add(sb);
        }
    }

    /**
     * Only the cancel text has this listener; it finishes the page and then applies the slide-left
     * transition.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                CommonUtils.overrideSlideLeft(mContext);
                break;
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {

    }

}

/*
 * Live search over the caller's call history, the user's friends and people, and the phone
 * contacts, shown as a single list. Each text change queues a local-only search (flag true) on the
 * thread pool, while the keyboard search or Enter key runs the same search directly with flag
 * false, which may also ask the server for profiles. Every search builds its own list in a fixed
 * order (call records as type 0, then contacts as type 1, then phone contacts as type 2) and
 * passes it to searchPhoneContact. searchPhoneContact posts that list to mBaseHandler, and
 * handleBaseMessage copies it into the shared searchBeans list on the main thread. Cancel and back
 * both leave through HandleLeftNavBtn.
 */
package com.alverio.torvodex.view.activity.dial;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.view.adapter.CallSearchAdapter;
import com.alverio.torvodex.view.view.XListView;
import com.torvodex.umtv.simplexmpp.db.account.FriendBean;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;
import com.torvodex.umtv.simplexmpp.db.impl.FriendBeanDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PhoneContactDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.Record.CallRecordBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.Record.CallSearchBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CallSearchActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvCancel, tvEmpty;
    private EditText etSearch;
    private XListView lvSearch;
    /**
     * Result list given to the adapter at creation; it is only cleared and refilled in
     * handleBaseMessage on the main thread, while each search works on a separate list of its own.
     */
    private List<CallSearchBean> searchBeans = new ArrayList<>();
    private String searchKeyWord; // 搜索的关键字
    private CallSearchAdapter adapter;
    /**
     * Call history supplied by the caller under the extra "callRecordBeens"; if the extra is
     * missing this stays null and call-record matching is skipped.
     */
    private List<CallRecordBean> callRecordBeens;

    FriendBeanDaoImp friendBeanDaoImp;
    PersonInfoDaoImp personInfoDaoImp;
    PhoneContactDaoImp phoneContactDaoImp;
    /**
     * Message code for a finished search; the message's obj carries the complete result list.
     */
    private final int GET_SUSSECC_DATA = 0;
    private RelativeLayout rl_search;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_search);
        ActivityHelper.setup(this);
        // The adapter has to exist before initView, which attaches it to the list view.
        adapter = new CallSearchAdapter(this, searchBeans);
        callRecordBeens  = (List<CallRecordBean>) getIntent().getSerializableExtra("callRecordBeens");
        // If either exception is thrown, the later DAO fields stay null. Friend, person and phone
        // contact searches are then skipped by the null checks in searchLocalOrServer and
        // searchPhoneContact.
        try {
            friendBeanDaoImp = FriendBeanDaoImp.getInstance(mContext);
            personInfoDaoImp = PersonInfoDaoImp.getInstance(mContext);
            phoneContactDaoImp = PhoneContactDaoImp.getInstance(mContext);
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
        initView();
        initData();
        MainApplication.addActivity(this);
    }

    private void initView() {
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        rl_search.setVisibility(View.VISIBLE);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        etSearch = (EditText) findViewById(R.id.et_search_content);
        lvSearch = (XListView) findViewById(R.id.lv_search);
        lvSearch.setPullRefreshEnable(false);
        lvSearch.setPullLoadEnable(false);
        lvSearch.setAdapter(adapter);
        tvCancel.setOnClickListener(this);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key or Enter runs the fuller search, which may query the server,
                // directly on the thread that delivers the editor action; returning true consumes
                // the key.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    searchLocalOrServer(false);
                    return true;
                }
                return false;
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit with non-blank text queues a local-only search on the thread pool.
                // Blank text returns early and leaves the previous results on screen, even though
                // searchKeyWord has already been overwritten.
                searchKeyWord = etSearch.getText().toString();
                if (CommonUtils.isBlank(searchKeyWord)) {
                    return;
                }else{
                    ThreadPools.executor.execute(loadData);
                }

            }
        });
    }

    @Override
    protected void HandleRightNavBtn() {
        super.HandleRightNavBtn();
    }

    private void initData() {

    }

    /**
     * 检索通话记录、联系人和通讯录
     * <p>
     * flag 为 true 时只查本地；为 false 时本地联系人不足 3 条再走服务器接口
     **/
    private void searchLocalOrServer(final boolean flag) {
        // searchKeyWord is null only before the first text change. An empty key from the editor
        // action still proceeds, and every call record then passes the contains tests, because
        // contains("") is true.
        if (searchKeyWord == null) {
            return;
        }
        final List<CallSearchBean> searchPoneBeans = new ArrayList<CallSearchBean>();
        final List<CallSearchBean> searchContactBeans = new ArrayList<CallSearchBean>(); // 数据库或服务器的联系人
        if (callRecordBeens != null) {
            // count caps call-record hits at three. It is tested before each record, so the
            // iteration after the third match breaks. Example: matches at positions 1, 4 and 7
            // give count 3, and position 8 is never examined.
            int count = 0;
            for (CallRecordBean callRecordBean : callRecordBeens) {
                if (count > 2) {
                    break;
                }
                // A record matches when its phone, name or NameSortKey1 contains the key. It also
                // matches when NameSortKey1 contains the key's first character and the lowercased
                // NameSortKey2 contains the whole key. Example: key "ab" matches a record whose
                // NameSortKey1 contains "a" and whose lowercased NameSortKey2 contains "ab".
                if (callRecordBean.getPhone().contains(searchKeyWord)
                        || callRecordBean.getName().contains(searchKeyWord)
                        || callRecordBean.getNameSortKey1().contains(searchKeyWord)
                        || (searchKeyWord.length() > 0 && callRecordBean.getNameSortKey1().contains(searchKeyWord.substring(0, 1)) && callRecordBean
                        .getNameSortKey2().toLowerCase().contains(searchKeyWord))) {
                    CallSearchBean callSearchBean = new CallSearchBean();
                    callSearchBean.setCallRecordBean(callRecordBean);
                    callSearchBean.setType(0);
                    searchPoneBeans.add(callSearchBean);
                    ++count;
                }
            }
        }

        if (friendBeanDaoImp != null) {
            // Friends are queried with a limit of three and copied field by field into fresh
            // PersonInfo objects, which are tagged as type 1 entries.
            List<FriendBean> friendBeans = friendBeanDaoImp.searchWithLimit(searchKeyWord, 3);
            if (friendBeans != null && friendBeans.size() > 0) {
                int friendBeanSize = friendBeans.size();
                for (int i = 0; i < friendBeanSize; i++) {
                    FriendBean friendBean = friendBeans.get(i);
                    PersonInfo info = new PersonInfo();
                    CallSearchBean callSearchBean = new CallSearchBean();
                    info.setName(friendBean.getName());
                    info.setSex(friendBean.getSex());
                    info.setJid(friendBean.getJid());
                    info.setProfileId(friendBean.getProfileId());
                    info.setHeadIconUrl(friendBean.getHeadIconUrl());
                    info.setMobile(friendBean.getMobile());
                    info.setNameSortKey1(friendBean.getNameSortKey1());
                    info.setNameSortKey2(friendBean.getNameSortKey2());
                    callSearchBean.setPersonInfo(info);
                    callSearchBean.setType(1);
                    searchContactBeans.add(callSearchBean);
                }
            }
            // Person records are only consulted when the friends query returned fewer than three
            // results.
            if (friendBeans == null || friendBeans.size() < 3) {
                if (personInfoDaoImp != null) {
                    List<PersonInfo> personInfos = personInfoDaoImp.searchWithLimit(searchKeyWord, 6);
                    if (personInfos != null && personInfos.size() > 0) {
                        int personInfoSize = personInfos.size();
                        for (int i = 0; i < personInfoSize; i++) {
                            // Person records fill the contact list up to three entries in total
                            // and skip any whose profileId already appears among the friends.
                            // Example: 1 friend plus 6 persons, where the first person shares the
                            // friend's profileId, gives the friend followed by persons 2 and 3.
                            if (searchContactBeans.size() < 3) { // 联系人最多 3 条
                                boolean isAddFriendBean = false;
                                long infoProfileId = personInfos.get(i).getProfileId();
                                for (FriendBean friendBean : friendBeans) {
                                    if (friendBean.getProfileId() == infoProfileId) {
                                        isAddFriendBean = true;
                                        break;
                                    }
                                }
                                if (isAddFriendBean == false) {
                                    CallSearchBean callSearchBean = new CallSearchBean();
                                    PersonInfo personInfo = personInfos.get(i);
                                    callSearchBean.setType(1);
                                    callSearchBean.setPersonInfo(personInfo);
                                    searchContactBeans.add(callSearchBean);
                                }
                            }
                        }
                    }
                }
            }
        }

        if (flag == true && searchContactBeans.size() == 0) {// 只查本地且没有找到联系人时，加一条空的联系人
            // With this placeholder, the local-only path always sends at least one entry, so its
            // results never bring up the empty view.
            CallSearchBean callSearchBean = new CallSearchBean();
            PersonInfo personInfo = new PersonInfo();
            callSearchBean.setType(1);
            callSearchBean.setPersonInfo(personInfo);
            searchContactBeans.add(callSearchBean);
        }
        if (flag == false) {
            if (searchContactBeans.size() < 3) { // 本地联系人不足 3 条时走服务器接口
                // The server is asked for three profiles starting at index 0. A non-empty answer
                // replaces the local contacts. On failure or an empty answer the local contacts
                // are not added, so only call records and phone contacts reach the screen. In
                // every case searchPhoneContact finishes the search from inside the callback.
                InteractService.searchProfile(searchKeyWord, 0, 3, new InteractService.OnInteractListener() {
                    @Override
                    public void onResult(boolean success, Object data) {
                        if (success) {
                            List<CallSearchBean> beans = new ArrayList<>();
                            List<PersonInfo> infos = (List<PersonInfo>) data;
                            if (data != null) {
                                for (int i = 0; i < infos.size(); i++) {
                                    CallSearchBean callSearchBean = new CallSearchBean();
                                    callSearchBean.setPersonInfo(infos.get(i));
                                    callSearchBean.setType(1);
                                    beans.add(callSearchBean);
                                }
                            }
                            if (beans.size() > 0) {
                                searchContactBeans.clear();
                                searchContactBeans.addAll(beans);
                                searchPoneBeans.addAll(searchContactBeans);
                            }
                        }
                        searchPhoneContact(searchPoneBeans);
                    }
                });
            } else {
                // With three local contacts no server call is made, and the contacts go straight
                // after the call records.
                searchPoneBeans.addAll(searchContactBeans);
                searchPhoneContact(searchPoneBeans);
            }
        }
        if (flag == true) {
            // Local-only path: call records, then contacts, then phone contacts (added next by
            // searchPhoneContact).
            searchPoneBeans.addAll(searchContactBeans);
            searchPhoneContact(searchPoneBeans);
        }
    }

    /**
     * 检索本地通讯录，最多三条，结果交给 handler 显示
     */
    private void searchPhoneContact(List<CallSearchBean> searchBeans) {
        // The parameter shadows the searchBeans field, so this appends to the per-search list and
        // never to the adapter's list. Phone contacts are limited to three and tagged type 2. When
        // the DAO is null they are skipped, but the message is still sent.
        List<PhoneContact> phoneContacts = phoneContactDaoImp == null ? null : phoneContactDaoImp.searchWithLimit(searchKeyWord, 3);
        if (phoneContacts != null) {
            int size = phoneContacts.size();
            for (int i = 0; i < size; i++) {
                CallSearchBean callSearchBean = new CallSearchBean();
                PhoneContact contact = phoneContacts.get(i);
                callSearchBean.setType(2);
                callSearchBean.setPhoneContact(contact);
                searchBeans.add(callSearchBean);
            }
        }
        // Sending the list through mBaseHandler moves the display update onto the main thread.
        Message msg = new Message();
        msg.obj = searchBeans;
        msg.what = GET_SUSSECC_DATA;
        mBaseHandler.sendMessage(msg);
    }

    /**
     * A Thread object used only as a Runnable: the executor calls its run(), which delegates to
     * the wrapped Runnable, so it is never started as a thread of its own. Searches queued by fast
     * typing may finish in any order, and the last message the handler receives decides what stays
     * shown.
     */
    private Runnable loadData = new Thread(new Runnable() {
        @Override
        public void run() {
            searchLocalOrServer(true);
        }
    });

    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        switch (msg.what) {
            case GET_SUSSECC_DATA:
                List<CallSearchBean> data = (List<CallSearchBean>) msg.obj;
                // Results are rebuilt here, on the main thread, where setData tells the list (an empty
                // result hides it).
                searchBeans.clear();
                searchBeans.addAll(data);
                if (searchBeans.size() == 0) {
                    tvEmpty.setVisibility(View.VISIBLE);
                    lvSearch.setVisibility(View.GONE);
                } else {
                    tvEmpty.setVisibility(View.GONE);
                    lvSearch.setVisibility(View.VISIBLE);
                    adapter.setData(searchBeans, searchKeyWord);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel leaves through the same path as the back key.
            case R.id.tv_cancel:
                HandleLeftNavBtn();
                break;
            default:
                break;
        }
    }

    @Override
    protected void HandleLeftNavBtn() {
        // After the base handling, person names are refreshed on every exit path, whether from
        // cancel or from back.
        super.HandleLeftNavBtn();
        CommonUtils.refreshPersonNames(mContext);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is not called and every key returns false; only a first, non-repeated
        // back press triggers HandleLeftNavBtn.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            HandleLeftNavBtn();
        }
        return false;
    }
}

/*
 * A search screen in which each edit of the text field clears the shared result list and queries
 * MultiDaoImp with the keyword and the current org id. The callback turns the matches into tagged
 * SearchBean rows: at most three people, at most three groups and, only when type is 0, at most
 * three chat matches. It then posts message 1 to the base handler, and handleBaseMessage passes
 * the list and keyword to the adapter and shows either the list or the empty label. The type extra
 * from the launching intent filters people and chats, and leaving through cancel, the left nav
 * button or back refreshes person names.
 */
package com.alverio.torvodex.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.dao.imp.MultiDaoImp;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.view.adapter.SearchAdapter;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.GroupInfo;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.SearchBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.SearchChatBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.SearchNoticeBean;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnTouchListener {
    private EditText et_search_content;
    private TextView tv_cancel;
    private TextView tv_empty;

    private ListView lv_search;
    private SearchAdapter adapter;
    /**
     * The adapter is given this same list at construction and again in setData; it is cleared on
     * every text change and then filled by the search callback.
     */
    private List<SearchBean> searchBeans = new ArrayList<>();
    private List<ChatMsg> chatMsgList;
    private String keyword;
    /**
     * Read from the "type" extra, defaulting to 0; 1 drops persons whose own type is 1, chat
     * matches are added only for 0, and the value is also handed to the adapter.
     */
    private int type = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ActivityHelper.setup(this);
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        // Null when the extra is absent; it is passed to the adapter unchanged.
        chatMsgList = (List<ChatMsg>) intent.getSerializableExtra("chatMsg");

        // Built before initView, which attaches it to the ListView.
        adapter = new SearchAdapter(this, searchBeans, chatMsgList, type);
        initView();
        MainApplication.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApplication.removeActivity(this);
    }

    private void initView() {
        et_search_content = (EditText) findViewById(R.id.et_search_content);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        lv_search = (ListView) findViewById(R.id.lv_search);

        et_search_content.addTextChangedListener(new textChangedListener());
        lv_search.setAdapter(adapter);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                CommonUtils.refreshPersonNames(mContext);
            }
        });

        // searchBeans starts empty, so both views begin hidden; the empty label appears only after
        // a search for a non-blank keyword ends with no rows.
        if (null == searchBeans || searchBeans.size() == 0) {
            tv_empty.setVisibility(View.GONE);
            lv_search.setVisibility(View.GONE);
        } else {
            tv_empty.setVisibility(View.GONE);
            lv_search.setVisibility(View.VISIBLE);
        }
        // The same onTouch handler serves both views, so a touch on either calls showKeyboard.
        lv_search.setOnTouchListener(this);
        tv_empty.setOnTouchListener(this);
    }

    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        // msg.what is not checked, so any message reaching this override refreshes the adapter and
        // the visibility.
        adapter.setData(searchBeans, keyword);

        if (null != searchBeans && searchBeans.size() != 0) {
            tv_empty.setVisibility(View.GONE);
            lv_search.setVisibility(View.VISIBLE);
        } else {
            tv_empty.setVisibility(View.VISIBLE);
            lv_search.setVisibility(View.GONE);
        }
    }

    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        CommonUtils.refreshPersonNames(mContext);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event acts, not auto-repeats; returning false leaves the key
        // unhandled, so default back handling still runs after the names refresh.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            HandleLeftNavBtn();
        }
        return false;
    }

    private class textChangedListener implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            keyword = s.toString();
            // Clearing here drops rows from the previous keyword before new ones are appended.
            searchBeans.clear();

            if (!CommonUtils.isBlank(keyword)) {
                try {
                    MultiDaoImp.getInstance(mContext).search(mContext, keyword, new MultiDaoImp.SearchListener() {
                        @Override
                        public void onGetSearchReslut(List<PersonInfo> friend,
                                                      List<GroupInfo> gruop, List<SearchChatBean> chatPersonBeans,
                                                      List<SearchNoticeBean> noticeBeans,
                                                      List<PersonInfo> recipientInfos, List<PhoneContact> phoneContacts) {
                            // Per-category cap; for example, type 0 with 5 friends, 2 groups and 4
                            // chat matches yields 3 + 2 + 3 = 8 rows.
                            int maxNum = 3;
                            if (null != friend) {
                                if (type == 1) {
                                    // Keep only persons whose type is not 1
                                    List<PersonInfo> filtered = new ArrayList<>();
                                    // Builds a new list instead of removing from the callback's
                                    // list, then reassigns the parameter.
                                    for (int i = 0; i < friend.size(); i++) {
                                        if (friend.get(i).getType() != 1) {
                                            filtered.add(friend.get(i));
                                        }
                                    }
                                    friend = filtered;
                                }
                                // The bound is min(size, maxNum), so shorter lists are taken in
                                // full.
                                for (int i = 0; i < (friend.size() <= maxNum ? friend.size() : maxNum); i++) {
                                    SearchBean searchBean = new SearchBean();
                                    SearchChatBean searchChatBean = new SearchChatBean();
                                    // Tags the row kind: 0 person, 1 group whose type is "0", 2
                                    // any other group, 3 chat match.
                                    searchBean.setTag(0);
                                    searchChatBean.setPersonInfo(friend.get(i));
                                    searchBean.setSearchChatBean(searchChatBean);
                                    searchBeans.add(searchBean);
                                }
                            }

                            if (null != gruop) {
                                for (int i = 0; i < (gruop.size() <= maxNum ? gruop.size() : maxNum); i++) {
                                    SearchBean searchBean = new SearchBean();
                                    SearchChatBean searchChatBean = new SearchChatBean();
                                    GroupInfo groupInfo = gruop.get(i);
                                    searchBean.setTag(groupInfo.getType().equals("0") ? 1 : 2);
                                    searchChatBean.setGroupInfo(groupInfo);
                                    searchBean.setSearchChatBean(searchChatBean);
                                    searchBeans.add(searchBean);
                                }
                            }

                            if ((null != chatPersonBeans) && (type == 0)) {
                                for (int i = 0; i < (chatPersonBeans.size() <= maxNum ? chatPersonBeans.size() : maxNum); i++) {
                                    SearchBean searchBean = new SearchBean();
                                    // The DAO's bean is reused directly, unlike people and groups,
                                    // which get a fresh SearchChatBean.
                                    SearchChatBean searchChatBean = chatPersonBeans.get(i);
                                    searchBean.setTag(3);
                                    searchBean.setSearchChatBean(searchChatBean);
                                    searchBeans.add(searchBean);
                                }
                            }
                            // Visibility and adapter updates happen in handleBaseMessage, reached
                            // through this message.
                            SearchActivity.this.mBaseHandler.sendEmptyMessage(1);
                        }
                    }, MainApplication.currentOrgMember.getOrgId());
                } catch (UnloginException e) {
                    e.printStackTrace();
                    // Failures still post the message; since searchBeans was already cleared, the
                    // empty label is shown.
                    SearchActivity.this.mBaseHandler.sendEmptyMessage(1);
                } catch (AccountException e) {
                    e.printStackTrace();
                    SearchActivity.this.mBaseHandler.sendEmptyMessage(1);
                }
            }else{
                // A blank keyword posts no message, so both views are hidden directly here.
                tv_empty.setVisibility(View.GONE);
                lv_search.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        CommonUtils.showKeyboard(mContext, v);
        // Returning false lets the ListView still receive the touch for scrolling and item clicks.
        return false;
    }
}

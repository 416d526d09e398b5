/*
 * Lets the user search a member list passed in by the caller, pick or drop members, and start a
 * video meeting with the chosen people. Extras "members" and "selectMembers" seed allMembers and
 * selectContact. Each text change runs loadContactData on the background pool, which matches
 * allMembers by name or pinyin keys and posts the matches back to the main thread. There they are
 * staged in tmpSearchBeans and copied into searchBeans by handleBaseMessage. Every selection
 * change is mirrored into the static ContactListFragment.contactBeans list, and the confirm button
 * hands selectContact to MeetingVideoModeActivity.
 */
package com.alverio.torvodex.view.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.listener.OnItemClickListener;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.view.activity.meeting.MeetingVideoModeActivity;
import com.alverio.torvodex.view.adapter.video.GroupMemberAdapter;
import com.alverio.torvodex.view.adapter.video.SelectedContactsAdapter;
import com.alverio.torvodex.view.fragment.ContactListFragment;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectContactBean;

import java.util.ArrayList;
import java.util.List;

public class SearchGroupMemberActivity extends BaseActivity {
    /**
     * Message code sent once tmpSearchBeans holds a new result; handleBaseMessage acts only on
     * this value.
     */
    private static final int HANDLE_MSG_REFRESH_DATA = 1;
    private RelativeLayout rlSearch;
    private TextView tvCancel, tvEmpty;
    private EditText etSearch;
    boolean isSearching = false;
    private RecyclerView rvSelected, rvSearch;
    private Button btnOk;
    private SelectedContactsAdapter mSelectAdapter;
    private GroupMemberAdapter mSearchAdapter;
    /**
     * Current selection, in the order it was picked, passed to both adapters; after any edit the
     * owning adapter must get notifyDataSetChanged.
     */
    private ArrayList<SelectContactBean> selectContact = new ArrayList<>();
    /**
     * List the search adapter displays; it is rewritten only in handleBaseMessage on the main
     * thread.
     */
    private ArrayList<SelectContactBean> searchBeans = new ArrayList<>();
    /**
     * Staging list for results, written on the main thread from afterTextChanged or the posted
     * runnable, then copied into searchBeans.
     */
    private ArrayList<SelectContactBean> tmpSearchBeans = new ArrayList<>();
    /**
     * Full pool that every search scans; filled once in onCreate.
     */
    private ArrayList<SelectContactBean> allMembers = new ArrayList<>();
    private String searchKeyWord;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_search_group);
        ActivityHelper.register(this);

        // Unchecked casts of serialized extras; a null or empty extra leaves the matching list
        // empty.
        List<SelectContactBean> members = (List<SelectContactBean>) getIntent().getSerializableExtra("members");
        List<SelectContactBean> selectMembers = (List<SelectContactBean>) getIntent().getSerializableExtra("selectMembers");
        if (members != null && members.size() > 0) {
            allMembers.addAll(members);
        }

        if (selectMembers != null && selectMembers.size() > 0) {
            selectContact.addAll(selectMembers);
        }

        // Created in onCreate on the main thread, so its messages and posts run where views may be
        // touched.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                handleBaseMessage(msg);
            }
        };
        initView();
    }

    private void initView() {
        rlSearch = (RelativeLayout) findViewById(R.id.rl_search);
        rlSearch.setVisibility(View.VISIBLE);

        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        etSearch = (EditText) findViewById(R.id.et_search_content);

        rvSearch = (RecyclerView) findViewById(R.id.rv_search_result);
        rvSearch.setLayoutManager(new LinearLayoutManager(mContext));
        rvSearch.setHasFixedSize(true);
        rvSearch.setNestedScrollingEnabled(false);

        rvSearch.setFocusable(false);

        // searchKeyWord is still null here; the adapter gets the real keyword later through
        // setSearchKeyWord on each refresh.
        mSearchAdapter = new GroupMemberAdapter(mContext, searchKeyWord, searchBeans, selectContact);
        mSearchAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                LogUtil.log("blue", position + "");
                // The position indexes searchBeans because that is the list this adapter was built
                // with.
                onContactSelected(searchBeans.get(position));
            }
        });

        rvSearch.setAdapter(mSearchAdapter);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                CommonUtils.refreshPersonNames(mContext);
            }
        });

        // The label carries the count, so three selected members show "确认(3)"; with none the
        // button is disabled.
        btnOk = (Button) findViewById(R.id.btn_ok);
        if (selectContact.size() > 0) {
            btnOk.setEnabled(true);
            btnOk.setText(String.format("确认(%1$d)", selectContact.size()));
        } else {
            btnOk.setEnabled(false);
            btnOk.setText(getText(R.string.confirm1));
        }

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toStartMeeting();
            }
        });

        /*底部已选择*/
        rvSelected = (RecyclerView) findViewById(R.id.rv_selected_contacts);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvSelected.setLayoutManager(linearLayoutManager);

        rvSelected.setHasFixedSize(true);
        mSelectAdapter = new SelectedContactsAdapter(mContext, selectContact);
        mSelectAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Removing from the bottom strip also clears the checked flag on the bean, on the
                // equal entry in the shared fragment list (found by indexOf, so by equals), and on
                // any equal search result.
                final SelectContactBean temp = selectContact.get(position);
                selectContact.remove(temp);
                mSelectAdapter.notifyDataSetChanged();

                temp.setChecked(false);
                int sharedPos = ContactListFragment.contactBeans.indexOf(temp);
                if (sharedPos != -1) {
                    ContactListFragment.contactBeans.get(sharedPos).setChecked(false);
                }
                unselectContact(temp);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Recomputes the button with the same rule as initView, now from the
                        // reduced size.
                        if (selectContact.size() > 0) {
                            btnOk.setEnabled(true);
                            btnOk.setText(String.format("确认(%1$d)", selectContact.size()));
                        } else {
                            btnOk.setEnabled(false);
                            btnOk.setText(getText(R.string.confirm1));
                        }
                    }
                });
            }
        });

        rvSelected.setAdapter(mSelectAdapter);

        /*添加搜索的监听*/
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Consumes the IME search action or the Enter key; filtering itself is driven only
                // by the text watcher below.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (!CommonUtils.isBlank(searchKeyWord) && !isSearching) {

                    }


                    return true;
                } else {
                    return false;
                }
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A blank keyword skips the background scan and refreshes with an empty staged
                // list, which hides both the result list and the empty text.
                searchKeyWord = s.toString();
                if (CommonUtils.isBlank(searchKeyWord)) {
                    tmpSearchBeans.clear();
                    mHandler.sendEmptyMessage(HANDLE_MSG_REFRESH_DATA);
                    return;
                }

                // Every edit submits the same Runnable, so scans can overlap; results from an
                // outdated keyword are dropped by the check inside the posted runnable.
                ThreadPools.backgroundExecutor.execute(loadContactData);
            }
        });
    }

    @Override
    protected void handleBaseMessage(Message msg) {
        // Visibility rule: any results show the list; no results with a non-blank keyword show the
        // empty text; no results with a blank keyword hide both.
        if (msg.what == HANDLE_MSG_REFRESH_DATA) {
            /*刷新搜索结果*/
            searchBeans.clear();
            searchBeans.addAll(tmpSearchBeans);

            if (searchBeans.size() > 0) {
                rvSearch.setVisibility(View.VISIBLE);
                tvEmpty.setVisibility(View.GONE);
            } else {
                rvSearch.setVisibility(View.GONE);
                if (CommonUtils.isBlank(searchKeyWord)) {
                    tvEmpty.setVisibility(View.GONE);
                } else {
                    tvEmpty.setVisibility(View.VISIBLE);
                }
            }

            mSearchAdapter.setSearchKeyWord(searchKeyWord);
            mSearchAdapter.notifyDataSetChanged();
        }
    }

    Runnable loadContactData = new Runnable() {
        @Override
        public void run() {
            // The keyword is snapshotted so the scan and the later staleness check both use the
            // same value while the user keeps typing.
            final String keyWord = searchKeyWord;
            final List<SelectContactBean> found = new ArrayList<>();
            for (SelectContactBean bean : allMembers) {
                PersonInfo info = bean.getPersonInfo();
                // Members without PersonInfo or with an empty name can never match and are
                // skipped.
                if (null == info || TextUtils.isEmpty(info.getName())) {
                    continue;
                }

                String sortKey1 = info.getNameSortKey1();
                String sortKey2 = info.getNameSortKey2();
                // Missing sort keys are derived from the name with the "1" and "0" variants of
                // getPinyinInitials and written back to PersonInfo, so later scans reuse them.
                if (TextUtils.isEmpty(sortKey1)) {
                    sortKey1 = CommonUtils.getPinyinInitials(info.getName(), "1");
                }
                if (TextUtils.isEmpty(sortKey2)) {
                    sortKey2 = CommonUtils.getPinyinInitials(info.getName(), "0");
                }

                info.setNameSortKey1(sortKey1);
                info.setNameSortKey2(sortKey2);
                // Match rule, e.g. keyword "ab": it matches if the name or sortKey1 contains "ab",
                // or if sortKey2 contains "ab" while sortKey1 contains "a".
                if (info.getName().contains(keyWord)
                        || sortKey1.contains(keyWord)
                        || (sortKey2.contains(keyWord) && sortKey1.contains(keyWord.substring(0, 1)))) {
                    found.add(bean);
                }
            }

            // Results go back to the main thread so tmpSearchBeans is only ever touched there.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // If the text changed after this scan started, its result is discarded; the
                    // scan started for the newer text will deliver instead.
                    if (!keyWord.equals(searchKeyWord)) {
                        return;
                    }
                    tmpSearchBeans.clear();
                    tmpSearchBeans.addAll(found);
                    mHandler.sendEmptyMessage(HANDLE_MSG_REFRESH_DATA);
                }
            });
        }
    };

    private void toStartMeeting() {

        // A meeting needs between 1 and 32 members; 33 selections show a toast and keep the screen
        // open.
        if (selectContact == null || selectContact.size() == 0) {
            mToast.show("请选择参会人员");
            return;
        } else if (selectContact.size() > 32) {
            mToast.show("请选择参会人数超过32");
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("subject", getString(R.string.video_call));
        intent.setClass(this, MeetingVideoModeActivity.class);
        intent.putExtra("selectMembers", selectContact);
        startActivity(intent);
        CommonUtils.getStatusBarHeight(mContext);
        finish();
    }

    /**
     * Clears the checked flag on every search result equal to the item and refreshes the search
     * list after each match.
     */
    private void unselectContact(SelectContactBean item) {
        for (SelectContactBean contact : searchBeans) {
            if (contact.equals(item)) {
                contact.setChecked(false);
                mSearchAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Wraps a single bean so tapping a search result goes through the same batch path as
     * selectContact.
     */
    public void onContactSelected(SelectContactBean tmp) {
        List<SelectContactBean> list = new ArrayList<>();
        list.add(tmp);
        selectContact(list, false);
    }

    /**
     * For each bean, its own isChecked value at call time decides the outcome. That flag is copied
     * to the equal entry in the shared fragment list. The bean is appended if checked and not
     * already present, so there are no duplicates, and removed otherwise. Then the strip is
     * refreshed and scrolled, and the button is updated.
     */
    public void selectContact(List<SelectContactBean> result, boolean isContactSelected) {


        int pos;
        for (SelectContactBean bean : result) {
            pos = ContactListFragment.contactBeans.indexOf(bean);
            if (pos != -1) {
                ContactListFragment.contactBeans.get(pos).setChecked(bean.isChecked());
            }
            if (bean.isChecked()) {
                if (!selectContact.contains(bean)) {
                    selectContact.add(selectContact.size(), bean);
                }
            } else {
                selectContact.remove(bean);
            }
        }

        int size = selectContact.size();

        mSelectAdapter.notifyDataSetChanged();
        int count = mSelectAdapter.getItemCount();
        // Scrolls to the newest entry: with four items the target is 3, and with zero or one it is
        // 0.
        rvSelected.smoothScrollToPosition(count > 1 ? count - 1 : 0);
        if (size >= 1) {
            btnOk.setEnabled(true);
            btnOk.setText(String.format("确认(%1$d)", size));
        } else {
            btnOk.setEnabled(false);
            btnOk.setText("确认");
        }
    }
}

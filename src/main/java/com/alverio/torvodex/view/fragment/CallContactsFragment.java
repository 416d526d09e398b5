/*
 * Lists phone contacts as selectable members sorted for a letter index, and lets the side bar jump
 * to a letter. After the views are built, a pool thread reads contacts through the DAOs, wraps
 * each in a SelectMember and sorts them. It then posts a message, and the handler shows or hides
 * the list and gives the members to the adapter. Item taps go to the host activity as
 * OnSelectChangedListener, and inverseSelect unchecks a member that the host removes elsewhere.
 */
package com.alverio.torvodex.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.dao.imp.MultiDaoImp;
import com.alverio.torvodex.listener.OnItemClickListener;
import com.alverio.torvodex.listener.OnSelectChangedListener;
import com.alverio.torvodex.util.BackgroundTask;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.view.adapter.video.CallContactsAdapter;
import com.alverio.torvodex.view.view.SideIndexBar;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;
import com.torvodex.umtv.simplexmpp.db.impl.PhoneContactDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PhoneContactRelationDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 按字母索引展示手机联系人并选择的fragment
 */
public class CallContactsFragment extends CallBaseFragment {
    private View mParent;
    private RecyclerView rvContacts;
    private CallContactsAdapter mAdapter;
    private SideIndexBar sideIndexBar;
    private TextView tvShowLetter;
    /**
     * Sorted by SelectMember's natural order; this is the list handed to the adapter and the one
     * inverseSelect indexes into.
     */
    public List<SelectMember> selectMembers = new ArrayList();
    public List<PhoneContact> phoneContacts = new ArrayList<>();
    private boolean isFirstShow = false;
    private OnSelectChangedListener<SelectMember> selectChangedListener;


    PhoneContactDaoImp phoneContactDaoImp;
    PhoneContactRelationDaoImp phoneContactRelationDaoImp;

    MultiDaoImp multiDaoImp;


    /**
     * The only message what value the handler acts on.
     */
    private static final int HANDLE_MSG_REFRESH_CONTACTS = 1;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.fragment_call_contacts, container, false);
        return mParent;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cast as soon as the fragment attaches, so a host that does not implement
        // OnSelectChangedListener fails here with ClassCastException rather than on the first tap.
        selectChangedListener = (OnSelectChangedListener<SelectMember>) getActivity();
    }

    /**
     * 初始化View
     */
    private void initView() {
        rvContacts = (RecyclerView) mParent.findViewById(R.id.rv_contacts);
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        rvContacts.setLayoutManager(mLinearLayoutManager);
        rvContacts.setHasFixedSize(true);

        mAdapter = new CallContactsAdapter(mContext);
        //选择联系人
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // pos is the adapter position, so the member passed on is the one shown in the
                // tapped row.
                SelectMember user = mAdapter.getItem(pos);
                selectChangedListener.onSelectChanged(user);
            }
        });
        rvContacts.setAdapter(mAdapter);
        rvContacts.addOnScrollListener(new RecyclerViewListener());

        sideIndexBar = (SideIndexBar) mParent.findViewById(R.id.side_index_bar);
        tvShowLetter = (TextView) mParent.findViewById(R.id.tv_show_letter);
        sideIndexBar.setTextView(tvShowLetter);
        sideIndexBar.setOnLetterChangedListener(new SideIndexBar.OnLetterChangedListener() {

            @Override
            public void onLetterChanged(String letter) {
                // Maps the touched letter to the first row of its section; move ignores any
                // position outside the adapter's range, so such a letter causes no scroll.
                int position = mAdapter.getPositionForSection(letter);
                move(position);
            }
        });


    }

    /**
     * Finishes a jump that scrollToPosition could only bring on screen: on the next scroll it
     * finds the target row among the attached children and scrolls by that row's top, so the row
     * ends at the top. The move flag limits this to one correction per jump.
     */
    class RecyclerViewListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (move && newState == RecyclerView.SCROLL_STATE_IDLE && isSmoothScroll) {
                move = false;
                // Converts the adapter position into a child index, since getChildAt counts only
                // attached views, starting at the first visible row.
                int mIndex = CallContactsFragment.this.mIndex - mLinearLayoutManager.findFirstVisibleItemPosition();
                if (0 <= mIndex && mIndex < rvContacts.getChildCount()) {
                    int top = rvContacts.getChildAt(mIndex).getTop();
                    rvContacts.smoothScrollBy(0, top);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (move && !isSmoothScroll) {
                move = false;
                int mIndex = CallContactsFragment.this.mIndex - mLinearLayoutManager.findFirstVisibleItemPosition();
                // Guard keeps getChildAt inside the attached children; if the target is not laid
                // out, the flag is still cleared and no correction is made.
                if (0 <= mIndex && mIndex < rvContacts.getChildCount()) {
                    int top = rvContacts.getChildAt(mIndex).getTop();
                    rvContacts.scrollBy(0, top);
                }
            }
        }
    }

    /**
     * Stored so both the jump code and the scroll listener can map adapter positions to visible
     * rows.
     */
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Set when a jump needs a second step after layout; cleared by the scroll listener once that
     * step has run.
     */
    private boolean move = false;
    /**
     * Adapter position of the last requested jump, read by the scroll listener.
     */
    private int mIndex = 0;

    private void move(int position) {
        if (position >= 0 && position < mAdapter.getItemCount()) {
            mIndex = position;
            // Stops any fling first, so the visible-range positions used next come from a settled
            // list.
            rvContacts.stopScroll();
            // 直接跳转（不滚动）
            moveToPosition(position);
        }
    }

    /**
     * Three cases by where n lies: at or above the first visible row, scrollToPosition already
     * places it at the top; inside the visible range, scrolling by the row's top offset lifts it
     * to the top; below the last visible row, scrollToPosition only brings it to the bottom, so
     * move is set and onScrolled finishes the job. Example: first 10, last 18, n 14 scrolls by the
     * top of child 4.
     */
    private void moveToPosition(int n) {
        int firstItem = mLinearLayoutManager.findFirstVisibleItemPosition();
        int lastItem = mLinearLayoutManager.findLastVisibleItemPosition();
        if (n <= firstItem) {
            rvContacts.scrollToPosition(n);
        } else if (n <= lastItem) {
            int top = rvContacts.getChildAt(n - firstItem).getTop();
            rvContacts.scrollBy(0, top);
        } else {
            rvContacts.scrollToPosition(n);
            move = true;
        }
    }

    private boolean isSmoothScroll = false;

    private void smoothMoveToPosition(int n) {
        int firstItem = mLinearLayoutManager.findFirstVisibleItemPosition();
        int lastItem = mLinearLayoutManager.findLastVisibleItemPosition();
        if (n <= firstItem) {
            rvContacts.smoothScrollToPosition(n);
        } else if (n <= lastItem) {
            int top = rvContacts.getChildAt(n - firstItem).getTop();
            rvContacts.smoothScrollBy(0, top);
        } else {
            rvContacts.smoothScrollToPosition(n);
            move = true;
        }
    }

    /**
     * 取消选中
     */
    @Override
    public void inverseSelect(SelectMember user) {
        // indexOf relies on SelectMember.equals; the found member is unchecked in place, and the
        // same index is used as the adapter row because the adapter was given this list.
        int position = selectMembers.indexOf(user);
        if (position == -1) {
            for (int i = 0; i < selectMembers.size(); i++) {
                SelectMember selectMember = selectMembers.get(i);
                if (selectMember.equals(user)){

                    selectMember.setChecked(false);

                    mAdapter.notifyItemChanged(position);

                    break;
                }
            }
        } else {
            selectMembers.get(position).setChecked(false);
            mAdapter.notifyItemChanged(position);
        }

    }


    private void initData() {
        try {
            // A login or account failure is only printed here, leaving these references unset for
            // the load that follows.
            phoneContactDaoImp = PhoneContactDaoImp.getInstance(mContext);
            phoneContactRelationDaoImp = PhoneContactRelationDaoImp.getInstance(mContext);
            multiDaoImp = MultiDaoImp.getInstance(mContext);
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }


        loadPhoneContacts(false);
    }

    private void loadPhoneContacts(final boolean isLoad) {

        BackgroundTask task = new BackgroundTask() {

            @Override
            public void run() {
                // The database is read only when nothing is cached yet or isLoad asks for a
                // reload; otherwise the task only posts the refresh message.
                if (phoneContacts.size() == 0 || isLoad) {
                    List<PhoneContact> contacts = null;
                    try {
                        // A read failure is printed and leaves contacts null, so the earlier
                        // phoneContacts are kept.
                        contacts = phoneContactDaoImp.getAllPhoneContactByContactId();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (contacts != null && contacts.size() > 0) {
                        multiDaoImp.getPhoneContactBeanByList(contacts);
                        phoneContacts.clear();
                        phoneContacts.addAll(contacts);
                    }

                    // Each cached contact is wrapped in a new SelectMember and appended; the sort
                    // then orders the members by SelectMember's compareTo.
                    for (PhoneContact contactsBean : phoneContacts) {
                        SelectMember selectMember = new SelectMember(contactsBean);
                        selectMembers.add(selectMember);
                    }
                    Collections.sort(selectMembers);

                    if (phoneContacts.size() > 0) {
                        isFirstShow = true;
                    }
                }
                // Posted whether or not anything was read, so every load ends with the handler
                // updating the list.
                handlerShowOrg();
                super.run();
            }
        };
        // Runs on a pool thread; the views are only touched later, inside mHandler.
        ThreadPools.executor.execute(task);
    }


    private void handlerShowOrg() {

        if (mHandler != null) {
            mHandler.sendEmptyMessage(HANDLE_MSG_REFRESH_CONTACTS);
        }
    }

    /**
     * 消息处理器
     */
    private Handler mHandler = new Handler() {

        // A Handler built without a looper binds to the looper of the thread that built the
        // fragment, so messages posted from the pool thread are handled there; an empty cache
        // hides the list instead of showing an empty one.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLE_MSG_REFRESH_CONTACTS) {
                if (phoneContacts.size() <= 0) {
                    rvContacts.setVisibility(View.GONE);
                } else {
                    rvContacts.setVisibility(View.VISIBLE);
                    // Passes selectMembers, the same list inverseSelect searches, so a row index
                    // there matches an adapter position.
                    mAdapter.setData(selectMembers);
                }
            }

        }
    };
}

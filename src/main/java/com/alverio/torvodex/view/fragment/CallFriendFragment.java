/*
 * Lists the user's friends as selectable members in a sorted list with a letter index bar.
 * onActivityCreated sets up the RecyclerView and index bar. A pool thread then reads every
 * FriendBean from the local store, wraps each in a SelectMember, sorts them and posts a message.
 * The Handler requests presence for their jids and hands the list to the adapter. Tapping a row
 * forwards the member to the hosting activity, and inverseSelect unchecks one again. Letter jumps
 * go through move and moveToPosition, and the scroll listener finishes the alignment when the
 * target lay below the visible rows.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.dao.imp.MultiDaoImp;
import com.alverio.torvodex.listener.OnItemClickListener;
import com.alverio.torvodex.listener.OnSelectChangedListener;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.view.adapter.video.CallFriendsAdapter;
import com.alverio.torvodex.view.view.NoSnapItemAnimator;
import com.alverio.torvodex.view.view.SideIndexBar;
import com.torvodex.umtv.simplexmpp.db.account.FriendBean;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 通讯录好友
 *
 */
public class CallFriendFragment extends CallBaseFragment {
    private View mParent;
    private TextView tvShowLetter;
    private RelativeLayout rlShowData;//rv的父容器
    private RelativeLayout rlLoading;//正在加载的progressbar的父容器
    private SideIndexBar sideIndexBar;
    private CallFriendsAdapter mAdapter;
    private RecyclerView rvFriends;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Set when a jump had to scroll a target from below the visible rows into view. The scroll
     * listener clears it and then aligns that row to the top.
     */
    private boolean move = false;
    /**
     * Target adapter position of the last index-bar jump, read by the scroll listener to finish
     * the alignment.
     */
    private int mIndex = 0;
    /**
     * Picks which callback finishes a pending jump: onScrolled when false, or onScrollStateChanged
     * at idle when true.
     */
    private boolean isSmoothScroll = false;

    private static final int HANDLE_MSG_REFRESH_FRIENDS = 1;

    /**
     * Raw friends from the local store, cleared and refilled on each load.
     */
    public List<FriendBean> friendBeans = new ArrayList<>();
    /**
     * Replaced wholesale by setSelectContactBeanByFriendBean rather than edited in place.
     */
    public List<SelectMember> selectMembers = new ArrayList<>();

    /**
     * Runs the refresh on the Handler's thread, so the RecyclerView and adapter are not touched
     * from the pool thread that loaded the data.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_MSG_REFRESH_FRIENDS:
                    rvFriends.setVisibility(View.VISIBLE);
                    rvFriends.requestLayout();
                    // Collects one jid per member, in list order, for a single presence request.
                    // The callback ignores its result, so the list is shown without waiting for
                    // presence.
                    ArrayList<String> jids = new ArrayList<String>();
                    for (int i = 0; i < selectMembers.size(); i++) {
                        SelectMember selectMember = selectMembers.get(i);
                        jids.add(selectMember.getFriendBean().getJid());
                    }
                    InteractService.getPresenceInfo(new InteractService.OnInteractListener() {
                        @Override
                        public void onResult(boolean isSuccess, Object obj) {
                        }
                    }, jids);
                    mAdapter.setData(selectMembers);
                    break;
            }
        }

    };
    private OnSelectChangedListener<SelectMember> selectChangedListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.fragment_call_friend, container, false);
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
        // The hosting activity must implement OnSelectChangedListener<SelectMember>, or this cast
        // throws ClassCastException when the fragment attaches.
        selectChangedListener = (OnSelectChangedListener<SelectMember>) getActivity();
    }

    private void initView() {
        rvFriends = (RecyclerView) mParent.findViewById(R.id.rv_friends);
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        rvFriends.setLayoutManager(mLinearLayoutManager);
        rvFriends.setHasFixedSize(true);
        mAdapter = new CallFriendsAdapter(mContext);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                SelectMember item = mAdapter.getItem(position);
                // Only forwards the tapped member; no checked state is changed in this fragment.
                selectChangedListener.onSelectChanged(item);
            }
        });
        rvFriends.setItemAnimator(new NoSnapItemAnimator());
        rvFriends.setAdapter(mAdapter);
        rvFriends.addOnScrollListener(new RecyclerViewListener());
        sideIndexBar = (SideIndexBar) mParent.findViewById(R.id.side_index_bar);
        tvShowLetter = (TextView) mParent.findViewById(R.id.tv_show_letter);
        sideIndexBar.setTextView(tvShowLetter);
        sideIndexBar.setOnLetterChangedListener(new SideIndexBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String letter) {
                // The adapter maps the letter to a position, and move ignores any position outside
                // the list.
                int position = mAdapter.getPositionForSection(letter);
                move(position);
            }
        });
        rlShowData = (RelativeLayout) mParent.findViewById(R.id.rl_showdata);
        rlLoading = (RelativeLayout) mParent.findViewById(R.id.rl_loading);
    }

    private void move(int position) {
        // Positions outside 0..itemCount-1 are ignored. stopScroll halts any running fling so it
        // does not fight the jump.
        if (position >= 0 && position < mAdapter.getItemCount()) {
            mIndex = position;
            rvFriends.stopScroll();
            moveToPosition(position);
        }
    }

    /**
     * Puts row n at the top of the list. With rows 10 to 20 visible, n=4 scrolls straight to it,
     * since scrollToPosition aligns a row above the view to the top. For n=13 the row is on
     * screen, so the list scrolls by the top offset of child 3 (13 minus 10). For n=30 the row is
     * only brought into view at the bottom, so move is set and onScrolled finishes the alignment.
     */
    private void moveToPosition(int n) {
        int firstItem = mLinearLayoutManager.findFirstVisibleItemPosition();
        int lastItem = mLinearLayoutManager.findLastVisibleItemPosition();
        if (n <= firstItem) {
            rvFriends.scrollToPosition(n);
        } else if (n <= lastItem) {
            int top = rvFriends.getChildAt(n - firstItem).getTop();
            rvFriends.scrollBy(0, top);
        } else {
            rvFriends.scrollToPosition(n);
            move = true;
        }
    }

    /**
     * Animated form of moveToPosition with the same three cases. After scrolling down, the pending
     * alignment is finished in onScrollStateChanged once scrolling goes idle while isSmoothScroll
     * is set.
     */
    private void smoothMoveToPosition(int n) {
        int firstItem = mLinearLayoutManager.findFirstVisibleItemPosition();
        int lastItem = mLinearLayoutManager.findLastVisibleItemPosition();
        if (n <= firstItem) {
            rvFriends.smoothScrollToPosition(n);
        } else if (n <= lastItem) {
            int top = rvFriends.getChildAt(n - firstItem).getTop();
            rvFriends.smoothScrollBy(0, top);
        } else {
            rvFriends.smoothScrollToPosition(n);
            move = true;
        }
    }

    class RecyclerViewListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (move && newState == RecyclerView.SCROLL_STATE_IDLE && isSmoothScroll) {
                move = false;
                // Converts the adapter position to a child index among the laid-out rows. The
                // range check skips alignment when the target is not among them.
                int n = mIndex - mLinearLayoutManager.findFirstVisibleItemPosition();
                if (0 <= n && n < rvFriends.getChildCount()) {
                    int top = rvFriends.getChildAt(n).getTop();
                    rvFriends.smoothScrollBy(0, top);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Clearing move first keeps the scrollBy below from re-entering this alignment on its
            // own onScrolled callback.
            if (move && !isSmoothScroll) {
                move = false;
                int n = mIndex - mLinearLayoutManager.findFirstVisibleItemPosition();
                if (0 <= n && n < rvFriends.getChildCount()) {
                    int top = rvFriends.getChildAt(n).getTop();
                    rvFriends.scrollBy(0, top);
                }
            }
        }
    }

    private void initData() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Load failures are only printed. The refresh message is still sent, so the list
                // shows whatever was loaded, possibly nothing.
                try {
                    loadingLocalContactData();
                } catch(UnloginException e) {
                    e.printStackTrace();
                } catch(AccountException e) {
                    e.printStackTrace();
                }
                handlerShowOrg();
            }

        };
        ThreadPools.executor.execute(r);
    }

    /**
     * handler 通知有数据显示
     */
    private void handlerShowOrg() {
        if(mHandler != null) {
            mHandler.sendEmptyMessage(HANDLE_MSG_REFRESH_FRIENDS);
        }

    }

    /**
     * Clears friendBeans, reloads it from the local store and rebuilds selectMembers. Any
     * exception from the store leaves friendBeans empty, and the member list built from it is then
     * empty too.
     */
    public void loadingLocalContactData() throws UnloginException, AccountException {
        if(friendBeans != null) {
            friendBeans.clear();
        }
        try {
            List<FriendBean> fbs = MultiDaoImp.getInstance(MainApplication.getAppContext()).getAllFriendBeans();
            friendBeans.addAll(fbs);
        } catch(UnloginException e) {
            e.printStackTrace();
        } catch(AccountException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }
        setSelectContactBeanByFriendBean(null);
    }


    @Override
    public void inverseSelect(SelectMember data) {
        // Finds the member equal to data, clears its check mark and redraws that row.
        int index = selectMembers.indexOf(data);
        if(index == -1) {
            for (int i = 0; i < selectMembers.size(); i++) {
                SelectMember member = selectMembers.get(i);
                if (member.equals(data)) {
                    member.setChecked(false);
                    mAdapter.notifyItemChanged(index);
                    break;
                }
            }
        } else {
            selectMembers.get(index).setChecked(false);
            mAdapter.notifyItemChanged(index);
        }
    }

    /**
     * Wraps every entry of this.friendBeans in a SelectMember, sorts them by SelectMember's
     * natural order and then swaps the finished list into selectMembers. The Handler therefore
     * reads a complete list, never one still being filled.
     */
    public void setSelectContactBeanByFriendBean(List<FriendBean> friendBeans) {
        List<SelectMember> members = new ArrayList<>();
        for(FriendBean friendBean : this.friendBeans) {
            SelectMember member = new SelectMember(friendBean);
            members.add(member);
        }
        Collections.sort(members);
        selectMembers = members;
    }
}

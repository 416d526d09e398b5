/*
 * Drives the video-call contact picker through two levels of NotifiableViewFlipper pages. Tapping
 * the organisation, friends or contacts tab slides viewFlipper forward to fl_fragments and shows
 * the matching fragment there. Each fragment is created on first use and later only hidden or
 * shown, so its state survives switches. toShowDetail slides superViewFlipper forward to
 * fl_fragment, where one CallDetailFragment is reused for every contact. The back key and the left
 * title button step back one level at a time, the detail level before the list level.
 */
package com.alverio.torvodex.view.activity.video;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.listener.OnSelectChangedListener;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.view.adapter.video.RecentContactsAdapter;
import com.alverio.torvodex.view.adapter.video.SelectedContactsAdapter;
import com.alverio.torvodex.view.fragment.CallBaseFragment;
import com.alverio.torvodex.view.fragment.CallContactsFragment;
import com.alverio.torvodex.view.fragment.CallDetailFragment;
import com.alverio.torvodex.view.fragment.CallFriendFragment;
import com.alverio.torvodex.view.fragment.CallOrganizationFragment;
import com.alverio.torvodex.view.view.NotifiableViewFlipper;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectMember;

public class CallActivity extends BaseActivity implements OnSelectChangedListener<SelectMember> {
    private LinearLayout llSearch;
    private EditText etSearch;

    private RecyclerView rvRecentContacts;
    private RecyclerView rvSelectedContacts;
    private LinearLayoutManager vLayoutManager;
    private RecentContactsAdapter recentContactsAdapter;

    private LinearLayoutManager hLayoutManager;
    private SelectedContactsAdapter selectedContactsAdapter;

    /**
     * Inner flipper, moving between its first page and fl_fragments, the frame holding the
     * organisation, friend and contact fragments.
     */
    private NotifiableViewFlipper viewFlipper;
    /**
     * Outer flipper, moving to fl_fragment for the contact detail; back handling checks this level
     * before viewFlipper.
     */
    private NotifiableViewFlipper superViewFlipper;

    private TextView tvOrganization;
    private TextView tvFriends;
    private TextView tvContacts;
    private FrameLayout flFragments;
    private CallOrganizationFragment callOrganizationFragment; //组织
    private CallFriendFragment callFriendFragment; //好友
    private CallContactsFragment callContactsFragment; //手机联系人
    /**
     * Created on the first switchFragment call and reused for every later contact.
     */
    private CallDetailFragment callDetailFragment;
    private FrameLayout flFragment;
    private FrameLayout flSearchResult;
    private Button btnOk;
    private RelativeLayout rlRootSearch;

    /**
     * Fragment now shown in fl_fragments; it is hidden before the next one is shown, so only one
     * is visible at a time.
     */
    private CallBaseFragment mCurrentFragment;

    private static final int ANIMATION_DURATION = 300;

    /**
     * Loaded once in initAnimation; forward moves use inFromRight with outToLeft, backward moves
     * use inFromLeft with outToRight.
     */
    private Animation inFromLeft;
    private Animation inFromRight;
    private Animation outToLeft;
    private Animation outToRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call);
        ActivityHelper.setupActivity(this);
        initData();
        initView();

    }

    private void initData() {
    }

    private void initAnimation() {
        inFromLeft = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_left);
        inFromRight = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_right);
        outToLeft = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_left);
        outToRight = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_right);
    }

    private void initView() {
        // Loads the animations first so they are ready before any click listener is registered.
        initAnimation();
        initBaseView();
        showLeftTxtBtn(R.drawable.bg_back_selector);
        titleText.setText(R.string.call_video);
        rvRecentContacts = (RecyclerView) findViewById(R.id.rv_recent_contacts);
        rvSelectedContacts = (RecyclerView) findViewById(R.id.rv_selected_contacts);
        vLayoutManager = new LinearLayoutManager(this);
        vLayoutManager.setSmoothScrollbarEnabled(true);
        vLayoutManager.setAutoMeasureEnabled(true);
        rvRecentContacts.setLayoutManager(vLayoutManager);
        rvRecentContacts.setHasFixedSize(true);
        rvRecentContacts.setNestedScrollingEnabled(false);
        rvRecentContacts.setFocusable(false);
        rvRecentContacts.addItemDecoration(new RecentContactsAdapter.ItemDecoration(this));

        // Horizontal layout for the strip of selected contacts.
        hLayoutManager = new LinearLayoutManager(this);
        hLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvSelectedContacts.setLayoutManager(hLayoutManager);
        rvSelectedContacts.setHasFixedSize(true);

        viewFlipper = (NotifiableViewFlipper) findViewById(R.id.flipper);
        tvOrganization = (TextView) findViewById(R.id.tv_organization);
        tvFriends = (TextView) findViewById(R.id.tv_friends);
        tvContacts = (TextView) findViewById(R.id.tv_contacts);

        tvOrganization.setOnClickListener(mClickListener);
        tvFriends.setOnClickListener(mClickListener);
        tvContacts.setOnClickListener(mClickListener);

        flFragment = (FrameLayout) findViewById(R.id.fl_fragment);

        superViewFlipper = (NotifiableViewFlipper) findViewById(R.id.nvf_super);
        flFragments = (FrameLayout) findViewById(R.id.fl_fragments);

        rlRootSearch = (RelativeLayout) findViewById(R.id.rl_root_search);
        etSearch = (EditText) findViewById(R.id.et_search);
        llSearch = (LinearLayout) findViewById(R.id.ll_search);

        // Tapping the search area makes the search result frame visible.
        rlRootSearch.setOnClickListener(mClickListener);

        btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(mClickListener);

        flSearchResult = (FrameLayout) findViewById(R.id.fl_search_result);

    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // isDoubleClick drops a second tap in quick succession, so a flip and its transaction
            // are not started twice.
            if (CommonUtils.isDoubleClick()) {
                return;
            }

            switch (view.getId()) {
                case R.id.tv_organization:
                    // Tab indexes: 1 organisation, 2 friends, 3 phone contacts.
                    switchFragments(1);
                    break;
                case R.id.tv_friends:
                    switchFragments(2);
                    break;
                case R.id.tv_contacts:
                    switchFragments(3);
                    break;
                case R.id.rl_root_search:
                    flSearchResult.setVisibility(View.VISIBLE);
                    break;
                case R.id.btn_ok:
                    toConfirm();
                    break;
                default:
                    break;

            }
        }
    };

    private void toConfirm() {

    }

    /**
     * Opens the detail page: it slides the outer flipper forward, then shows the single
     * CallDetailFragment with the given contact, creating it and adding it to fl_fragment the
     * first time.
     */
    private void switchFragment(PhoneContact phoneContact) {
        superViewFlipper.setInAnimation(inFromRight);
        superViewFlipper.setOutAnimation(outToLeft);
        superViewFlipper.showNext();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (callDetailFragment != null) {
            transaction.hide(callDetailFragment);
        }

        if (callDetailFragment == null) {
            callDetailFragment = new CallDetailFragment();
            LogUtil.debug("BlueDebug", "new:" + callDetailFragment);
            transaction.add(R.id.fl_fragment, callDetailFragment);
        } else {
            LogUtil.debug("BlueDebug", "old:" + callDetailFragment);
            transaction.show(callDetailFragment);
        }

        // Set before commit, which only schedules the transaction, so a new fragment holds its
        // contact before it is attached and a reused one gets the new contact.
        callDetailFragment.setPhoneContact(phoneContact);

        transaction.commit();
    }

    /**
     * Slides the inner flipper forward and shows the fragment for the tab index in fl_fragments,
     * updating the title to match.
     */
    private void switchFragments(int index) {
        // Index 0 uses a fade; every other index uses the forward slide.
        if (index == 0) {
            viewFlipper.setInAnimation(fadeInAnimation());
            viewFlipper.setOutAnimation(fadeOutAnimation());
        } else {
            viewFlipper.setInAnimation(inFromRight);
            viewFlipper.setOutAnimation(outToLeft);
        }

        // The flip happens for any index; for an index other than 1 to 3 the current fragment is
        // still hidden, nothing is shown, mCurrentFragment keeps its old value and the title falls
        // back to call_video.
        viewFlipper.showNext();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (mCurrentFragment != null) {
            transaction.hide(mCurrentFragment);
        }
        String title = getResources().getString(R.string.call_video);
        switch (index) {
            case 1:
                // The first visit creates the fragment and adds it with a tag; later visits only
                // show the existing instance, keeping its state.
                if (callOrganizationFragment == null) {
                    callOrganizationFragment = new CallOrganizationFragment();
                    transaction.add(R.id.fl_fragments, callOrganizationFragment, "callOrganizationFragment");
                } else {
                    transaction.show(callOrganizationFragment);
                }
                mCurrentFragment = callOrganizationFragment;
                title = getResources().getString(R.string.call_organization);

                break;
            case 2:
                if (callFriendFragment == null) {
                    callFriendFragment = new CallFriendFragment();
                    transaction.add(R.id.fl_fragments, callFriendFragment, "callFriendFragment");
                } else {
                    transaction.show(callFriendFragment);
                }
                mCurrentFragment = callFriendFragment;
                title = getResources().getString(R.string.call_friends);
                break;
            case 3:
                if (callContactsFragment == null) {
                    callContactsFragment = new CallContactsFragment();
                    transaction.add(R.id.fl_fragments, callContactsFragment, "callContactsFragment");
                } else {
                    transaction.show(callContactsFragment);
                }
                mCurrentFragment = callContactsFragment;
                title = getResources().getString(R.string.call_contacts);

                break;


        }
        titleText.setText(title);
        transaction.commit();

    }


    @Override
    public void onSelectChanged(SelectMember beSelectedData) {
    }

    /**
     * Public entry that opens the detail page for one contact through switchFragment.
     */
    public void toShowDetail(PhoneContact phoneContact) {
        switchFragment(phoneContact);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The detail level is checked first: the first back press returns from the detail to
            // the list, the next returns from the list to the first page, and a further one goes
            // to the superclass.
            if (superViewFlipper.getCurrentView() == flFragment) {
                superViewFlipper.setInAnimation(inFromLeft);
                superViewFlipper.setOutAnimation(outToRight);
                superViewFlipper.showPrevious();
                // Returning true consumes the key so the activity stays open.
                return true;
            } else if (viewFlipper.getCurrentView() == flFragments) {
                viewFlipper.setInAnimation(inFromLeft);
                viewFlipper.setOutAnimation(outToRight);
                viewFlipper.showPrevious();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Same step-back order as the back key; when neither flipper is on its inner page,
     * BaseActivity's handling runs.
     */
    @Override
    protected void HandleLeftNavBtn() {
        if (superViewFlipper.getCurrentView() == flFragment) {
            superViewFlipper.setInAnimation(inFromLeft);
            superViewFlipper.setOutAnimation(outToRight);
            superViewFlipper.showPrevious();
        } else if (viewFlipper.getCurrentView() == flFragments) {
            viewFlipper.setInAnimation(inFromLeft);
            viewFlipper.setOutAnimation(outToRight);
            viewFlipper.showPrevious();
        } else {
            super.HandleLeftNavBtn();
        }
    }

    /**
     * Fade used when switchFragments is called with index 0, running alpha from 0 to 1.
     */
    private Animation fadeInAnimation() {
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        return fadeIn;
    }

    private Animation fadeOutAnimation() {
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        return fadeOut;
    }
}

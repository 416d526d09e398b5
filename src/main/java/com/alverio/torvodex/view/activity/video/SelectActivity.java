/*
 * Lets the user pick participants for a video meeting from recent contacts, an organization tree,
 * a friend list, phone contacts or a search screen. It then either returns the picks to the
 * caller, sends a member-call command to the meeting session, or opens ConfirmActivity. The chosen
 * entries live in the static list selectContact, which the recent and selected adapters and the
 * friend fragment are given, while meetingMembers holds people already in the meeting who cannot
 * be removed. Most selection paths go through selectContact(List, boolean), which keeps that list,
 * ContactListFragment.contactBeans, the organization tree nodes and the confirm button count in
 * step. onCreate rebuilds the static lists from the intent before views are built, and leaving by
 * back clears them again.
 */
package com.alverio.torvodex.view.activity.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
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

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.listener.OnItemClickListener;
import com.alverio.torvodex.multistage.tree.Node;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.view.activity.BaseFragmentActivity;
import com.alverio.torvodex.view.adapter.video.RecentContactsAdapter;
import com.alverio.torvodex.view.adapter.video.SelectedContactsAdapter;
import com.alverio.torvodex.view.fragment.CallDetailFragment;
import com.alverio.torvodex.view.fragment.ContactListFragment;
import com.alverio.torvodex.view.fragment.OrganizationFragment;
import com.alverio.torvodex.view.fragment.PhoneContactFragment;
import com.alverio.torvodex.view.view.NotifiableViewFlipper;
import com.torvodex.meetinglib.CommandFactory;
import com.torvodex.meetinglib.MeetingManager;
import com.torvodex.meetinglib.MeetingSets;
import com.torvodex.meetinglib.SessionCommand;
import com.torvodex.meetinglib.session.MeetingMember;
import com.torvodex.meetinglib.session.OperationCallback;
import com.torvodex.meetinglib.session.SessionModuleDefault;
import com.torvodex.meetinglib.utils.MeetingKeys;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;
import com.torvodex.umtv.simplexmpp.db.impl.ChatMsgDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.RecentContactBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectContactBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectDeptBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * 视频会议-选择参会人
 */

public class SelectActivity extends BaseFragmentActivity implements SelectedContactsAdapter.OnUnselectListener, ContactListFragment.OnArticleSelectedListener, OrganizationFragment.OrgOnArticleSelectedListener, PhoneContactFragment.OnContactSelectedListener {

    private Logger logger = Logger.getLogger(SelectActivity.class);

    /**
     * Read from the intent; when true, toConfirm returns the selection to the caller under
     * selectMembers before any other branch is checked.
     */
    private boolean isTVSelectMember = false;

    /**
     * 已在会中的成员，不可取消选择
     */
    public static ArrayList<SelectContactBean> meetingMembers = new ArrayList<>();

    /**
     * 全局变量，保存选中的联系人
     */
    public static ArrayList<SelectContactBean> selectContact = new ArrayList<>();

    /**
     * 全局变量 保存选中的部门id 人数
     */
    public static List<SelectDeptBean> selectDeptBeens = new ArrayList<>();

    /**
     * 最近联系人
     */
    private List<RecentContactBean> recentContactBeans = new ArrayList<>();

    /**
     * 点击加号区分，是否新增人员
     */
    public boolean isAddMember = false;
    /**
     * meetingId and operatorJid come from the intent and are read only in the add-member branch of
     * toConfirm, where operatorJid forms both the sender and the receiver address.
     */
    private String meetingId;
    private String operatorJid;
    private MeetingManager meetingManager;
    private SessionModuleDefault sessionModule;
    /**
     * Starts at 1, but onCreate always overwrites it with the intent value, which falls back to 0
     * when the extra is absent. A value of 1 makes toConfirm return the selection directly.
     */
    public int addType = 1;

    /**
     * Loaded once in initAnimation. Moving into a fragment page uses inFromRight and outToLeft;
     * going back uses inFromLeft and outToRight.
     */
    private Animation inFromLeft;
    private Animation inFromRight;
    private Animation outToLeft;
    private Animation outToRight;

    /**
     * 常量-动画时长
     */
    private static final int ANIMATION_DURATION = 300;

    private OrganizationFragment organizationFragment;
    private RecentContactsAdapter recentContactsAdapter;
    private SelectedContactsAdapter selectedContactsAdapter;

    private RecyclerView rvRecentContacts;
    private RecyclerView rvSelectedContacts;

    private FrameLayout flFragment;

    private NotifiableViewFlipper superViewFlipper;
    /**
     * Holds the organization, friend and phone fragments. When it is the flipper's current view,
     * back navigation flips to the previous view instead of closing the screen.
     */
    private FrameLayout flFragments;

    /**
     * 搜索
     */
    private RelativeLayout rlRootSearch;
    private LinearLayout llSearch;

    /**
     * title
     */
    public TextView titleText;
    public TextView leftBtn;
    public TextView rightBtn;

    /**
     * 选人状态下之后的确定按钮
     */
    private Button btnOk;

    private LinearLayout llLeft;

    private LinearLayoutManager vLayoutManager;
    private LinearLayoutManager hLayoutManager;

    private EditText etSearch;
    /**
     * Switches between the start page and flFragments; its change listener restores the default
     * title whenever the start page comes back.
     */
    private NotifiableViewFlipper viewFlipper;
    private TextView tvOrganization, tvFriends, tvContacts;

    private ContactListFragment friendFragment;
    private PhoneContactFragment contactsFragment;
    private CallDetailFragment callDetailFragment;
    /**
     * Display list for the recent-contacts adapter. The handler fills and sorts it on the UI
     * thread from recentContactBeans.
     */
    public List<SelectContactBean> recentSCBeans = new ArrayList<>();
    private NestedScrollView nestedScrollView;

    /**
     * Scratch probe reused by getNums for each selected contact.
     */
    Node node;

    private Activity mContext;

    /**
     * 采用追加人员的模式，获取选择结果的时候直接返回结果，不要再转到确认页面
     */
    private boolean isAppend;
    /**
     * 选择人员的类型，通讯录，组织机构，电话联系人
     */
    private int searchType = 0;
    /**
     * Request code for SearchActivity; onActivityResult acts only on results that carry this code.
     */
    public static final int REQUEST_CODE_SEARCH = 0x1001;

    private FrameLayout flSearchResult;

    /**
     * Message code that the background load in initData sends to mHandler.
     */
    private static final int HANDLER_REFRESH_RECENT_CONTACTS = 1;
    /**
     * Fragment currently shown in fl_fragments; switchFragments hides it before it shows or adds
     * the next one.
     */
    private Fragment mCurrentFragment;
    /**
     * Created as a field on the UI thread, so it is bound to the main looper. The background load
     * in initData sends HANDLER_REFRESH_RECENT_CONTACTS here, so the adapter is refreshed on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_REFRESH_RECENT_CONTACTS:
                    transformRecentContactBeans();
                    recentContactsAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_call);
        ActivityHelper.setupActivity(this);
        mContext = this;

        // Preselected contacts from the caller. The cast assumes the extra is an ArrayList or
        // absent, in which case it is null and the selection starts empty.
        List<SelectContactBean> selectContacts = (ArrayList<SelectContactBean>) getIntent().getSerializableExtra("selectContact");
        LogUtil.debug("BlueBlue", "SelectActivity select contact " + (selectContacts == null ? "null" : selectContacts.size() + ""));
        isAddMember = getIntent().getBooleanExtra("isAddMember", false);
        isTVSelectMember = getIntent().getBooleanExtra("isTVSelectMember", false);

        meetingId = getIntent().getStringExtra("meetingId");
        operatorJid = getIntent().getStringExtra("operatorJid");

        addType = getIntent().getIntExtra("addType", 0);

        isAppend = getIntent().getBooleanExtra("isAppend", isAppend);

        // meetingMembers is static, so it is cleared first to drop entries left from an earlier
        // launch. It is then rebuilt from jids (checkType 1, a person info holding only the JID)
        // and from mobiles (checkType 5, a phone contact holding only the number). For example,
        // jids [a, b] and mobiles [m] give three entries.
        meetingMembers.clear();
        if (getIntent().hasExtra("jids")) {
            ArrayList<String> jids = getIntent().getStringArrayListExtra("jids");
            if (jids != null && jids.size() > 0) {
                for (String jid : jids) {
                    PersonInfo personInfo = new PersonInfo();
                    personInfo.setJid(jid);
                    SelectContactBean selectContactBean = new SelectContactBean();
                    selectContactBean.setCheckType(1);
                    selectContactBean.setPersonInfo(personInfo);
                    meetingMembers.add(selectContactBean);
                }
            }
        }
        if (getIntent().hasExtra("mobiles")) {
            ArrayList<String> mobiles = getIntent().getStringArrayListExtra("mobiles");
            if (mobiles != null && mobiles.size() > 0) {
                for (String mobile : mobiles) {
                    PhoneContact phoneContact = new PhoneContact();
                    phoneContact.setMobile(mobile);
                    SelectContactBean selectContactBean = new SelectContactBean();
                    selectContactBean.setCheckType(5);
                    selectContactBean.setPhoneContact(phoneContact);
                    meetingMembers.add(selectContactBean);
                }
            }
        }
        // selectContact is static and shared with the adapters built in initView. It is cleared
        // and refilled rather than reassigned, so every holder keeps seeing the same list object.
        selectContact.clear();
        if (selectContacts != null && selectContacts.size() > 0) {
            selectContact.addAll(selectContacts);
        }

        // Order matters: initView creates recentContactsAdapter, and initData's background task
        // later posts HANDLER_REFRESH_RECENT_CONTACTS, whose handler calls notifyDataSetChanged on it.
        initMeetingModule();
        initView();
        initData();

        // Registers with the application-wide activity list; onDestroy removes it again.
        MainApplication.addActivity(this);
    }

    /**
     * Must run before any flip, since switchFragments, onKeyDown and HandleLeftNavBtn read these
     * fields.
     */
    private void initAnimation() {
        inFromLeft = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_left);
        inFromRight = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_right);
        outToLeft = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_left);
        outToRight = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_right);
    }

    /**
     * Takes the session module from the MeetingManager singleton; toConfirm uses it to send the
     * member-call command.
     */
    private void initMeetingModule() {
        meetingManager = MeetingManager.getInstance();
        sessionModule = (SessionModuleDefault) meetingManager.getMeetingModule(MeetingManager.MeetingModules.SESSION);
    }

    private void initView() {
        initAnimation();
        titleText = (TextView) findViewById(R.id.common_title_middle_text);
        leftBtn = (TextView) findViewById(R.id.common_title_left_btn);
        rightBtn = (TextView) findViewById(R.id.common_title_right_btn);
        llLeft = (LinearLayout) findViewById(R.id.ll_title_left);
        // Shows the back icon on the left title button and routes its clicks to
        // leftNavBtnListener.
        showLeftTxtBtn(R.drawable.bg_back_selector);
        titleText.setText(R.string.call_video);

        // 加载最近联系人
        rvRecentContacts = (RecyclerView) findViewById(R.id.rv_recent_contacts);
        rvSelectedContacts = (RecyclerView) findViewById(R.id.rv_selected_contacts);

        vLayoutManager = new LinearLayoutManager(this);
        vLayoutManager.setSmoothScrollbarEnabled(true);
        vLayoutManager.setAutoMeasureEnabled(true);
        rvRecentContacts.setLayoutManager(vLayoutManager);
        rvRecentContacts.setHasFixedSize(true);
        rvRecentContacts.setNestedScrollingEnabled(false);
        rvRecentContacts.setFocusable(false);
        rvRecentContacts.addItemDecoration(new RecentContactsAdapter.ItemDecoration(SelectActivity.this));
        // The adapter gets recentSCBeans while that list is still empty. The handler fills it
        // later and then calls notifyDataSetChanged.
        recentContactsAdapter = new RecentContactsAdapter(this, recentSCBeans, selectContact, meetingMembers);
        /**
         * 最近联系人点击监听
         */
        recentContactsAdapter.setOnItemClickListener(new RecentContactsAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                List<SelectContactBean> selectContactBeans = new ArrayList<>();
                // Hands the tapped entry to selectContact, which adds or removes it according to
                // its current checked flag. The fragment lists are then refreshed so their check
                // marks match.
                selectContactBeans.add(recentSCBeans.get(position));
                selectContact(selectContactBeans, false);
                notifyFragmentDataSetChanged();
            }
        });
        rvRecentContacts.setAdapter(recentContactsAdapter);

        // 加载已选择的人员
        hLayoutManager = new LinearLayoutManager(this);
        // Horizontal strip of chips for the current selection.
        hLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvSelectedContacts.setLayoutManager(hLayoutManager);
        rvSelectedContacts.setHasFixedSize(true);

        selectedContactsAdapter = new SelectedContactsAdapter(mContext, selectContact);
        selectedContactsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Entries that are already in the meeting stay selected; tapping them does
                // nothing.
                SelectContactBean selectContactBean = selectContact.get(position);
                if (meetingMembers.contains(selectContactBean)) {
                    return;
                }
                // Removes the entry directly, unchecks it, and runs it through onArticleSelected
                // and then orgOnArticleSelected. The first call also updates
                // ContactListFragment.contactBeans and the matching organization node; the second
                // skips the tree. The removals inside selectContact find nothing more to remove.
                selectContact.remove(selectContactBean);
                selectedContactsAdapter.notifyDataSetChanged();
                selectContactBean.setChecked(false);
                recentContactsAdapter.notifyDataSetChanged();
                onArticleSelected(selectContactBean);

                List<SelectContactBean> selectContactBeans = new ArrayList<>();
                selectContactBeans.add(selectContactBean);

                orgOnArticleSelected(selectContactBeans);

                notifyFragmentDataSetChanged();

                // 修改确认人数
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // refresh the ok button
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
        rvSelectedContacts.setAdapter(selectedContactsAdapter);

        viewFlipper = (NotifiableViewFlipper) findViewById(R.id.flipper);
        viewFlipper.setOnViewChangeListener(new NotifiableViewFlipper.OnViewChangeListener() {
            @Override
            public void onViewChanged(View view) {
                LogUtil.debug("Blue", "" + view.toString());
                // Only the start page is a NestedScrollView. Returning to it restores the default
                // title that switchFragments replaced with the fragment's title.
                if (view instanceof NestedScrollView) {
                    titleText.setText(R.string.call_video);
                }
            }
        });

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
        // Tapping the search bar opens SearchActivity through mClickListener.
        rlRootSearch.setOnClickListener(mClickListener);

        btnOk = (Button) findViewById(R.id.btn_ok);
        // Sets the confirm button's first state from the preselected contacts.
        if (selectContact.size() > 0) {
            btnOk.setEnabled(true);
            btnOk.setText(String.format("确认(%1$d)", selectContact.size()));
        } else {
            btnOk.setEnabled(false);
            btnOk.setText(getText(R.string.confirm1));
        }
        btnOk.setOnClickListener(mClickListener);

        flSearchResult = (FrameLayout) findViewById(R.id.fl_search_result);
    }

    /**
     * Turns the left title button into an icon-only button with the given drawable.
     * setCompoundDrawables draws the drawable using its own bounds, which is why they are set from
     * its minimum size first.
     */
    protected void showLeftTxtBtn(final int drawableId) {
        llLeft.setVisibility(View.VISIBLE);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setText("");

        Drawable drawable = this.getResources().getDrawable(drawableId);
        /// 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        leftBtn.setCompoundDrawables(drawable, null, null, null);//只放左边

        leftBtn.setOnClickListener(leftNavBtnListener);
    }

    /**
     * Re-syncs every list with the static selection each time the screen returns, for example from
     * SearchActivity, whose result is delivered to onActivityResult before onResume.
     */
    @Override
    protected void onResume() {
        LogUtil.debug("BlueSelect", "onResume");
        super.onResume();

        selectedContactsAdapter.notifyDataSetChanged();
        // Reattaches the adapter, notifies it, and then scrolls the selected strip to its last
        // chip.
        rvRecentContacts.setAdapter(recentContactsAdapter);
        recentContactsAdapter.notifyDataSetChanged();
        rvSelectedContacts.scrollToPosition(selectedContactsAdapter.getItemCount() - 1);

        // refresh the ok button
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (selectContact.size() > 0) {
                    btnOk.setEnabled(true);
                    btnOk.setText(String.format("确认(%1$d)", selectContact.size()));
                } else {
                    btnOk.setEnabled(false);
                    btnOk.setText(getText(R.string.confirm1));
                }

            }
        });
        notifyFragmentDataSetChanged();
    }

    /**
     * Animates the flipper forward and shows the fragment chosen by which: 1 is the organization
     * tree, 2 the friend list and 3 the phone contacts; 0 only selects a fade. Each fragment is
     * created and added under its tag on first use and only shown on later calls, so its state
     * survives switching. The title and searchType follow the choice.
     */
    private void switchFragments(int which) {
        if (which == 0) {
            // 淡入淡出切换
            viewFlipper.setInAnimation(fadeInAnimation());
            viewFlipper.setOutAnimation(fadeOutAnimation());
        } else {
            // 从右侧滑入切换
            viewFlipper.setInAnimation(inFromRight);
            viewFlipper.setOutAnimation(outToLeft);
        }
//        ViewFlipper转向下一个View
        viewFlipper.showNext();

        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        // Hides the previous fragment so that only one is visible inside fl_fragments.
        if (mCurrentFragment != null) {
            transaction.hide(mCurrentFragment);
        }

        String title = this.getResources().getString(R.string.call_video);

        switch (which) {
            case 1:
                if (organizationFragment == null) {
                    // The organization fragment is handed the static selectDeptBeens list.
                    organizationFragment = new OrganizationFragment(true, 8, selectDeptBeens);
//                    Fragment动态添加到带有R.id.fl_fragments
                    transaction.add(R.id.fl_fragments, organizationFragment, "organizationFragment");
                } else {
                    transaction.show(organizationFragment);
                }
                mCurrentFragment = organizationFragment;
                title = this.getResources().getString(R.string.call_organization);
                searchType = 1;
                break;
            case 2:
                if (friendFragment == null) {
                    // The friend fragment is handed the static selectContact list.
                    friendFragment = ContactListFragment.getInstance(true, selectContact, false, 8);
                    transaction.add(R.id.fl_fragments, friendFragment, "friendFragment");
                } else {
                    transaction.show(friendFragment);
                }
                mCurrentFragment = friendFragment;
                title = this.getResources().getString(R.string.call_friends);
                searchType = 2;
                break;
            case 3:
                if (contactsFragment == null) {
                    contactsFragment = PhoneContactFragment.getInstance(true, 8);
                    transaction.add(R.id.fl_fragments, contactsFragment, "contactsFragment");
                } else {
                    transaction.show(contactsFragment);
                }
                mCurrentFragment = contactsFragment;
                title = this.getResources().getString(R.string.call_contacts);
                searchType = 3;
                break;
            default:
                break;
        }

        // Keeps the default title when which is not 1 to 3.
        titleText.setText(title);
        transaction.commit();
    }

    /**
     * initialize the data
     */
    private void initData() {

        // 从本地数据库初始化最近联系人
        ThreadPools.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on a background thread because it reads the local chat database.
                    List<RecentContactBean> recentlyContacts = ChatMsgDaoImp.getInstance(mContext).getRecentlyContact2(mContext);
                    if (recentlyContacts != null && recentlyContacts.size() > 0) {
                        for (int i = 0; i < recentlyContacts.size(); i++) {

                            RecentContactBean recentContactBean = recentlyContacts.get(i);
                            // For example, a person entry of type 0 whose person type is 2 passes
                            // all three checks and is kept, while the same entry with person type
                            // 1 is skipped.
                            if (recentContactBean.getType() == 0 && recentContactBean.getPersonInfo() != null && recentContactBean.getPersonInfo().getType() == 1) {
                                continue; // 过滤类型为1的个人账号
                            }
                            if (recentContactBean.getPersonInfo() == null && recentContactBean.getGroupInfo() == null) {
                                continue; // 有可能contact和group都是空
                            }

                            if (recentContactBean.getGroupInfo() != null && recentContactBean.getType() == 1) {
                                continue; // 讨论组类型如果是 1 过滤
                            }
                            recentContactBeans.add(recentContactBean);
                        }
                    }
                } catch (UnloginException e) {
                    e.printStackTrace();
                } catch (AccountException e) {
                    e.printStackTrace();
                }
                // Sent even after an exception, so the handler still runs with whatever was
                // collected, possibly nothing. The handler reads recentContactBeans only after
                // this message arrives.
                mHandler.sendEmptyMessage(HANDLER_REFRESH_RECENT_CONTACTS);
            }
        });
    }

    /**
     * Converts each stored recent contact into a SelectContactBean that carries only its person
     * info, marked with checkType 4, and appends it to recentSCBeans. Nothing is cleared first, so
     * the method relies on running once per load, from the handler.
     */
    public void transformRecentContactBeans() {
        for (RecentContactBean recentContactBean1 : recentContactBeans) {
            SelectContactBean selectContactBean = new SelectContactBean();
            selectContactBean.setPersonInfo(recentContactBean1.getPersonInfo());
            // 标记为最近联系人
            selectContactBean.setCheckType(4);
            recentSCBeans.add(selectContactBean);
        }

        // 对最近联系人进行排序
        ContactListFragment.ComparatorSelectContact comparator = new ContactListFragment.ComparatorSelectContact();
        // Sorted after all entries are appended, so the list is ordered before the adapter refresh
        // that follows in the handler.
        Collections.sort(recentSCBeans, comparator);
    }


    /**
     * 确认
     */
    private void toConfirm() {
        /**
         * 对人员数量进行判定
         */

        if ((selectContact.size() + meetingMembers.size()) > 31) {
            // The limit counts the selected entries plus the in-meeting members. For example, 20
            // selected and 12 in the meeting make 32, which is over 31, so the toast shows and
            // nothing is sent.
            ToastUtil.getInstance(mContext).showToast(R.string.join_meeting_count_limit, 300);
            return;
        }
        // The branches are tried in order and the first match wins: TV selection, adding members
        // to a running meeting, addType 1, append mode, and otherwise ConfirmActivity. Only the
        // last branch opens another screen instead of returning a result.
        if (isTVSelectMember) {
            Intent intent = new Intent();
            intent.putExtra("selectMembers", selectContact);
            setResult(Activity.RESULT_OK, intent);
            finish();
            CommonUtils.overrideSlideLeft(mContext);
        } else if (isAddMember) {
            //添加参会人员
            String from = operatorJid + "/" + MeetingSets.MResource.ANDROID.getValue();
            // Sender and receiver share operatorJid and differ only in the ANDROID and TVBOX
            // resource values.
            String to = operatorJid + "/" + MeetingSets.MResource.TVBOX.getValue();
            Map<String, Object> values = new HashMap<>();
            values.put(MeetingKeys.KEY_MEETING_ID, meetingId);
            Set<MeetingMember> members = new HashSet<>();
            // 封装MeetingMember
            for (SelectContactBean selectContactBean : selectContact) {
                // Only enabled entries are sent. Types 3 and 5 become PHONE members built from the
                // phone contact. Every other type becomes a VIDEO member built from the person
                // info, and is skipped when that is null. Members that are equal under
                // MeetingMember's equality collapse into one set entry.
                if (selectContactBean.isEnabled()) {
                    MeetingMember meetingMember = new MeetingMember();
                    if (selectContactBean.getCheckType() == 3 || selectContactBean.getCheckType() == 5) {
                        PhoneContact phoneContact = selectContactBean.getPhoneContact();
                        meetingMember.setName(phoneContact.getName());
                        meetingMember.setAvatar(phoneContact.getAvator());
                        meetingMember.setMobile(phoneContact.getMobile());
                        meetingMember.setType(MeetingSets.EType.PHONE);

                    } else {
                        PersonInfo personInfo = selectContactBean.getPersonInfo();
                        if (personInfo == null) {
                            continue;
                        }
                        meetingMember.setJid(personInfo.getJid());
                        meetingMember.setName(personInfo.getName());
                        meetingMember.setAvatar(personInfo.getHeadIconUrl());
                        meetingMember.setMobile(personInfo.getMobile());
                        meetingMember.setType(MeetingSets.EType.VIDEO);

                    }
                    members.add(meetingMember);
                }
            }
            values.put(MeetingKeys.KEY_MEMBERS, members);
            SessionCommand command = CommandFactory.getInstance().createCommand(MeetingSets.CommandType.MEMBERCALL, from, to, values);
            // The screen closes only on success, returning the whole selectContact list under
            // selectMembers. On error it shows a toast and stays open, so the user can confirm
            // again.
            sessionModule.noticeCommand(command, new OperationCallback() {
                @Override
                public void onSuccess() {
                    LogUtil.debug("Blue", "notice command onSuccess!!");
                    ToastUtil.getInstance(SelectActivity.this).showMessage("呼叫成功");
                    Intent intent = new Intent();
                    intent.putExtra("selectMembers", selectContact);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    CommonUtils.overrideSlideLeft(mContext);
                }

                @Override
                public void onError(String s, String s1) {
                    LogUtil.debug("Blue", "notice command onError(" + s + "," + s1 + ")!!");
                    ToastUtil.getInstance(SelectActivity.this).showMessage("呼叫失败");
                }
            });
        } else if (addType == 1) {
            // Returns the selection under selectMembers, the same key that the TV branch uses.
            Intent intent = new Intent();
            intent.putExtra("selectMembers", selectContact);
            setResult(Activity.RESULT_OK, intent);
            finish();
            CommonUtils.overrideSlideLeft(mContext);
        } else if (isAppend) {
            // Append mode returns the list under the key selectContact instead, the same key that
            // onCreate reads.
            Intent intent = new Intent();
            intent.putExtra("selectContact", selectContact);
            setResult(Activity.RESULT_OK, intent);
            finish();
            CommonUtils.overrideSlideLeft(mContext);
        } else {
            // The screen is not finished, so backing out of ConfirmActivity returns here with the
            // static selection kept.
            Intent intent = new Intent();
            intent.setClass(mContext, ConfirmActivity.class);
            intent.putExtra("selectContact", selectContact);
            mContext.startActivity(intent);
            CommonUtils.overrideSlideIn(mContext);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Applies the single contact that was picked in SearchActivity.
        if (requestCode == REQUEST_CODE_SEARCH) {
            if (resultCode == Activity.RESULT_OK) {
                // 搜索页面中选中的联系人

                SelectContactBean contact = (SelectContactBean) data.getSerializableExtra("selectContact");


                // A type-3 result first removes any equal entry, so the new object replaces it and
                // moves to the end. For any other type already present, the method returns without
                // changes.
                if (contact.getCheckType() == 3) {
                    selectContact.remove(contact);
                }

                if (selectContact.contains(contact)) {
                    return;
                }
                selectContact.add(contact);

                selectedContactsAdapter.notifyDataSetChanged();
                recentContactsAdapter.notifyDataSetChanged();
                // Scrolls the strip so the newly added chip is visible.
                rvSelectedContacts.scrollToPosition(selectedContactsAdapter.getItemCount() - 1);

                // refresh the ok button
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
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
        }
    }

    /**
     * Back on the fragment page flips to the start page and consumes the key. Back on the start
     * page finishes the screen, unchecks the selected beans in ContactListFragment.contactBeans,
     * and then clears the static selection and departments. The event is still passed on to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (viewFlipper.getCurrentView() == flFragments) {
                viewFlipper.setInAnimation(inFromLeft);
                viewFlipper.setOutAnimation(outToRight);

                viewFlipper.showPrevious();

                return true;
            } else {
                finish();
                // Must run before the clear, because it walks selectContact.
                upDateSelectContactBeans();
                selectContact.clear();
                selectDeptBeens.clear();
                CommonUtils.overrideSlideLeft(this);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 刷新选择状态
     */
    public void upDateSelectContactBeans() {
        // Unchecks every selected bean and writes it back into ContactListFragment.contactBeans at
        // the index of an equal entry, so the friend list shows nothing checked when it is next
        // used. Beans with no equal entry in that list are skipped.
        for (SelectContactBean contactBean : selectContact) {
            contactBean.setChecked(false);
            int i = ContactListFragment.contactBeans.indexOf(contactBean);
            if (i != -1) {
                ContactListFragment.contactBeans.set(i, contactBean);
            }

        }
    }

    /**
     * 左上角按键的监听事件
     */
    protected void HandleLeftNavBtn() {
        // Behaves like hardware back, except in append mode. There the screen returns
        // RESULT_CANCELED and keeps the static selection instead of clearing it.
        if (viewFlipper.getCurrentView() == flFragments) {
            viewFlipper.setInAnimation(inFromLeft);
            viewFlipper.setOutAnimation(outToRight);
            viewFlipper.showPrevious();
        } else {
            if (isAppend) {
                setResult(RESULT_CANCELED);
                finish();
                CommonUtils.overrideSlideLeft(this);
            } else {
                finish();
                upDateSelectContactBeans();
                selectContact.clear();
                selectDeptBeens.clear();
                CommonUtils.overrideSlideLeft(this);
            }
        }
    }

    /**
     * Fade-in used when switchFragments is called with 0; a new animation object is built on each
     * call.
     */
    private Animation fadeInAnimation() {
        Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
//          AlphaAnimation 淡入淡出的转换动画效果
        // 第一个参数表示动画开始时透明度
        // 第二个参数表示动画结束时透明度
        return alphaAnimation;
    }

    private Animation fadeOutAnimation() {
        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        // 第一个参数表示动画开始时透明度
        // 第二个参数表示动画结束时透明度
        return alphaAnimation;
    }

    /**
     * 响应 选择 联系人
     *
     * @param contactBean
     */
    @Override
    public void onArticleSelected(SelectContactBean contactBean) {
        // Single-contact callback from the friend list. It is wrapped in a list and passed with
        // false, so selectContact also syncs the organization tree.
        LogUtil.debug("BlueDebug", "select contact: 666");
        List<SelectContactBean> selectContactBeans = new ArrayList<>();
        selectContactBeans.add(contactBean);
        selectContact(selectContactBeans, false);
    }

    @Override
    public void orgOnArticleSelected(List<SelectContactBean> contactBean) {
        // Organization selections pass true, so notifyToNode leaves the tree nodes alone.
        selectContact(contactBean, true);
    }

    @Override
    public void onContactSelected(SelectContactBean contactBean) {
        // Phone-contact selections take the same path as friend selections, with tree sync
        // requested.
        List<SelectContactBean> selectContactBeans = new ArrayList<>();
        selectContactBeans.add(contactBean);
        selectContact(selectContactBeans, false);
    }

    @Override
    public void onUnselect(SelectContactBean contactBean) {
        // Called from the selected adapter's unselect listener. The bean's checked flag decides
        // between add and remove, and the fragment lists are then refreshed.
        List<SelectContactBean> selectContactBeans = new ArrayList<>();
        selectContactBeans.add(contactBean);
        selectContact(selectContactBeans, false);
        notifyFragmentDataSetChanged();
    }

    /**
     * 响应 页面刷新
     */
    private void notifyFragmentDataSetChanged() {
        // Each fragment is created lazily in switchFragments, and its list or adapter may not
        // exist yet, so every level is null-checked before notifying.
        if (null != organizationFragment && null != organizationFragment.listView && null != organizationFragment.listView.adapter) {
            organizationFragment.listView.adapter.notifyDataSetChanged();
        }
        if (null != friendFragment && null != friendFragment.adapter) {
            friendFragment.adapter.notifyDataSetChanged();
        }
        if (null != contactsFragment && null != contactsFragment.adapter) {
            contactsFragment.adapter.notifyDataSetChanged();
        }
    }

    /**
     * method to complete select actions
     *
     * @param contacts        selected contacts
     * @param notifyOrgHeader 为false时同步组织机构界面的节点选中状态
     */
    public void selectContact(List<SelectContactBean> contacts, boolean notifyOrgHeader) {
        // For each bean, its checked flag is copied onto the equal entry in
        // ContactListFragment.contactBeans. A checked bean is then appended to selectContact if it
        // is absent; an unchecked bean is removed. A checked duplicate is ignored and does not
        // reach notifyToNode.
        for (SelectContactBean contactBean : contacts) {
            int i = ContactListFragment.contactBeans.indexOf(contactBean);
            if (i != -1) {
                ContactListFragment.contactBeans.get(i).setChecked(contactBean.isChecked());
            }
            if (contactBean.isChecked()) {
                if (!selectContact.contains(contactBean)) {
                    selectContact.add(selectContact.size(), contactBean);
                    notifyToNode(notifyOrgHeader, contactBean);
                }
            } else {

                selectContact.remove(contactBean);
                notifyToNode(notifyOrgHeader, contactBean);
            }
        }
        int selectSize = selectContact.size();

        selectedContactsAdapter.notifyDataSetChanged();
        recentContactsAdapter.notifyDataSetChanged();

        int itemCount = selectedContactsAdapter.getItemCount();
        // Scrolls to the last chip: 4 items go to index 3, while 0 or 1 items go to index 0.
        rvSelectedContacts.smoothScrollToPosition(itemCount > 1 ? itemCount - 1 : 0);

        // With nothing selected, the button is disabled and shows the literal text 确认.
        if (selectSize >= 1) {
            btnOk.setEnabled(true);
            btnOk.setText(String.format("确认(%1$d)", selectSize));
        } else {
            btnOk.setEnabled(false);
            btnOk.setText("确认");
        }
    }

    /**
     * Mirrors a selection made outside the organization tree onto it. It builds a probe Node from
     * the person info and ids, finds the equal node among the adapter's data nodes, sets that
     * node's checked flag and refreshes. It does nothing when notifyOrgHeader is true, when the
     * bean has no person info, or before the organization fragment and its adapter exist.
     */
    private void notifyToNode(boolean notifyOrgHeader, SelectContactBean contact) {
        if (!notifyOrgHeader) {
            PersonInfo info = contact.getPersonInfo();
            if (info == null) {
                return;
            }
            Node node = new Node();
            node.setChecked(contact.isChecked());
            node.setIconUrl(info.getHeadIconUrl());
            node.setTitle(info.getName());
            node.setProfileId(String.valueOf(info.getProfileId()));
            node.setSex(info.getSex());
            node.setJID(info.getJid());
            node.setCurId(contact.getCurId());
            node.setOrgId(contact.getOrgId());

            if (null != organizationFragment && null != organizationFragment.listView && null != organizationFragment.listView.adapter) {
                int index = organizationFragment.listView.adapter.getDataNodes().indexOf(node);
                if (index != -1) {
                    ((Node) organizationFragment.listView.adapter.getDataNodes().get(index)).setChecked(contact.isChecked());
                    organizationFragment.listView.adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Rebuilds selectDeptBeens from the organization adapter's checked info. The entry keyed
     * checks holds the checked nodes, and each becomes a SelectDeptBean with org id, members and
     * department id, added only if no equal bean is present. When isClear is set, the list is
     * emptied first. organizationFragment is dereferenced directly, so the organization page must
     * have been opened before this is called.
     */
    public void getNums(boolean isClear) {
        if (selectDeptBeens != null) {
            if (!isClear) {
                for (SelectDeptBean selectDeptBean : selectDeptBeens) {
                    selectDeptBean.getPeoples();
                }
            }
            List<Node> checkNodes = null;

            if (organizationFragment.listView != null && organizationFragment.listView.adapter != null) {
                Map<String, Object> numMap = organizationFragment.listView.adapter.getCheckedInfo();
                Iterator iter1 = numMap.entrySet().iterator();
                while (iter1.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter1.next();
                    if ("checks".equals(entry.getKey())) {
                        checkNodes = (List<Node>) entry.getValue();
                        continue;
                    }
                    // Every entry other than checks is cast to Integer, so those values must be
                    // integers or the cast throws.
                    int because = (Integer) entry.getValue();
                }
                if (isClear) {
                    selectDeptBeens.clear();
                }

                for (Node node : checkNodes) {
                    SelectDeptBean selectDeptBean = new SelectDeptBean();
                    selectDeptBean.setOrgId(node.getOrgId());
                    selectDeptBean.setPeoples(node.getMembers());
                    selectDeptBean.setDeptId(node.getCurId());

                    if (!selectDeptBeens.contains(selectDeptBean)) {
                        selectDeptBeens.add(selectDeptBean);
                        node.getMembers();
                    }
                }
            }

            // Each selected contact is probed by curId against all tree nodes. Exceptions are
            // caught per contact, so one failing entry does not stop the loop.
            for (SelectContactBean contactBean : selectContact) {
                try {
                    this.node = new Node();
                    this.node.setCurId(contactBean.getCurId());
                    if (organizationFragment.listView != null && organizationFragment.listView.adapter != null) {
                        int isContain = organizationFragment.listView.adapter.getAllNodes().indexOf(this.node);
                        if (isContain == -1) {
                            if (ContactListFragment.contactBeans != null && ContactListFragment.contactBeans.size() > 0) {
                                ContactListFragment.contactBeans.contains(contactBean);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void toShowDetail(PhoneContact phoneContact) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addActivity call in onCreate.
        MainApplication.removeActivity(this);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Ignores rapid repeated taps, so a double tap cannot open two fragments or send two
            // confirms.
            if (CommonUtils.isDoubleClick()) {
                return;
            }

            switch (v.getId()) {
                case R.id.tv_organization:
                    SelectActivity.this.switchFragments(1);
                    break;
                case R.id.tv_friends:
                    SelectActivity.this.switchFragments(2);
                    break;
                case R.id.tv_contacts:
                    SelectActivity.this.switchFragments(3);
                    break;
                case R.id.btn_ok:
                    toConfirm();
                    break;
                /**
                 * 搜索联系人监听
                 */
                case R.id.rl_root_search:
                    Intent searchIntent = new Intent();
                    searchIntent.setClass(mContext, SearchActivity.class);
                    // The pick comes back in onActivityResult with REQUEST_CODE_SEARCH.
                    searchIntent.putExtra("searchType", 0);
                    startActivityForResult(searchIntent, REQUEST_CODE_SEARCH);
                    CommonUtils.overrideSlideIn(mContext);
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener leftNavBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Same double-tap guard as mClickListener before the title-button back handling.
            if (CommonUtils.isDoubleClick()) {
                return;
            }
            HandleLeftNavBtn();
        }
    };
}

/*
 * Lets the user search for people, pick some of them, and then act on the picks according to the
 * viewType extra. Each edit of the search box clears the results and runs a local search; its
 * callback fills searchBeans and posts SHOW_SEARCH_DATA. The adapter's load-more callback and the
 * list footer page through moos members, phone contacts or a server profile search, and each of
 * these ends in LOAD_MORE__DATA. Checked rows live in the static
 * SelectContactActivity.selectContact list, which feeds the heads strip and the confirm button.
 * Confirm invites members, creates a group or closes the page, depending on viewType and roomJid.
 */
package com.alverio.torvodex.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.dao.imp.MultiDaoImp;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.protocol.origin.imp.GroupChatsManager;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.CustomProgressDialog;
import com.alverio.torvodex.util.HorizontalListView;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.view.adapter.SearchSelectAdapter;
import com.alverio.torvodex.view.adapter.SelectHeadsAdapter;
import com.alverio.torvodex.view.view.XListView;
import com.torvodex.umtv.simplexmpp.db.account.GroupInfo;
import com.torvodex.umtv.simplexmpp.db.account.MoosMemberInfo;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;
import com.torvodex.umtv.simplexmpp.db.account.UserInfo;
import com.torvodex.umtv.simplexmpp.db.impl.UserInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.SearchChatBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.SearchNoticeBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectContactBean;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.packet.Message;

/**
 * 选择成员-搜索页面
 */
public class SearchSelectActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, SearchSelectAdapter.OnArticleSearchSelectedListener, SelectHeadsAdapter.OnDeleteSelectedHeadListener {

    /**
     * Handler message codes. This one follows the local search in afterTextChanged.
     */
    public static final char SHOW_SEARCH_DATA = 20;
    /**
     * Posted after each paged or phone-contact load. Besides refreshing the list, it stops the
     * footer and may show the no-more-data toast.
     */
    public static final char LOAD_MORE__DATA = 21;
    private EditText et_search_content;
    private TextView tv_cancel;
    private TextView tv_empty;

    /**
     * Shared result list. The adapter is built on this instance and setData hands it over again.
     * Every search path clears it or appends to it before posting a handler message.
     */
    private List<SelectContactBean> searchBeans = new ArrayList<>();
    private SearchSelectAdapter adapter;
    private XListView lv_search;
    public Button btn_start;//完成
    private HorizontalListView hlv_peoples;
    private SelectHeadsAdapter hlv_adapter;
    protected Resources resource;
    /**
     * Drives most branches. It is read from the intent with -1 when absent and compared against 1,
     * 2, 3, 6, 7 and 9 in the click and enable rules.
     */
    private int viewType;
    /**
     * When non-blank, confirm adds members to this room for viewType 1, 3, 6 and 7. The button is
     * then enabled whatever the selection count.
     */
    private String roomJid = "";
    private SelectContactBean selectcontactbean;
    private String orgId = null;//如果是加人，群组列表...
    private String keyword; //关键字
    private RelativeLayout ll_bottom_add;
    private String groupName = "";
    /**
     * Read with default true and passed only to createMultiGroup.
     */
    private boolean verify;

    @Override
    @SuppressLint("StringFormatMatches")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_select);
        ActivityHelper.init(this);
        Intent intent = getIntent();
        // getStringExtra returns null for a missing extra, so roomJid, orgId and groupName can be
        // null despite their initializers. The roomJid checks go through CommonUtils.isBlank.
        viewType = intent.getIntExtra("viewType", -1);
        roomJid = intent.getStringExtra("roomJid");
        orgId = intent.getStringExtra("orgId");
        groupName = intent.getStringExtra("groupName");
        verify = intent.getBooleanExtra("verify", true);
        // The adapter has to exist before initView attaches it to lv_search.
        adapter = new SearchSelectAdapter(this, this, searchBeans, viewType, this);
        //加载更多数据的回调接口
        adapter.setOnLoadMoreListener(new SearchSelectAdapter.OnLoadMoreListener() {
            // Runs when the adapter asks for more of one result kind. It turns on footer loading
            // and stores the kind in searchMoreType so later footer pulls repeat it. It then
            // restarts from page zero with an empty list on the handler: what 2 loads moos
            // members, 3 loads phone contacts, and any other value runs the server search. The
            // keyword1 argument is not used; the keyword field is searched.
            @Override
            public void loadMore(String keyword1, int what) {
                adapter.setLoadMore(true);
                lv_search.setPullLoadEnable(true);
                searchMoreType = what;
                mBaseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startIndex = 0;
                        searchBeans.clear();
                        if (searchMoreType == 2) {//moos用户
                            searchMoosMember();
                        } else if (searchMoreType == 3) {//手机联系人
                            searchPhoneContact();
                        } else {//服务器搜索
                            searchProfile();
                        }
                    }
                });
            }
        });
        initView();

        // Created after initView because hlv_peoples is looked up there.
        hlv_adapter = new SelectHeadsAdapter(this, this);
        hlv_peoples.setAdapter(hlv_adapter);
        // The label shows the size of the shared selection. The enable rule, repeated in
        // selectContact, works like this: viewType 1, 6 or 9 needs at least two picks, viewType 2
        // is always enabled, and otherwise a non-blank roomJid decides. For example, viewType 1
        // with one pick and no roomJid leaves the button disabled.
        btn_start.setText(String.format(getString(R.string.select_affirm_peoples), SelectContactActivity.selectContact.size()));
        //选择2人及以上后，变成可点击
        if (SelectContactActivity.selectContact.size() >= 2 && (viewType == 1 || viewType == 6 || viewType == 9)) {
            btn_start.setEnabled(true);
        } else if (viewType == 2) {
            btn_start.setEnabled(true);
        } else {
            if (!CommonUtils.isBlank(roomJid)) {
                btn_start.setEnabled(true);
            } else {
                btn_start.setEnabled(false);
            }
        }

        MainApplication.addActivity(this);
    }

    private void initView() {
        et_search_content = (EditText) findViewById(R.id.et_search_content);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        lv_search = (XListView) findViewById(R.id.lv_search);
        // Paging starts off. Only the adapter's loadMore callback turns it on, and every text
        // change turns it off again.
        lv_search.setPullLoadEnable(false);
        lv_search.setPullRefreshEnable(false);
        et_search_content.addTextChangedListener(new textChangedListener());
        lv_search.setAdapter(adapter);
        btn_start = (Button) findViewById(R.id.btn_ok);
        hlv_peoples = (HorizontalListView) findViewById(R.id.hlv_peoples);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                CommonUtils.overrideSlideLeft(mContext);
            }
        });
        ll_bottom_add = (RelativeLayout)findViewById(R.id.ll_bottom_add);
        // The empty label offers a server search. Tapping it runs searchProfile with the current
        // keyword and startIndex, which afterTextChanged has reset to 0.
        tv_empty.setText(Html.fromHtml("<u>本地无搜索结果，到服务器去搜索</>"));
        tv_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchProfile();
            }
        });
        // searchBeans is still empty on first creation, so both views start hidden until a search
        // posts a message.
        if (null == searchBeans || searchBeans.size() == 0) {
            tv_empty.setVisibility(View.GONE);
            lv_search.setVisibility(View.GONE);
        } else {
            tv_empty.setVisibility(View.GONE);
            lv_search.setVisibility(View.VISIBLE);
        }
        // viewType 9 hides the bottom bar. In that mode a single pick closes the page through
        // selectOnePerson.
        if (9 == viewType) {
            ll_bottom_add.setVisibility(View.GONE);
        } else {
            ll_bottom_add.setVisibility(View.VISIBLE);
        }
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取选择联系人数据
                List list = null;
                // With no selection only a toast is shown and nothing is sent.
                if(SelectContactActivity.selectContact==null||SelectContactActivity.selectContact.size()==0){
                    mToast.show("请选择要添加的人！");
                    return;
                }
                // Collects the PersonInfo of each selected bean in selection order. list ends up
                // pointing to the same list.
                List<PersonInfo> peopleList = new ArrayList<>();
                for (SelectContactBean data : SelectContactActivity.selectContact) {
                    peopleList.add(data.getPersonInfo());
                    list = peopleList;
                    data.getPersonInfo().getId();
                }
                // viewType 1 and 3 create a room through createGroup with orgId. viewType 6 and 7
                // use createMultiGroup with an empty orgId plus groupName and verify. In both
                // cases a non-blank roomJid means inviting into that room instead.
                if(viewType == 1 || viewType == 3) {
                    //群组管理类
                    GroupChatsManager mGroupManager =GroupChatsManager.getInstance(GeneralManager.getInstance().getConnection(),SearchSelectActivity.this, GeneralManager.getUserJid());

                    if (!CommonUtils.isBlank(roomJid)) {//如果有roomJid 加人的操作
                        // Only this branch finishes the contact selection activities before
                        // inviting; the 6/7 branch below does not.
                        MainApplication.finishContactSelectActivities();
                        //邀请群组成员
                        addMember(mGroupManager, peopleList);
                    } else {//无Jid==创建组.
                        createGroup(orgId, mGroupManager, list);
                    }
                }else if(viewType == 6||viewType == 7){
                    //多方会议 创建  或者 邀请新成员
                    //群组管理类
                    GroupChatsManager mGroupManager =GroupChatsManager.getInstance(GeneralManager.getInstance().getConnection(),SearchSelectActivity.this, GeneralManager.getUserJid());

                    if (!CommonUtils.isBlank(roomJid)) {//如果有roomJid 加人的操作
                        //邀请群组成员
                        addMember(mGroupManager, peopleList);
                    } else {//无Jid==创建组.
                        createMultiGroup("", mGroupManager, list,groupName,verify);//新的创建群组
                    }
                } else if (viewType == 2) {

                    // viewType 2 sends nothing to the server. It broadcasts CHOICE_PERSON_NOTICE
                    // and closes, and the picks stay in SelectContactActivity.selectContact.
                    mContext.sendBroadcast(new Intent("CHOICE_PERSON_NOTICE"));
                    CommonUtils.showKeyboard(mContext,et_search_content);
                    finish();
                    CommonUtils.overrideSlideLeft(SearchSelectActivity.this);
                }
            }
        });
        lv_search.setOnTouchListener(this);
        // onRefresh stays empty because pull-to-refresh is disabled in initView.
        lv_search.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Footer pulls continue the kind chosen by the last loadMore, without resetting
                // startIndex or clearing searchBeans, so the next page is appended. Before any
                // loadMore, searchMoreType is 0 and falls to the server search.
                mBaseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (searchMoreType == 2) {//moos用户
                            searchMoosMember();
                        } else if (searchMoreType == 3) {//手机联系人
                            searchPhoneContact();
                        } else {//服务器搜索
                            searchProfile();
                        }
                    }
                });
            }
        });
        tv_empty.setOnTouchListener(this);
    }

    /**
     * Paging cursor for the server and moos searches. It counts pages received and grows only when
     * a page comes back non-empty. loadMore and text changes reset it to 0.
     */
    private int startIndex = 0;
    /**
     * Page size sent to the server search and used for the moos offset.
     */
    private int pageSize = 15;
    /**
     * Set by the adapter's loadMore: 2 for moos members, 3 for phone contacts, any other value for
     * the server search.
     */
    private int searchMoreType;
    /**
     * searchResult holds the persons of the latest server page or the latest moos page.
     * When it is empty after a load, the no-more-data toast is shown.
     */
    private List<PersonInfo> searchResult = new ArrayList<>();

    /**
     * Runs InteractService.searchProfile on ThreadPools.executor and moves the reply back onto
     * mBaseHandler, since the handling touches views. startIndex is sent as it stands, a count of
     * pages, whereas the moos search multiplies it by pageSize. Results are appended to
     * searchBeans without clearing, so a fresh search needs the list cleared first, as loadMore
     * does.
     */
    private void searchProfile() {
        adapter.setOnlyLoction(false);
        //加入线程池  searchProfile
        ThreadPools.executor.execute(new Runnable() {
            @Override
            public void run() {
                InteractService.searchProfile(keyword, startIndex, pageSize, new InteractService.OnInteractListener() {
                    @Override
                    public void onResult(final boolean isSuccess, final Object result) {
                        mBaseHandler.post(new Runnable() {
                            @Override
                            public void run() {
                        // On failure no message is posted; the load-more footer is stopped here.
                        if (!isSuccess) {
                            lv_search.stopRefresh();
                            lv_search.stopLoadMore();
                            return;
                        }
                        // searchResult is replaced by this page alone. An empty page leaves it
                        // empty, and the handler then shows the no-more-data toast.
                        searchResult.clear();
                        if (null != result) {
                            List<PersonInfo> list = (List<PersonInfo>) result;
                            if (null != list && list.size() > 0) {
                                // startIndex advances only on a non-empty page, so an empty reply
                                // is asked for again at the same index on the next pull.
                                startIndex++;
                                searchResult.addAll(list);
                            }
                            // Walks the page from last to first, so beans land in reverse server
                            // order. Beans already present, as SelectContactBean's equals decides,
                            // are skipped.
                            for (int i = list.size() - 1; i >= 0; i--) {
                                selectcontactbean = new SelectContactBean();
                                selectcontactbean.setPersonInfo(list.get(i));
                                selectcontactbean.setChecked(false);
                                selectcontactbean.setCheckType(1);
                                if (!searchBeans.contains(selectcontactbean)) {
                                    searchBeans.add(selectcontactbean);
                                }
                            }
                        }
                        mBaseHandler.sendEmptyMessage(LOAD_MORE__DATA);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 搜索手机联系人
     */
    private void searchPhoneContact() {
        // Loads all matching phone contacts in one call, passing -1 as the limit. Each contact is
        // wrapped as a PersonInfo with sex -1 and checkType 3. startIndex, pageSize and
        // searchResult are not touched here.
        try {
            List<PhoneContact> phoneContactList = MultiDaoImp.getInstance(mContext).searchPhoneContactWithLimit(keyword, -1);
            PersonInfo personInfo;
            PhoneContact phoneContact;
            for (int i = 0; i < phoneContactList.size(); i++) {
                phoneContact = phoneContactList.get(i);
                personInfo = new PersonInfo();
                personInfo.setMobile(phoneContact.getMobile());
                personInfo.setHeadIconUrl(phoneContact.getAvator());
                personInfo.setName(phoneContact.getName());
                personInfo.setNameSortKey1(phoneContact.getNameSortKey1());
                personInfo.setNameSortKey2(phoneContact.getNameSortKey2());
                personInfo.setSex(-1);
                selectcontactbean = new SelectContactBean();
                selectcontactbean.setPersonInfo(personInfo);
                selectcontactbean.setCheckType(3);
                selectcontactbean.setPersonInfo(personInfo);
                selectcontactbean.setPhoneContact(phoneContact);
                // An equal bean already in the list is replaced in place, so it keeps its position
                // but now carries the phone contact. Otherwise the new bean is appended.
                int index = searchBeans.indexOf(selectcontactbean);
                if (index != -1) {
                    searchBeans.set(index, selectcontactbean);
                } else {
                    searchBeans.add(selectcontactbean);
                }
            }
            // Reached only when nothing threw; on an exception only the stack trace is printed.
            mBaseHandler.sendEmptyMessage(LOAD_MORE__DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 搜索moos用户
     */
    private void searchMoosMember() {
        // Reads one page of moos members from the local database. Both callers run it through
        // mBaseHandler.post.
        try {
            // Row offset is pages times page size; for example, startIndex 2 asks for up to 15
            // rows starting at row 30.
            int offset = startIndex * pageSize;
            List<MoosMemberInfo> searchMos = MultiDaoImp.getInstance(mContext).searchMoosMemberWithLimit(keyword, offset, pageSize);
            List<SelectContactBean> selectBeans = new ArrayList<>();
            List<PersonInfo> personList = new ArrayList<>();
            for (MoosMemberInfo moos : searchMos) {
                PersonInfo personInfo = new PersonInfo();
                String profileId = moos.getProfileId();
                personInfo.setProfileId(Long.parseLong(profileId));
                personInfo.setName(moos.getName());
                personInfo.setMoos(1);
                personInfo.setActived(1);
                // When a local UserInfo exists, it fills sex, phone number and avatar; otherwise
                // those fields stay unset.
                UserInfoDaoImp userdao = UserInfoDaoImp.getInstance(mContext);
                UserInfo userInfo = userdao.getUserInfoByProfileId(profileId);
                if (null != userInfo) {
                    personInfo.setSex(userInfo.getSex());
                    personInfo.setMobile(userInfo.getPhoneNum());
                    personInfo.setHeadIconUrl(userInfo.getAvatar());
                }
                // The jid is the profileId with "@y" appended; for example, 1001 becomes 1001@y.
                personInfo.setJid(profileId + "@y");
                personList.add(personInfo);
                selectcontactbean = new SelectContactBean();
                selectcontactbean.setPersonInfo(personInfo);
                selectcontactbean.setChecked(false);
                selectcontactbean.setCheckType(6);
                selectBeans.add(selectcontactbean);
            }
            // Same paging rule as the server search: searchResult holds this page, and startIndex
            // grows only when the page is non-empty.
            searchResult.clear();
            if (null != personList && personList.size() > 0) {
                startIndex++;
                searchResult.addAll(personList);
            }
            // Appended without the equality check that the other paths use.
            searchBeans.addAll(selectBeans);
            mBaseHandler.sendEmptyMessage(LOAD_MORE__DATA);
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭加载框
     */
    protected void closeProgressDialog() {
        // Dismisses the dialog and drops it, so the next initProgressDialog builds a new one.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Created lazily by initProgressDialog and set back to null when dismissed.
     */
    private CustomProgressDialog progressDialog = null;
    /**
     * Holds only the latest timeout timer. Starting a new dialog cancels the previous timer, so an
     * old timeout cannot close the new dialog.
     */
    private Timer dialogTimer;

    /**
     * Shows the dialog with the given message and cancel flag, reusing one still held in the
     * field. It then arms a one-shot timer that dismisses the dialog and clears the field.
     * Exceptions are printed and swallowed.
     */
    protected void initProgressDialog(String meg, boolean cancelFlag) {
        try {
            if (progressDialog == null) {
                progressDialog = CustomProgressDialog.create(mContext);
            }
            progressDialog.setMessage(meg);
            progressDialog.setCancelable(cancelFlag);
            progressDialog.show();
            if (dialogTimer != null)
                dialogTimer.cancel();
            Timer timer = new Timer();
            dialogTimer = timer;
            TimerTask task = new TimerTask() {
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            };
            // 超时时间15秒
            timer.schedule(task, 15000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Invites the selected people into roomJid and shows a progress dialog until the callback. The
     * page is finished on success and on failure alike; only the toast differs.
     */
    private void addMember(GroupChatsManager mGroupManager, final List<PersonInfo> peopleList) {
        loadProgressDialog("正在添加新成员！");
        mGroupManager.inviteMembers(GeneralManager.getInstance().getConnection(),peopleList, roomJid, new GroupChatsManager.GroupOperateListener() {
            @Override
            public void onGroupOperateResult(boolean successful, String msg) {
                dismissProgressDialog();
                mToast.show(successful?"添加新成员成功":"添加新成员失败");
                finish();
                CommonUtils.overrideSlideLeft(mContext);
            }
        });

    }


    /**
     * Creates a new room for the list under orgId. On success it opens ChatActivity on a
     * group-chat ChatEntity whose conversation id is the user jid, a slash and the new room id
     * (for example user@host/room1), named with the returned msg. It then finishes the selection
     * activities and this page. On failure only a toast is shown. The dialog is dismissed after
     * either branch.
     */
    private void createGroup(String orgId, GroupChatsManager mGroupManager, List<PersonInfo> list) {
        loadProgressDialog("正在创建讨论组！");

        mGroupManager.createMultiUserChat(orgId,GeneralManager.getInstance().getConnection(),  list, new GroupChatsManager.CreateGroupOrInviteListener() {
            @Override
            public void onCreateGroupResult(boolean successful, String msg, String id,String groupType) {
                if (successful == true) {
                    MainApplication.finishChatActivities();
                    ChatEntity entity = new ChatEntity();
                    entity.setConversationId(GeneralManager.getUserJid() + "/" + id);
                    entity.setConversationType(Message.Type.groupchat.toString());
                    entity.setIconUrl("");
                    entity.setJid(id);
                    entity.setName(msg);
                    entity.setGroupType("0");
                    Intent intent = new Intent();
                    intent.putExtra("type_chat", 0);//点击创建进聊天。
                    intent.putExtra("chat_data", entity);
                    intent.setClass(SearchSelectActivity.this, ChatActivity.class);
                    startActivity(intent);
                    //finish SelectContactActivity
                    MainApplication.finishSelectContactActivities();
                    finish();
                    CommonUtils.getStatusBarHeight(mContext);
                } else {
                    mToast.show("亲，创建讨论组失败");
                }
                dismissProgressDialog();
            }
        });
    }

    /**
     * Same flow as createGroup, but through createMultiGroupChat with groupName and verify. The
     * dialog is dismissed before the result is handled, so it is already gone when the failure
     * toast appears.
     */
    private void createMultiGroup(String orgId, GroupChatsManager mGroupManager, List<PersonInfo> list,String groupName,boolean verify) {
        loadProgressDialog("请稍后…");
        mGroupManager.createMultiGroupChat(orgId,GeneralManager.getInstance().getConnection(),  list,groupName,verify, new GroupChatsManager.CreateGroupOrInviteListener() {
            @Override
            public void onCreateGroupResult(boolean successful, String msg, String id,String groupType) {
                dismissProgressDialog();
                if (successful == true) {
                    MainApplication.finishChatActivities();
                    ChatEntity entity = new ChatEntity();
                    entity.setConversationId(GeneralManager.getUserJid() + "/" + id);
                    entity.setConversationType(Message.Type.groupchat.toString());
                    entity.setIconUrl("");
                    entity.setJid(id);
                    entity.setName(msg);
                    entity.setGroupType("0");//传0. 不是讨论组，是多方会议。
                    Intent intent = new Intent();
                    intent.putExtra("type_chat", 0);//点击创建进聊天。
                    intent.putExtra("chat_data", entity);
                    intent.setClass(SearchSelectActivity.this, ChatActivity.class);
                    startActivity(intent);
                    //finish SelectContactActivity
                    MainApplication.finishSelectContactActivities();
                    finish();
                    CommonUtils.getStatusBarHeight(mContext);
                } else {
                    mToast.show("亲，创建群失败");
                }
            }
        });
    }

    /**
     * Only btn_search_more is handled, and only by logging.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search_more:
                LogUtil.log("BlueMoos", "加载更多");
                break;

            default:
                break;
        }
    }

    /**
     * Both messages push searchBeans and keyword into the adapter and switch between the list and
     * the empty label. Only LOAD_MORE__DATA stops the footer and checks searchResult.
     */
    @Override
    protected void handleBaseMessage(android.os.Message msg) {
        super.handleBaseMessage(msg);
        switch (msg.what) {
            case SHOW_SEARCH_DATA: {
                //如果有个人数据。去除
                if (searchBeans != null && searchBeans.size() > 0) {
                    // A single result whose profileId equals the logged-in account is the user
                    // alone, so the list is cleared and the empty label offers the server search.
                    // For example, searching your own name with no other match shows no rows.
                    if (searchBeans.size() == 1 && TextUtils.equals("" + searchBeans.get(0).getPersonInfo().getProfileId(), GeneralManager.getAccount())) {
                        adapter.setOnlyLoction(false);//只显示定位 需要清空
                        searchBeans.clear();
                    } else {
                        adapter.setOnlyLoction(true);//只显示定位条目  数据中有其他人数据
                    }
                }
                //设置适配器数据
                adapter.setData(searchBeans, keyword);
                if (null == searchBeans || searchBeans.size() == 0) {
                    tv_empty.setVisibility(View.VISIBLE);
                    lv_search.setVisibility(View.GONE);
                } else {
                    tv_empty.setVisibility(View.GONE);
                    lv_search.setVisibility(View.VISIBLE);
                }

                break;
            }

            case LOAD_MORE__DATA:
                //设置适配器数据
                adapter.setData(searchBeans, keyword);

                if (null == searchBeans || searchBeans.size() == 0) {
                    tv_empty.setVisibility(View.VISIBLE);
                    lv_search.setVisibility(View.GONE);
                } else {
                    tv_empty.setVisibility(View.GONE);
                    lv_search.setVisibility(View.VISIBLE);
                }
                lv_search.stopRefresh();
                lv_search.stopLoadMore();
                // searchResult holds only the last page, so the toast fires whenever that page was
                // empty, even if earlier pages filled the list.
                if (searchResult.size() == 0) {
                    mToast.show(getString(R.string.no_more_data));
                }
                break;

            default:
                break;
        }
    }

    /**
     * Row check changes from the adapter update the shared selection. For viewType 9 they then
     * leave the page after one pick.
     */
    @Override
    public void onArticleSearchSelected(SelectContactBean bean, boolean isChecked) {
        selectContact(bean);
        //选择了一个人要回调的代码写这里
        selectOnePerson();

    }

    private void selectOnePerson() {
        if (9 == viewType) {
            HandleLeftNavBtn();
        }
    }

    /**
     * Adds or removes the bean in the shared selection according to its checked state. It then
     * scrolls the heads strip to the last head, refreshes the strip and reapplies the
     * confirm-button rule from onCreate. count starts at the 999 cap, so when the list is already
     * larger only the toast is shown and the label reads 999.
     */
    @SuppressLint("StringFormatMatches")
    private void selectContact(SelectContactBean bean) {
        // 超过上限时按上限数显示
        int count = 999;
        if (SelectContactActivity.selectContact.size() <= 999) {
            if (bean.isChecked()) {
                // Appends at the end so the heads strip shows picks in the order they were made.
                SelectContactActivity.selectContact.add(SelectContactActivity.selectContact.size(), bean);
            } else {
                // Removal goes by equals; a bean not in the list is left alone.
                SelectContactActivity.selectContact.remove(bean);//取消选中。
            }

            count = SelectContactActivity.selectContact.size();
            // Scroll target is the last index, or 0 when the list is empty. The offset is 38.33
            // scaled by MainApplication.scaleFactor; for example, a factor of 2 gives 76 px after
            // the int cast.
            hlv_peoples.scrollToItem(count > 0 ? count - 1 : 0, (int)(38.33 * MainApplication.scaleFactor));
            hlv_adapter.notifyDataSetChanged();

            if ((viewType == 1 || viewType == 6 || viewType == 9) && count >= 2) {
                btn_start.setEnabled(true);
            } else if (viewType == 2) {
                btn_start.setEnabled(true);
            } else {
                if (!CommonUtils.isBlank(roomJid)) {
                    btn_start.setEnabled(true);
                } else {
                    btn_start.setEnabled(false);
                }
            }
        } else {
            mToast.show(getString(R.string.select_start_people_num));
        }

        btn_start.setText(String.format(getString(R.string.select_affirm_peoples), count));
    }

    /**
     * A head removed from the strip goes through selectContact, whose branch follows
     * bean.isChecked(). The search adapter is then refreshed so the row's check state matches.
     */
    @Override
    public void OnDeleteSelectedHead(SelectContactBean bean) {
        selectContact(bean);
        adapter.notifyDataSetChanged();
    }

    /**
     * Adds the slide-left transition after the base class handles the left button.
     */
    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        CommonUtils.overrideSlideLeft(mContext);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press goes through HandleLeftNavBtn. Every key, back included, returns
        // false, so the event is reported as not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            HandleLeftNavBtn();
        }
        return false;
    }

    /**
     * Listener for both lv_search and tv_empty. Returning false leaves scrolling and clicks to the
     * views themselves.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        CommonUtils.showKeyboard(mContext, v);
        return false;
    }

    /**
     * Restarts the local search on every edit of the search box.
     */
    private class textChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit turns paging off and resets startIndex and searchBeans, so results of an
            // earlier keyword or load-more never mix with new ones.
            adapter.setLoadMore(false);
            lv_search.setPullLoadEnable(false);
            startIndex = 0;
            keyword = s.toString();
            searchBeans.clear();
            if (!CommonUtils.isBlank(keyword)) {
                try {
                    // Local search with 0 as the second argument plus orgId and viewType. The
                    // listener fills searchBeans and posts SHOW_SEARCH_DATA.
                    MultiDaoImp.getInstance(mContext).searchPersonWithId(keyword, 0, new MultiDaoImp.SearchListener() {
                        @Override
                        public void onGetSearchReslut(List<PersonInfo> persons,
                                                      List<GroupInfo> groups, List<SearchChatBean> searchChatBeans, List<SearchNoticeBean> searchNoticeBeans, List<PersonInfo> moosMembers, List<PhoneContact> phoneContactList) {
                            PersonInfo personInfo;
                            PhoneContact phoneContact;
                            // A null persons list returns before moos members and phone contacts
                            // are read and before any message is posted.
                            if (null == persons) {
                                return;
                            }
                            for (int i = 0; i < persons.size(); i++) {
                                // People of type 1 are left out. All others become unchecked beans
                                // with checkType 1.
                                if (persons.get(i).getType() != 1) {
                                    selectcontactbean = new SelectContactBean();
                                    selectcontactbean.setPersonInfo(persons.get(i));
                                    selectcontactbean.setChecked(false);
                                    selectcontactbean.setCheckType(1);
                                    if (!searchBeans.contains(selectcontactbean)) {
                                        searchBeans.add(selectcontactbean);
                                    }
                                }
                            }
                            // 添加moos 通讯录
                            if (moosMembers != null) {
                                // Moos members are added with checkType 6, skipping any bean equal
                                // to one already listed.
                                for (int j = 0; j < moosMembers.size(); j++) {
                                    selectcontactbean = new SelectContactBean();
                                    selectcontactbean.setPersonInfo(moosMembers.get(j));
                                    selectcontactbean.setChecked(false);
                                    selectcontactbean.setCheckType(6);//moos用户
                                    if (!searchBeans.contains(selectcontactbean)) {
                                        searchBeans.add(selectcontactbean);
                                    }
                                }
                            }
                            if (phoneContactList != null) {
                                for (int i = 0; i < phoneContactList.size(); i++) {
                                    phoneContact = phoneContactList.get(i);
                                    personInfo = new PersonInfo();
                                    personInfo.setMobile(phoneContact.getMobile());
                                    personInfo.setHeadIconUrl(phoneContact.getAvator());
                                    personInfo.setName(phoneContact.getName());
                                    personInfo.setNameSortKey1(phoneContact.getNameSortKey1());
                                    personInfo.setNameSortKey2(phoneContact.getNameSortKey2());
                                    personInfo.setSex(-1);// 手机联系人无性别
                                    selectcontactbean = new SelectContactBean();
                                    selectcontactbean.setPersonInfo(personInfo);
                                    selectcontactbean.setCheckType(3);
                                    selectcontactbean.setPersonInfo(personInfo);
                                    selectcontactbean.setPhoneContact(phoneContact);
                                    // Phone contacts replace an equal bean in place rather than
                                    // being skipped. The row keeps its spot but gets checkType 3
                                    // and the phone contact.
                                    int index = searchBeans.indexOf(selectcontactbean);
                                    if (index != -1) {
                                        searchBeans.set(index, selectcontactbean);
                                    } else {
                                        searchBeans.add(selectcontactbean);
                                    }
                                }
                            }
                            mBaseHandler.sendEmptyMessage(SHOW_SEARCH_DATA);
                        }
                    }, orgId, viewType);
                } catch (UnloginException e) {
                    e.printStackTrace();
                } catch (AccountException e) {
                    e.printStackTrace();
                }
            } else {
                // A blank keyword posts nothing and hides both the list and the empty label.
                tv_empty.setVisibility(View.GONE);
                lv_search.setVisibility(View.GONE);
            }
        }
    }
}
